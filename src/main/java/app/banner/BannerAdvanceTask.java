/*
 * Runnable for HomeBannerController's rotation timer; each run moves the given activity's banner
 * to the next item.
 */
package app.banner;

import com.example.unitv.activities.MainActivity;

public class BannerAdvanceTask implements Runnable {

	public final MainActivity activity;

	public BannerAdvanceTask(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		HomeBannerController.advanceBanner(activity);
	}
}
