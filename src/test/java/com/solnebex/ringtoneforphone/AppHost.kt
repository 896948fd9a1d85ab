package com.solnebex.ringtoneforphone

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The app's start on this machine: Robolectric is the phone. It opens the launcher activity from
 * the manifest and prints what the screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
class AppHost {
    @Test
    fun start() {
        Phone.allowStorage()
        val screen = Phone.launch()
        println("== ${screen.javaClass.simpleName}")
        Phone.texts(screen).forEach { println("  $it") }
    }
}
