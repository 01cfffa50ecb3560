/*
 * Reads the saved id set and returns an empty set when nothing was saved, so callers never get
 * null.
 */
package com.example.unitv.utils

import android.content.Context

/**
 * Favourite movie ids, kept as strings in the "favorites" preferences under "vod_ids".
 */
object FavoritesStore {
    fun getFavoriteIds(ctx: Context): Set<String> =
        ctx.getSharedPreferences("favorites", Context.MODE_PRIVATE).getStringSet("vod_ids", null) ?: emptySet()
}
