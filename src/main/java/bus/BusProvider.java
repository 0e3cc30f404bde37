package bus;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's one event bus. post delivers on the main thread, so subscribers may touch views even
 * when the event comes from a network thread.
 */
public class BusProvider {
    public static BusProvider instance = new BusProvider();
    public Bus bus = new Bus(ThreadEnforcer.ANY);
    private Handler mainHandler;

    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            bus.post(event);
            return;
        }
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                bus.post(event);
            }
        });
    }
}
