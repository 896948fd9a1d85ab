/*
 * A single form screen that does no searching itself; the query runs in the list screen it starts.
 */
package com.solnebex.ringtoneforphone.online

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText

import com.solnebex.ringtoneforphone.R

/**
 * Takes a song name and hands it to SongOnlineActivity, which lists the songs that match.
 */
class SearchActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        val edtSearch = findViewById<EditText>(R.id.edtSearch)
        // The field is read at tap time, so every tap sends the current text, blank included,
        // under the "search" key that the list screen reads.
        findViewById<View>(R.id.btnSearch).setOnClickListener {
            val intent = Intent(this, SongOnlineActivity::class.java)
            intent.putExtra("search", edtSearch.text.toString())
            startActivity(intent)
        }
    }
}
