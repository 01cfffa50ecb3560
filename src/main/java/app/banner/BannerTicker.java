package app.banner;

import android.view.View;
import android.widget.ImageView;

import com.example.unitv.R;
import com.example.unitv.activities.MainActivity;

import ui.BannerHolder;

// Aplica a URL atual no ImageView e, havendo mais de um banner, agenda o proximo em 4000 ms.
public class BannerTicker implements Runnable {
    public final MainActivity activity;

    public BannerTicker(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        java.util.ArrayList<String> list = HomeBannerController.cachedItems;
        if (list == null || list.isEmpty()) return;
        // pendingIndex must lie within list bounds. BannerFetcher resets it to 0 whenever it
        // replaces the list, on this thread.
        String file = list.get(HomeBannerController.pendingIndex);

        BannerHolder h = activity.bannerHolder;
        if (h != null && h.root != null) {
            ImageView img = (ImageView) h.root.findViewById(R.id.ivHeroBackdrop);
            if (img != null) {
                img.setVisibility(View.VISIBLE);
                HomeBannerController.loadBackdrop(img, file);
            }
        }

        // The index wraps after the last entry. With 3 banners the order is 0, 1, 2, 0.
        HomeBannerController.pendingIndex = (HomeBannerController.pendingIndex + 1) % list.size();
        // A single banner is shown once and never rescheduled.
        if (list.size() > 1) {
            if (HomeBannerController.tileHandler != null && HomeBannerController.tileRunnable != null) {
                HomeBannerController.tileHandler.postDelayed(HomeBannerController.tileRunnable, 4000);
            }
        }
    }
}
