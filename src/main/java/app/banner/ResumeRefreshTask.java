/*
 * Runnable that rebuilds the given activity's resume card by calling
 * HomeBannerController.showResume when run.
 */
package app.banner;

import com.example.unitv.activities.MainActivity;

public class ResumeRefreshTask implements Runnable {

	public final MainActivity activity;

	public ResumeRefreshTask(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		HomeBannerController.showResume(activity);
	}
}
