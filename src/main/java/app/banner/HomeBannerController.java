/*
 * Drives a MainActivity's home hero banner and resume card through static fields that every caller
 * shares. loadBannerItems picks a short list of streams, shows the first one, draws the page dots,
 * fills the resume card and starts an eight-second timer. That timer's BannerAdvanceTask calls
 * advanceBanner, which wraps the index and schedules the timer again. showBanner fills the title,
 * plot, meta line and poster, starts a TMDB lookup when there is no plot, and starts a
 * BannerFetcher thread through refreshTiles. resetResumeState fills the resume card from a
 * per-stream VOD store and the latest series entry, keeping whichever has the newer timestamp.
 */
package app.banner;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.unitv.R;
import com.example.unitv.activities.MainActivity;
import com.example.unitv.models.VodStream;
import com.example.unitv.utils.VodStreamCatalog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import ui.BannerHolder;

public class HomeBannerController {

	/**
	 * Stream last passed to showBanner; its id is also copied to activity.bannerStreamId.
	 */
	public static VodStream currentStream;
	/**
	 * Streams rotated in the banner, replaced only by loadBannerItems; bannerIndex points into it
	 * and showBannerItem keeps it in range.
	 */
	public static List bannerItems;
	public static int bannerIndex = 0;
	/**
	 * Main-looper handler and BannerAdvanceTask used by scheduleAutoAdvance; both are created
	 * lazily and reused so the pending callback can be removed before a new post.
	 */
	public static Handler autoAdvanceHandler;
	public static Runnable autoAdvanceRunnable;
	/**
	 * Resume card state filled by resetResumeState. resumeFromSeries selects the fields that
	 * count: a VOD entry uses resumeStream, a series entry uses resumeTitle, resumeCover and
	 * resumeEpisodeId. resumeProgress is a 0 to 100 percentage, and positions and durations are in
	 * milliseconds.
	 */
	public static VodStream resumeStream;
	public static boolean resumeFromSeries = false;
	public static int resumeEpisodeId = 0;
	public static String resumeTitle;
	public static String resumeCover;
	public static int resumeProgress = 0;
	public static long resumeUpdatedAt = 0L;
	public static long resumePositionMs = 0L;
	public static long resumeDurationMs = 0L;
	public static ArrayList cachedItems;
	public static int pendingIndex = 0;
	/**
	 * When both are set, refreshTiles removes this pending callback before starting a new fetch.
	 */
	public static Handler tileHandler;
	public static Runnable tileRunnable;

	/**
	 * Returns before touching anything when stream is null. Otherwise it records the stream before
	 * the holder checks, so bannerStreamId changes even when no views exist. Any exception while
	 * filling views is swallowed, which can leave the banner partly updated.
	 */
	public static void showBanner(MainActivity activity, VodStream stream) {
		if (stream == null) return;
		currentStream = stream;
		activity.bannerStreamId = stream.getStreamId();
		BannerHolder holder = activity.bannerHolder;
		if (holder == null) return;
		View bannerView = holder.root;
		if (bannerView == null) return;
		try {
			TextView heroTitle = bannerView.findViewById(R.id.heroTitle);
			if (heroTitle != null) {
				String n = stream.getName();
				heroTitle.setText(n != null ? n : "");
			}
			TextView heroDesc = bannerView.findViewById(R.id.bannerText);
			if (heroDesc != null) {
				String p = stream.getPlot();
				// The description falls back from plot to description, then to an empty string.
				if (p == null) p = stream.getDescription();
				if (p == null) p = "";
				heroDesc.setText(p);
				// A literal "null" text is treated as no description, which also triggers the TMDB
				// lookup below.
				if (p.equals("null")) {
					p = "";
					heroDesc.setText(p);
				}
				if (p.length() <= 0) {
					String name = stream.getName();
					if (name != null && name.length() > 0) {
						String year = stream.getYear();
						if (year == null) year = "";
						// No plot available: fetch an overview from TMDB in the background
						tmdb_fetch task = new tmdb_fetch(activity, name, year);
						new Thread(task).start();
					}
				}
			}
			// The meta line joins the non-empty genre, duration and year (the release date when
			// year is null) with a bullet separator. For example, genre "Drama", no duration and
			// year "2020" give "Drama  •  2020"; if all three are empty the line is empty.
			String gnStr = stream.getGenre();
			String gn = gnStr != null ? gnStr : "";
			String durStr = stream.getDuration();
			String dur = durStr != null ? durStr : "";
			String yr = stream.getYear();
			if (yr == null) yr = stream.getReleaseDate();
			yr = yr != null ? yr : "";
			StringBuilder meta = new StringBuilder();
			if (gn.length() > 0) meta.append(gn);
			if (dur.length() > 0) {
				if (meta.length() > 0) meta.append("  \u2022  ");
				meta.append(dur);
			}
			if (yr.length() > 0) {
				if (meta.length() > 0) meta.append("  \u2022  ");
				meta.append(yr);
			}
			TextView metaV = bannerView.findViewById(R.id.heroMeta);
			if (metaV != null) metaV.setText(meta.toString());
			// The IMDb row is hidden on every banner change.
			View imdbRow = bannerView.findViewById(R.id.imdbRow);
			if (imdbRow != null) {
				imdbRow.setVisibility(View.GONE);
			}
			ImageView posterImg = bannerView.findViewById(R.id.heroPoster);
			if (posterImg != null) loadImage(posterImg, stream.getStreamIcon());
			// refreshTiles starts a new BannerFetcher thread each time a banner is shown.
			refreshTiles(activity);
			// The holder is read again here, so a holder replaced during the steps above still
			// gets its overlay set to 0.15 alpha.
			BannerHolder current = activity.bannerHolder;
			if (current != null) {
				View root = current.root;
				if (root != null) {
					View overlay = root.findViewById(R.id.heroOverlay);
					if (overlay != null) {
						overlay.setAlpha(0.15f);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Wires the banner controls to NavClickListener with numeric action codes, and some views
	 * share a code; for example, tileFav and btnQuickPlay both use 3. All lookups sit in one try,
	 * so an exception stops the remaining bindings, but scheduleTileRefresh still runs whenever
	 * the holder and its root exist.
	 */
	public static void bindButtons(MainActivity activity) {
		if (activity.bannerHolder != null && activity.bannerHolder.root != null) {
			try {
				View trailerBtn = activity.bannerHolder.root.findViewById(R.id.btnTrailer);
				if (trailerBtn != null) {
					trailerBtn.setOnClickListener(new NavClickListener(activity, 0));
				}
				View playBtn = activity.bannerHolder.root.findViewById(R.id.resumeCard);
				if (playBtn != null) {
					playBtn.setOnClickListener(new NavClickListener(activity, 2));
				}
				View quickPlayBtn = activity.bannerHolder.root.findViewById(R.id.btnQuickPlay);
				if (quickPlayBtn != null) {
					quickPlayBtn.setOnClickListener(new NavClickListener(activity, 3));
				}
				View btnOneTv = activity.bannerHolder.root.findViewById(R.id.btnOneTv);
				if (btnOneTv != null) {
					btnOneTv.setOnClickListener(new NavClickListener(activity, 4));
				}
				View btnTv = activity.bannerHolder.root.findViewById(R.id.btnTv);
				if (btnTv != null) {
					btnTv.setOnClickListener(new NavClickListener(activity, 5));
				}
				View btnFilmes = activity.bannerHolder.root.findViewById(R.id.btnFilmes);
				if (btnFilmes != null) {
					btnFilmes.setOnClickListener(new NavClickListener(activity, 6));
				}
				View btnSeries = activity.bannerHolder.root.findViewById(R.id.btnSeries);
				if (btnSeries != null) {
					btnSeries.setOnClickListener(new NavClickListener(activity, 7));
				}
				View view = activity.bannerHolder.root;
				View cont = view.findViewById(R.id.btnContinue);
				if (cont != null) {
					cont.setOnClickListener(new NavClickListener(activity, 6));
				}
				View fav = view.findViewById(R.id.tileFav);
				if (fav != null) {
					fav.setOnClickListener(new NavClickListener(activity, 3));
				}
				View wa = view.findViewById(R.id.btnWa);
				if (wa != null) {
					wa.setOnClickListener(new NavClickListener(activity, 4));
				}
			} catch (Exception e) {
			}
			scheduleTileRefresh(activity);
		}
	}

	/**
	 * Rebuilds the resume state from preferences first, so the fields reflect stored progress even
	 * when the banner views are missing. A series entry needs a non-empty title; a VOD entry needs
	 * a stream.
	 */
	public static void showResume(MainActivity activity) {
		resetResumeState(activity);
		if (activity.bannerHolder == null || activity.bannerHolder.root == null) return;
		try {
			boolean hasData;
			if (resumeFromSeries) {
				hasData = resumeTitle != null && resumeTitle.length() > 0;
			} else {
				hasData = resumeStream != null;
			}
			View resumeContainer = activity.bannerHolder.root.findViewById(R.id.resumeCard);
			// With nothing to resume, the card stays visible with a placeholder title, zero
			// progress and "0:00".
			if (!hasData) {
				if (resumeContainer != null) {
					resumeContainer.setVisibility(View.VISIBLE);
					TextView emptyResumeTitle = activity.bannerHolder.root.findViewById(R.id.resumeTitle);
					if (emptyResumeTitle != null) emptyResumeTitle.setText("Nenhum conte\u00fado em andamento");
					ProgressBar emptyResumeProgress = activity.bannerHolder.root.findViewById(R.id.resumeProgress);
					if (emptyResumeProgress != null) emptyResumeProgress.setProgress(0);
					TextView emptyResumeTime = activity.bannerHolder.root.findViewById(R.id.resumeTime);
					if (emptyResumeTime != null) emptyResumeTime.setText("0:00");
				}
				return;
			}
			if (resumeContainer != null) {
				resumeContainer.setVisibility(View.VISIBLE);
			}
			TextView rTitle = activity.bannerHolder.root.findViewById(R.id.resumeTitle);
			if (rTitle != null) {
				if (resumeFromSeries) {
					rTitle.setText(resumeTitle);
				} else {
					String rn = resumeStream.getName();
					rTitle.setText(rn != null ? rn : "");
				}
			}
			ImageView rCover = activity.bannerHolder.root.findViewById(R.id.resumeCover);
			if (rCover != null) {
				if (resumeFromSeries) {
					loadBackdrop(rCover, resumeCover);
				} else {
					// The cover tries the backdrop path, then the big cover, then the stream icon;
					// loadBackdrop shows the placeholder if the icon is null or empty.
					String url = resumeStream.getBackdropPath();
					if (url != null && url.length() > 0) {
						loadBackdrop(rCover, url);
					} else {
						url = resumeStream.getCoverBig();
						if (url != null && url.length() > 0) {
							loadBackdrop(rCover, url);
						} else {
							loadBackdrop(rCover, resumeStream.getStreamIcon());
						}
					}
				}
			}
			ProgressBar rProg = activity.bannerHolder.root.findViewById(R.id.resumeProgress);
			if (rProg != null) {
				// The max is set to 100 because resumeProgress is a percentage.
				rProg.setMax(100);
				rProg.setProgress(resumeProgress);
			}
			TextView rTime = activity.bannerHolder.root.findViewById(R.id.resumeTime);
			if (rTime != null) {
				rTime.setText(formatTime(resumePositionMs));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Uses the activity's own streams and falls back to the shared catalog; with neither, the
	 * banner is left as it was. The remaining steps run in order: show item 0, draw the dots, fill
	 * the resume card, then start rotation.
	 */
	public static void loadBannerItems(MainActivity activity) {
		List base = activity.vodStreams;
		if (base == null || base.isEmpty()) base = VodStreamCatalog.streams;
		if (base == null || base.isEmpty()) return;
		List items = activity.pickStreams(32767, 5, base);
		// When the activity's pick yields nothing, up to the first five entries of base are used
		// instead.
		if (items.isEmpty()) {
			items = firstFive(base);
			if (items.isEmpty()) return;
		}
		bannerItems = items;
		bannerIndex = 0;
		showBannerItem(activity, 0);
		updateDots(activity);
		showResume(activity);
		scheduleAutoAdvance(activity);
	}

	/**
	 * Empty or out-of-range cases return before bannerIndex changes, so the index always points at
	 * a shown item. updateDots runs after showBanner so the active dot follows the new index.
	 */
	public static void showBannerItem(MainActivity activity, int index) {
		List items = bannerItems;
		if (items == null) return;
		int size = items.size();
		if (size <= 0 || index < 0 || index >= size) return;
		bannerIndex = index;
		showBanner(activity, (VodStream) items.get(index));
		updateDots(activity);
	}

	/**
	 * Rebuilds the dots from scratch on every call: one 24×24 pixel view with a 6 pixel right gap
	 * per banner item. Drawables are resolved by name. getIdentifier returns 0 for an absent name,
	 * and when both names are absent the dot gets no background.
	 */
	public static void updateDots(MainActivity activity) {
		if (activity.bannerHolder == null || activity.bannerHolder.root == null) return;
		try {
			LinearLayout dotsLayout = activity.bannerHolder.root.findViewById(R.id.homeDots);
			if (dotsLayout == null) return;
			dotsLayout.removeAllViews();
			List items = bannerItems;
			if (items == null) return;
			int count = items.size();
			if (count <= 0) return;
			int activeIdx = bannerIndex;
			for (int i = 0; i < count; i++) {
				View dot = new View(dotsLayout.getContext());
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(24, 24);
				lp.rightMargin = 6;
				dot.setLayoutParams(lp);
				int activeId = 0;
				if (i == activeIdx) {
					activeId = dot.getContext().getResources().getIdentifier("home_dot_active", "drawable", dot.getContext().getPackageName());
				}
				if (activeId != 0) {
					dot.setBackgroundResource(activeId);
				} else {
					// Inactive look, also used when the active drawable is missing
					int inactiveId = dot.getContext().getResources().getIdentifier("home_dot_inactive", "drawable", dot.getContext().getPackageName());
					if (inactiveId != 0) dot.setBackgroundResource(inactiveId);
				}
				dotsLayout.addView(dot);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * A single item never rotates. The pending callback is removed first, so repeated calls never
	 * stack timers. The runnable is made again when the activity changes, so it moves the banner
	 * of the current one.
	 */
	public static void scheduleAutoAdvance(MainActivity activity) {
		List items = bannerItems;
		if (items == null || items.size() <= 1) return;
		if (autoAdvanceHandler != null && autoAdvanceRunnable != null) {
			autoAdvanceHandler.removeCallbacks(autoAdvanceRunnable);
		}
		if (autoAdvanceHandler == null) {
			autoAdvanceHandler = new Handler(Looper.getMainLooper());
		}
		if (autoAdvanceRunnable == null || ((BannerAdvanceTask) autoAdvanceRunnable).activity != activity) {
			autoAdvanceRunnable = new BannerAdvanceTask(activity);
		}
		// Each item shows for 8000 ms. BannerAdvanceTask then calls advanceBanner, which calls
		// this method again, so the chain continues.
		autoAdvanceHandler.postDelayed(autoAdvanceRunnable, 8000);
	}

	/**
	 * Wraps to the start: with three items and bannerIndex 2, next becomes 3 and is reset to 0.
	 * With fewer than two items no new timer is posted, so rotation stops.
	 */
	public static void advanceBanner(MainActivity activity) {
		List items = bannerItems;
		if (items == null) return;
		int size = items.size();
		if (size <= 1) return;
		int next = bannerIndex + 1;
		if (next >= size) next = 0;
		showBannerItem(activity, next);
		scheduleAutoAdvance(activity);
	}

	/**
	 * For a null or empty url the placeholder is set directly. Otherwise Picasso loads the image,
	 * showing the placeholder while loading and on error, with no fade. An exception thrown by
	 * Picasso during the call also falls back to the placeholder.
	 */
	public static void loadImage(ImageView view, String url) {
		int phId;
		if (view == null) return;
		phId = R.drawable.img_placeholder;
		if (url == null || url.length() == 0) {
			view.setImageResource(phId);
			return;
		}
		try {
			RequestCreator req = Picasso.get().load(url);
			req.placeholder(phId);
			req.error(phId);
			req.noFade();
			req.into(view);
		} catch (Exception e) {
			view.setImageResource(phId);
		}
	}

	/**
	 * Same as loadImage but adds fit(), so Picasso resizes the image to the view's measured
	 * bounds.
	 */
	public static void loadBackdrop(ImageView view, String url) {
		int phId;
		if (view == null) return;
		phId = R.drawable.img_placeholder;
		if (url == null || url.length() == 0) {
			view.setImageResource(phId);
			return;
		}
		try {
			RequestCreator req = Picasso.get().load(url);
			req.placeholder(phId);
			req.error(phId);
			req.noFade();
			req.fit();
			req.into(view);
		} catch (Exception e) {
			view.setImageResource(phId);
		}
	}

	/**
	 * Cancels the pending tile callback when one is registered, hides the tile overlay and shows
	 * the hero backdrop, then starts a new BannerFetcher thread. The thread starts even when the
	 * banner holder is missing.
	 */
	public static void refreshTiles(MainActivity activity) {
		if (tileHandler != null && tileRunnable != null) {
			tileHandler.removeCallbacks(tileRunnable);
		}
		if (activity.bannerHolder != null && activity.bannerHolder.root != null) {
			View overlay = activity.bannerHolder.root.findViewById(R.id.tileOverlay);
			if (overlay != null) {
				overlay.setVisibility(View.GONE);
			}
			View poster = activity.bannerHolder.root.findViewById(R.id.ivHeroBackdrop);
			if (poster != null) {
				poster.setVisibility(View.VISIBLE);
			}
		}
		BannerFetcher task = new BannerFetcher(activity);
		new Thread(task).start();
	}

	/**
	 * Copies at most the first five items. For example, a list of three yields all three, and an
	 * empty or null list yields an empty list.
	 */
	private static List firstFive(List items) {
		List result = new ArrayList();
		if (items == null) return result;
		int size = items.size();
		if (size <= 0) return result;
		int max = 5;
		if (size < 5) max = size;
		for (int i = 0; i < max; i++) {
			result.add(items.get(i));
		}
		return result;
	}

	/**
	 * Posts one TileRefreshTask at 300, 1000 and 2000 ms on a new main-looper handler, so tiles
	 * are restyled three times and three more BannerFetcher threads start. These posts are not
	 * kept in tileHandler, so refreshTiles does not cancel them.
	 */
	public static void scheduleTileRefresh(MainActivity activity) {
		TileRefreshTask task = new TileRefreshTask(activity);
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(task, 300);
		handler.postDelayed(task, 1000);
		handler.postDelayed(task, 2000);
	}

	/**
	 * refreshTiles runs first and always. If the home_quick_tile drawable cannot be resolved by
	 * name, the tiles keep their current backgrounds and focus listeners. Otherwise each of the
	 * five tiles loses its focus change listener and gets the shared background.
	 */
	public static void setQuickTileBackgrounds(MainActivity activity) {
		refreshTiles(activity);
		if (activity.bannerHolder == null || activity.bannerHolder.root == null) return;
		View root = activity.bannerHolder.root;
		Context ctx = root.getContext();
		int tileId = ctx.getResources().getIdentifier("home_quick_tile", "drawable", ctx.getPackageName());
		if (tileId == 0) return;
		View cont = root.findViewById(R.id.tileContinue);
		if (cont != null) {
			cont.setOnFocusChangeListener(null);
			cont.setBackgroundResource(tileId);
		}
		View tv = root.findViewById(R.id.tileTv);
		if (tv != null) {
			tv.setOnFocusChangeListener(null);
			tv.setBackgroundResource(tileId);
		}
		View livestreams = root.findViewById(R.id.tileLive);
		if (livestreams != null) {
			livestreams.setOnFocusChangeListener(null);
			livestreams.setBackgroundResource(tileId);
		}
		View series = root.findViewById(R.id.tileSeries);
		if (series != null) {
			series.setOnFocusChangeListener(null);
			series.setBackgroundResource(tileId);
		}
		View fav = root.findViewById(R.id.tileFav);
		if (fav != null) {
			fav.setOnFocusChangeListener(null);
			fav.setBackgroundResource(tileId);
		}
	}

	/**
	 * Clears every resume field, then scans the activity's streams and the catalog for VOD
	 * progress. The running best timestamp is passed along, so a later candidate wins only when it
	 * is strictly newer. A valid series entry then overwrites the fields.
	 */
	public static void resetResumeState(MainActivity activity) {
		resumeStream = null;
		resumeFromSeries = false;
		resumeEpisodeId = 0;
		resumeTitle = null;
		resumeCover = null;
		resumeProgress = 0;
		resumeUpdatedAt = 0L;
		resumePositionMs = 0L;
		resumeDurationMs = 0L;
		SharedPreferences prefs = activity.getSharedPreferences("vod_resume", Context.MODE_PRIVATE);
		long bestVodUpdatedAt = 0L;
		if (prefs != null) {
			bestVodUpdatedAt = restoreVodResume(activity.vodStreams, prefs, bestVodUpdatedAt);
			bestVodUpdatedAt = restoreVodResume(VodStreamCatalog.streams, prefs, bestVodUpdatedAt);
		}
		if (restoreSeriesResume(activity)) {
			// A newer VOD entry wins over the series entry: reset and pick the VOD again
			if (resumeUpdatedAt < bestVodUpdatedAt) {
				resumeStream = null;
				resumeFromSeries = false;
				resumeEpisodeId = 0;
				resumeTitle = null;
				resumeCover = null;
				resumeProgress = 0;
				resumeUpdatedAt = 0L;
				resumePositionMs = 0L;
				resumeDurationMs = 0L;
				if (prefs != null) {
					bestVodUpdatedAt = restoreVodResume(activity.vodStreams, prefs, 0L);
					bestVodUpdatedAt = restoreVodResume(VodStreamCatalog.streams, prefs, bestVodUpdatedAt);
				}
			}
		}
	}

	/**
	 * Searches the activity's streams before the catalog. The first element with a matching id
	 * wins, and elements that are not VodStream are skipped; returns null when neither list has
	 * the id.
	 */
	public static VodStream findStreamById(MainActivity activity, int streamId) {
		VodStream found = findStreamInList(activity.vodStreams, streamId);
		if (found != null) {
			return found;
		}
		return findStreamInList(VodStreamCatalog.streams, streamId);
	}

	private static VodStream findStreamInList(List items, int streamId) {
		if (items != null) {
			Iterator it = items.iterator();
			while (it.hasNext()) {
				Object obj = it.next();
				if (obj instanceof VodStream) {
					VodStream stream = (VodStream) obj;
					if (stream.getStreamId() == streamId) {
						return stream;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Integer percentage clamped to 0 to 100. For example, 30000 ms of 120000 ms gives 25, and a
	 * zero or negative duration gives 0.
	 */
	private static int percentComplete(long positionMs, long durationMs) {
		if (durationMs <= 0) {
			return 0;
		}
		int percent = (int) ((positionMs * 100) / durationMs);
		if (percent < 0) {
			percent = 0;
		}
		if (percent > 100) {
			percent = 100;
		}
		return percent;
	}

	/**
	 * Reads the series id listed first in the JSON array under "order", then the object stored
	 * under "s_" plus that id. A parse failure, an empty order, a missing entry or a missing
	 * episode id returns false and leaves the resume fields unchanged.
	 */
	public static boolean restoreSeriesResume(MainActivity activity) {
		SharedPreferences prefs = activity.getSharedPreferences("series_continue", Context.MODE_PRIVATE);
		if (prefs == null) {
			return false;
		}
		String orderStr = prefs.getString("order", "[]");
		if (orderStr == null) {
			orderStr = "[]";
		}
		JSONArray orderArr;
		try {
			orderArr = new JSONArray(orderStr);
		} catch (Exception ignored) {
			return false;
		}
		if (orderArr.length() <= 0) {
			return false;
		}
		String sid = orderArr.optString(0);
		if (sid == null || sid.length() <= 0) {
			return false;
		}
		String entry = prefs.getString("s_" + sid, null);
		if (entry == null || entry.length() <= 0) {
			return false;
		}
		long posMs;
		long durMs;
		long updatedAt;
		String episodeId;
		String seriesName;
		String coverUrl;
		try {
			JSONObject obj = new JSONObject(entry);
			posMs = obj.optLong("positionMs", 0);
			durMs = obj.optLong("durationMs", 0);
			// Rejects positions or durations under one second and finished entries; for example,
			// 900 ms in, or a position equal to the duration, returns false.
			if (posMs < 1000 || durMs < 1000 || posMs >= durMs) {
				return false;
			}
			episodeId = obj.optString("episodeId", "");
			// The card title uses episodeTitle and falls back to seriesName, which may also be
			// empty.
			seriesName = obj.optString("episodeTitle", "");
			if (seriesName.length() == 0) {
				seriesName = obj.optString("seriesName", seriesName);
			}
			coverUrl = obj.optString("coverUrl", "");
			updatedAt = obj.optLong("updatedAt", 0);
			if (episodeId.length() <= 0) {
				return false;
			}
		} catch (Exception ignored) {
			return false;
		}
		resumeStream = null;
		resumeFromSeries = true;
		resumeTitle = seriesName;
		resumeCover = coverUrl;
		// episodeId must be numeric here, because this parse sits outside the try above.
		resumeEpisodeId = Integer.parseInt(episodeId);
		resumePositionMs = posMs;
		resumeDurationMs = durMs;
		resumeUpdatedAt = updatedAt;
		resumeProgress = percentComplete(posMs, durMs);
		return true;
	}

	/**
	 * Reads three keys per stream id, all in milliseconds: "vod_" for the position, "vod_dur_" for
	 * the duration and "vod_time_" for the last update. A stream needs a positive position and
	 * duration. A missing timestamp counts as now, so such an entry beats any stored one. Returns
	 * the newest timestamp seen, including the value passed in.
	 */
	private static long restoreVodResume(List items, SharedPreferences prefs, long bestVodUpdatedAt) {
		if (items == null) {
			return bestVodUpdatedAt;
		}
		Iterator it = items.iterator();
		if (it == null) {
			return bestVodUpdatedAt;
		}
		while (it.hasNext()) {
			Object obj = it.next();
			if (obj instanceof VodStream) {
				VodStream vodStream = (VodStream) obj;
				int id = vodStream.getStreamId();
				long posMs = prefs.getLong("vod_" + id, 0);
				if (posMs > 0) {
					long durMs = prefs.getLong("vod_dur_" + id, 0);
					if (durMs > 0) {
						long updatedAt = prefs.getLong("vod_time_" + id, 0);
						if (updatedAt == 0) {
							updatedAt = System.currentTimeMillis();
						}
						// The comparison is strict, so on a tie the earlier stream, or the earlier
						// list, keeps the slot.
						if (updatedAt > bestVodUpdatedAt) {
							bestVodUpdatedAt = updatedAt;
							resumeStream = vodStream;
							resumeFromSeries = false;
							resumeUpdatedAt = updatedAt;
							resumePositionMs = posMs;
							resumeDurationMs = durMs;
							resumeProgress = percentComplete(resumePositionMs, resumeDurationMs);
						}
					}
				}
			}
		}
		return bestVodUpdatedAt;
	}

	/**
	 * Formats as m:ss, or as h:mm:ss from one hour up; for example, 65000 ms gives "1:05" and
	 * 3725000 ms gives "1:02:05". Remainders under one second are dropped.
	 */
	private static String formatTime(long ms) {
		if (ms <= 0) {
			return "0:00";
		}
		long totalSec = ms / 1000;
		int hours = (int) (totalSec / 3600);
		int minutes = (int) ((totalSec % 3600) / 60);
		int seconds = (int) (totalSec % 60);
		StringBuilder sb = new StringBuilder();
		if (hours > 0) {
			sb.append(hours);
			sb.append(':');
			if (minutes < 10) {
				sb.append('0');
			}
			sb.append(minutes);
			sb.append(':');
		} else {
			sb.append(minutes);
			sb.append(':');
		}
		if (seconds < 10) {
			sb.append('0');
		}
		sb.append(seconds);
		return sb.toString();
	}
}
