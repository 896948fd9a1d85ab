/*
 * Serves as the app's start screen. It loads a shared font, fetches remote settings with Retrofit,
 * saves them into preferences and places a banner ad. Its click handler routes to the online,
 * downloaded or search screens, each gated on the storage write permission. It records the chosen
 * mode in the static Contains.TYPE so that the next screen can branch on it. The static
 * preferences and editor are assigned in onCreate before the settings request is queued, and the
 * request's callback writes through that editor.
 */
package com.solnebex.ringtoneforphone.online;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solnebex.ringtoneforphone.Contains;
import com.solnebex.ringtoneforphone.MyApplication;
import com.solnebex.ringtoneforphone.PermissionGrant;
import com.solnebex.ringtoneforphone.R;
import com.solnebex.ringtoneforphone.splash.VersionActivity;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SplashCreenActivity extends MyApplication implements View.OnClickListener {

    /**
     * Mode codes stored into Contains.TYPE; VersionActivity compares against RINGTONE_DOWNLOAD to
     * choose its destination.
     */
    public static final int RINGTONE_ONLINE = 1;
    public static final int RINGTONE_DOWNLOAD = 2;
    public static final int RINGTONE_SEARCH = 3;
    /**
     * Request code passed with every storage permission check in onClick.
     */
    public static int KEY_GRANT_STORAGE_PERMISSION = 200;
    /**
     * Static so other screens can reuse the font once onCreate has loaded it; null before that.
     */
    public static Typeface fontSan;

    /**
     * Assigned in onCreate; the settings callback writes through perEditor, so both must be set
     * before getApiSettings is called.
     */
    public static SharedPreferences sharedPreferences;
    public static SharedPreferences.Editor perEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_new);
        sharedPreferences = getSharedPreferences("game_preferences", Context.MODE_PRIVATE);
        perEditor = sharedPreferences.edit();

        fontSan = Typeface.createFromAsset(getAssets(), "fonts/fontsan.otf");
        // The API key comes from native code
        Contains.SECRET_KEY = stringFromJNI();
        // Must follow the SECRET_KEY assignment above, since the request sends that key; the call
        // is queued and its reply arrives asynchronously.
        getApiSettings();
        initAds();
    }

    /**
     * Builds the banner in code and adds it to the adViewSplash container; the unit id and size
     * have to be set before loadAd.
     */
    private void initAds() {
        RelativeLayout adViewSplash = findViewById(R.id.adViewSplash);
        AdView adView = new AdView(this);
        adView.setAdUnitId(Contains.KEY_BANNER_ADMOB);
        adView.setAdSize(AdSize.SMART_BANNER);
        adViewSplash.addView(adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvOnline:
                // Navigation happens only when verify returns true; otherwise this branch starts
                // nothing.
                if (PermissionGrant.verify(SplashCreenActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        KEY_GRANT_STORAGE_PERMISSION)) {
                    // Set before startActivity so that VersionActivity sees the mode in its
                    // onCreate.
                    Contains.TYPE = RINGTONE_ONLINE;
                    Intent i1 = new Intent();
                    i1.setClass(SplashCreenActivity.this, VersionActivity.class);
                    startActivity(i1);
                }
                break;
            case R.id.tvDownloaded:
                if (PermissionGrant.verify(SplashCreenActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        KEY_GRANT_STORAGE_PERMISSION)) {
                    Contains.TYPE = RINGTONE_DOWNLOAD;
                    Intent i2 = new Intent();
                    i2.setClass(SplashCreenActivity.this, VersionActivity.class);
                    startActivity(i2);

                }

                break;
            // Tries the store app's market scheme first; if no app handles it, the
            // ActivityNotFoundException falls back to the web listing with the same package name.
            case R.id.tvRateApp: {
                String appPackageName = this.getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                            + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
                            + appPackageName)));
                }
            }
            break;
            case R.id.tvSearch:
                if (PermissionGrant.verify(SplashCreenActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        KEY_GRANT_STORAGE_PERMISSION)) {
                    // Search opens SearchActivity directly, skipping VersionActivity's
                    // connectivity check.
                    Contains.TYPE = RINGTONE_SEARCH;
                    Intent i3 = new Intent();
                    i3.setClass(SplashCreenActivity.this, SearchActivity.class);
                    startActivity(i3);

                }
                break;

        }
    }

    /**
     * Requests settings category 2 and caches the fields of the first AppAds entry as strings
     * under VERSION, INSTALL, SHOW_ADS, TEXT_1 and TEXT_2.
     */
    private void getApiSettings() {
        // Lenient parsing lets Gson accept slightly malformed JSON in the reply.
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Contains.domain)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        ApiService service = retrofit.create(ApiService.class);
        int settingsCategory = 2;
        Call<SettingData> call = service.getSettings(settingsCategory, Contains.SECRET_KEY);
        call.enqueue(new Callback<SettingData>() {
            @Override
            public void onResponse(Call<SettingData> call, Response<SettingData> response) {
                // A missing body leaves the previously stored preference values unchanged.
                if (response.body() == null) {
                    return;
                }
                APISettings apiSettings = response.body().settings;
                List<AppAds> appAdsList = apiSettings.settings;
                if (appAdsList != null && !appAdsList.isEmpty()) {
                    // Only the first entry is used; any further entries are ignored.
                    AppAds appAds = appAdsList.get(0);
                    if (appAds != null) {
                        Log.d("TuanPA1", "getAPI AppAds success = " + appAds.toString());
                        perEditor.putString("VERSION", appAds.getVersion());
                        perEditor.putString("INSTALL", appAds.getInstall());
                        perEditor.putString("SHOW_ADS", appAds.getShow_ads());
                        perEditor.putString("TEXT_1", appAds.getText1());
                        perEditor.putString("TEXT_2", appAds.getText2());
                        // commit writes synchronously, so the values are on disk when this
                        // callback returns.
                        perEditor.commit();
                    }
                }

            }

            // A failed request leaves earlier stored values in place.
            @Override
            public void onFailure(Call<SettingData> call, Throwable t) {
            }
        });
    }
}
