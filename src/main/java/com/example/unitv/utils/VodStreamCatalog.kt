/*
 * Keeps the last loaded streams and categories in two public fields that Java and Kotlin callers
 * read directly. load fetches categories, then streams, and builds both new lists before assigning
 * either field, categories first. Every request URL comes from panelUrl. fetchArray turns any
 * request or parse failure into null.
 */
package com.example.unitv.utils

import android.content.Context
import android.net.Uri

import com.example.unitv.models.VodCategory
import com.example.unitv.models.VodStream

import org.json.JSONArray
import org.json.JSONObject

import java.net.HttpURLConnection
import java.net.URL

/**
 * The panel's VOD catalog, shared by the home and the films screen, and the panel requests made
 * with the login saved in "UnitVPrefs".
 */
object VodStreamCatalog {
    @JvmField var streams: List<VodStream> = emptyList()
    @JvmField var categories: List<VodCategory> = emptyList()

    /**
     * Fetches the categories and streams. On any failure the lists loaded before stay and false is
     * returned.
     */
    @JvmStatic
    fun load(ctx: Context): Boolean {
        val cats = fetchArray(panelUrl(ctx, "get_vod_categories")) ?: return false
        val arr = fetchArray(panelUrl(ctx, "get_vod_streams")) ?: return false
        // str turns missing or JSON-null fields into null, and a missing stream_id becomes 0
        // through optInt.
        val list = List(arr.length()) { i ->
            val o = arr.getJSONObject(i)
            VodStream(o.optInt("stream_id"), o.str("name"), o.str("stream_icon"), o.str("category_id"),
                o.str("container_extension"), o.str("added"), o.str("plot"), o.str("description"),
                o.str("genre"), o.str("duration"), o.str("year"), o.str("releasedate"),
                o.str("backdrop_path"), o.str("cover_big"))
        }
        categories = List(cats.length()) { i ->
            val id = cats.getJSONObject(i).str("category_id")
            // Each count is the number of streams with that category_id. For example, two streams
            // in category "7" give it count 2, and a category with no streams gets 0.
            VodCategory(id, cats.getJSONObject(i).str("category_name"), list.count { it.categoryId == id })
        }
        streams = list
        return true
    }

    /** The player_api.php URL of an action, or null when the saved login is incomplete. */
    @JvmStatic
    fun panelUrl(ctx: Context, action: String): String? {
        val prefs = ctx.getSharedPreferences("UnitVPrefs", Context.MODE_PRIVATE)
        // Trailing slashes are removed, so a base saved ending in "/" still gives a single "/"
        // before player_api.php.
        val base = prefs.getString("baseUrl", null)?.trimEnd('/')
        val user = prefs.getString("username", null)
        val pass = prefs.getString("password", null)
        if (base.isNullOrEmpty() || user.isNullOrEmpty() || pass.isNullOrEmpty()) return null
        // User and password are percent-encoded so that characters such as "&" or spaces cannot
        // break the query string.
        return "$base/player_api.php?username=${Uri.encode(user)}&password=${Uri.encode(pass)}&action=$action"
    }

    /** The JSON array a URL answers, or null on a refused login, an HTTP error or other content. */
    @JvmStatic
    fun fetchArray(url: String?): JSONArray? {
        if (url == null) return null
        return try {
            // A body that is not a JSON array, such as an object, makes the constructor throw; the
            // exception is caught below.
            JSONArray(httpGet(url))
        } catch (e: Exception) {
            null
        }
    }

    /** The body of a GET; throws on an HTTP error. */
    @JvmStatic
    fun httpGet(url: String): String {
        val conn = URL(url).openConnection() as HttpURLConnection
        conn.connectTimeout = 8000
        conn.readTimeout = 8000
        try {
            // getInputStream throws on an HTTP error status. use closes the stream, and finally
            // releases the connection in both cases.
            return conn.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
        } finally {
            conn.disconnect()
        }
    }

    /**
     * optString alone would return the text "null" for a JSON null, so isNull is checked first.
     * isNull is also true for a missing key.
     */
    private fun JSONObject.str(key: String): String? = if (isNull(key)) null else optString(key)
}
