/*
 * Click listener whose action code, fixed at construction, picks the click behaviour: codes 0 and
 * 1 only close the navigator's page, and any other code first calls onDialogAction(true) on a
 * MainActivity host, then closes the same way.
 */
package app.click;

import android.view.View;

import com.example.unitv.activities.MainActivity;

import host.ActivityHost;

public final class ActionClickListener implements View.OnClickListener {
    public final int action;
    public final PageNavigator navigator;

    public ActionClickListener(PageNavigator navigator, int action) {
        this.action = action;
        this.navigator = navigator;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
            case 1:
                navigator.close(true, false);
                break;
            default:
                ActivityHost activity = navigator.getHostActivity();
                // Other host types skip that call but still close.
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).onDialogAction(true);
                }

                navigator.close(true, false);
                break;
        }

    }
}
