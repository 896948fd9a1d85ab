/*
 * Test harness shared by AppHost and the tests. The main looper stays paused, so nothing happens
 * on a screen until waitFor or idle advances it in 50 ms steps, while real time passes for network
 * threads. Screens chain through tap, next and open, which follow the intent each activity starts;
 * the last one opened is kept in shown for idle's scroll pass. Text lookups see only views that
 * show, so a hidden copy of a label is never matched.
 */
package com.solnebex.ringtoneforphone

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.solnebex.ringtoneforphone.online.CategoryActivity
import com.solnebex.ringtoneforphone.online.SongOnlineActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import stubs.MediaStoreProvider
import stubs.WebApi
import java.io.File
import java.time.Duration

/**
 * Does for the tests and the start what a phone does: opens the launcher activity named in the
 * manifest, follows the screens a tap opens and lets the main thread run.
 */
object Phone {
    val app get() = RuntimeEnvironment.getApplication()
    /**
     * Started at first use, serving the files under stubs/api.
     */
    private val webApi by lazy { WebApi(File("stubs/api")) }
    private var shown: Activity? = null

    /** The user allows the storage permission when the app asks for it. */
    fun allowStorage() = shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * Points the app at the stand-in web API and song host, gives the phone its media store and a
     * player for any song, then opens the launcher activity.
     */
    fun launch(): Activity {
        Contains.domain = webApi.url
        Contains.songHost = webApi.url
        // Registered on every launch, so setting a sound finds a provider for the authority
        // "media".
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, "media")
        // Any data source reports a 1,000 ms duration with no preparation delay, so prepare and
        // start succeed without audio.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1_000, 0) }
        return open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
    }

    fun open(intent: android.content.Intent): Activity {
        // Only explicit intents open: a missing component throws on !!.
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get().also { shown = it }
    }

    /** From the launcher, with the storage permission allowed: Online, then its list of categories. */
    fun categories(): CategoryActivity {
        allowStorage()
        // next follows the screen that the Online tap opens on to the CategoryActivity it starts
        // at once; once Hot shows, the list has loaded.
        val categories = next(tap(launch(), "Online")!!) as CategoryActivity
        check(waitFor { view(categories.window.decorView, "Hot") != null })
        return categories
    }

    /** Taps the text and waits until the song list that it opens has loaded. */
    fun songs(from: Activity, text: String): SongOnlineActivity {
        val songs = tap(from, text) as SongOnlineActivity
        // The wait's result is ignored, so a list that never loads is still returned.
        waitFor { songs.listSong.isNotEmpty() || texts(songs).contains(songs.getString(R.string.no_search)) }
        idle()
        return songs
    }

    /** Taps the labelled icon in the row of the song. */
    fun tapInRow(songs: Activity, song: String, label: String) {
        // The parent of the song's text view is taken as the row, so the label must sit directly
        // under it.
        view(view(songs.window.decorView, song)!!.parent as View, label)!!.performClick()
        idle()
    }

    /** Once the text shows, taps it as a user would and opens the screen that the tap started. */
    fun tap(activity: Activity, text: String): Activity? {
        if (!waitFor(2_000) { view(activity.window.decorView, text) != null }) error("nothing shows \"$text\"")
        view(activity.window.decorView, text)!!.performClick()
        // Null when the tap started nothing, or started an intent without a component.
        return next(activity)
    }

    /** Opens the app's screen that the activity started, or null when it started none. */
    fun next(activity: Activity): Activity? {
        idle()
        // Peeks first, so an intent without a component, such as a market or settings link, stays
        // queued for the caller's nextStartedActivity.
        if (shadowOf(activity).peekNextStartedActivity()?.component == null) return null
        return open(shadowOf(activity).nextStartedActivity)
    }

    /** The first view under root that shows the text, or the label, on the screen. */
    fun view(root: View, text: String): View? = when {
        !shows(root) -> null
        // The whole text must match exactly; icons are found by their content description, e.g.
        // "Play" or "Save".
        root is TextView && root.text.toString() == text || root.contentDescription == text -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { view(root.getChildAt(it), text) }
        else -> null
    }

    /** Lets the main thread run until the condition holds, for at most the given time. */
    fun waitFor(millis: Long = 10_000, condition: () -> Boolean): Boolean {
        // Real time bounds the loop; each pass idles 50 ms of looper time and sleeps 20 ms, so the
        // 10 s default allows at most 500 passes.
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            idle()
            if (condition()) return true
            Thread.sleep(20)
        }
        return false
    }

    /**
     * Runs what the main thread has due, frames and timers of the next 50 ms included, and the part
     * of a phone's draw pass that moves scrolling views, such as the sliding panel.
     */
    fun idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        // Robolectric draws nothing, so computeScroll is called by hand, as a draw pass would call
        // it, to move scrolling views.
        shown?.let { scroll(it.window.decorView) }
    }

    private fun scroll(view: View) {
        view.computeScroll()
        if (view is ViewGroup) (0 until view.childCount).forEach { scroll(view.getChildAt(it)) }
    }

    /**
     * getGlobalVisibleRect is false when the view has no visible area, e.g. when it is clipped off
     * screen or has zero size.
     */
    private fun shows(view: View) = view.isShown && view.getGlobalVisibleRect(android.graphics.Rect())

    /** The texts of the views under the given one that show on the screen, in screen order. */
    fun texts(view: View): List<String> = when {
        !shows(view) -> emptyList()
        // Buttons and edit fields are TextViews, so their text is listed too.
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun texts(activity: Activity) = texts(activity.window.decorView)
}
