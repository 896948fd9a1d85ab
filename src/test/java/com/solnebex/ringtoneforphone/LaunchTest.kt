/*
 * Checks the menu labels on the launcher screen, and checks that launching leaves
 * Contains.SECRET_KEY set to "local-api-key" from native code.
 */
package com.solnebex.ringtoneforphone

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Test
    fun launcherShowsTheMenuAndTakesTheKeyFromNativeCode() {
        val screen = Phone.launch()
        assertTrue(Phone.texts(screen).containsAll(listOf("Online", "Downloaded", "Search", "Rate app")))
        assertEquals("local-api-key", Contains.SECRET_KEY)
    }
}
