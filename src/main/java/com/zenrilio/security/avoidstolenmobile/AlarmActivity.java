/*
 * Lets the user pick the alarm mode. The full-battery button commits "alarma" as 1 and the
 * antitheft button commits 2, which ActivarAlarmaActivity reads to choose its flow. Either button
 * then opens SettingsActivityBack and finishes this screen.
 */
package com.zenrilio.security.avoidstolenmobile;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.revsdk.pub.ActivityRevSDK;
import com.revsdk.pub.RevSDK;

public class AlarmActivity extends ActivityRevSDK {

    ImageView bt_full_battery;
    ImageView bt_antitheft;

    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);
        setBanner(R.id.hueco_banner);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        bt_full_battery = (ImageView)findViewById(R.id.iv_fullBattery);
        bt_antitheft = (ImageView)findViewById(R.id.iv_antitheft);

        bt_full_battery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // commit stores the mode synchronously before the next screen starts.
                prefs.edit().putInt("alarma",1).commit();
                startActivity(new Intent(AlarmActivity.this, SettingsActivityBack.class));
                finish();
            }
        });


        bt_antitheft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefs.edit().putInt("alarma",2).commit();
                startActivity(new Intent(AlarmActivity.this, SettingsActivityBack.class));
                finish();
            }
        });
    }

    /**
     * Runs the default back handling first, then calls RevSDK.onBackActivity with InfoActivity as
     * the target.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        RevSDK.onBackActivity(AlarmActivity.this, InfoActivity.class, null);
    }
}
