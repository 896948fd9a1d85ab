package com.solnebex.ringtoneforphone

import androidx.appcompat.app.AppCompatActivity

open class MyApplication : AppCompatActivity() {

    /**
     * A native method that is implemented by the 'native-lib' native library.
     */
    external fun stringFromJNI(): String

    companion object {
        // Loads the 'native-lib' library when the class is initialized.
        init {
            System.loadLibrary("native-lib")
        }
    }
}
