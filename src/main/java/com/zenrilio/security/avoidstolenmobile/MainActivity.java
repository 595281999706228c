/*
 * Start screen shown full screen and without a title, with a banner and a start image. Tapping the
 * image routes through MainActivityPermissionsDispatcher, so setStart opens InfoActivity only once
 * the app may write system settings. When the system settings screen returns, onActivityResult
 * hands the request code back to the dispatcher, which checks the grant again. Back leaves the app
 * through RevSDK.exitApp.
 */
package com.zenrilio.security.avoidstolenmobile;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.revsdk.pub.MainRevSDK;
import com.revsdk.pub.RevSDK;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class MainActivity extends MainRevSDK {

    SharedPreferences prefs;
    boolean amenu;
    private  ImageView start;

    /**
     * Being brought to front finishes before setContentView, so start, prefs and the banner are
     * never set up on that path.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before any content view is set, so this has to stay
        // ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Brought to front: close instead of showing again
        if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0)
        {
            finish();
        }else {

            prefs = PreferenceManager.getDefaultSharedPreferences(this);
            setContentView(R.layout.activity_main);
            setBanner(R.id.hueco_banner);
            start = (ImageView) findViewById(R.id.iv_start);
            start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    MainActivityPermissionsDispatcher.setStartWithPermissionCheck(MainActivity.this);


                }
            });
        }

    }

    /**
     * Called only by the dispatcher once settings can be written, either straight from the tap or
     * after the settings screen returns.
     */
    @NeedsPermission("android.permission.WRITE_SETTINGS")
    public void setStart(){

        Intent mIntent = new Intent(this, InfoActivity.class);
        startActivity(mIntent);
        // Finishing removes the start screen, so back from InfoActivity does not return to it.
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){


        // resultCode and data are not passed on, because the dispatcher reads the grant back from
        // the system instead.
        MainActivityPermissionsDispatcher.onActivityResult(MainActivity.this, requestCode);


    }

    @Override
    public void onBackPressed() {
        RevSDK.exitApp(this);
    }




}
