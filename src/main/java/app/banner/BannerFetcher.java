package app.banner;

import com.example.unitv.activities.MainActivity;

// Le banner.json e inicia a rotacao dos banners na thread principal.
public class BannerFetcher implements Runnable {
    public final MainActivity activity;

    public BannerFetcher(MainActivity activity) {
        this.activity = activity;
    }

    private static String buildUrl(String base, String file) {
        // The "?v=<current millis>" suffix changes on every call, so each fetch gets a distinct
        // URL.
        return base + file + "?v=" + System.currentTimeMillis();
    }

    @Override
    public void run() {
        // Network I/O runs on whichever thread executes this. The new list and the ticker are
        // posted to the main looper.
        java.util.ArrayList<String> urls = new java.util.ArrayList<String>();
        try {
            String base = "https://media.example/ibochrome/";
            java.net.URL u = new java.net.URL(base + "api/banner.json");
            java.net.HttpURLConnection conn = (java.net.HttpURLConnection) u.openConnection();
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            java.io.InputStream is = conn.getInputStream();
            java.util.Scanner scanner = new java.util.Scanner(is, "UTF-8").useDelimiter("\\A");
            String txt = scanner.hasNext() ? scanner.next() : "";
            is.close();
            conn.disconnect();

            org.json.JSONObject json = new org.json.JSONObject(txt);
            org.json.JSONArray arr = json.optJSONArray("banners");
            if (arr != null && arr.length() > 0) {
                for (int i = 0; i < arr.length(); i++) {
                    org.json.JSONObject o = arr.optJSONObject(i);
                    if (o == null) continue;
                    String file = o.optString("file", "");
                    if (file.length() > 0) urls.add(buildUrl(base, file));
                }
            }
            // The single "banner" key is read only when the list yielded no files.
            if (urls.isEmpty()) {
                String file = json.optString("banner", "");
                if (file.length() > 0) urls.add(buildUrl(base, file));
            }
        } catch (Exception e) {
            // Any failure discards partial results, so the default image below is used.
            urls.clear();
        }
        if (urls.isEmpty()) urls.add(buildUrl("https://media.example/ibochrome/", "img/destaque.png"));
        // The swap runs on the main thread, where the ticker reads the list and the index.
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The ticker of an earlier run stops, so only one rotation is scheduled.
                if (HomeBannerController.tileHandler != null && HomeBannerController.tileRunnable != null) {
                    HomeBannerController.tileHandler.removeCallbacks(HomeBannerController.tileRunnable);
                }
                HomeBannerController.cachedItems = urls;
                // Every run replaces the shared list and restarts from the first banner.
                HomeBannerController.pendingIndex = 0;
                HomeBannerController.tileHandler = new android.os.Handler(android.os.Looper.getMainLooper());
                HomeBannerController.tileRunnable = new BannerTicker(activity);
                HomeBannerController.tileHandler.post(HomeBannerController.tileRunnable);
            }
        });
    }
}
