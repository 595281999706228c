/*
 * Runs the screen that switches off the app's alarm and then hands control to another activity.
 * onCreate reads the stored PIN digits and the alarm mode from the default shared preferences,
 * hides the PIN keypad and picks one of two starts. If "alarma" is 1 and "movil_conectado" is
 * false, it shows a message and moves on to AlarmActivity by itself. Otherwise the deactivate
 * button calls desactivar_alarma: in mode 1 it stops FullBatteryService and returns to
 * MainActivity, and in any other mode it opens a four-digit keypad. Each key tap goes from onClick
 * to checkDigitos to compruebaSeries, all sharing the fields digitos, lastNum and the
 * digitoN/digitoNsec pairs.
 */
package com.zenrilio.security.avoidstolenmobile;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.revsdk.pub.ActivityRevSDK;
import com.revsdk.pub.RevSDK;

/**
 * The activity listens for clicks on the ten keypad frames itself; the main button gets its own
 * anonymous listener.
 */
public class DesactivarActivityMenu extends ActivityRevSDK
        implements OnClickListener {

    ImageView fondo, ilus, bt, msj_connect, msj_wrong ;
    FrameLayout f0,f1,f2,f3,f4,f5,f6,f7,f8,f9 ;
    /**
     * digitos counts the digits typed so far, lastNum holds the key just pressed, digito1..digito4
     * hold the stored PIN and digito1sec..digito4sec hold the digits the user typed.
     */
    int digitos, digito1sec, digito2sec, digito3sec, digito4sec, digito1, digito2, digito3, digito4, lastNum, bg,  status ;
    boolean isPin_apuntado;
    AudioManager audioManager;
    EditText pin1, pin2, pin3,  pin4 ;
    LinearLayout capa_pin, capa_teclado, capa_fondo_teclado ;
    SharedPreferences prefs ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.desactivity_activar_alarma);

        //////////////////////
        // anuncio
        ////////////////////
        RevSDK.banner(this, (LinearLayout)findViewById(R.id.hueco_banner));

        //////////////////////
        // Limpia contador
        ////////////////////
        RevSDK.cleanCounter(this);

        // recupero las setuaciones de la aplicación
        prefs = PreferenceManager.getDefaultSharedPreferences(this);


        // recupero elementos de la actividad
        fondo = (ImageView) findViewById(R.id.iv_fondo);


        status = 0;
        // digitos indica el digito del pin introducido
        digitos = 0;
        // last num es el último numero pulsado
        lastNum = 0;
        isPin_apuntado = false;

        // ilustracion
        ilus = (ImageView) findViewById(R.id.iv_ilus);


        // coloco el pin
        digito1 = prefs.getInt("d1", 1);
        // Each stored PIN digit defaults to 1, so with nothing saved under d1..d4 the expected
        // code is 1-1-1-1.
        digito2 = prefs.getInt("d2", 1);
        digito3 = prefs.getInt("d3", 1);
        digito4 = prefs.getInt("d4", 1);
        // recupero el fondo
        bg = prefs.getInt("bg", 2);


        // oculto mensajes
        msj_connect = (ImageView) findViewById(R.id.iv_mensaje_connect);
        msj_wrong = (ImageView) findViewById(R.id.iv_mensaje_wrong);

        // pesentacion inicial
        bt = (ImageView) findViewById(R.id.iv_activar);
        bt.setImageResource(R.mipmap.bt_activate);
        bt.setVisibility(View.VISIBLE);
        msj_connect.setVisibility(View.GONE);
        msj_wrong.setVisibility(View.GONE);

        // rcupero el audiomanager
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        // eddittexts de los peds
        pin1 = (EditText) findViewById(R.id.edit_pin1);
        pin2 = (EditText) findViewById(R.id.edit_pin2);
        pin3 = (EditText) findViewById(R.id.edit_pin3);
        pin4 = (EditText) findViewById(R.id.edit_pin4);

        // layouts del sistema de pin
        capa_pin = (LinearLayout) findViewById(R.id.capa_pin);
        // The PIN fields, keypad and keypad backdrop stay hidden until desactivar_alarma takes its
        // keypad branch.
        capa_pin.setVisibility(View.GONE);
        capa_fondo_teclado = (LinearLayout) findViewById(R.id.capa_teclado_fondo);
        capa_fondo_teclado.setVisibility(View.GONE);
        capa_teclado = (LinearLayout) findViewById(R.id.capa_teclado);
        capa_teclado.setVisibility(View.GONE);

        // L E E M O S  L O S  N U M E R O S
        f0 = (FrameLayout) findViewById(R.id.f_0);
        // All ten keys share onClick below, which tells them apart by view id.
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


        // le pongo letra a los campos
        Typeface tf = Typeface.createFromAsset(getAssets(), "KeepCalm-Medium.ttf");
        // Digit size is a tenth of the screen width in pixels; for example, a 1080 px wide screen
        // gives 108 px text.
        pin1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDisplayMetrics().widthPixels/10);
        pin1.setTypeface(tf);
        pin1.setTextColor(Color.WHITE);
        pin2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDisplayMetrics().widthPixels/10);
        pin2.setTypeface(tf);
        pin2.setTextColor(Color.WHITE);
        pin3.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDisplayMetrics().widthPixels/10);
        pin3.setTypeface(tf);
        pin3.setTextColor(Color.WHITE);
        pin4.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDisplayMetrics().widthPixels/10);
        pin4.setTypeface(tf);
        pin4.setTextColor(Color.WHITE);

        //////////////////////////////////////////////////////////
        //              P R E S E N T A C I I O N
        //////////////////////////////////////////////////////////

        // cojo bien el fondo que toca
        coloca_fondo();

        // Which start to show depends on two preferences: alarm mode "alarma" and the
        // "movil_conectado" flag.
        bt.setImageResource(R.mipmap.bt_desactivate);

        // compruebo que no estan ya activados algun servicio y que el movil está desconectado
        if (prefs.getInt("alarma", 0)==1 && prefs.getBoolean("movil_conectado", false)==false){
            // si el el desconector estaba activo
            bt.setVisibility(View.GONE);
            // In mode 1 with the phone not flagged as connected, the button is hidden and only the
            // disconnected image appears, so the user cannot start deactivation here.
            msj_connect.setVisibility(View.VISIBLE);
            msj_connect.setImageResource(R.mipmap.fullbattery_alarm_desconected);
            // After 3.5 s the "alarma_conectada" flag is cleared and AlarmActivity opens; finish()
            // removes this screen from the back stack.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    prefs.edit().putBoolean("alarma_conectada", false).commit();
                    msj_connect.setVisibility(View.GONE);
                    startActivity(new Intent(DesactivarActivityMenu.this, AlarmActivity.class));
                    finish();
                }
            }, 3500);


        }else{

            // me aseguro de detener el servicio del full battery
            if (prefs.getInt("alarma", 0)==1) {
                // Any exception from stopping the service is swallowed, so the screen still
                // finishes setting up.
                try {
                    Intent myServiceFull = new Intent(this, FullBatteryService.class);
                    stopService(myServiceFull);
                } catch (Exception e){}
            }

            // si no esta activado el desconector
            bt.setVisibility(View.VISIBLE);
            // Music volume is set only on this path, where the button stays usable.
            asigna_volumen();

        }

        bt.setOnClickListener(new OnClickListener() {
            // llamo a funcion desactivar alamra
            @Override
            public void onClick(View view) {

                // The click handler delegates all deactivation work to desactivar_alarma.
                desactivar_alarma();

            }
        });

    }


    /**
     * Shuts down the alarm in one of two ways, depending on the stored "alarma" mode.
     */
    private void desactivar_alarma(){


        ilus.setVisibility(View.GONE);

        // Mode 1 needs no PIN: the flag is cleared, the service is stopped and the screen leaves
        // after a short message.
        if(prefs.getInt("alarma", 0)==1){
            // tengo que detener el desconector
            Log.e("mio", "entro en desactivar full");
            prefs.edit().putBoolean("alarma_conectada", false).commit();

            // detengo el servicio
            try {
                Log.e("mio", "paro servicio");
                // stopService is called only below Android 8.0 (API 26); on newer versions this
                // block stops nothing.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    Intent myServiceFull = new Intent(this, FullBatteryService.class);
                    stopService(myServiceFull);
                }
            } catch (Exception e){}

            bt.setVisibility(View.GONE);
            msj_connect.setImageResource(R.mipmap.fullbattery_alarm_desconected);
            msj_connect.setVisibility(View.VISIBLE);
            // After 2 s the app goes back to MainActivity and this activity finishes.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    msj_connect.setVisibility(View.GONE);
                   try {
                       startActivity(new Intent(DesactivarActivityMenu.this, MainActivity.class));
                       finish();
                   }catch (Exception e){

                   }
                }
            }, 2000);

        } else {

            // desactivo el bont y saco el tecaldo
            bt.setVisibility(View.GONE);
            capa_pin.setVisibility(View.VISIBLE);
            capa_teclado.setVisibility(View.VISIBLE);
            capa_fondo_teclado.setVisibility(View.VISIBLE);
            // The PIN is read again here, so a code saved after onCreate ran is still the one
            // checked.
            digito1 = prefs.getInt("d1", 1);
            digito2 = prefs.getInt("d2", 1);
            digito3 = prefs.getInt("d3", 1);
            digito4 = prefs.getInt("d4", 1);
            // Resetting the counter makes the next key press fill the first field; checkDigitos
            // with digitos at 0 matches no case and changes nothing.
            digitos=0;
            lastNum=0;
            checkDigitos();

        }

    }


    // comprueba que es lo queda por introducir
    private void checkDigitos(){

        if (digitos>0){
            switch (digitos){
            }
        }


        // digitos chooses the field for lastNum: 1 to 4 fill pin1 to pin4 and record the typed
        // digit, and any other count matches no case. For example, with stored PIN 4-0-0-7 and
        // taps 4, 0, 0, 7, the fourth tap fills pin4 and starts the comparison.
        if (digitos<=4){
            switch (digitos){
                case 1:
                    digito1sec=lastNum;
                    pin1.setText(""+lastNum);
                    break;
                case 2:
                    digito2sec=lastNum;
                    pin2.setText(""+lastNum);
                    break;
                case 3:
                    digito3sec=lastNum;
                    pin3.setText(""+lastNum);
                    break;
                case 4:
                    digito4sec=lastNum;
                    pin4.setText(""+lastNum);
                    // compruebo los digitos
                    compruebaSeries();
                    break;
            }

        }

    }

    /**
     * Compares the typed digits with the stored ones and either finishes deactivation or clears
     * the entry for another try.
     */
    private void compruebaSeries(){


        // All four positions must match in order; 4-0-0-7 against a stored 4-0-7-0 counts as
        // wrong.
        if (digito1==digito1sec && digito2==digito2sec && digito3==digito3sec && digito4==digito4sec){

            // desaparece el pin with la casa
            bt.setVisibility(View.VISIBLE);
            capa_pin.setVisibility(View.GONE);
            capa_teclado.setVisibility(View.GONE);
            capa_fondo_teclado.setVisibility(View.GONE);

            bt.setVisibility(View.GONE);
            // On a correct PIN the keypad is hidden and the anti-theft disconnected image is shown
            // instead of the button.
            msj_connect.setImageResource(R.mipmap.antithef_alarm_desconnected);
            msj_connect.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // The "alarma_conectada" flag is cleared only after the 2 s delay, just before
                    // MainActivity opens.
                    prefs.edit().putBoolean("alarma_conectada", false).commit();
                    msj_connect.setVisibility(View.GONE);
                    startActivity(new Intent(DesactivarActivityMenu.this, MainActivity.class));
                    finish();
                }
            }, 2000);



        }else{
            // aviso que está mal
            msj_wrong.setVisibility(View.VISIBLE);
            // On a wrong PIN the error shows for 2 s, then the fields are emptied, the prompt
            // background is put back and digitos returns to 0.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    pin1.setText("");
                    pin2.setText("");
                    pin3.setText("");
                    pin4.setText("");
                    capa_pin.setBackgroundResource(R.mipmap.enter_your_code);
                    msj_wrong.setVisibility(View.GONE);
                    digitos=0;
                    // With digitos at 0 this call matches no case; it only leaves the state ready
                    // for a fresh first digit.
                    checkDigitos();
                }
            }, 2000);


        }
    }


    /**
     * Picks the background from "back" (default 1); values other than 1, 2 or 3 leave the layout's
     * own image in place.
     */
    private void coloca_fondo() {
        if (prefs.getInt("back", 1)==1){
            fondo.setImageResource(R.mipmap.fondo1);
        }
        if (prefs.getInt("back", 1)==2){
            fondo.setImageResource(R.mipmap.fondo2);
        }
        if (prefs.getInt("back", 1)==3){
            fondo.setImageResource(R.mipmap.fondo3);
        }

    }

    // asigna el volumen adecuado de acuerdo con los ajustes
    private void asigna_volumen(){

        // recupero datos de las preferencias
        AudioManager audio = (AudioManager) getSystemService(AUDIO_SERVICE);
        // "volumen" equal to 1 gives full music volume, and any other value gives half, rounded
        // down by integer division; for example, a maximum of 15 gives 15 or 7.
        int maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int volum_final=0;
        if (prefs.getInt("volumen", 1)==1){
            volum_final=maxVolume;
        }else{
            volum_final=maxVolume/2;
        }

        // Flags 0 sets the volume without showing the system volume panel.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, volum_final, 0);

    }

    /**
     * Back presses are ignored, so the screen can only be left through the flows above.
     */
    @Override
    public void onBackPressed() {
        // do nothing
    }


    /**
     * Each key sets lastNum to its digit and counts it, then calls checkDigitos. A tap counts only
     * while digitos is at most 4, so a fifth tap moves it to 5 and any later taps leave it there.
     */
    @Override
    public void onClick(View v) {

        // L E E M O S    P R E S I Ó N   D E L    T E C L A D O



        switch (v.getId()) {
            case R.id.f_0:
                if(digitos<=4) {
                    lastNum=0;
                    digitos++;
                }
                checkDigitos();
                break;
            case R.id.f_1:
                if(digitos<=4) {
                    lastNum=1;
                    digitos++;
                }
                checkDigitos();
                break;
            case R.id.f_2:
                if(digitos<=4) {
                    lastNum=2;
                    digitos++;
                }
                checkDigitos();
                break;
            case R.id.f_3:
                if(digitos<=4) {
                    lastNum=3;
                    digitos++;
                }
                checkDigitos();
                break;
            case R.id.f_4:
                if(digitos<=4) {
                    lastNum=4;
                    digitos++;
                }
                checkDigitos();
                break;
            case R.id.f_5:
                if(digitos<=4) {
                    lastNum=5;
                    digitos++;
                }
                checkDigitos();
                break;
            case R.id.f_6:
                if(digitos<=4) {
                    lastNum=6;
                    digitos++;
                }
                checkDigitos();
                break;
            case R.id.f_7:
                if(digitos<=4) {
                    lastNum=7;
                    digitos++;
                }
                checkDigitos();
                break;
            case R.id.f_8:
                if(digitos<=4) {
                    lastNum=8;
                    digitos++;
                }
                checkDigitos();
                break;
            case R.id.f_9:
                if(digitos<=4) {
                    lastNum=9;
                    digitos++;
                }
                checkDigitos();
                break;
        }

    }
}
