package results;

import android.content.Context;

/**
 * A source of search result pages.
 */
public interface ResultProvider {

    interface Loader {
        /**
         * Starts loading the page the stored search state points at.
         */
        void start(Context context);

        /**
         * The number of results in one page.
         */
        int count();

        /**
         * True when the last page came back full, so another one may follow.
         */
        boolean isComplete();

        boolean isRunning();

        void cancel();
    }
}
