/*
 * Looks up a movie overview on the TMDB search API from a background thread and passes the first
 * result's text to the UI thread. run strips a trailing year from the title and filters by the
 * given year, or by one parsed from the title. It reads the whole JSON reply and posts a tmdb_ui
 * task on the main looper only when the overview is non-empty. Any network or parse error ends the
 * task silently.
 */
package app.banner;

import android.os.Handler;
import android.os.Looper;

import com.example.unitv.activities.MainActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class tmdb_fetch implements Runnable {

    public final MainActivity activity;
    public final String title;
    public final String year;

    public tmdb_fetch(MainActivity activity, String title, String year) {
        this.activity = activity;
        this.title = title;
        this.year = year;
    }

    /**
     * Accepts a trailing bare year or one in parentheses and keeps it only within 1900 to 2099.
     * For example, "Film (2019)" gives "2019" and "Film 1850" gives an empty string.
     */
    private static String extractYearFromTitle(String name) {
        if (name == null) return "";
        try {
            String t = name.trim();
            // Padrão: título com ano no final, ex.: "Truco Paraguaio 2023"
            Matcher m = Pattern.compile("\\s+(\\d{4})\\s*$").matcher(t);
            if (m.find()) {
                int y = Integer.parseInt(m.group(1));
                return (y >= 1900 && y <= 2099) ? String.valueOf(y) : "";
            }
            m = Pattern.compile("\\(\\s*(\\d{4})\\s*\\)\\s*$").matcher(t);
            if (m.find()) {
                int y = Integer.parseInt(m.group(1));
                return (y >= 1900 && y <= 2099) ? String.valueOf(y) : "";
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Removes one trailing parenthesized year, then one trailing bare year; for example, "Film
     * (2019)" becomes "Film". A title such as "(2019)" becomes empty, which run treats as nothing
     * to search.
     */
    private static String stripYearFromTitle(String name) {
        if (name == null) return name;
        String t = name.trim();
        t = Pattern.compile("\\s*\\(\\s*\\d{4}\\s*\\)\\s*$").matcher(t).replaceAll("");
        t = Pattern.compile("\\s+\\d{4}\\s*$").matcher(t).replaceAll("");
        return t.trim();
    }

    @Override
    public void run() {
        if (title == null || title.length() <= 0) {
            return;
        }
        String cleanTitle = stripYearFromTitle(title);
        if (cleanTitle == null || cleanTitle.length() <= 0) {
            return;
        }

        // A year supplied by the caller takes priority over one parsed from the title.
        String searchYear = (year != null && year.length() > 0) ? year : extractYearFromTitle(title);

        try {
            String encoded = URLEncoder.encode(cleanTitle, "UTF-8");
            StringBuilder sb = new StringBuilder();
            sb.append("https://api.themoviedb.org/3/search/movie");
            sb.append("?api_key=YOUR_TMDB_API_KEY");
            sb.append("&language=pt-BR&include_adult=false");
            sb.append("&query=");
            sb.append(encoded);

            if (searchYear != null && searchYear.length() > 0) {
                sb.append("&year=");
                sb.append(searchYear);
            }
            String urlStr = sb.toString();

            HttpURLConnection conn = (HttpURLConnection) new URL(urlStr).openConnection();
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);

            InputStream is = conn.getInputStream();
            // The \A delimiter makes the scanner return the whole body as one token. An empty body
            // gives "", which the JSONObject constructor rejects, ending in the catch.
            Scanner sc = new Scanner(is, "UTF-8").useDelimiter("\\A");
            String json = sc.hasNext() ? sc.next() : "";
            is.close();
            conn.disconnect();

            JSONObject root = new JSONObject(json);
            JSONArray results = root.optJSONArray("results");
            if (results == null) {
                return;
            }

            // Only the first search hit is used; an empty results array gives null here and ends
            // the task.
            JSONObject first = results.optJSONObject(0);
            if (first == null) {
                return;
            }

            String overview = first.optString("overview", "");
            if (overview != null && overview.length() > 0) {
                Handler h = new Handler(Looper.getMainLooper());
                h.post(new tmdb_ui(activity, overview));
            }
        } catch (Exception e) {
        }
    }
}
