/*
 * Robolectric tests of the screens that read the web API, each starting from a fresh Phone.launch.
 * Because launch points Contains.domain at the WebApi from stubs, tests that need a failing server
 * overwrite it after launching. Assertions wait with Phone.waitFor, since answers arrive on
 * network threads and reach the main looper only while it is idled.
 */
package com.solnebex.ringtoneforphone

import android.Manifest
import android.content.Context
import android.net.ConnectivityManager
import android.widget.EditText
import android.widget.TextView
import com.solnebex.ringtoneforphone.online.CategoryActivity
import com.solnebex.ringtoneforphone.online.SongOnlineActivity
import com.solnebex.ringtoneforphone.splash.VersionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread

/** The jobs that read the web API: settings, categories, the songs of a category, search. */
@RunWith(RobolectricTestRunner::class)
class CatalogTest {
    /**
     * A getter, so each read fetches the preferences of the current test's application.
     */
    private val prefs get() = Phone.app.getSharedPreferences("game_preferences", Context.MODE_PRIVATE)

    @Test
    fun launchStoresTheFirstSettingsEntry() {
        Phone.launch()
        // Settings arrive asynchronously; once VERSION is present the entry has been stored.
        assertTrue(Phone.waitFor { prefs.contains("VERSION") })
        assertEquals(listOf("1", "false", "3", "", "true"),
            listOf("VERSION", "INSTALL", "SHOW_ADS", "TEXT_1", "TEXT_2").map { prefs.getString(it, null) })
    }

    @Test
    fun onlineListsTheCategories() {
        val texts = Phone.texts(Phone.categories())
        assertTrue(texts.containsAll(listOf("Pop", "Funny", "Hot")))
        // The Online path leaves TYPE at 1.
        assertEquals(1, Contains.TYPE)
    }

    @Test
    fun onlineStillListsWhenTheSettingsAskForTheInterstitial() {
        Phone.launch()
        // Waiting first lets the settings answer land, so it cannot overwrite INSTALL afterwards;
        // commit writes the value before Online reads it.
        Phone.waitFor { prefs.contains("INSTALL") }
        prefs.edit().putString("INSTALL", "true").commit()
        assertTrue(Phone.texts(Phone.categories()).contains("Pop"))
    }

    @Test
    fun withoutANetworkOnlineOffersTheWifiSettings() {
        Phone.allowStorage()
        val cm = Phone.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the Online tap starts no screen, and a Wi-Fi dialog shows
        // instead.
        shadowOf(cm).setActiveNetworkInfo(null)
        val version = Phone.tap(Phone.launch(), "Online") as VersionActivity
        assertNull(shadowOf(version).nextStartedActivity)
        // Cancel in that dialog finishes the activity.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.btnDialogWifiCancel).performClick()
        assertTrue(version.isFinishing)
    }

    @Test
    fun withoutTheStoragePermissionOnlineAsksForItAndOpensNothing() {
        val splash = Phone.launch()
        // Without the grant the tap starts nothing, so tap returns null, and the splash activity
        // makes the request.
        assertNull(Phone.tap(splash, "Online"))
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            shadowOf(splash).lastRequestedPermission.requestedPermissions.toList())
    }

    @Test
    fun aCategoryListsOnlyItsSongsFromTheSongHost() {
        val categories = Phone.categories()
        val pop = Phone.songs(categories, "Pop")
        assertEquals(listOf("Morning Bell", "Piano Loop"), pop.listSong.map { it.songName })
        assertEquals(Contains.songHost + "songs/bell.mp3", pop.listSong[0].songUrl)
        // The rows render after listSong fills, so the text gets its own wait.
        assertTrue(Phone.waitFor { Phone.texts(pop).contains("Morning Bell") })
        // category 49 is asked with type 2, the type of its songs
        assertEquals(listOf("Hot Beat"), Phone.songs(categories, "Hot").listSong.map { it.songName })
    }

    @Test
    fun searchListsTheSongsWhoseNamesMatch() {
        Phone.allowStorage()
        val search = Phone.tap(Phone.launch(), "Search")!!
        search.findViewById<EditText>(R.id.edtSearch).setText("piano")
        val found = Phone.songs(search, "Search")
        // Both matches are listed, even though they have the same name.
        assertEquals(listOf("Piano Loop", "Piano Loop"), found.listSong.map { it.songName })
        assertEquals(Contains.songHost + "songs/piano.mp3", found.listSong[0].songUrl)

        search.findViewById<EditText>(R.id.edtSearch).setText("no such song")
        val none = Phone.songs(search, "Search")
        // A search with no matches shows no_search in tvEmpty.
        assertEquals(none.getString(R.string.no_search), none.findViewById<TextView>(R.id.tvEmpty).text.toString())
    }

    @Test
    fun whileTheServerDoesNotAnswerOnlineAsksAgainOnlyUntilItIsClosed() {
        val asked = AtomicInteger()
        // A socket that accepts and closes at once makes each request fail without an answer; the
        // thread counts connections until use closes the socket.
        ServerSocket(0, 50, InetAddress.getLoopbackAddress()).use { server ->
            thread(isDaemon = true) { while (runCatching { server.accept().close() }.isSuccess) asked.incrementAndGet() }
            Phone.allowStorage()
            val splash = Phone.launch()
            // Set after launch, since launch resets domain.
            Contains.domain = "http://localhost:${server.localPort}/"
            val categories = Phone.next(Phone.tap(splash, "Online")!!) as CategoryActivity
            assertTrue(Phone.waitFor { asked.get() > 0 })
            // After back there is one second to settle, then a second one in which the count must
            // not grow: the retries end with the screen.
            categories.onBackPressed()
            Phone.waitFor(1_000) { false }
            val askedWhenClosed = asked.get()
            Phone.waitFor(1_000) { false }
            assertEquals(askedWhenClosed, asked.get())
        }
    }

    @Test
    fun aServerErrorOrNoAnswerClosesTheLoadingDialog() {
        Phone.allowStorage()
        val splash = Phone.launch()
        val api = Contains.domain
        // A path that WebApi does not serve, so the categories request fails.
        Contains.domain = api + "gone/"
        val noCategories = Phone.next(Phone.tap(splash, "Online")!!) as CategoryActivity
        assertTrue(Phone.waitFor { !noCategories.progress.isShowing })

        val categories = Phone.categories()
        // Set after categories() has loaded, so only the song request fails.
        Contains.domain = api + "gone/"
        val pop = Phone.tap(categories, "Pop") as SongOnlineActivity
        assertTrue(Phone.waitFor { !pop.progress.isShowing })
        // A port taken and freed at once, so nothing listens there and the connection is refused.
        Contains.domain = "http://localhost:${ServerSocket(0).use { it.localPort }}/"
        val hot = Phone.tap(categories, "Hot") as SongOnlineActivity
        // No answer at all shows no_internet, and the loading dialog still closes.
        assertTrue(Phone.waitFor { Phone.texts(hot).contains(hot.getString(R.string.no_internet)) })
        assertFalse(hot.progress.isShowing)
    }
}
