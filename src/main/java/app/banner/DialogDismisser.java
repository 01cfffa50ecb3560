/*
 * Runnable that dismisses the activity's current dialog, if one is set, and then clears that
 * reference.
 */
package app.banner;

import android.app.Dialog;

import com.example.unitv.activities.MainActivity;

public final class DialogDismisser implements Runnable {
    public final MainActivity activity;

    public DialogDismisser(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            Dialog dialog = activity.currentDialog;
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception ignored) {
        }

        // Runs outside the try, so the reference is cleared even if dismiss throws.
        activity.currentDialog = null;
    }
}
