package com.example.unitv.models

/**
 * One live channel of the panel (get_live_streams).
 */
class LiveStream(val streamId: Int, val name: String?)
