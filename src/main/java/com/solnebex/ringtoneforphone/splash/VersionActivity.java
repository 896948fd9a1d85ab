/*
 * Routes the user after a mode has been chosen on the start screen, based on Contains.TYPE and
 * connectivity. Downloaded mode goes to SongOnlineActivity without a network check. Any other mode
 * goes to CategoryActivity when a connected network exists; otherwise a non-cancelable dialog
 * offers Wi-Fi settings or exit. In both routing branches the activity finishes itself, so it is
 * left off the back stack.
 */
package com.solnebex.ringtoneforphone.splash;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.solnebex.ringtoneforphone.Contains;
import com.solnebex.ringtoneforphone.R;
import com.solnebex.ringtoneforphone.online.CategoryActivity;
import com.solnebex.ringtoneforphone.online.SongOnlineActivity;
import com.solnebex.ringtoneforphone.online.SplashCreenActivity;

public class VersionActivity extends Activity {
    /**
     * Captured once in onCreate and not checked again.
     */
    private boolean internet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version);
        TextView mNoti = findViewById(R.id.tvVersion1);
        TextView mNoti2 = findViewById(R.id.tvVersion2);
        internet = isNetworkConnected();
        // Checked before connectivity so downloaded ringtones open even when offline.
        if (Contains.TYPE == SplashCreenActivity.RINGTONE_DOWNLOAD) {
            Intent mIn = new Intent();
            mIn.setClass(VersionActivity.this, SongOnlineActivity.class);
            startActivity(mIn);
            finish();
        } else if (internet) {
            Intent mIntent = new Intent();
            mIntent.setClass(VersionActivity.this, CategoryActivity.class);
            startActivity(mIntent);
            finish();

        } else {
            showDialogWifi();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * getActiveNetworkInfo returns null when there is no default network, which makes this false.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // An active network counts only once it is connected.
        NetworkInfo network = cm.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * Both buttons dismiss the dialog and finish the activity; the Wi-Fi button opens system
     * settings first, so leaving settings does not return here.
     */
    public void showDialogWifi() {
        Dialog myDialog = new Dialog(this);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.dialog_internet);
        // Outside touches cannot dismiss it; the back key is handled by the key listener below
        // instead.
        myDialog.setCancelable(false);
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView textWifi = myDialog.findViewById(R.id.btnDialogWifi);
        TextView textCancel = myDialog.findViewById(R.id.btnDialogWifiCancel);
        textCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                finish();
            }
        });
        textWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                myDialog.dismiss();
                finish();
            }
        });
        myDialog.show();
        myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {

                // Back cancels the dialog and consumes the event, but does not finish the
                // activity.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.cancel();
                    return true;
                }
                return false;
            }
        });


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
