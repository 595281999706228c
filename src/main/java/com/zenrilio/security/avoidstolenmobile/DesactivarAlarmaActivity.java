/*
 * Alarm screen that loops a sound chosen in preferences until the user silences it. onCreate reads
 * the stored PIN digits, background, sound and volume from the default SharedPreferences and
 * starts playback before checking the "alarma" mode. In mode 1 with "movil_conectado" false, it
 * shows a message and opens AlarmActivity after 3.5 s. In every other case it pulses an
 * illustration and waits for the button, which calls desactivar_alarma. Mode 1 then ends without a
 * PIN; other modes show a ten-key pad whose presses flow through onClick, checkDigitos and
 * compruebaSeries to compare four entered digits with the stored ones.
 */
package com.zenrilio.security.avoidstolenmobile;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.revsdk.pub.ActivityRevSDK;
import com.revsdk.pub.RevSDK;

public class DesactivarAlarmaActivity extends ActivityRevSDK implements View.OnClickListener {
    ImageView fondo;
    ImageView ilus;
    int status;
    int bg;
    MediaPlayer player;
    ImageView bt;
    AudioManager audioManager;
    /**
     * Stored PIN digits from keys d1 to d4; compruebaSeries compares them position by position
     * with digito1sec to digito4sec.
     */
    int digito1, digito2, digito3, digito4;
    /**
     * Digit of the most recent key press, set in onClick and copied by checkDigitos into the slot
     * picked by digitos.
     */
    int lastNum;
    EditText pin1, pin2, pin3, pin4;
    /**
     * Entered digits, filled one per key press; they are compared only once the fourth arrives.
     */
    int digito1sec, digito2sec, digito3sec, digito4sec;
    /**
     * Count of digits entered so far; onClick increments it only while it is 4 or less, so it
     * stops at 5, and checkDigitos acts only on 1 to 4.
     */
    int digitos;
    SharedPreferences prefs;
    boolean isPin_apuntado;
    LinearLayout capa_pin, capa_teclado, capa_fondo_teclado;
    FrameLayout f0, f1, f2, f3, f4, f5, f6, f7, f8, f9;
    ImageView msj_connect, msj_wrong;
    int maxVolume;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.desactivity_activar_alarma);
        RevSDK.banner(this, (LinearLayout) findViewById(R.id.hueco_banner));
        RevSDK.cleanCounter(DesactivarAlarmaActivity.this);

        prefs = PreferenceManager.getDefaultSharedPreferences(DesactivarAlarmaActivity.this);
        fondo = (ImageView) findViewById(R.id.iv_fondo);
        status = 0;
        digitos = 0;
        lastNum = 0;
        isPin_apuntado = false;
        ilus = (ImageView) findViewById(R.id.iv_ilus);


        // With no stored PIN every default is 1, so the code to enter is 1-1-1-1.
        digito1 = prefs.getInt("d1", 1);
        digito2 = prefs.getInt("d2", 1);
        digito3 = prefs.getInt("d3", 1);
        digito4 = prefs.getInt("d4", 1);
        bg = prefs.getInt("bg", 2);
        msj_connect = (ImageView) findViewById(R.id.iv_mensaje_connect);
        msj_wrong = (ImageView) findViewById(R.id.iv_mensaje_wrong);
        bt = (ImageView) findViewById(R.id.iv_activar);
        bt.setImageResource(R.mipmap.bt_activate);
        bt.setVisibility(View.VISIBLE);

        msj_connect.setVisibility(View.GONE);
        msj_wrong.setVisibility(View.GONE);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        pin1 = (EditText) findViewById(R.id.edit_pin1);
        pin2 = (EditText) findViewById(R.id.edit_pin2);

        pin3 = (EditText) findViewById(R.id.edit_pin3);

        pin4 = (EditText) findViewById(R.id.edit_pin4);

        capa_pin = (LinearLayout) findViewById(R.id.capa_pin);
        capa_pin.setVisibility(View.GONE);

        capa_fondo_teclado = (LinearLayout) findViewById(R.id.capa_teclado_fondo);
        capa_fondo_teclado.setVisibility(View.GONE);

        capa_teclado = (LinearLayout) findViewById(R.id.capa_teclado);
        capa_teclado.setVisibility(View.GONE);

        f0 = (FrameLayout) findViewById(R.id.f_0);
        f0.setOnClickListener(this);

        f1 = (FrameLayout) findViewById(R.id.f_1);
        f1.setOnClickListener(this);

        f2 = (FrameLayout) findViewById(R.id.f_2);
        f2.setOnClickListener(this);

        f3 = (FrameLayout) findViewById(R.id.f_3);
        f3.setOnClickListener(this);

        f4 = (FrameLayout) findViewById(R.id.f_4);
        f4.setOnClickListener(this);

        f5 = (FrameLayout) findViewById(R.id.f_5);
        f5.setOnClickListener(this);

        f6 = (FrameLayout) findViewById(R.id.f_6);
        f6.setOnClickListener(this);

        f7 = (FrameLayout) findViewById(R.id.f_7);
        f7.setOnClickListener(this);

        f8 = (FrameLayout) findViewById(R.id.f_8);
        f8.setOnClickListener(this);

        f9 = (FrameLayout) findViewById(R.id.f_9);
        f9.setOnClickListener(this);

        Typeface tf = Typeface.createFromAsset(getAssets(), "KeepCalm-Medium.ttf");
        // Digit text size is a tenth of the screen width in pixels, e.g. 1080 px wide gives 108 px
        // digits.
        pin1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDisplayMetrics().widthPixels / 10);
        pin1.setTypeface(tf);
        pin1.setTextColor(Color.WHITE);
        pin2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDisplayMetrics().widthPixels / 10);
        pin2.setTypeface(tf);
        pin2.setTextColor(Color.WHITE);
        pin3.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDisplayMetrics().widthPixels / 10);
        pin3.setTypeface(tf);
        pin3.setTextColor(Color.WHITE);
        pin4.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDisplayMetrics().widthPixels / 10);
        pin4.setTypeface(tf);
        pin4.setTextColor(Color.WHITE);
        coloca_fondo();
        // The sound starts before the mode check, so it plays in both branches; in the redirect
        // branch it is released by onDestroy once finish() runs.
        start_sonido();
        bt.setImageResource(R.mipmap.bt_desactivate);

        // Mode 1 with the phone not recorded as plugged in: no button is offered, alarma_conectada
        // is cleared after 3.5 s and control passes to AlarmActivity.
        if (prefs.getInt("alarma", 0) == 1 && prefs.getBoolean("movil_conectado", false) == false) {
            bt.setVisibility(View.GONE);
            msj_connect.setVisibility(View.VISIBLE);
            msj_connect.setImageResource(R.mipmap.fullbattery_alarm_desconected);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    prefs.edit().putBoolean("alarma_conectada", false).commit();
                    msj_connect.setVisibility(View.GONE);
                    startActivity(new Intent(DesactivarAlarmaActivity.this, AlarmActivity.class));
                    finish();
                }
            }, 3500);
        } else {
            // Stopping FullBatteryService ends its 5 s polling, which would otherwise start this
            // screen again with CLEAR_TASK on every tick while the level stays at 100; any failure
            // is swallowed.
            if (prefs.getInt("alarma", 0) == 1) {
                try {
                    Intent myServiceFull = new Intent(DesactivarAlarmaActivity.this, FullBatteryService.class);
                    stopService(myServiceFull);
                } catch (Exception e) {
                }
            }
            bt.setVisibility(View.VISIBLE);
            asigno_dibujo_anim();
            asigna_volumen();
        }
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                desactivar_alarma();
            }
        });

    }

    /**
     * Picks a raw sound by the "sound" preference, 1 to 6 with default 1, applies the volume and
     * loops it. If no player was created, the call on it throws and the catch ends the method with
     * no sound.
     */
    private void start_sonido() {
        try {
            prefs = PreferenceManager.getDefaultSharedPreferences(DesactivarAlarmaActivity.this);

            if (prefs.getInt("sound", 1) == 1) {
                player = MediaPlayer.create(DesactivarAlarmaActivity.this, R.raw.sonido7);
            }
            if (prefs.getInt("sound", 1) == 2) {
                player = MediaPlayer.create(DesactivarAlarmaActivity.this, R.raw.sonido4);
            }
            if (prefs.getInt("sound", 1) == 3) {
                player = MediaPlayer.create(DesactivarAlarmaActivity.this, R.raw.sonido5);
            }
            if (prefs.getInt("sound", 1) == 4) {
                player = MediaPlayer.create(DesactivarAlarmaActivity.this, R.raw.sonido6);
            }
            if (prefs.getInt("sound", 1) == 5) {
                player = MediaPlayer.create(DesactivarAlarmaActivity.this, R.raw.sonido1);
            }
            if (prefs.getInt("sound", 1) == 6) {
                player = MediaPlayer.create(DesactivarAlarmaActivity.this, R.raw.sonido3);
            }


            // Volume is set before start so playback begins at the chosen level.
            asigna_volumen();
            player.setLooping(true);
            player.start();
        } catch (Exception e) {

        }
    }

    @Override
    protected void onDestroy() {
        // Stops and frees the player only when the screen goes away, so leaving view (home or
        // power button) does not silence the alarm without the PIN.
        if (player != null) {
            try {
                player.stop();
                player.reset();
                player.release();
            } catch (Exception e) {

            }
        }

        super.onDestroy();
    }

    /**
     * Button handler. In mode 1 no PIN is asked: it clears alarma_conectada, releases the player,
     * stops FullBatteryService, shows the disconnected message and opens MainActivity after 2 s.
     * In any other mode it hides the button, shows the pad, reloads the stored digits and resets
     * entry.
     */
    private void desactivar_alarma() {
        ilus.setVisibility(View.GONE);
        if (prefs.getInt("alarma", 0) == 1) {
            Log.e("mio", "entro en desactivar full");
            prefs.edit().putBoolean("alarma_conectada", false).commit();

            try {
                if (player != null) {
                    player.stop();

                    player.reset();
                    player.release();
                }

            } catch (Exception e) {
            }
            try {
                Log.e("mio", "paro servicio");
                // The service is stopped here only on API levels below 26 (O); on newer levels
                // this step is skipped.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    Intent myServiceFull = new Intent(DesactivarAlarmaActivity.this, FullBatteryService.class);
                    stopService(myServiceFull);
                }


            } catch (Exception e) {

            }
            bt.setVisibility(View.GONE);
            msj_connect.setImageResource(R.mipmap.fullbattery_alarm_desconected);
            msj_connect.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                public void run() {

                    msj_connect.setVisibility(View.GONE);
                    try {

                        startActivity(new Intent(DesactivarAlarmaActivity.this, MainActivity.class));
                        finish();
                    } catch (Exception e) {

                    }
                }
            }, 2000);

        } else {

            bt.setVisibility(View.GONE);

            capa_pin.setVisibility(View.VISIBLE);
            capa_teclado.setVisibility(View.VISIBLE);
            capa_fondo_teclado.setVisibility(View.VISIBLE);
            digito1 = prefs.getInt("d1", 1);
            digito2 = prefs.getInt("d2", 1);
            digito3 = prefs.getInt("d3", 1);
            digito4 = prefs.getInt("d4", 1);


            // With digitos at 0, checkDigitos matches no switch case, so the pad opens without
            // writing any box.
            digitos = 0;
            lastNum = 0;
            checkDigitos();
        }
    }

    /**
     * Chooses the illustration by mode and pulses its alpha for as long as the screen lives: a 300
     * ms fade from 1 to 0.2, then a 300 ms fade from 0.4 to 2.
     */
    private void asigno_dibujo_anim() {

        if (prefs.getInt("alarma", 0) == 1) {
            ilus.setImageResource(R.mipmap.bateria);
        } else {
            ilus.setImageResource(R.mipmap.advertencia);
        }
        ObjectAnimator mAnimationFadeOutMessage = ObjectAnimator.ofFloat(ilus, "alpha", 1, 0.2f);
        mAnimationFadeOutMessage.setDuration(300);

        ObjectAnimator mAnimationFadeInMessage = ObjectAnimator.ofFloat(ilus, "alpha", 0.4f, 2);
        mAnimationFadeInMessage.setDuration(300);

        final AnimatorSet mAnimationSet = new AnimatorSet();
        // after() makes the fade-out run first and the fade-in second.
        mAnimationSet.play(mAnimationFadeInMessage).after(mAnimationFadeOutMessage);
        mAnimationSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Restarting the set from its own end callback makes the two-step pulse repeat
                // with no end.
                mAnimationSet.start();
            }
        });

        mAnimationSet.start();


    }


    //checkeo de numeros de entrada por teclado
    private void checkDigitos() {
        if (digitos > 0) {
        }


        // Stores lastNum in the slot named by digitos and shows it in the matching box; e.g. a
        // third press of key 7 sets digito3sec to 7 and pin3 to "7". Only slot 4 triggers the
        // comparison, and 0 or 5 match no case.
        if (digitos <= 4) {
            switch (digitos) {
                case 1:
                    digito1sec = lastNum;
                    pin1.setText("" + lastNum);
                    break;
                case 2:
                    digito2sec = lastNum;
                    pin2.setText("" + lastNum);
                    break;
                case 3:
                    digito3sec = lastNum;
                    pin3.setText("" + lastNum);
                    break;
                case 4:
                    digito4sec = lastNum;
                    pin4.setText("" + lastNum);
                    compruebaSeries();
                    break;
            }
        }
    }

    /**
     * A full match releases the player, hides the pad and button, shows the disconnected message
     * and after 2 s clears alarma_conectada and opens MainActivity. A mismatch shows the
     * wrong-code message for 2 s, then clears the four boxes and restarts entry; old digito*sec
     * values stay until overwritten by new presses.
     */
    private void compruebaSeries() {
        if (digito1 == digito1sec && digito2 == digito2sec && digito3 == digito3sec && digito4 == digito4sec) {

            try {
                if (player != null) {
                    player.stop();
                    player.reset();
                    player.release();
                }
            } catch (Exception e) {
            }
            bt.setVisibility(View.VISIBLE);
            capa_pin.setVisibility(View.GONE);
            capa_teclado.setVisibility(View.GONE);
            capa_fondo_teclado.setVisibility(View.GONE);
            bt.setVisibility(View.GONE);

            msj_connect.setImageResource(R.mipmap.antithef_alarm_desconnected);
            msj_connect.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    prefs.edit().putBoolean("alarma_conectada", false).commit();
                    msj_connect.setVisibility(View.GONE);
                    startActivity(new Intent(DesactivarAlarmaActivity.this, MainActivity.class));
                    finish();

                }
            }, 2000);

        } else {
            msj_wrong.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    pin1.setText("");
                    pin2.setText("");
                    pin3.setText("");
                    pin4.setText("");
                    capa_pin.setBackgroundResource(R.mipmap.enter_your_code);
                    msj_wrong.setVisibility(View.GONE);
                    // During the 2 s wait onClick still counts presses up to 5; this reset
                    // discards them.
                    digitos = 0;
                    checkDigitos();
                }
            }, 2000);
        }
    }

    /**
     * Maps the "back" preference, 1 to 6 with default 1, to a background image; any other value
     * keeps the layout's own image.
     */
    private void coloca_fondo() {
        if (prefs.getInt("back", 1) == 1) {
            fondo.setImageResource(R.mipmap.fondo1);
        }
        if (prefs.getInt("back", 1) == 2) {
            fondo.setImageResource(R.mipmap.fondo2);
        }
        if (prefs.getInt("back", 1) == 3) {
            fondo.setImageResource(R.mipmap.fondo3);
        }
        if (prefs.getInt("back", 1) == 4) {
            fondo.setImageResource(R.mipmap.fondo4);
        }
        if (prefs.getInt("back", 1) == 5) {
            fondo.setImageResource(R.mipmap.fondo5);
        }
        if (prefs.getInt("back", 1) == 6) {
            fondo.setImageResource(R.mipmap.fondo6);
        }

    }

    /**
     * Sets the media stream to full volume when "volumen" is 1, its default, and to half
     * otherwise; e.g. a maximum of 15 gives 7 by integer division. Flag 0 changes it without
     * showing the system volume panel.
     */
    private void asigna_volumen() {

        AudioManager audio = (AudioManager) getSystemService(
                Context.AUDIO_SERVICE);


        int maxVolume = audio
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int volume;

        if (prefs.getInt("volumen", 1) == 1) {
            volume = maxVolume;
        } else {
            volume = maxVolume / 2;
        }

        audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    /**
     * Empty override: Back does nothing, so the alarm cannot be dismissed with it.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Each key sets lastNum to its digit and advances digitos only while it is 4 or less, then
     * calls checkDigitos. Example: keys 2, 5, 8, 0 take digitos from 1 to 4, and the fourth runs
     * compruebaSeries; a fifth press raises digitos to 5, which checkDigitos ignores, and further
     * presses change nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.f_0:
                if (digitos <= 4) {
                    lastNum = 0;
                    digitos = digitos + 1;
                }
                checkDigitos();
                break;
            case R.id.f_1:
                if (digitos <= 4) {
                    lastNum = 1;
                    digitos = digitos + 1;
                }
                checkDigitos();
                break;
            case R.id.f_2:
                if (digitos <= 4) {
                    lastNum = 2;
                    digitos = digitos + 1;
                }
                checkDigitos();
                break;
            case R.id.f_3:
                if (digitos <= 4) {
                    lastNum = 3;
                    digitos = digitos + 1;
                }
                checkDigitos();
                break;
            case R.id.f_4:
                if (digitos <= 4) {
                    lastNum = 4;
                    digitos = digitos + 1;
                }
                checkDigitos();
                break;
            case R.id.f_5:
                if (digitos <= 4) {
                    lastNum = 5;
                    digitos = digitos + 1;
                }
                checkDigitos();
                break;
            case R.id.f_6:
                if (digitos <= 4) {
                    lastNum = 6;
                    digitos = digitos + 1;
                }
                checkDigitos();
                break;
            case R.id.f_7:
                if (digitos <= 4) {
                    lastNum = 7;
                    digitos = digitos + 1;
                }
                checkDigitos();
                break;
            case R.id.f_8:
                if (digitos <= 4) {
                    lastNum = 8;
                    digitos = digitos + 1;
                }
                checkDigitos();
                break;
            case R.id.f_9:
                if (digitos <= 4) {
                    lastNum = 9;
                    digitos = digitos + 1;
                }
                checkDigitos();
                break;
        }
    }
}
