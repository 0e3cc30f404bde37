// Start command (run by stubs/start.sh): stands in for the device that launches the app. Starts the stand-in
// servers, launches the launcher activity in Robolectric, lets the app's own timeline run (the main looper clock
// advances in small steps while real time passes, so network callbacks land), follows the activities it starts
// and prints what each screen shows, until nothing new happens for a while.
package standin.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private static final Duration STEP = Duration.ofMillis(100);
    private static final long QUIET_MS = Long.getLong("start.quiet.ms", 8000);
    private static final long MAX_MS = Long.getLong("start.max.ms", 120000);

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private long clock;

    @Test
    public void start() throws Exception {
        if (System.getProperty("stub.server.log") == null) {
            System.setProperty("stub.server.log", "true");
        }
        StandInServer.ensureStarted();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        print("launch " + (launch == null ? "(no launcher activity)" : launch.getComponent().getClassName()));
        if (launch == null) {
            return;
        }
        if (!open(launch)) {
            return;
        }
        String shown = "";
        int toasts = 0;
        ShadowActivity.PermissionsRequest asked = null;
        long quiet = 0;
        while (clock < MAX_MS && quiet < QUIET_MS) {
            try {
                shadowOf(Looper.getMainLooper()).idleFor(STEP);
            } catch (RuntimeException e) {
                print("the app crashed: " + e);
                e.printStackTrace(System.out);
                return;
            }
            Thread.sleep(STEP.toMillis());
            clock += STEP.toMillis();
            quiet += STEP.toMillis();
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                quiet = 0;
                // An intent without a component is treated as meant for another app and is only
                // printed, unlike Android, which resolves such an implicit intent through intent
                // filters and can pick one of this app's own activities; an intent for another
                // package is not started here either.
                if (next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName())) {
                    print("intent for another app: " + next);
                } else if (!open(next)) {
                    return;
                }
            }
            closeFinished();
            if (stack.isEmpty()) {
                print("the app closed");
                return;
            }
            Activity top = stack.get(stack.size() - 1).get();
            String screen = describe(top);
            if (!screen.equals(shown)) {
                System.out.println(stamp() + screen);
                shown = screen;
                quiet = 0;
            }
            if (ShadowToast.shownToastCount() != toasts) {
                toasts = ShadowToast.shownToastCount();
                print("toast: \"" + ShadowToast.getTextOfLatestToast() + "\"");
                quiet = 0;
            }
            ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
            if (request != null && request != asked) {
                asked = request;
                print(top.getClass().getSimpleName() + " asks for permissions " + Arrays.toString(request.requestedPermissions)
                        + " (request " + request.requestCode + "); nobody answers");
                quiet = 0;
            }
        }
        print(quiet >= QUIET_MS ? "nothing new for " + QUIET_MS / 1000 + " s: stop" : "time limit: stop");
    }

    /** Starts an activity as the host does: the one on top pauses, the new one comes up, the old one stops. */
    private boolean open(Intent intent) {
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            print("start " + type.getSimpleName() + (intent.getExtras() == null ? "" : " " + intent.getExtras()));
            if (below != null) {
                below.pause();
            }
            stack.add(Robolectric.buildActivity(type, intent).setup());
            if (below != null) {
                below.stop();
            }
            return true;
        } catch (Exception | LinkageError e) {
            print("the app crashed starting " + intent.getComponent().getClassName() + ": " + e);
            e.printStackTrace(System.out);
            return false;
        }
    }

    /** Destroys the activities that finished; when the top one went, the one below comes back. */
    private void closeFinished() {
        boolean topGone = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing()) {
                print("finish " + c.get().getClass().getSimpleName());
                if (i == stack.size() - 1 && !topGone) {
                    c.pause();
                    topGone = true;
                }
                stack.remove(i);
                c.stop().destroy();
            }
        }
        if (topGone && !stack.isEmpty()) {
            // The activity below comes back without receiving a result, unlike Android, which
            // calls onActivityResult on an activity that started the finished one for a result
            // before it resumes.
            stack.get(stack.size() - 1).restart().start().resume();
        }
    }

    private String describe(Activity activity) {
        StringBuilder sb = new StringBuilder("screen ").append(activity.getClass().getSimpleName());
        if (activity.getTitle() != null) {
            sb.append(" title=\"").append(activity.getTitle()).append('"');
        }
        sb.append('\n');
        texts(activity.getWindow().getDecorView(), sb, "    ");
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                sb.append("  dialog ").append(dialog.getClass().getSimpleName()).append('\n');
                texts(dialog.getWindow().getDecorView(), sb, "    | ");
            }
        }
        return sb.toString();
    }

    /** The visible texts of a view tree, one a line, plus how many items lists and pagers hold. */
    private static void texts(View view, StringBuilder sb, String indent) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView text) {
            CharSequence value = text.getText();
            if (value.length() == 0 && view instanceof EditText && text.getHint() != null) {
                sb.append(indent).append(view.getClass().getSimpleName()).append(" hint: \"").append(text.getHint()).append("\"\n");
            } else if (value.length() > 0) {
                sb.append(indent).append(view.getClass().getSimpleName()).append(": \"")
                        .append(value.toString().replace("\n", "\\n")).append("\"\n");
            }
        } else if (view instanceof RecyclerView list && list.getAdapter() != null) {
            sb.append(indent).append("list: ").append(list.getAdapter().getItemCount()).append(" items\n");
        } else if (view instanceof ViewPager pager && pager.getAdapter() != null) {
            sb.append(indent).append("pager: page ").append(pager.getCurrentItem() + 1).append(" of ")
                    .append(pager.getAdapter().getCount()).append('\n');
        }
        if (view instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), sb, indent);
            }
        }
    }

    private void print(String line) {
        System.out.println(stamp() + line);
    }

    private String stamp() {
        return String.format("[%5.1fs] ", clock / 1000.0);
    }
}
