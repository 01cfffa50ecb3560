package com.example.unitv.models

/**
 * One movie of the panel's VOD list (get_vod_streams). Fields the panel leaves out are null.
 */
class VodStream(
    val streamId: Int,
    val name: String?,
    val streamIcon: String?,
    val categoryId: String?,
    val containerExtension: String?,
    val added_at: String?,
    val plot: String?,
    val description: String?,
    val genre: String?,
    val duration: String?,
    val year: String?,
    val releaseDate: String?,
    val backdropPath: String?,
    val coverBig: String?
)
