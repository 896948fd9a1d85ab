/*
 * A run-to-watch test with no assertions: start() drives the app through Phone, and show() prints
 * each screen once it settles. Storage is allowed first, so the permission prompt never stops the
 * walk. The only state kept between steps is the current screen, which is replaced whenever a tap
 * opens another.
 */
package com.solnebex.ringtoneforphone

import android.app.Activity
import android.net.Uri
import android.provider.MediaStore
import android.provider.Settings
import android.widget.EditText
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * The app's start on this machine: Robolectric is the phone. It starts the stand-in web API, gives
 * the phone the stand-in media store, opens the launcher activity from the manifest and prints what the screen shows. The "tap" property
 * lists what the user does next, separated by "/": a text or a label on the screen to tap, or
 * "=words" to type into the screen's text field; each screen that opens is printed, with the
 * phone's ringtone, notification and alarm sounds once the app has set them.
 */
@RunWith(RobolectricTestRunner::class)
class AppHost {
    @Test
    fun start() {
        Phone.allowStorage()
        var screen = Phone.launch()
        show(screen)
        // Blank pieces are dropped, so an unset property runs no steps; e.g.
        // "Search/=piano/Search" taps Search, types piano, then taps Search again.
        for (step in System.getProperty("tap", "").split("/").filter { it.isNotBlank() }) {
            if (step.startsWith("=")) {
                // Only edtSearch is typed into; on a screen without that field the view is null
                // and the step throws.
                screen.findViewById<EditText>(R.id.edtSearch).setText(step.substring(1))
                continue
            }
            // tap throws when the text does not show within two seconds; a null result keeps the
            // current screen.
            var next = Phone.tap(screen, step)
            // a screen that opens another at once, as VersionActivity does, is followed
            while (next != null) {
                screen = next
                next = Phone.next(screen)
            }
            show(screen)
        }
    }

    private fun show(screen: Activity) {
        // The condition never holds, so this always waits the full 1.5 s for answers and
        // animations before printing.
        Phone.waitFor(1_500) { false }
        println("== ${screen.javaClass.simpleName}")
        Phone.texts(screen).forEach { println("  $it") }
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { dialog ->
            Phone.texts(dialog.window!!.decorView).forEach { println("  [dialog] $it") }
        }
        val resolver = screen.contentResolver
        for ((kind, setting) in listOf("ringtone" to Settings.System.RINGTONE,
                "notification" to Settings.System.NOTIFICATION_SOUND, "alarm" to Settings.System.ALARM_ALERT)) {
            // Sounds that are unset are skipped; a set one is resolved through the media store to
            // its file path.
            val uri = Settings.System.getString(resolver, setting) ?: continue
            resolver.query(Uri.parse(uri), arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
                if (it.moveToFirst()) println("  (the phone's $kind: ${it.getString(0)})")
            }
        }
    }
}
