/*
 * Lists ringtone entries from one of three sources, picked by Contains.TYPE: a category request, a
 * name search, or audio files already saved on the device. The user can preview, download or apply
 * each entry. Row taps come back through the adapter callbacks. onClickItem toggles playback using
 * the "index.click" preference, and onClickRingtoneSelect opens the sliding panel. The panel
 * buttons in onClick read "POSITION_SET_SONG" and route to initFileMedia or removeRingtone, and
 * initFileMedia ends in one of three setters that register the file with MediaStore and make it a
 * system default. listSong, the adapter, the single MediaPlayer and the "game_preferences" store
 * are shared across all of these, and interstitial ads are gated by isActive.
 */
package com.solnebex.ringtoneforphone.online

import android.app.Activity
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.ContentValues
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.AssetFileDescriptor
import android.content.res.Configuration
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.animation.OvershootInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.gson.GsonBuilder
import com.solnebex.ringtoneforphone.Contains
import com.solnebex.ringtoneforphone.R
import com.solnebex.ringtoneforphone.online.SplashCreenActivity.RINGTONE_DOWNLOAD
import com.solnebex.ringtoneforphone.online.SplashCreenActivity.RINGTONE_ONLINE
import com.solnebex.ringtoneforphone.online.SplashCreenActivity.RINGTONE_SEARCH
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState

import java.io.BufferedInputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.net.URL

import jp.wasabeef.recyclerview.animators.SlideInRightAnimator

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Implements the adapter's click interface so that item, select and download taps on rows arrive
 * here. It also serves as the click listener for the four buttons inside the sliding panel.
 */
class SongOnlineActivity : Activity(), SongOnlineAdapter.OnClickItemMuSic, View.OnClickListener {
    lateinit var slidingUpPanelLayout: SlidingUpPanelLayout
    lateinit var rcvRingtone: RecyclerView
    /**
     * The only player in the activity, shared by playRingtone, stopRingtone, onStop and
     * onBackPressed. It is null after stopRingtone or onStop release it, until the next preview
     * creates a new one.
     */
    var mediaPlayer: MediaPlayer? = null
    lateinit var ringtoneAdapter: SongOnlineAdapter
    /**
     * The "game_preferences" store. perEditor is created once from it in initView and reused for
     * every write, and each write path here ends with commit().
     */
    var sharedPreferences: SharedPreferences? = null
    var perEditor: SharedPreferences.Editor? = null
    /**
     * Type codes compared inside initFileMedia: RINGTONE is 0, NOTI is 1, ALARM is 2. onClick
     * passes one of them together with the selected position.
     */
    private var RINGTONE = 0
    /**
     * Filled from the "id.category" extra only for TYPE 1, then sent with getSongs. The value 49
     * also changes the request type that requestApi sends.
     */
    private var categoryId = 0
    lateinit var progress: ProgressDialog
    private lateinit var dialogSetRingtone: ProgressDialog
    /**
     * Root folder for songs saved by downloadSong. getPath sets it, and getMp3s scans it when
     * listing TYPE 2 entries.
     */
    var FILE_PATH = ""
    /**
     * The "search" extra. requestSearch sends a query only when it is non-null.
     */
    private var textSearch: String? = null

    /**
     * Backs the rows. A successful response replaces it with a new list object, while getMp3s
     * appends to it. The adapter from initView holds the original list object, so responses must
     * build a fresh adapter to show new data.
     */
    var listSong: ArrayList<SongOnline> = ArrayList()
    private var requestWithOtherUrl: Boolean? = false

    private val NOTI = 1
    private val ALARM = 2
    private val REMOVE = 3

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read before the TYPE branches so that the search branch can pass it on.
        textSearch = intent.getStringExtra("search")

        // Set here as well as in onResume, so the timed dialogs started from this screen may show
        // the interstitial.
        isActive = true
        getPath()
        initView()
        initAds()

        // TYPE 3 searches by the "search" extra, TYPE 1 loads the category from "id.category", and
        // TYPE 2 lists files already saved under FILE_PATH. getPath and initView must run first,
        // because these branches use FILE_PATH, progress and the adapter.
        if (Contains.TYPE == RINGTONE_SEARCH) {
            requestSearch(textSearch)
        }

        if (Contains.TYPE == RINGTONE_ONLINE) {
            // Under TYPE 1 the intent must carry extras, or this line throws. A missing
            // "id.category" key reads as 0.
            val extras = intent.extras!!
            categoryId = extras.getInt("id.category")
            requestApi()
        }
        if (Contains.TYPE == RINGTONE_DOWNLOAD) {
            getAllMusicDownload()
            // getMp3s fills listSong synchronously, so its size is already final here and the
            // empty label can be set at once.
            if (listSong.isEmpty()) {
                findViewById<TextView>(R.id.tvEmpty).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.tvEmpty).visibility = View.GONE
            }
        }
    }

    /**
     * The folder sits inside the app-specific external files directory on Q and later, and in the
     * shared storage root before that. downloadSong builds the same two paths, which is why
     * getMp3s later finds its files.
     */
    private fun getPath() {
        FILE_PATH = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getExternalFilesDir(null).toString() + File.separator + "/ringtonesoffline2019"
        } else {
            Environment.getExternalStorageDirectory()
                .toString() + File.separator + "ringtonesoffline2019"
        }
    }

    /**
     * Builds "<songName>.mp3" inside dir and throws IOException when the canonical path leaves
     * dir. For example, the name "../x" resolves to dir's parent and fails the prefix check.
     * Adding the separator to the prefix stops a sibling folder such as "dirX" from passing. A
     * null name gives "null.mp3" because of string templating. Every caller catches the exception.
     */
    private fun mp3File(dir: File, songName: String?): File {
        val file = File(dir, "$songName.mp3")
        if (!file.canonicalPath.startsWith(dir.canonicalPath + File.separator)) {
            throw IOException("Invalid song name: $songName")
        }
        return file
    }

    override fun onResume() {
        super.onResume()
        // onStop, onDestroy and back presses clear this flag. Coming back to the screen re-enables
        // the ad in the timed dialogs.
        isActive = true
    }

    private fun initView() {
        // Must run before any findViewById call and before the requests, because their callbacks
        // use progress, rcvRingtone and ringtoneAdapter.
        setContentView(R.layout.activity_ringtone_online)
        sharedPreferences = getSharedPreferences("game_preferences", MODE_PRIVATE)
        perEditor = sharedPreferences?.edit()
        val animator = SlideInRightAnimator(OvershootInterpolator(1f))
        slidingUpPanelLayout = findViewById(R.id.sliding_layout)
        // The panel stays hidden until onClickRingtoneSelect expands it.
        slidingUpPanelLayout.panelState = PanelState.HIDDEN
        val tvSetAlarm = findViewById<TextView>(R.id.tvSetAlarm)
        val tvSetNotifi = findViewById<TextView>(R.id.tvSetNotifi)
        val tvSetRingtone = findViewById<TextView>(R.id.tvSetRingtone)
        val tvRemoveRingtone = findViewById<TextView>(R.id.tvRemoveRingtone)
        val tvSetHide = findViewById<TextView>(R.id.tvHide)
        tvSetRingtone.setOnClickListener(this)
        tvSetNotifi.setOnClickListener(this)
        tvSetAlarm.setOnClickListener(this)
        tvRemoveRingtone.setOnClickListener(this)
        rcvRingtone = findViewById(R.id.rcvListRingtone)

        // Portrait uses a one-column grid and landscape uses a linear list, so both orientations
        // show a single column.
        if (resources.configuration.orientation
            == Configuration.ORIENTATION_PORTRAIT
        ) {
            rcvRingtone.layoutManager = GridLayoutManager(this, 1)
        } else {
            rcvRingtone.layoutManager = LinearLayoutManager(this)
        }
        // Binds to the listSong object that exists right now. Later reassignments of the field do
        // not reach this adapter.
        ringtoneAdapter = SongOnlineAdapter(this, listSong)
        ringtoneAdapter.setListener(this)
        rcvRingtone.adapter = ringtoneAdapter
        rcvRingtone.itemAnimator = animator
        // A single loading dialog shared by requestApi, requestSearch and getMp3s. Each of them
        // dismisses it only if it is showing.
        progress = ProgressDialog(this)
        progress.setTitle("Loading")
        progress.setMessage("Waiting for ...")
        progress.setIcon(R.drawable.icon_ringtone_new)
        progress.setCanceledOnTouchOutside(false)
        // Created here so that the first preview releases a real instance before building its own.
        mediaPlayer = MediaPlayer()
    }

    /**
     * The banner goes into the adsMusicOnline container. The interstitial is loaded only here, and
     * later code shows it only after checking isLoaded and isActive.
     */
    private fun initAds() {
        val adView =
            findViewById<RelativeLayout>(R.id.adsMusicOnline)

//      admob
        val adViewAdmob = AdView(this)
        adViewAdmob.adUnitId = Contains.KEY_BANNER_ADMOB
        adViewAdmob.adSize = AdSize.SMART_BANNER
        adView.addView(adViewAdmob)
        val request = AdRequest.Builder().build()
        adViewAdmob.loadAd(request)


//Interstitial  admob
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = Contains.KEY_INTERSTITIAL_ADMOB

        mInterstitialAd.loadAd(AdRequest.Builder().build())

    }

    /**
     * True between onCreate or onResume and onStop, onDestroy or a back press. Both timer chains
     * and onBackPressed check it before showing the interstitial.
     */
    var isActive = false
    private lateinit var mInterstitialAd: InterstitialAd
    /**
     * All four buttons follow the same steps. Each reads the stored position, hides the panel, and
     * acts only below Android M or once system settings are writable. Otherwise it opens the
     * write-settings screen for this package and does nothing more, so the user has to tap again
     * after granting.
     */
    override fun onClick(v: View?) {
        val id = v?.id
        if (id == R.id.tvSetRingtone) {
            // When the key was never written, the default 1000 is used as the index into the
            // adapter's list.
            val position = sharedPreferences!!.getInt("POSITION_SET_SONG", 1000)
            Log.d("position", "" + position)
            slidingUpPanelLayout.panelState = PanelState.HIDDEN
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // The song comes from the adapter's list. The position is also passed so
                // initFileMedia can check the name in listSong.
                initFileMedia(ringtoneAdapter.listSong[position], position, RINGTONE)
                showDialogSetRingtone(R.string.title_set_ringtone, R.string.toast_set_ringtone)
            } else {
                if (Settings.System.canWrite(this)) {
                    initFileMedia(ringtoneAdapter.listSong[position], position, RINGTONE)
                    showDialogSetRingtone(R.string.title_set_ringtone, R.string.toast_set_ringtone)
                } else {
                    val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                    intent.data = Uri.parse("package:" + this.packageName)
                    startActivity(intent)
                }
            }

        } else if (id == R.id.tvSetNotifi) {
            val position = sharedPreferences!!.getInt("POSITION_SET_SONG", 1000)
            Log.d("position", "" + position)
            slidingUpPanelLayout.panelState = PanelState.HIDDEN
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // Same flow as the ringtone button, but NOTI makes initFileMedia call setNotifi.
                initFileMedia(ringtoneAdapter.listSong[position], position, NOTI)
                showDialogSetRingtone(R.string.title_set_ringtone, R.string.toast_set_sms)
            } else {
                if (Settings.System.canWrite(this)) {
                    initFileMedia(ringtoneAdapter.listSong[position], position, NOTI)
                    showDialogSetRingtone(R.string.title_set_ringtone, R.string.toast_set_sms)
                } else {
                    val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                    intent.data = Uri.parse("package:" + this.packageName)
                    startActivity(intent)
                }
            }
        } else if (id == R.id.tvSetAlarm) {
            val position = sharedPreferences!!.getInt("POSITION_SET_SONG", 1000)
            slidingUpPanelLayout.panelState = PanelState.HIDDEN
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // ALARM routes to setRingtoneALARM. Unlike the other buttons, this branch does not
                // log the position.
                initFileMedia(ringtoneAdapter.listSong[position], position, ALARM)
                showDialogSetRingtone(R.string.title_set_ringtone, R.string.toast_set_alarm)
            } else {
                if (Settings.System.canWrite(this)) {
                    initFileMedia(ringtoneAdapter.listSong[position], position, ALARM)
                    showDialogSetRingtone(R.string.title_set_ringtone, R.string.toast_set_alarm)
                } else {
                    val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                    intent.data = Uri.parse("package:" + this.packageName)
                    startActivity(intent)
                }
            }

        } else if (id == R.id.tvRemoveRingtone) {
            // The position is read and logged, but removal does not use it.
            val position = sharedPreferences!!.getInt("POSITION_SET_SONG", 1000)
            Log.d("position", "" + position)
            slidingUpPanelLayout.panelState = PanelState.HIDDEN
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // Always copies the same raw resource, whichever row was selected.
                removeRingtone("xoanhacchuong")
                showDialogSetRingtone(R.string.title_set_ringtone, R.string.toast_set_remove)
            } else {
                if (Settings.System.canWrite(this)) {
                    removeRingtone("xoanhacchuong")
                    showDialogSetRingtone(R.string.title_set_ringtone, R.string.toast_set_remove)
                } else {
                    val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                    intent.data = Uri.parse("package:" + this.packageName)
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * Runs two chained timers on the main thread. The first lasts 5000 ms with a tick every 500
     * ms, and each tick calls show() on the same dialog. Then title and message switch to the
     * success text, and a 3500 ms timer follows. After about 8.5 s in total the dialog closes, and
     * the interstitial shows if it is loaded and the activity is active. The timing does not
     * depend on initFileMedia's background work.
     */
    private fun showDialogSetRingtone(title: Int, message: Int) {
        dialogSetRingtone = ProgressDialog(this, R.style.MyAlertDialogStyle)
        dialogSetRingtone.setTitle(title)
        dialogSetRingtone.setIcon(R.drawable.icon_ringtone_new)
        // The body is the fixed success_and_select_again text, whichever message resource the
        // caller passed.
        dialogSetRingtone.setMessage(getString(R.string.success_and_select_again))
        dialogSetRingtone.setCancelable(false)
        slidingUpPanelLayout.panelState = PanelState.HIDDEN
        val runnable = Runnable {
            object : CountDownTimer(5000, 500) {
                override fun onTick(millisUntilFinished: Long) {
                    dialogSetRingtone.show()
                }

                override fun onFinish() {
                    dialogSetRingtone.setTitle(getString(R.string.sucess))
                    dialogSetRingtone.setMessage(getString(R.string.sucess))
                    object : CountDownTimer(3500, 500) {
                        override fun onTick(millisUntilFinished: Long) {
                            dialogSetRingtone.show()
                        }

                        override fun onFinish() {
                            dialogSetRingtone.dismiss()
                            if (mInterstitialAd.isLoaded && isActive) {
                                mInterstitialAd.show()
                            }
                        }
                    }.start()
                }
            }.start()
        }
        // Runs the block at once on the calling thread. The timers it starts then deliver their
        // ticks through that thread's looper.
        runnable.run()

    }


    /**
     * Builds a lenient Gson Retrofit client against Contains.domain on every call, then requests
     * the category's songs while the progress dialog is up.
     */
    private fun requestApi() {
        progress.show()
        val gson = GsonBuilder()
            .setLenient()
            .create()
        val retrofit = Retrofit.Builder()
            .baseUrl(Contains.domain)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
        val service = retrofit.create(ApiService::class.java)

        var type = 0
        // Category 49 sends type 2 and any other category sends 0. For example, categoryId 49
        // gives type 2 and categoryId 12 gives type 0.
        if (categoryId == 49) {
            type = 2
        }
        Log.d("requestApi", "categoryId = $categoryId type = $type")
        // The arguments 5000 and 0 are passed exactly as written, together with the category, the
        // type and Contains.SECRET_KEY.
        val call = service.getSongs(categoryId,5000,0,type,Contains.SECRET_KEY)
        // On Android, Retrofit delivers enqueue callbacks on the main thread, so the views and
        // dialogs can be touched directly in them.
        call.enqueue(object : Callback<Search> {
            override fun onResponse(call: Call<Search>, response: Response<Search>)
            {
                if (response.isSuccessful()) {
                    Log.d("DevLog1", "isSuccessful")
                    // A successful response with no body throws here. The server returns relative
                    // song paths, so each one is prefixed with the song host before playback or
                    // download.
                    listSong = response.body()!!.list
                    for (i in listSong.indices) {
                        // For example, a returned path "a/b.mp3" becomes Contains.songHost
                        // followed by "a/b.mp3". Both playback and download then use that full
                        // value.
                        listSong[i].setSongUrl(Contains.songHost + listSong[i].getSongUrl())
                    }
                    if (progress.isShowing()) {
                        progress.dismiss()
                    }

                    runOnUiThread {
                        // A new adapter is needed because the one already attached still holds the
                        // old list object.
                        ringtoneAdapter = SongOnlineAdapter(this@SongOnlineActivity, listSong)
                        ringtoneAdapter.setListener(this@SongOnlineActivity)
                        rcvRingtone.adapter = ringtoneAdapter
                        ringtoneAdapter.notifyDataSetChanged()
                    }
                } else if (progress.isShowing()) {
                    progress.dismiss()
                }
            }

            override fun onFailure(call: Call<Search>, t: Throwable) {
                t.printStackTrace()
                if (progress.isShowing()) {
                    progress.dismiss()
                }
                // Only a transport failure shows the no-internet text. requestSearch's failure
                // path shows no text at all.
                findViewById<TextView>(R.id.tvEmpty).setText(R.string.no_internet)
                findViewById<TextView>(R.id.tvEmpty).visibility = View.VISIBLE
                Log.d("DevLog1", "onFailure")
            }
        })

    }

    /**
     * Hides the keyboard, then runs the same client setup as requestApi but with searchByName.
     * With a null name, no request is sent.
     */
    private fun requestSearch(songName: String?) {
        progress.show()
        hideKeyboard(this)
        val gson = GsonBuilder()
            .setLenient()
            .create()
        val retrofit = Retrofit.Builder()
            .baseUrl(Contains.domain)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
        val service = retrofit.create(ApiService::class.java)
        if (songName != null) {
            // The fixed arguments 5000, 0 and 0 are passed as written, together with the query and
            // Contains.SECRET_KEY.
            val call = service.searchByName(songName,5000,0,0,Contains.SECRET_KEY)
            call.enqueue(object : Callback<Search> {
                override fun onResponse(call: Call<Search>, response: Response<Search>) {
                    // The dialog closes before the body is checked, so every response closes it,
                    // including unsuccessful ones and null bodies.
                    if (progress.isShowing()) {
                        progress.dismiss()
                    }
                    if (response.isSuccessful()) {
                        Log.d("DevLog1", "isSuccessful")
                        val resultSearch = response.body()
                        if (resultSearch != null) {
                            listSong = resultSearch.list
                            // An empty result shows the no-search text and returns before the
                            // adapter swap, so the adapter keeps whatever rows it had.
                            if (listSong.size == 0) {
                                findViewById<TextView>(R.id.tvEmpty).setText(R.string.no_search)
                                findViewById<TextView>(R.id.tvEmpty).visibility = View.VISIBLE
                                return
                            }
                            // Search results get the same host prefix as category results.
                            for (i in listSong.indices) {
                                listSong[i].setSongUrl(Contains.songHost + listSong[i].getSongUrl())
                            }
                            runOnUiThread {
                                ringtoneAdapter = SongOnlineAdapter(this@SongOnlineActivity, listSong)
                                ringtoneAdapter.setListener(this@SongOnlineActivity)
                                rcvRingtone.setAdapter(ringtoneAdapter)
                                ringtoneAdapter.notifyDataSetChanged()
                            }
                        }
                    }
                }

                // A search failure only closes the dialog and logs; the screen shows no message.
                override fun onFailure(call: Call<Search>, t: Throwable) {
                    t.printStackTrace()
                    if (progress.isShowing()) {
                        progress.dismiss()
                    }
                    Log.d("DevLog1", "onFailure")
                }
            })
        }
    }


    /**
     * If the panel was opened by a select tap ("sliding" is true), the next row tap only closes it
     * and clears the flag, without touching playback. Otherwise, tapping the row stored in
     * "index.click" stops playback and resets the key to 1000, and tapping any other row plays it
     * and stores its position. For example: tap row 3 and it plays (index 3), tap row 3 again and
     * it stops (index 1000), tap row 5 and it plays.
     */
    override fun onClickItem(position: Int) {
        val indexItemClick = sharedPreferences?.getInt("index.click", 1000)
        val showSlide = sharedPreferences?.getBoolean("sliding", false)
        if (showSlide == true) {
            slidingUpPanelLayout.panelState = PanelState.HIDDEN
            perEditor?.putBoolean("sliding", false)
            perEditor?.commit()
            return
        }
        // Rebinds every row before playback changes.
        ringtoneAdapter.notifyDataSetChanged()
        rcvRingtone.invalidate()
        Log.d("AAAAAAAAAAA_URL", "pos = $position ------ ${ringtoneAdapter.listSong[position].getSongUrl()}")
        if (indexItemClick != null && indexItemClick == position) {
            stopRingtone(position)
            perEditor?.putInt("index.click", 1000)
            // "POSITION_SONG" is reset along with the tap index, but nothing in this class reads
            // it.
            perEditor?.putInt("POSITION_SONG", 1000)
            perEditor?.commit()
        } else {
            playRingtone(position)
            perEditor?.putInt("index.click", position)
            perEditor?.commit()
        }
    }

    /**
     * Only opens the panel and sets the "sliding" flag that onClickItem consumes. The row position
     * is not stored here; the panel buttons read "POSITION_SET_SONG" instead.
     */
    override fun onClickRingtoneSelect(position: Int) {
        slidingUpPanelLayout.panelState = PanelState.EXPANDED
        perEditor?.putBoolean("sliding", true)
        perEditor?.commit()
    }

    /**
     * For TYPE 1 and TYPE 3, a new thread downloads the whole file into memory and writes it to
     * the downloadmusic folder, replacing any file of that name. The same thread then calls the
     * matching setter. Any exception, including mp3File's name check, ends the thread without
     * applying anything. For the offline type, the setter runs right away on the calling thread
     * and uses the listed file's own path.
     */
    private fun initFileMedia(songOnline: SongOnline, pos: Int, type: Int) {
        if (Contains.TYPE == RINGTONE_ONLINE || Contains.TYPE == RINGTONE_SEARCH) {
            // online songs are downloaded first, then applied
            val thread = Thread(Runnable {
                try {
                    val url = URL(songOnline.getSongUrl())
                    val ucon = url.openConnection()
                    // The buffer is sized from the reported length. When the length is unknown
                    // (-1), the allocation throws, and the catch below returns without applying
                    // anything.
                    var filelength = ucon.contentLength

                    // Opens a second connection for the body. readFully reads exactly filelength
                    // bytes, or throws if the stream ends first.
                    var inStream = DataInputStream(url.openStream())

                    var musicBuffer = ByteArray(filelength)
                    inStream.readFully(musicBuffer)
                    inStream.close()
                    // Below Q this is the public Music folder. From Q on it is the app-specific
                    // files directory. setRingtone, setNotifi and setRingtoneALARM rebuild this
                    // same path to find the file.
                    var path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).toString() + "/downloadmusic"
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        path = "${getExternalFilesDir(null)}/downloadmusic"
                    }
                    Log.v("PATH", "PATH: $path")

                    var file1 = File(path)
                    if (!file1.exists()) {
                        file1.mkdirs()
                    }
                    var mFile = mp3File(file1, songOnline.getSongName())
                    if (mFile.exists()) {
                        // An existing file with the same name is deleted first, so the new bytes
                        // replace it entirely.
                        mFile.delete()
                    }
                    val outStream = DataOutputStream(FileOutputStream(mFile))

                    outStream.write(musicBuffer)

                    outStream.flush()
                    outStream.close()
                } catch (e: Exception) {
                    return@Runnable
                }
                // The name check reads listSong at pos, while the setter receives the song object
                // passed in. At most one setter runs, because type holds a single code.
                if (type == RINGTONE && listSong[pos].getSongName() != null) setRingtone(songOnline)
                if (type == NOTI && listSong[pos].getSongName() != null) {
                    setNotifi(songOnline)
                }
                if (type == ALARM && listSong[pos].getSongName() != null) {
                    setRingtoneALARM(songOnline)
                }
            })
            thread.start()
        } else {
            if (type == RINGTONE && listSong[pos].getSongName() != null) setRingtone(songOnline)
            if (type == NOTI && listSong[pos].getSongName() != null) {
                setNotifi(songOnline)
            }
            if (type == ALARM && listSong[pos].getSongName() != null) {
                setRingtoneALARM(songOnline)
            }
        }

    }

    /**
     * The folder chosen here must match where the file was written. For TYPE 1 and 3 that is
     * initFileMedia's downloadmusic folder; otherwise the row takes the listed file's own path,
     * which getMp3s found under getPath's folder. Exceptions are logged and swallowed.
     */
    private fun setRingtone(songOnline: SongOnline) {
        try {

            var mDirRoot : File
            val mFile : File
            if (Contains.TYPE == RINGTONE_ONLINE || Contains.TYPE == RINGTONE_SEARCH){
                // download
                mDirRoot = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val mDirRootPrivateNew = "${getExternalFilesDir(null)}/downloadmusic"
                    File(mDirRootPrivateNew)
                } else {
                    val mDirRootPublic = (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC)
                        .toString() + "/downloadmusic")
                    File(mDirRootPublic)
                }
                // The same mp3File rule as the download step, so the name resolves to the file
                // initFileMedia just wrote.
                mFile = mp3File(mDirRoot, songOnline.getSongName())
            }else{
                // offline: the file getMp3s listed
                mFile = File(songOnline.getSongUrl())
            }

            Log.d("DevLog2", "path = ${mFile.absolutePath}")
            val values = ContentValues()
            // DATA holds the file path. The delete below matches on this same path, so applying
            // one file again replaces its earlier row instead of adding a second one.
            values.put(MediaStore.MediaColumns.DATA, mFile.absolutePath)
            values.put(MediaStore.MediaColumns.TITLE, songOnline.getSongName())
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*")
            values.put(MediaStore.Audio.Media.ARTIST, "toneworks ")
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true)
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false)
            values.put(MediaStore.Audio.Media.IS_ALARM, false)
            values.put(MediaStore.Audio.Media.IS_MUSIC, false)

            //Insert it into the database
            var uri: Uri? = MediaStore.Audio.Media.getContentUriForPath(mFile.absolutePath)
            contentResolver.delete(
                uri!!,
                MediaStore.MediaColumns.DATA + "=?",
                arrayOf(mFile.absolutePath)
            )
            val newUri = contentResolver.insert(uri, values)
            // Changing the default needs the write-settings permission, which onClick checks on M
            // and later. Failures, such as a null table URI, are caught and only printed.
            RingtoneManager.setActualDefaultRingtoneUri(
                this,
                RingtoneManager.TYPE_RINGTONE,
                newUri
            )

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same lookup and delete-then-insert sequence as setRingtone, but the row is flagged as a
     * notification sound and becomes the default notification.
     */
    private fun setNotifi(songOnline: SongOnline) {
        try {
            var mDirRoot : File
            val mFile : File
            if (Contains.TYPE == RINGTONE_ONLINE || Contains.TYPE == RINGTONE_SEARCH){
                // download
                mDirRoot = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val mDirRootPrivateNew = "${getExternalFilesDir(null)}/downloadmusic"
                    File(mDirRootPrivateNew)
                } else {
                    val mDirRootPublic = (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC)
                        .toString() + "/downloadmusic")
                    File(mDirRootPublic)
                }
                mFile = mp3File(mDirRoot, songOnline.getSongName())
            }else{
                // offline: the file getMp3s listed
                mFile = File(songOnline.getSongUrl())
            }

            val values = ContentValues()
            values.put(MediaStore.MediaColumns.DATA, mFile.absolutePath)
            values.put(MediaStore.MediaColumns.TITLE, songOnline.getSongName())
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*")
            values.put(MediaStore.Audio.Media.ARTIST, "toneworks ")
            // Only IS_NOTIFICATION is true, so the row is offered as a notification sound rather
            // than as a ringtone or an alarm.
            values.put(MediaStore.Audio.Media.IS_RINGTONE, false)
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true)
            values.put(MediaStore.Audio.Media.IS_ALARM, false)
            values.put(MediaStore.Audio.Media.IS_MUSIC, false)

            //Insert it into the database
            var uri: Uri? = MediaStore.Audio.Media.getContentUriForPath(mFile.absolutePath)
            contentResolver.delete(
                uri!!,
                MediaStore.MediaColumns.DATA + "=?",
                arrayOf(mFile.absolutePath)
            )
            val newUri = contentResolver.insert(uri, values)
            // Only the notification default changes; the ringtone and alarm defaults stay as they
            // were.
            RingtoneManager.setActualDefaultRingtoneUri(
                this,
                RingtoneManager.TYPE_NOTIFICATION,
                newUri
            )

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same lookup and delete-then-insert sequence as setRingtone, but the row is flagged as an
     * alarm and becomes the default alarm sound.
     */
    private fun setRingtoneALARM(songOnline: SongOnline) {
        try {

            var mDirRoot : File
            val mFile : File
            if (Contains.TYPE == RINGTONE_ONLINE || Contains.TYPE == RINGTONE_SEARCH){
                // download
                mDirRoot = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val mDirRootPrivateNew = "${getExternalFilesDir(null)}/downloadmusic"
                    File(mDirRootPrivateNew)
                } else {
                    val mDirRootPublic = (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC)
                        .toString() + "/downloadmusic")
                    File(mDirRootPublic)
                }
                mFile = mp3File(mDirRoot, songOnline.getSongName())
            }else{
                // offline: the file getMp3s listed
                mFile = File(songOnline.getSongUrl())
            }

            val values = ContentValues()
            values.put(MediaStore.MediaColumns.DATA, mFile.absolutePath)
            values.put(MediaStore.MediaColumns.TITLE, songOnline.getSongName())
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*")
            values.put(MediaStore.Audio.Media.ARTIST, "toneworks ")
            values.put(MediaStore.Audio.Media.IS_RINGTONE, false)
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false)
            values.put(MediaStore.Audio.Media.IS_ALARM, true)
            values.put(MediaStore.Audio.Media.IS_MUSIC, false)


            //Insert it into the database
            var uri: Uri? = MediaStore.Audio.Media.getContentUriForPath(mFile.absolutePath)
            contentResolver.delete(
                uri!!,
                MediaStore.MediaColumns.DATA + "=?",
                arrayOf(mFile.absolutePath)
            )
            val newUri = contentResolver.insert(uri, values)

            // Only the alarm default changes, and errors are printed and ignored, as in the other
            // two setters.
            RingtoneManager.setActualDefaultRingtoneUri(
                this,
                RingtoneManager.TYPE_ALARM,
                newUri
            )

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    // copies the silent raw sound out and sets it as the notification sound
    private fun removeRingtone(rawName: String) {
        // The target folder is inside the app files directory on Q and later, and under the
        // storage root before that. It is created if missing, before the copy.
        val mDirRoot = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File(getExternalFilesDir(null), "/ringtoneFolder/Audio/")
        } else {
            File(Environment.getExternalStorageDirectory(), "/ringtoneFolder/Audio/")
        }


        if (!mDirRoot.exists()) {
            mDirRoot.mkdirs()
        }
        // Rebuilds the same folder path as a string. The copy is written to "<rawName>.mp3" inside
        // it.
        val outputPath = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            "${getExternalFilesDir(null)!!.absolutePath}/ringtoneFolder/Audio/"
        } else {
            Environment.getExternalStorageDirectory().absolutePath + "/ringtoneFolder/Audio/"
        }
        val storeRingtone = File("$outputPath/", "$rawName.mp3")
        val uri =
            Uri.parse("android.resource://" + packageName + "/raw/" + rawName)

        val resolver = contentResolver
        var fd: AssetFileDescriptor? = null
        try {
            fd = resolver.openAssetFileDescriptor(uri, "r")
        } catch (e: FileNotFoundException) {
        }
        try {
            val buffer = ByteArray(1024)
            var length: Int? = null

            val stream = fd?.createInputStream()
            FileOutputStream(storeRingtone).use { outputStream ->
                while (stream?.read(buffer).also({ length = it }) != -1) {
                    outputStream.write(buffer, 0, length!!)
                }
            }
        } catch (ignored: IOException) {
        } finally {
            fd?.close()
        }

        val values = ContentValues()
        values.put(MediaStore.MediaColumns.DATA, storeRingtone.absolutePath)
        values.put(MediaStore.MediaColumns.TITLE, "Silent")
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "Silent")
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3")
        // The size is read after the copy, so it reflects the bytes that were actually written.
        values.put(MediaStore.MediaColumns.SIZE, storeRingtone.length())
        values.put(MediaStore.Audio.Media.ARTIST, getString(R.string.app_name))
        values.put(MediaStore.Audio.Media.IS_RINGTONE, false)
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true)
        values.put(MediaStore.Audio.Media.IS_ALARM, false)
        values.put(MediaStore.Audio.Media.IS_MUSIC, false)

        //Insert it into the database
        var uri1: Uri? =
            MediaStore.Audio.Media.getContentUriForPath(storeRingtone.absolutePath)
        Log.d("removeRingtone", " uri = ${uri1.toString()}")
        // Deletes any earlier row for this path before inserting, so repeated removals keep one
        // "Silent" entry.
        resolver.delete(
            uri1!!,
            MediaStore.MediaColumns.DATA + "=?",
            arrayOf(storeRingtone.absolutePath)
        )
        val newUri1 = resolver.insert(uri1, values)
        Log.d("removeRingtone", " newUri = $newUri1")

        // Only the notification default is replaced; the phone ringtone and alarm defaults are
        // left unchanged.
        RingtoneManager.setActualDefaultRingtoneUri(
            this, RingtoneManager.TYPE_NOTIFICATION,
            newUri1
        )

    }

    /**
     * Starts the background download, then runs its own timed dialog: 3500 ms with the start
     * title, then the download_sucess title for 1500 ms, then dismiss and possibly the
     * interstitial. The dialog times do not follow the download's real progress.
     */
    override fun onClickDownload(position: Int) {
        val url = ringtoneAdapter.listSong[position].getSongUrl()
        downloadSong(url, ringtoneAdapter.listSong[position].getSongName())
        dialogSetRingtone = ProgressDialog(this, R.style.MyAlertDialogStyle)
        dialogSetRingtone.setTitle(R.string.start_download)
        dialogSetRingtone.setIcon(R.drawable.icon_ringtone_new)
        dialogSetRingtone.setCancelable(false)
        val runnable = Runnable {
            object : CountDownTimer(3500, 500) {
                override fun onTick(millisUntilFinished: Long) {
                    dialogSetRingtone.show()
                }

                override fun onFinish() {
                    dialogSetRingtone.setTitle(R.string.download_sucess)
                    object : CountDownTimer(1500, 500) {
                        override fun onTick(millisUntilFinished: Long) {
                            dialogSetRingtone.show()
                        }

                        override fun onFinish() {
                            dialogSetRingtone.dismiss()
                            if (mInterstitialAd.isLoaded && isActive) {
                                mInterstitialAd.show()
                            }
                        }
                    }.start()
                }
            }.start()
        }
        runnable.run()
    }

    /**
     * Opens the store page through the market scheme. If no app handles that scheme, it falls back
     * to the web page for the same package.
     */
    fun rateApp() {
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$packageName")
                )
            )
        } catch (anfe: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                )
            )
        }
    }

    /**
     * Streams the song into the same folder that getPath uses, so the offline list picks it up
     * later. doInBackground reads songUrl and songName from the enclosing call rather than from
     * its vararg. Any exception is swallowed, and a failure midway leaves whatever part of the
     * file was already written.
     */
    private fun downloadSong(songUrl: String?, songName: String?) {
        val downloadFile =
            object : AsyncTask<String, Int, String?>() {
                override fun doInBackground(vararg url: String): String? {
                    try {
                        val url1 = URL(songUrl)
                        val urlConnection = url1.openConnection()
                        urlConnection.connect()

                        // this will be useful so that you can show a typical 0-100% progress bar
                        val fileLength = urlConnection.contentLength

                        // download the file
                        val input =
                            BufferedInputStream(url1.openStream())

                        var path : String
                        val mDirRootPublic = Environment.getExternalStorageDirectory()
                        // Builds the same two paths as getPath: the storage root before Q, and the
                        // app files directory from Q on.
                        path = mDirRootPublic.absolutePath + File.separator + "/ringtonesoffline2019"
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            path = "${getExternalFilesDir(null)}/ringtonesoffline2019"
                        }
                        val file = File(path)
                        if (!file.exists()) {
                            file.mkdirs()
                        }
                        val mFile =
                            mp3File(file, songName)
                        val output: OutputStream = FileOutputStream(mFile)
                        val data = ByteArray(1024)
                        var total: Long = 0
                        var count: Int
                        while (input.read(data).also { count = it } != -1) {
                            total += count.toLong()
                            // publishing the progress....
                            publishProgress((total.toFloat() / fileLength * 100).toInt())
                            output.write(data, 0, count)
                        }
                        output.flush()
                        output.close()
                        input.close()
                    } catch (e: Exception) {
                    }
                    return null
                }
            }
        downloadFile.execute(songUrl)
    }

    /**
     * Appends to listSong without clearing it first, then returns that same list. onCreate ignores
     * the return value and reads the field.
     */
    private fun getAllMusicDownload() : List<SongOnline> {
        getMp3s(File(FILE_PATH))
        return listSong
    }

    /**
     * Walks the tree depth-first. A directory whose children can be listed is entered. Anything
     * else is kept only if its path ends with one of the listed extensions, and the check is
     * case-sensitive, so ".MP3" is skipped.
     */
    internal fun getMp3s(f: File) {
        val files = f.listFiles()
        if (f.isDirectory && files != null) {
            for (file in files) {
                getMp3s(file)
            }
        } else {
            if (f.path.endsWith(".m4a") || f.path.endsWith(".mp3") || f.path.endsWith(".mp4") || f.path.endsWith(
                    ".wav"
                ) || f.path.endsWith(".wma") || f.path.endsWith(".aac") || f.path.endsWith(".3gp") || f.path.endsWith(
                    ".ogg"
                ) || f.path.endsWith(
                    ".amr"
                )
            ) {
                // The name is the text between the last slash and the last dot. For example,
                // "/m/Song.One.mp3" gives "Song.One". The row keeps the full path as its song URL,
                // which playback and the offline setters use directly.
                val l = f.path.lastIndexOf("/") + 1
                val m = f.path.lastIndexOf(".")
                val name  = f.path.substring(l,m)
                val path = f.path
                Log.d("AAAAAAAAA",path +" name : " + name)
                val mSong = SongOnline()
                mSong.setSongUrl(path)
                mSong.setSongName(name)
                // Every local row gets the same fixed id "1000" and type "10000".
                mSong.setId("1000")
                mSong.setType("10000")
                listSong.add(mSong)
                if (progress.isShowing()) {
                    progress.dismiss()
                }
            }
        }
    }

    /**
     * Releases the shared player and clears the field. The next preview creates a new one.
     */
    private fun stopRingtone(position: Int) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer?.apply {
                    release()
                }
                mediaPlayer = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Each call starts a new thread. The thread releases any current player, builds a new one for
     * the row's URL and prepares it synchronously, which keeps the blocking prepare off the main
     * thread. Errors are printed and nothing plays.
     */
    private fun playRingtone(position: Int) {
        val thread = Thread(Runnable {
            try {
                if (mediaPlayer != null) {
                    mediaPlayer?.apply {
                        release()
                    }
                    mediaPlayer = null
                }
                mediaPlayer = MediaPlayer()
                val url = ringtoneAdapter.listSong[position].getSongUrl()
                Log.d("position", "" + url)
                mediaPlayer?.setDataSource(url)
                mediaPlayer?.prepare()
                mediaPlayer?.start()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        })
        thread.start()
    }

    override fun onStop() {
        try {
            if (mediaPlayer != null) {
                // Releasing here stops playback when the screen is hidden. isActive is cleared
                // after super, so timer callbacks skip the ad.
                mediaPlayer!!.release()
                mediaPlayer = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onStop()
        isActive = false
    }

    /**
     * Falls back to a freshly built View when nothing has focus, so a window token can still be
     * passed.
     */
    fun hideKeyboard(activity: Activity) {
        val imm =
            activity.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        var view = activity.currentFocus
        if (view == null) {
            view = View(activity)
        }
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * showInterWhenBack lets back presses try the interstitial at most once per activity instance.
     * showAds is the divisor, reloaded from "SHOW_ADS" on every press.
     */
    var showInterWhenBack = true
    var showAds = 3
    override fun onDestroy() {
        super.onDestroy()

        isActive = false
    }

    /**
     * Releases the player, then increments the shared back counter. For example, with SHOW_ADS "5"
     * and the counter going from 4 to 5, 5 % 5 == 0 makes the press eligible. An eligible press
     * also needs "TEXT_2" to be "true" and showInterWhenBack to still be set. It then shows the
     * interstitial if loaded and active, and that press does not close the screen. Any other case
     * finishes normally.
     */
    override fun onBackPressed() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer?.release()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        Contains.backCount++
        showAds = sharedPreferences?.getString("SHOW_ADS", "5")!!.toInt()
        val count = (Contains.backCount % showAds == 0)

        Log.w("DevLog1", "mInterstitialAd isLoaded = ${mInterstitialAd.isLoaded} count = $count")
        if (sharedPreferences?.getString("TEXT_2", "false") == "true" && count && showInterWhenBack) {
            if (mInterstitialAd.isLoaded && isActive) {
                mInterstitialAd.show()
            } else {
                isActive = false
                super.onBackPressed()
            }
            // Cleared after the first eligible press, whether or not the ad was shown, so every
            // later press goes straight to super.onBackPressed.
            showInterWhenBack = false
        } else {
            isActive = false
            super.onBackPressed()
        }

    }
}
