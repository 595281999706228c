/*
 * Lets the user preview six sounds and pick one. The choice is stored as the int "sound" (1 to 6,
 * default 1) and the volume as "volumen" in the default shared preferences. Clicks on the preview,
 * selection and volume views all go to onClick, which calls reproduce_sonido or selecciono_sound,
 * or writes a preference and redraws. Preview state lives in mp, sound_on and ultimo_sound, so
 * tapping the playing preview again stops it. When GlobalSettings.ENABLE_EXTERNAL_SETTINGS is
 * true, onCreate builds no layout and only applies a transparent theme, and onPause clears the
 * flag and finishes.
 */
package com.zenrilio.security.avoidstolenmobile;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.revsdk.pub.ActivityRevSDK;
import com.revsdk.pub.RevSDK;
import com.revsdk.pub.settings.GlobalSettings;

public class SoundsActivity extends ActivityRevSDK implements  View.OnClickListener {

    /**
     * Selection buttons. At most one shows the active image, the one matching the stored "sound".
     */
    ImageView select1;
    ImageView select2;
    ImageView select3;
    ImageView select4;
    ImageView select5;
    ImageView select6;

    /**
     * True between the start of a preview and its completion or toggle-off.
     */
    boolean sound_on;
    /**
     * Number from 1 to 6 of the last preview started, or 0 when none is active.
     */
    int ultimo_sound;

    ImageView ok;
    /**
     * Preview buttons for sounds 1 to 3. The escuchar fields below serve sounds 4 to 6.
     */
    ImageView oir1;
    ImageView oir2;
    ImageView oir3;
    ImageView escuchar4;
    ImageView escuchar5;
    ImageView escuchar6;


    FrameLayout vol_bajo;
    FrameLayout vol_alto;
    /**
     * Its background image shows the stored volume setting.
     */
    LinearLayout fondo_sonido_vol;

    /**
     * Current player. stopPlaying releases it and sets it to null.
     */
    MediaPlayer mp;
    SharedPreferences prefs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // When the flag is set, no view fields are assigned, so methods that touch them must not
        // run in this mode.
        if(!GlobalSettings.ENABLE_EXTERNAL_SETTINGS) {
            setContentView(R.layout.activity_sounds);
            setBanner(R.id.hueco_banner);
            ultimo_sound=0;
            sound_on=false;


            // Created up front, so onDestroy has a player to release even if no preview was
            // played.
            this.mp = new MediaPlayer();
            prefs = PreferenceManager.getDefaultSharedPreferences(this);


            fondo_sonido_vol = (LinearLayout) findViewById(R.id.frame_volumen);
            vol_alto = (FrameLayout) findViewById(R.id.f_vol_alto);
            vol_bajo = (FrameLayout) findViewById(R.id.f_vol_bajo);

            vol_bajo.setOnClickListener(this);
            vol_alto.setOnClickListener(this);

            //coloco seleccion
            select1 = (ImageView) findViewById(R.id.iv_select1);
            select2 = (ImageView) findViewById(R.id.iv_select2);
            select3 = (ImageView) findViewById(R.id.iv_select3);
            select4 = (ImageView) findViewById(R.id.iv_select4);
            select5 = (ImageView) findViewById(R.id.iv_select5);
            select6 = (ImageView) findViewById(R.id.iv_select6);

            select1.setOnClickListener(this);
            select2.setOnClickListener(this);
            select3.setOnClickListener(this);
            select4.setOnClickListener(this);
            select5.setOnClickListener(this);
            select6.setOnClickListener(this);

            ok = (ImageView) findViewById(R.id.iv_ok);
            // The OK button has its own listener, which opens MenuActivity and finishes this
            // screen.
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent menu = new Intent(SoundsActivity.this, MenuActivity.class);
                    startActivity(menu);
                    finish();
                }
            });

            oir1 = (ImageView) findViewById(R.id.iv_oir1);
            oir2 = (ImageView) findViewById(R.id.iv_oir2);
            oir3 = (ImageView) findViewById(R.id.iv_oir3);

            escuchar4 = (ImageView) findViewById(R.id.iv_escuchar4);
            escuchar5 = (ImageView) findViewById(R.id.iv_escuchar5);
            escuchar6 = (ImageView) findViewById(R.id.iv_escuchar6);

            oir1.setOnClickListener(this);
            oir2.setOnClickListener(this);
            oir3.setOnClickListener(this);

            escuchar4.setOnClickListener(this);
            escuchar5.setOnClickListener(this);
            escuchar6.setOnClickListener(this);
            // Both views are drawn from the stored preferences on every creation.
            coloca();
            coloca_volumen();
        } else {
            setTheme(R.style.AppTheme_Transparent);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is stopped if it is still playing, then released.
        if (mp != null) {
            if (mp.isPlaying()) {
                mp.stop();
            }
            mp.release();
            mp = null;
        }
    }


    /**
     * All six buttons are reset to the rest image, and then the one matching "sound" is
     * highlighted, with 1 used when the key is unset. For example, a stored 4 highlights select4,
     * and a value outside 1 to 6 highlights none.
     */
    private void coloca() {
        select1.setImageResource(R.mipmap.bt_select_reposo);
        select2.setImageResource(R.mipmap.bt_select_reposo);
        select3.setImageResource(R.mipmap.bt_select_reposo);
        select4.setImageResource(R.mipmap.bt_select_reposo);
        select5.setImageResource(R.mipmap.bt_select_reposo);
        select6.setImageResource(R.mipmap.bt_select_reposo);
        if (prefs.getInt("sound", 1) == 1) {
            select1.setImageResource(R.mipmap.bt_select_activo);
        }
        if (prefs.getInt("sound", 1) == 2) {
            select2.setImageResource(R.mipmap.bt_select_activo);
        }
        if (prefs.getInt("sound", 1) == 3) {
            select3.setImageResource(R.mipmap.bt_select_activo);
        }
        if (prefs.getInt("sound", 1) == 4) {
            select4.setImageResource(R.mipmap.bt_select_activo);
        }
        if (prefs.getInt("sound", 1) == 5) {
            select5.setImageResource(R.mipmap.bt_select_activo);
        }
        if (prefs.getInt("sound", 1) == 6) {
            select6.setImageResource(R.mipmap.bt_select_activo);
        }

    }

    @Override
    public void onClick(View v) {

        // A preview button first stops any current player and then passes its number to
        // reproduce_sonido. oir1 to oir3 map to 1 to 3 and escuchar4 to escuchar6 map to 4 to 6.
        // Selection buttons store the choice without playing anything.
        switch (v.getId()) {

            case R.id.iv_escuchar4: {
                stopPlaying();
                reproduce_sonido(4);
                break;
            }
            case R.id.iv_escuchar5: {
                stopPlaying();
                reproduce_sonido(5);
                break;
            }

            case R.id.iv_escuchar6: {
                stopPlaying();
                reproduce_sonido(6);
                break;
            }

            case R.id.iv_oir1: {
                stopPlaying();
                reproduce_sonido(1);
                break;
            }

            case R.id.iv_oir2: {
                stopPlaying();
                reproduce_sonido(2);
                break;
            }
            case R.id.iv_oir3: {
                stopPlaying();
                reproduce_sonido(3);
                break;
            }

            case R.id.iv_select1: {

                selecciono_sound(1);
                break;
            }
            case R.id.iv_select2: {

                selecciono_sound(2);
                break;
            }
            case R.id.iv_select3: {

                selecciono_sound(3);
                break;
            }
            case R.id.iv_select4: {

                selecciono_sound(4);
                break;
            }
            case R.id.iv_select5: {

                selecciono_sound(5);
                break;
            }
            case R.id.iv_select6: {

                selecciono_sound(6);
                break;
            }
            case R.id.f_vol_alto: {
                // commit writes synchronously, so coloca_volumen reads the new value right after.
                prefs.edit().putInt("volumen", 1).commit();
                coloca_volumen();
                break;
            }
            case R.id.f_vol_bajo: {
                prefs.edit().putInt("volumen", 2).commit();
                coloca_volumen();
                break;
            }
            case R.id.iv_ok: {
                Intent menu = new Intent(this, MenuActivity.class);
                startActivity(menu);
                overridePendingTransition(0, 0);
                finish();
                break;
            }

        }
    }

    /**
     * "volumen" 1 (the default) is the high volume, any other value the low one.
     */
    private void coloca_volumen() {
        if (prefs.getInt("volumen", 1) == 1) {
            fondo_sonido_vol.setBackgroundResource(R.mipmap.volumen_alto);
        } else {
            fondo_sonido_vol.setBackgroundResource(R.mipmap.volumen_bajo);
        }
    }

    /**
     * Called before each preview starts and when one completes, so at most one preview button
     * shows the active image.
     */
    private void pon_reposo_sonidos() {

        oir1.setImageResource(R.mipmap.bt_oir_resposo);
        oir2.setImageResource(R.mipmap.bt_oir_resposo);
        oir3.setImageResource(R.mipmap.bt_oir_resposo);
        escuchar4.setImageResource(R.mipmap.bt_oir_resposo);
        escuchar5.setImageResource(R.mipmap.bt_oir_resposo);
        escuchar6.setImageResource(R.mipmap.bt_oir_resposo);
    }


    /**
     * Does nothing when no player is held.
     */
    private void stopPlaying() {
        if (mp != null) {
            mp.release();
            mp = null;
        }
    }


    /**
     * Toggle trace: tapping oir2 stores ultimo_sound 2 and sets sound_on. A second tap before
     * completion is stopped in onClick, then matches here, so it resets to 0 and plays nothing. A
     * third tap plays sound 2 again.
     */
    private void reproduce_sonido(int soni) {

        this.mp = new MediaPlayer();
        pon_reposo_sonidos();
        // Both branches release the player created above through stopPlaying. The branch that
        // plays creates its own player with MediaPlayer.create.
        if ((ultimo_sound == soni) && (sound_on)) {
            sound_on = false;
            stopPlaying();
            ultimo_sound = 0;
        } else {
            stopPlaying();
            sound_on = true;

            // Only the tapped preview button gets the active image.
            if (soni == 1) {
                oir1.setImageResource(R.mipmap.bt_oir_activo);
            }
            if (soni == 2) {
                oir2.setImageResource(R.mipmap.bt_oir_activo);
            }
            if (soni == 3) {
                oir3.setImageResource(R.mipmap.bt_oir_activo);
            }
            if (soni == 4) {
                escuchar4.setImageResource(R.mipmap.bt_oir_activo);
            }
            Log.e("mio", "reprpoduce sonido 4");
            if (soni == 5) {
                escuchar5.setImageResource(R.mipmap.bt_oir_activo);
            }
            if (soni == 6) {
                escuchar6.setImageResource(R.mipmap.bt_oir_activo);
            }


            try {
                // Preview numbers do not follow the raw resource numbers. For example, preview 1
                // plays sonido7 and preview 5 plays sonido1.
                if (soni == 1) {
                    mp = MediaPlayer.create(this, R.raw.sonido7);

                }
                if (soni == 2) {
                    mp = MediaPlayer.create(this, R.raw.sonido4);

                }
                if (soni == 3) {
                    mp = MediaPlayer.create(this, R.raw.sonido5);

                }

                if (soni == 4) {
                    mp = MediaPlayer.create(this, R.raw.sonido6);

                }
                Log.e("mio", "creo mediplayer 4");
                if (soni == 5) {
                    mp = MediaPlayer.create(this, R.raw.sonido1);

                }
                if (soni == 6) {
                    mp = MediaPlayer.create(this, R.raw.sonido3);

                }


                mp.prepare();

            } catch (Exception e1) {
                // An exception here is printed and the method continues to the calls below.
                e1.printStackTrace();
            }
            // Without looping, the completion listener fires once, at the end of playback.
            mp.setLooping(false);
            mp.start();
            sound_on = true;
            // The listener parameter mp shadows the field. Completion clears sound_on and the
            // active icon, so the next tap on the same preview button plays it again.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                    stopPlaying();
                    sound_on = false;
                    pon_reposo_sonidos();

                }
            });


            // Stored so that the next tap on this preview while sound_on is true is treated as a
            // stop.
            ultimo_sound = soni;
        }
    }

    /**
     * Saves the choice with a synchronous commit and redraws the selection buttons from the
     * argument, not from the preferences. A value outside 1 to 6 leaves all six at rest and the
     * stored value unchanged.
     */
    private void selecciono_sound(int bt) {
        Log.e("mio", "selecciono sound 4");
        select1.setImageResource(R.mipmap.bt_select_reposo);
        select2.setImageResource(R.mipmap.bt_select_reposo);
        select3.setImageResource(R.mipmap.bt_select_reposo);
        select4.setImageResource(R.mipmap.bt_select_reposo);
        select5.setImageResource(R.mipmap.bt_select_reposo);
        select6.setImageResource(R.mipmap.bt_select_reposo);

        switch (bt) {
            case 1: {

                select1.setImageResource(R.mipmap.bt_select_activo);
                prefs.edit().putInt("sound", 1).commit();

                break;
            }
            case 2: {

                select2.setImageResource(R.mipmap.bt_select_activo);
                prefs.edit().putInt("sound", 2).commit();
                break;
            }
            case 3: {

                select3.setImageResource(R.mipmap.bt_select_activo);
                prefs.edit().putInt("sound", 3).commit();
                break;
            }

            case 4: {

                select4.setImageResource(R.mipmap.bt_select_activo);
                prefs.edit().putInt("sound", 4).commit();
                Log.e("mio", "seleecviono 4");
                break;
            }
            case 5: {

                select5.setImageResource(R.mipmap.bt_select_activo);
                prefs.edit().putInt("sound", 5).commit();
                break;
            }
            case 6: {

                select6.setImageResource(R.mipmap.bt_select_activo);
                prefs.edit().putInt("sound", 6).commit();
                break;
            }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // In external-settings mode the flag goes back to false, and this screen ends as soon as
        // it loses the foreground.
        if (GlobalSettings.ENABLE_EXTERNAL_SETTINGS) {
            GlobalSettings.ENABLE_EXTERNAL_SETTINGS = false;
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first. The flag then decides whether navigation goes through
        // onBackActivity toward MenuActivity or the screen just finishes.
        super.onBackPressed();
        if (!GlobalSettings.ENABLE_EXTERNAL_SETTINGS) {
            RevSDK.onBackActivity(this, MenuActivity.class, null);
        } else {
            finish();
        }
    }
}
