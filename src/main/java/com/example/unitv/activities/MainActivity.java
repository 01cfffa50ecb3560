/*
 * On create, inflates the home layout, keeps its root in bannerHolder and wires the buttons
 * through HomeBannerController. Each onResume compares the panel URL built from the saved login
 * with the one last loaded. When they differ, it reloads the catalog on a worker thread. On
 * success the main thread copies the streams to vodStreams and refills the banner. Every resume
 * also posts a ResumeRefreshTask. Back opens an exit dialog whose buttons act through
 * PageNavigator.
 */
package com.example.unitv.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import app.banner.HomeBannerController;
import app.banner.ResumeRefreshTask;
import app.click.ActionClickListener;
import app.click.PageNavigator;

import com.example.unitv.R;
import com.example.unitv.models.VodStream;
import com.example.unitv.utils.VodStreamCatalog;

import host.ActivityHost;

import java.util.ArrayList;
import java.util.List;

import ui.BannerHolder;

/**
 * Home screen, the launcher. Loads the VOD catalog with the saved login, again whenever that login
 * has changed, and fills the banner from it.
 */
public class MainActivity extends ActivityHost {

	public BannerHolder bannerHolder;
	public int bannerStreamId;
	public List vodStreams;
	public Dialog currentDialog;
	private String loadedLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View root = getLayoutInflater().inflate(R.layout.activity_main, null);
		setContentView(root);
		bannerHolder = new BannerHolder(root);
		HomeBannerController.bindButtons(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The get_vod_streams URL contains base, user and password, so it serves as a key for the
		// saved login. null means the login is incomplete, and nothing is loaded.
		String login = VodStreamCatalog.panelUrl(this, "get_vod_streams");
		if (login != null && !login.equals(loadedLogin)) {
			loadedLogin = login;
			new Thread(() -> {
				if (VodStreamCatalog.load(this)) {
					runOnUiThread(() -> {
						vodStreams = VodStreamCatalog.streams;
						HomeBannerController.loadBannerItems(this);
					});
				}
			}).start();
		}
		new Handler(Looper.getMainLooper()).post(new ResumeRefreshTask(this));
	}

	/**
	 * Up to count streams that have an image, in list order, scanning at most limit entries.
	 */
	public List pickStreams(int limit, int count, List streams) {
		List picked = new ArrayList();
		// Stops at whichever limit comes first. Example: limit 10 and count 3 over icons null,
		// "a", "", "b", "c" picks the second, fourth and fifth streams.
		for (int i = 0; i < streams.size() && i < limit && picked.size() < count; i++) {
			VodStream stream = (VodStream) streams.get(i);
			String icon = stream.getStreamIcon();
			if (icon != null && icon.length() > 0) picked.add(stream);
		}
		return picked;
	}

	@Override
	public void onBackPressed() {
		Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialog_exit);
		PageNavigator navigator = new PageNavigator(this);
		dialog.findViewById(R.id.btnExitCancel).setOnClickListener(new ActionClickListener(navigator, 0));
		dialog.findViewById(R.id.btnExitConfirm).setOnClickListener(new ActionClickListener(navigator, 2));
		// Kept on the host so that the dismiss step started from PageNavigator can reach this
		// dialog.
		currentDialog = dialog;
		dialog.show();
	}

	/**
	 * Called by the exit dialog; exit leaves the app.
	 */
	public void onDialogAction(boolean exit) {
		if (exit) finishAffinity();
	}
}
