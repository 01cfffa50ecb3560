/*
 * Shows an empty ListView at once. A worker thread then warms the channel cache and fetches the
 * games list, and the main thread fills the list. Each row joins the two team names and the
 * competition. A click posts GameOpenRunnable with that game's JSON text, so matching a channel
 * runs after the click handler returns.
 */
package com.example.unitv.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.example.unitv.utils.ChannelRepository;
import com.example.unitv.utils.GameOpenRunnable;
import com.example.unitv.utils.VodStreamCatalog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The day's games from the media server, one row each; choosing one opens its channel.
 */
public class CanaisJogosActivity extends Activity {

	private ListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		list = new ListView(this);
		setContentView(list);
		new Thread(() -> {
			// Loaded here so that opening a game reads the channels without network.
			ChannelRepository.getLiveStreams(this);
			JSONArray games;
			try {
				// Any failure gives an empty array, and the screen then shows no rows instead of
				// failing. Failures include the network, an HTTP error, or a body without a
				// "jogos" array.
				games = new JSONObject(VodStreamCatalog.httpGet("https://media.example/ibochrome/api/jogos.json")).getJSONArray("jogos");
			} catch (Exception e) {
				games = new JSONArray();
			}
			// games is assigned in two branches, so it is not effectively final; this copy is what
			// the lambda can capture.
			JSONArray shown = games;
			runOnUiThread(() -> showGames(shown));
		}).start();
	}

	private void showGames(JSONArray games) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < games.length(); i++) {
			JSONObject game = games.optJSONObject(i);
			JSONObject times = game.optJSONObject("times");
			// Games with a times object take names from times.time1.nome and times.time2.nome;
			// other games take the flat time1 and time2 fields.
			String t1 = times != null ? times.optJSONObject("time1").optString("nome") : game.optString("time1");
			String t2 = times != null ? times.optJSONObject("time2").optString("nome") : game.optString("time2");
			rows.add(t1 + " x " + t2 + "  \u2022  " + game.optString("competicao"));
		}
		list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
		list.setOnItemClickListener((parent, view, position, id) ->
				list.post(new GameOpenRunnable(this, games.optJSONObject(position).toString())));
	}
}
