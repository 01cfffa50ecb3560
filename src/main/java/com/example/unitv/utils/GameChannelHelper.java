/*
 * Matches a game description to a live channel and starts a player for it. openGameFromJson first
 * tries each name in the "canais" array, then one string built from team names and competition.
 * Each candidate goes to findFirstChannel, which compares normalized names against the list from
 * ChannelRepository. On a match, openChannel builds m3u8 and ts URLs from saved login preferences
 * and starts LightPlayerActivity, or PlayerActivity if that start throws.
 */
package com.example.unitv.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import com.example.unitv.models.LiveStream;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameChannelHelper {

    /**
     * Returns the first stream in repository order whose normalized name equals the query,
     * contains it, or, if at least 4 characters long, is contained in it. For example, query
     * "Premiere x Flamengo" normalizes to "premierexflamengo", and a channel "Premiere"
     * ("premiere", 8 characters) matches by the last rule.
     */
    public static LiveStream findFirstChannel(Context ctx, String channelName) {
        if (channelName == null)
            return null;
        String normalized = normalize(channelName);
        // Guards against an empty query, since every name contains "" and the first channel would
        // otherwise always match.
        if (TextUtils.isEmpty(normalized))
            return null;

        java.util.List channels = ChannelRepository.getLiveStreams(ctx);
        if (channels == null)
            return null;

        for (java.util.Iterator it = channels.iterator(); it.hasNext();) {
            LiveStream stream = (LiveStream) it.next();

            if (stream == null)
                continue;
            String name = normalize(stream.getName());
            if (!TextUtils.isEmpty(name)
                    && (name.equals(normalized) || name.contains(normalized)
                            || (name.length() >= 4 && normalized.contains(name))))
                return stream;
        }
        return null;
    }

    /**
     * Locale.ROOT keeps lowercasing independent of the device language. The word swaps run before
     * stripping, so "Premium FC" becomes "premiere fc" and then "premierefc".
     */
    public static String normalize(String value) {
        if (value == null)
            return "";
        return value.trim().toLowerCase(Locale.ROOT).replace("premium", "premiere").replace("sporv", "sportv")
                .replaceAll("[^a-z0-9]+", "");
    }

    public static void openChannel(Context ctx, LiveStream stream) {
        if (stream == null)
            return;

        SharedPreferences prefs = ctx.getSharedPreferences("UnitVPrefs", Context.MODE_PRIVATE);
        String username = prefs.getString("username", null);
        String password = prefs.getString("password", null);
        String baseUrl = prefs.getString("baseUrl", null);
        // All three values are required. If any is missing or empty, a toast is shown and no
        // player starts.
        if (username == null || username.length() == 0 || password == null || password.length() == 0
                || baseUrl == null || baseUrl.length() == 0) {
            Toast.makeText(ctx, "Erro: Verifique seu login.", Toast.LENGTH_LONG).show();
            return;
        }
        android.net.Uri uri = android.net.Uri.parse(baseUrl);
        String scheme = uri.getScheme();
        String host = uri.getAuthority();
        String primary = scheme + "://" + host + "/live/" + username + "/" + password + "/"
                + stream.getStreamId() + ".m3u8";
        String fallback = scheme + "://" + host + "/live/" + username + "/" + password + "/"
                + stream.getStreamId() + ".ts";

        Intent i = new Intent(ctx, com.example.unitv.activities.LightPlayerActivity.class);
        i.putExtra("EXTRA_URL", primary);
        i.putExtra("EXTRA_FALLBACK", fallback);
        i.putExtra("EXTRA_NAME", stream.getName());
        // Required when ctx is not an Activity, here and on the fallback below.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // An exception thrown by the second startActivity is not caught here. When called from
        // openGameFromJson, it ends in that method's toast.
        try {
            ctx.startActivity(i);
        } catch (Exception e) {
            Intent fallbackIntent = new Intent(ctx,
                    com.example.unitv.activities.PlayerActivity.class);
            fallbackIntent.putExtra("extra_primary_url", primary);
            fallbackIntent.putExtra("extra_fallback_url", fallback);
            fallbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(fallbackIntent);
        }
    }

    public static void openGameFromJson(Context ctx, String info) {
        try {
            JSONObject root = new JSONObject(info);
            JSONArray channels = root.optJSONArray("canais");
            if (channels != null) {
                for (int i = 0; i < channels.length(); i++) {
                    JSONObject c = channels.optJSONObject(i);
                    if (c == null)
                        continue;
                    // Each entry is tried under the keys "nome", "name" and "title", in that
                    // order. An entry with none of them gives an empty query, which
                    // findFirstChannel rejects.
                    String nome = c.optString("nome", "");
                    if (TextUtils.isEmpty(nome))
                        nome = c.optString("name", "");
                    if (TextUtils.isEmpty(nome))
                        nome = c.optString("title", "");
                    LiveStream found = findFirstChannel(ctx, nome);
                    if (found != null) {
                        openChannel(ctx, found);
                        return;
                    }
                }
            }
            // Values under times.time1.nome and times.time2.nome replace the top-level time1 and
            // time2 when present.
            String competicao = root.optString("competicao", "");
            String t1 = root.optString("time1", "");
            String t2 = root.optString("time2", "");
            JSONObject times = root.optJSONObject("times");
            if (times != null) {
                JSONObject time1 = times.optJSONObject("time1");
                if (time1 != null)
                    t1 = time1.optString("nome", t1);
                JSONObject time2 = times.optJSONObject("time2");
                if (time2 != null)
                    t2 = time2.optString("nome", t2);
            }
            // The joined string normalizes to one token, such as "flamengovascocopa". A match
            // usually comes from a channel name of 4 or more characters found inside it.
            LiveStream found = findFirstChannel(ctx, t1 + " " + t2 + " " + competicao);
            if (found != null) {
                openChannel(ctx, found);
                return;
            }
            Toast.makeText(ctx, "Nenhum canal encontrado para este jogo.", Toast.LENGTH_LONG).show();
        } catch (Throwable t) {
            Toast.makeText(ctx, "Nao foi possivel abrir este jogo.", Toast.LENGTH_LONG).show();
        }
    }
}
