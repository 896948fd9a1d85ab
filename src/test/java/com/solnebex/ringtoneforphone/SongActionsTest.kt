/*
 * Robolectric tests of the actions on a listed song, each starting from a fresh launch through
 * Phone. The bytes the app saves are compared with the files WebApi serves, read straight from
 * stubs/api/songs. The outcome of a set action is read back from Settings.System and from the
 * media store row that its uri names. Downloads land in "ringtonesoffline2019" under the external
 * files folder, while set actions fetch into "downloadmusic".
 */
package com.solnebex.ringtoneforphone

import android.app.AppOpsManager
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import android.provider.Settings
import android.widget.ImageView
import com.solnebex.ringtoneforphone.online.SongOnlineActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File

/** What the user does with a listed song: preview, download, set as a sound, remove, and leaving. */
@RunWith(RobolectricTestRunner::class)
class SongActionsTest {
    private val resolver get() = Phone.app.contentResolver
    private val downloads get() = File(Phone.app.getExternalFilesDir(null), "ringtonesoffline2019")
    /**
     * The path resolves against the working directory, so the tests must run where stubs/api is.
     */
    private fun served(name: String) = File("stubs/api/songs/$name").readBytes()
    private fun pop() = Phone.songs(Phone.categories(), "Pop")

    /** From the launcher, with the storage permission allowed: the Downloaded list. */
    private fun downloaded(): SongOnlineActivity {
        Phone.allowStorage()
        // Downloaded opens a screen that starts the list at once, hence next, and then one idle
        // for the rows.
        return (Phone.next(Phone.tap(Phone.launch(), "Downloaded")!!) as SongOnlineActivity).also { Phone.idle() }
    }

    private fun play(songs: SongOnlineActivity, song: String) {
        Phone.tap(songs, song)
        // The state is STARTED only after the player is prepared, so the wait covers that step.
        assertTrue(Phone.waitFor { songs.mediaPlayer?.let { shadowOf(it).state } == ShadowMediaPlayer.State.STARTED })
    }

    /** The media store row that the setting names, as a column-to-value map. */
    private fun rowOf(setting: String): Map<String, String?> {
        // The setting holds the row's content uri as a string.
        val uri = Uri.parse(Settings.System.getString(resolver, setting))
        resolver.query(uri, null, null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            // Every column is read as a string, so flags come back as "true".
            return it.columnNames.associateWith { column -> it.getString(it.getColumnIndex(column)) }
        }
    }

    private fun setFromPanel(songs: SongOnlineActivity, song: String, action: String, setting: String) {
        // Set opens the panel of actions, and the wait lasts until the chosen action has written
        // the setting.
        Phone.tapInRow(songs, song, "Set")
        Phone.tap(songs, action)
        assertTrue(Phone.waitFor { Settings.System.getString(resolver, setting) != null })
    }

    @Test
    fun tappingARowPlaysItsSongAndTappingItAgainStops() {
        val pop = pop()
        play(pop, "Morning Bell")
        val player = pop.mediaPlayer!!
        // The player streams straight from the song host; nothing is downloaded to play.
        assertEquals(DataSource.toDataSource(Contains.songHost + "songs/bell.mp3"), shadowOf(player).dataSource)
        // rootView is the whole window, so this finds the first play icon, which belongs to
        // Morning Bell because that row comes first.
        val play = Phone.view(pop.window.decorView, "Morning Bell")!!.rootView.findViewById<ImageView>(R.id.imgRingtonePlay)
        assertEquals(R.drawable.ic_pause_button_xml, shadowOf(play.drawable).createdFromResId)

        Phone.tapInRow(pop, "Morning Bell", "Play")
        // The second tap releases the player, which moves to END, and clears the reference.
        assertNull(pop.mediaPlayer)
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)
        assertEquals(R.drawable.ic_play_button_xml, shadowOf(play.drawable).createdFromResId)
    }

    @Test
    fun downloadSavesTheSongAndShowsTheDialog() {
        val pop = pop()
        Phone.tapInRow(pop, "Piano Loop", "Save")
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(Phone.texts(dialog.window!!.decorView).contains("Downloading"))
        val saved = File(downloads, "Piano Loop.mp3")
        // The save runs off the main thread, so the length is awaited before the bytes are
        // compared.
        assertTrue(Phone.waitFor { saved.length() == served("piano.mp3").size.toLong() })
        assertArrayEquals(served("piano.mp3"), saved.readBytes())
        // The dialog text turns to Downloaded, and then the dialog closes on its own.
        assertTrue(Phone.waitFor { Phone.texts(dialog.window!!.decorView).contains("Downloaded") })
        assertTrue(Phone.waitFor { !dialog.isShowing })
    }

    @Test
    fun downloadedListsTheSavedSongsOrSaysThereAreNone() {
        val empty = downloaded()
        assertTrue(Phone.texts(empty).contains("No downloaded songs"))

        downloads.mkdirs()
        File(downloads, "Old Song.mp3").writeBytes(served("duck.mp3"))
        File(downloads, "notes.txt").writeText("not a song")
        // Only the .mp3 is listed, by its name without the extension; the text file is left out.
        assertEquals(listOf("Old Song"), Phone.texts(downloaded()))
    }

    @Test
    fun eachPanelActionMakesTheSongTheDefaultSoundOfItsKind() {
        val pop = pop()
        // All three are set from one song in turn; each writes its own setting, so the earlier
        // ones do not interfere.
        for ((action, setting, flag) in listOf(
            Triple("Set as ringtone", Settings.System.RINGTONE, MediaStore.Audio.Media.IS_RINGTONE),
            Triple("Set as notification", Settings.System.NOTIFICATION_SOUND, MediaStore.Audio.Media.IS_NOTIFICATION),
            Triple("Set as alarm", Settings.System.ALARM_ALERT, MediaStore.Audio.Media.IS_ALARM))) {
            setFromPanel(pop, "Morning Bell", action, setting)
            val row = rowOf(setting)
            assertEquals(action, "true", row[flag])
            val file = File(row[MediaStore.MediaColumns.DATA]!!)
            // Set actions save their own copy in downloadmusic, apart from the Save folder.
            assertEquals(File(Phone.app.getExternalFilesDir(null), "downloadmusic/Morning Bell.mp3"), file)
            assertArrayEquals(served("bell.mp3"), file.readBytes())
        }
    }

    @Test
    fun aDownloadedSongIsSetFromItsOwnFile() {
        downloads.mkdirs()
        val song = File(downloads, "Old Song.mp3").apply { writeBytes(served("duck.mp3")) }
        val listed = downloaded()
        setFromPanel(listed, "Old Song", "Set as ringtone", Settings.System.RINGTONE)
        // No copy is made; the row points at the listed file itself.
        assertEquals(song.path, rowOf(Settings.System.RINGTONE)[MediaStore.MediaColumns.DATA])
    }

    @Test
    fun withoutWriteSettingsAnActionOpensThatPermissionAndSetsNothing() {
        val appOps = Phone.app.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        // MODE_ERRORED makes the app's write-settings check fail.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Phone.app.applicationInfo.uid,
            Phone.app.packageName, AppOpsManager.MODE_ERRORED)
        val pop = pop()
        Phone.tapInRow(pop, "Morning Bell", "Set")
        Phone.tap(pop, "Set as ringtone")
        val asked = shadowOf(pop).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, asked.action)
        // The app opens the write-settings screen for its own package instead.
        assertEquals("package:" + Phone.app.packageName, asked.dataString)
        // Half a second, so that a late write would show up.
        Phone.waitFor(500) { false }
        assertNull(Settings.System.getString(resolver, Settings.System.RINGTONE))
    }

    @Test
    fun removeMakesTheSilentSoundTheNotificationSound() {
        val pop = pop()
        setFromPanel(pop, "Morning Bell", "Remove ringtone", Settings.System.NOTIFICATION_SOUND)
        // The raw resource is copied out byte for byte, and the row names the copy, not the
        // resource.
        val copy = File(Phone.app.getExternalFilesDir(null), "ringtoneFolder/Audio/xoanhacchuong.mp3")
        assertArrayEquals(File("src/main/res/raw/xoanhacchuong.mp3").readBytes(), copy.readBytes())
        assertEquals(copy.path, rowOf(Settings.System.NOTIFICATION_SOUND)[MediaStore.MediaColumns.DATA])
    }

    @Test
    fun rateAppOpensTheMarketPage() {
        val splash = Phone.launch()
        Phone.tap(splash, "Rate app")
        // The market intent has no component, so Phone.tap returns null and the intent stays
        // queued here.
        assertEquals("market://details?id=com.solnebex.ringtoneforphone", shadowOf(splash).nextStartedActivity.dataString)
    }

    @Test
    fun backInASongListStopsThePlayerCountsThePressAndLeaves() {
        val pop = pop()
        play(pop, "Morning Bell")
        val count = Contains.backCount
        pop.onBackPressed()
        // Back releases the player but keeps the reference, unlike the Play toggle, which clears
        // it.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(pop.mediaPlayer!!).state)
        assertEquals(count + 1, Contains.backCount)
        assertTrue(pop.isFinishing)
    }
}
