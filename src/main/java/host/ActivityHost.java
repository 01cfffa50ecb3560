package host;

import android.app.Activity;

/**
 * Base of the activities that host dialog pages; a page reaches its host through
 * app.click.PageNavigator.
 */
public abstract class ActivityHost extends Activity {
}
