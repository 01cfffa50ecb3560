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
        MainActivity context = this.activity;
        try {
            Dialog dialog = context.currentDialog;
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception ignored) {
        }

        // Cleared even when dismiss throws, so a dialog that failed to close is still dropped.
        context.currentDialog = null;
    }
}
