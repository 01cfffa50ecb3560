package com.example.unitv.models

/**
 * A VOD category; count is its number of movies, -1 for the virtual ones of the films screen.
 */
class VodCategory(val categoryId: String?, val categoryName: String?, val count: Int)
