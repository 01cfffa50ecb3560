/*
 * Builds the live-channel list from the panel's get_live_streams array and caches it together with
 * the URL it came from. The method is synchronized, so only one fetch runs at a time and other
 * callers wait for its result.
 */
package com.example.unitv.utils

import android.content.Context

import com.example.unitv.models.LiveStream

/**
 * The panel's live channels, kept once loaded: a later call fetches again only when the saved
 * login has changed, so the main thread reads the list that a worker thread loaded.
 */
object ChannelRepository {
    private var streams: List<LiveStream>? = null
    private var loadedFrom: String? = null

    @JvmStatic
    @Synchronized
    fun getLiveStreams(ctx: Context): List<LiveStream>? {
        val url = VodStreamCatalog.panelUrl(ctx, "get_live_streams")
        if (url != null && url != loadedFrom) {
            // A failed fetch keeps the earlier list and URL, so the next call tries again. Until a
            // fetch has succeeded, the result is null.
            VodStreamCatalog.fetchArray(url)?.let { arr ->
                streams = List(arr.length()) { i ->
                    arr.getJSONObject(i).let { LiveStream(it.optInt("stream_id"), it.optString("name")) }
                }
                loadedFrom = url
            }
        }
        return streams
    }
}
