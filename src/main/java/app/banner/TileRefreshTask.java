/*
 * Runnable that scheduleTileRefresh posts three times; each run reapplies the quick tile
 * backgrounds and restarts the banner fetch.
 */
package app.banner;

import com.example.unitv.activities.MainActivity;

public class TileRefreshTask implements Runnable {

	public final MainActivity activity;

	public TileRefreshTask(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		HomeBannerController.setQuickTileBackgrounds(activity);
	}
}
