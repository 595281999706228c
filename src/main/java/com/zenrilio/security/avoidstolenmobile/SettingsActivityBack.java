/*
 * Picks one of six backgrounds, stored as 1 to 6 under the "back" preference. The chosen tile
 * shows its _act image, and a tap resets every tile, then highlights and commits the new choice.
 * The ok image returns to MenuActivity. When GlobalSettings.ENABLE_EXTERNAL_SETTINGS is set, no
 * layout is built and only a transparent theme is applied. On that path onPause clears the flag
 * and finishes, and back finishes instead of going to the menu.
 */
package com.zenrilio.security.avoidstolenmobile;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.revsdk.pub.ActivityRevSDK;
import com.revsdk.pub.RevSDK;
import com.revsdk.pub.settings.GlobalSettings;

public class SettingsActivityBack extends ActivityRevSDK implements View.OnClickListener{
FrameLayout back1,back2,back3,back4,back5,back6;
    ImageView ok;
    SharedPreferences prefs;
    LinearLayout bt1, bt2, bt3;
    ImageView select1,select2,select3,oir1,oir2,oir3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On the external-settings path no views, listeners or prefs are assigned, so coloca,
        // setBacksReposo and onClick are reached only on this branch.
        if(!GlobalSettings.ENABLE_EXTERNAL_SETTINGS) {


            setContentView(R.layout.activity_settings);
            setBanner(R.id.hueco_banner);
            ok = (ImageView) findViewById(R.id.iv_ok);
            // The activity itself is the listener for ok and all six tiles; onClick tells them
            // apart by view id.
            ok.setOnClickListener(SettingsActivityBack.this);

            prefs = PreferenceManager.getDefaultSharedPreferences(this);
            back1 = (FrameLayout) findViewById(R.id.back1);
            back2 = (FrameLayout) findViewById(R.id.back2);
            back3 = (FrameLayout) findViewById(R.id.back3);
            back4 = (FrameLayout) findViewById(R.id.back4);
            back5 = (FrameLayout) findViewById(R.id.back5);
            back6 = (FrameLayout) findViewById(R.id.back6);
            back1.setOnClickListener(this);
            back2.setOnClickListener(this);
            back3.setOnClickListener(this);
            back4.setOnClickListener(this);
            back5.setOnClickListener(this);
            back6.setOnClickListener(this);


            // Runs after prefs and the tiles are set up, because it reads both.
            coloca();
        }else{
            setTheme(R.style.AppTheme_Transparent);
        }

    }


    /**
     * Highlights the stored tile and leaves the others on their layout images. The key defaults to
     * 1, so a first run highlights tile 1. A stored value outside 1 to 6 highlights none. Example:
     * "back" = 4 matches only the fourth branch.
     */
    private void coloca() {

        if(prefs.getInt("back",1)==1  )
            back1.setBackgroundResource(R.mipmap.miniback1_act);

        if(prefs.getInt("back",1)==2  )
            back2.setBackgroundResource(R.mipmap.miniback2_act);

        if(prefs.getInt("back",1)==3  )
            back3.setBackgroundResource(R.mipmap.miniback3_act);

        if(prefs.getInt("back",1)==4  )
            back4.setBackgroundResource(R.mipmap.miniback4_act);

        if(prefs.getInt("back",1)==5  )
            back5.setBackgroundResource(R.mipmap.miniback5_act);

        if(prefs.getInt("back",1)==6  )
            back6.setBackgroundResource(R.mipmap.miniback6_act);
    }


    /**
     * Returns every tile to its plain image so the following highlight leaves exactly one tile
     * active.
     */
    private  void setBacksReposo() {

        back1.setBackgroundResource(R.mipmap.miniback1);
        back2.setBackgroundResource(R.mipmap.miniback2);
        back3.setBackgroundResource(R.mipmap.miniback3);
        back4.setBackgroundResource(R.mipmap.miniback4);
        back5.setBackgroundResource(R.mipmap.miniback5);
        back6.setBackgroundResource(R.mipmap.miniback6);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.back1:
                // The reset must come before the highlight; otherwise the previously chosen tile
                // stays active too.
                setBacksReposo();
                back1.setBackgroundResource(R.mipmap.miniback1_act);
                // Example: tapping back3 while 5 is stored turns every tile plain, makes back3
                // active and commits "back" = 3, synchronously, before ok can be tapped.
                prefs.edit().putInt("back",1).commit();
                break;

            case R.id.back2:
                setBacksReposo();
                back2.setBackgroundResource(R.mipmap.miniback2_act);
                prefs.edit().putInt("back",2).commit();
                break;

            case R.id.back3:
                setBacksReposo();
                back3.setBackgroundResource(R.mipmap.miniback3_act);
                prefs.edit().putInt("back",3).commit();
                break;
            case R.id.back4:
                setBacksReposo();
                back4.setBackgroundResource(R.mipmap.miniback4_act);
                prefs.edit().putInt("back",4).commit();
                break;
            case R.id.back5:
                setBacksReposo();
                back5.setBackgroundResource(R.mipmap.miniback5_act);
                prefs.edit().putInt("back",5).commit();
                break;
            case R.id.back6:
                setBacksReposo();
                back6.setBackgroundResource(R.mipmap.miniback6_act);
                prefs.edit().putInt("back",6).commit();
                break;

            // Opens the menu without an animation and finishes, so the picker is not left
            // underneath it.
            case R.id.iv_ok:
                startActivity(new Intent(SettingsActivityBack.this, MenuActivity.class));
                overridePendingTransition(0, 0);

                finish();
                break;



        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // On the external path the screen lasts only until it is first paused. The static flag is
        // reset here, so the next time this activity opens it builds the full picker.
        if (GlobalSettings.ENABLE_EXTERNAL_SETTINGS) {
            GlobalSettings.ENABLE_EXTERNAL_SETTINGS = false;
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The flag is read right after super.onBackPressed and decides between RevSDK's navigation
        // toward MenuActivity and a plain finish.
        if (!GlobalSettings.ENABLE_EXTERNAL_SETTINGS)
            RevSDK.onBackActivity(this,MenuActivity.class,null);
        else
            finish();




    }
}
