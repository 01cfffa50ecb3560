/*
 * Wraps a MainActivity for dialog pages. getHostActivity hands it out under the ActivityHost type.
 * close dismisses the host's dialog, finishes the host, or does both in that order.
 */
package app.click;

import app.banner.DialogDismisser;

import com.example.unitv.activities.MainActivity;

import host.ActivityHost;

/**
 * Gives a dialog page its host activity and closes the page.
 */
public final class PageNavigator {
    private final MainActivity host;

    public PageNavigator(MainActivity host) {
        this.host = host;
    }

    public ActivityHost getHostActivity() {
        return host;
    }

    /**
     * dismiss closes the host's current dialog on the main thread; finishHost also finishes the host.
     */
    public void close(boolean dismiss, boolean finishHost) {
        // runOnUiThread runs the dismisser at once when called on the main thread and queues it
        // otherwise, while finish runs right after on the calling thread.
        if (dismiss) host.runOnUiThread(new DialogDismisser(host));
        if (finishHost) host.finish();
    }
}
