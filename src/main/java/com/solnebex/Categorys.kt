package com.solnebex

/**
 * One category of the web API; the id travels to SongOnlineActivity as an int extra.
 */
class Categorys(val id: Int, val name: String)
