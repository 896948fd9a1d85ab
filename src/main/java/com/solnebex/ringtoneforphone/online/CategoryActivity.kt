/*
 * Shows a list of ringtone categories fetched from a remote service and opens the song list for
 * the tapped one. onCreate gets the preferences and editor, calls initView to build the progress
 * dialog and an empty list, sets up the ads, then starts the request. A successful response
 * replaces listData and installs a new adapter. onClickItem reads the tapped entry from that same
 * list. activityActive becomes true at the end of onCreate and false on leaving the screen, and it
 * decides whether a loaded interstitial is shown.
 */
package com.solnebex.ringtoneforphone.online

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.widget.RelativeLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.gson.GsonBuilder
import com.solnebex.Categorys
import com.solnebex.ringtoneforphone.CategoryModel
import com.solnebex.ringtoneforphone.Contains
import com.solnebex.ringtoneforphone.R

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class CategoryActivity : Activity(), CategoryAdapter.OnclickItemCategory {
    private lateinit var rcvListCategory: RecyclerView
    private lateinit var categoryAdapter: CategoryAdapter
    lateinit var progress: ProgressDialog
    /**
     * Turned off before starting SongOnlineActivity and in onStop, onDestroy and onBackPressed, so
     * an interstitial that finishes loading after the user has left is not shown.
     */
    private var activityActive: Boolean = false
    var perEditor: SharedPreferences.Editor? = null
    private lateinit var mInterstitialAd: InterstitialAd
    var sharedPreferences: SharedPreferences? = null
    var requestWithOtherUrl: Boolean? = false

    /**
     * Positions passed to onClickItem index into this list, so it must stay the list the current
     * adapter was built from.
     */
    var listData: List<Categorys> = arrayListOf()

    /**
     * Passes the id and name of the tapped category as extras under "id.category" and
     * "title.category".
     */
    override fun onClickItem(position: Int) {
        val intent = Intent(this, SongOnlineActivity::class.java)
        intent.putExtra("id.category", listData[position].id)
        intent.putExtra("title.category", listData[position].name)
        activityActive = false
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_item_topic_online)

        sharedPreferences = getSharedPreferences("game_preferences", Activity.MODE_PRIVATE)
        perEditor = sharedPreferences?.edit()
        initView()
        initAds()
        getApiCategory()
        activityActive = true
    }

    fun getApiCategory() {
        // initView must already have run, because progress is lateinit and is created there.
        progress.show()
        // A lenient Gson accepts slightly malformed JSON from the service instead of failing the
        // whole call.
        val gson = GsonBuilder().setLenient().create()
        val retrofit = Retrofit.Builder()

            .baseUrl(Contains.domain)

            .addConverterFactory(GsonConverterFactory.create(gson))

            .build()

        val service = retrofit.create(ApiService::class.java)
        service.getCategory(3, Contains.SECRET_KEY).enqueue(object : Callback<CategoryModel?> {
            override fun onResponse(call: Call<CategoryModel?>, response: Response<CategoryModel?>) {
                // A non-2xx response only closes the progress dialog.
                if (response.isSuccessful) {
                    Log.w("TuanPA1", "isSuccessful")
                    listData = response.body()!!.data

                    if (progress.isShowing) {
                        progress.dismiss()
                    }
                    // A fresh adapter is built with the new list and wired to this activity's
                    // listener, rather than the old empty one being reused.
                    runOnUiThread {
                        categoryAdapter = CategoryAdapter(this@CategoryActivity, listData)
                        categoryAdapter.setListener(this@CategoryActivity)
                        rcvListCategory.adapter = categoryAdapter
                        categoryAdapter.notifyDataSetChanged()
                    }
                } else if (progress.isShowing) {
                    progress.dismiss()
                }
            }

            // Every failure restarts the whole request after a pause, until the screen is closed.
            // The dialog stays shown meanwhile.
            override fun onFailure(call: Call<CategoryModel?>, t: Throwable) {
                t.printStackTrace()
                requestWithOtherUrl = true
                // The check runs when the delayed task fires, not when it is posted, so a retry
                // queued 3000 ms before the screen closes does nothing.
                rcvListCategory.postDelayed({ if (!isFinishing && !isDestroyed) getApiCategory() }, 3000)
            }
        })
    }

    private fun initAds() {
        // The interstitial is set up only when this stored string contains "true". With no stored
        // value the default "false" skips it, and mInterstitialAd stays uninitialised but is never
        // touched.
        val install = sharedPreferences?.getString("INSTALL", "false")

        val adView = AdView(this)
        adView.adUnitId = Contains.KEY_BANNER_ADMOB
        adView.adSize = AdSize.SMART_BANNER

        // The banner is added to this container at runtime, and it loads on every creation
        // whatever the stored flag says.
        findViewById<RelativeLayout>(R.id.adViewMeetBot).addView(adView)
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)

        if (install?.contains("true")!!) {
            mInterstitialAd = InterstitialAd(this)
            mInterstitialAd.adUnitId = Contains.KEY_INTERSTITIAL_ADMOB
            mInterstitialAd.loadAd(AdRequest.Builder().build())
            mInterstitialAd.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    // The interstitial shows right after loading, and only if the screen is still
                    // active at that moment.
                    if (mInterstitialAd.isLoaded) {
                        if (activityActive) {
                            mInterstitialAd.show()
                        }
                    }
                }
            }
        }

    }

    private fun initView() {
        progress = ProgressDialog(this)
        progress.setTitle("Loading")
        progress.setMessage("Waiting for ...")
        progress.setIcon(R.drawable.icon_ringtone_new)
        progress.setCanceledOnTouchOutside(false)
        rcvListCategory = findViewById(R.id.rcvTopicRingtone)
        // Portrait gets a one-column grid and other orientations a plain list, so both show one
        // vertical column.
        if (this.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            rcvListCategory.layoutManager = GridLayoutManager(this, 1)
        } else {
            rcvListCategory.layoutManager = LinearLayoutManager(this)
        }
        // An empty adapter is attached so the list has one before the response arrives.
        categoryAdapter = CategoryAdapter(this, listData)
        categoryAdapter.setListener(this)
        rcvListCategory.adapter = categoryAdapter
    }

    override fun onStop() {
        super.onStop()
        activityActive = false
    }

    override fun onDestroy() {
        super.onDestroy()
        activityActive = false
    }

    override fun onBackPressed() {
        activityActive = false
        super.onBackPressed()
    }
}
