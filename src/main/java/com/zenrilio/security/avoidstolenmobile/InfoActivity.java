/*
 * Information screen that, unless GlobalSettings.ENABLE_EXTERNAL_SETTINGS is set, shows a layout
 * with an OK button and records in preferences whether the phone is charging. Tapping OK goes
 * through the generated InfoActivityPermissionsDispatcher, which calls setNext once
 * WRITE_EXTERNAL_STORAGE is granted, and setNext opens MenuActivity. When the flag is set, the
 * activity only applies a transparent theme and closes on its first pause, clearing the flag. Back
 * returns to MainActivity through RevSDK, or just finishes in the flag case.
 */
package com.zenrilio.security.avoidstolenmobile;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.revsdk.pub.ActivityRevSDK;
import com.revsdk.pub.RevSDK;
import com.revsdk.pub.settings.GlobalSettings;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class InfoActivity extends ActivityRevSDK {

    SharedPreferences prefs;
    ImageView ok;
    boolean isFullBattery;
    boolean isCharging;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!GlobalSettings.ENABLE_EXTERNAL_SETTINGS){
            setContentView(R.layout.activity_info);
            setBanner(R.id.hueco_banner);

            prefs = PreferenceManager.getDefaultSharedPreferences(InfoActivity.this);
            ok=(ImageView) findViewById(R.id.iv_ok);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InfoActivityPermissionsDispatcher.setNextWithPermissionCheck(InfoActivity.this);

                }
            });
            isCharging=comprobar_estado_movil();

            // Only a charging or full status writes movil_conectado as true; otherwise the stored
            // value is left as it was, not cleared.
            if(isCharging){
                prefs.edit().putBoolean("movil_conectado",true).commit();
            }
        }
        else {
            setTheme(R.style.AppTheme_Transparent);
        }
    }

    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void setNext(){
        startActivity(new Intent(InfoActivity.this,MenuActivity.class));
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets the dispatcher call setNext once the user grants the
        // permission.
        InfoActivityPermissionsDispatcher.onRequestPermissionsResult(InfoActivity.this,requestCode, grantResults);
    }

    /**
     * Reads EXTRA_STATUS from the sticky battery intent; charging or full count as connected, and
     * any other status, including -1 when the extra is absent, counts as not connected.
     */
    private boolean comprobar_estado_movil(){
        Intent intent = null;
        boolean isCharging = false;

            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            intent = registerReceiver(null, ifilter);
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

        if(status==BatteryManager.BATTERY_STATUS_CHARGING || status==BatteryManager.BATTERY_STATUS_FULL){
            isCharging=true;
        }else{

            isCharging=false;
        }

        return isCharging;

    }

    @Override
    public void onBackPressed() {
        if (!GlobalSettings.ENABLE_EXTERNAL_SETTINGS){
            RevSDK.onBackActivity(InfoActivity.this,MainActivity.class,null);
        }
        else {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag makes the next creation show the normal layout, while this transparent
        // instance finishes as soon as it is paused.
        if (GlobalSettings.ENABLE_EXTERNAL_SETTINGS)
        {
            GlobalSettings.ENABLE_EXTERNAL_SETTINGS=false;
            finish();
        }
    }
}
