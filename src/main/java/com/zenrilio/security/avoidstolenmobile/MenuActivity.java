/*
 * Menu with three image buttons. Sounds and backgrounds open their screens without a transition
 * and close the menu. The alarm button opens either the deactivate or the activate screen,
 * depending on the stored "alarma_conectada" flag, and keeps the menu open. The alarm image shows
 * the same flag and is set again in onResume, so coming back from either alarm screen shows the
 * current state. Back goes through RevSDK.onBackActivity with InfoActivity as the target.
 */
package com.zenrilio.security.avoidstolenmobile;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.revsdk.pub.MainRevSDK;
import com.revsdk.pub.RevSDK;

public class MenuActivity extends MainRevSDK{

    SharedPreferences prefs;
    private ImageView bt_sounds, bt_backs, bt_alarm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_menu);
        bt_sounds = (ImageView) findViewById(R.id.iv_sounds);
        bt_backs = (ImageView) findViewById(R.id.iv_backs);
        bt_alarm = (ImageView) findViewById(R.id.iv_alarm);
        setBanner(R.id.hueco_banner);



       // prefs is read by the alarm click handler, the image choice below and onResume, so it has
       // to be assigned before any of them runs.
       prefs = PreferenceManager.getDefaultSharedPreferences(this);

        bt_sounds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MenuActivity.this, SoundsActivity.class));
                overridePendingTransition(0,0);
                // The menu is finished, so it is not left on the back stack; the settings screen's
                // ok button starts a new MenuActivity.
                finish();
            }
        });

        bt_backs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MenuActivity.this, SettingsActivityBack.class));
                overridePendingTransition(0,0);
                finish();
            }
        });

        bt_alarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read at tap time, so the screen opened always matches the stored
                // value, even if the image is stale.
                if(prefs.getBoolean("alarma_conectada",false))
                    startActivity(new Intent(MenuActivity.this, DesactivarActivityMenu.class));
                else
                    startActivity(new Intent(MenuActivity.this, ActivarAlarmaActivity.class));

            }
        });

        if(prefs.getBoolean("alarma_conectada",false))
            bt_alarm.setImageResource(R.mipmap.bt_desactivate);
        else
            bt_alarm.setImageResource(R.mipmap.bt_activate);

    }


    @Override
    protected void onResume() {
        super.onResume();


        // Example: with "alarma_conectada" true the button shows the deactivate image, and with
        // the key missing it defaults to false and shows the activate image.
        if(prefs.getBoolean("alarma_conectada",false))
            bt_alarm.setImageResource(R.mipmap.bt_desactivate);
        else
            bt_alarm.setImageResource(R.mipmap.bt_activate);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
RevSDK.onBackActivity(this,InfoActivity.class,null);
    }


}
