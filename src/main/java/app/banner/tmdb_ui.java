/*
 * Runnable that sets the banner text view under the activity's banner holder to a given string,
 * doing nothing when the activity, holder, root or view is absent.
 */
package app.banner;

import android.view.View;
import android.widget.TextView;

import com.example.unitv.R;
import com.example.unitv.activities.MainActivity;

public class tmdb_ui implements Runnable {
    public final MainActivity activity;
    public final String text;

    public tmdb_ui(MainActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void run() {
        if (activity != null && activity.bannerHolder != null) {
            View bannerView = activity.bannerHolder.root;
            if (bannerView != null) {
                TextView textView = (TextView) bannerView.findViewById(R.id.bannerText);
                if (textView != null) {
                    // A null text clears the label instead of passing null to setText.
                    textView.setText(text == null ? "" : text);
                }
            }
        }
    }
}
