package support;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** What the tests share: the stand-in server, the app's own timeline, started screens and shown texts. */
public final class Jobs {
    private Jobs() {
    }

    public static Context app() {
        StandInServer.ensureStarted();
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        return app().getSharedPreferences("APP_PREF_KEY", 0);
    }

    /** Lets the main looper and real time run in small steps until the condition holds (fails after ms). */
    public static void waitFor(String what, long ms, BooleanSupplier done) {
        for (long t = 0; ; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("waited " + ms + " ms for " + what, t < ms);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the timeline for about ms. */
    public static void run(long ms) {
        long[] left = {ms};
        waitFor("time", ms + 100, () -> (left[0] -= 50) <= 0);
    }

    public static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(app(), type));
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        app();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The activity the given one started last; null when it started none. */
    public static Intent started(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /** Opens the screen that {@code from} started, as the host would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = started(from);
        assertTrue("expected " + expected.getSimpleName() + " to be started, got " + next,
                next != null && next.getComponent() != null && next.getComponent().getClassName().equals(expected.getName()));
        return launch(expected, next);
    }

    /** The (start, count) pairs of the rows the adapter reports as inserted from now on. */
    public static List<Integer> inserts(RecyclerView.Adapter<?> adapter) {
        List<Integer> out = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                out.addAll(List.of(start, count));
            }
        });
        return out;
    }

    /** Every shown text below the view. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
