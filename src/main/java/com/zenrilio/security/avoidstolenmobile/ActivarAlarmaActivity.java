/*
 * Arms an alarm once the stored flag "movil_conectado" is true, in one of two modes chosen by the
 * stored int "alarma". In mode 1 (full battery) it checks the charge level. If the battery is not
 * yet full, it commits "alarma_conectada", starts the services, shows a message and jumps to the
 * home screen. In every other mode the first tap on the activate button opens an on-screen keypad.
 * There the user types a four-digit PIN twice, and a matching pair is saved as "d1".."d4"; the
 * next tap arms the alarm the same way. Keypad state lives in the fields status, digitos, lastNum
 * and the two digit sets, and is shared by onClick, checkDigitos, compruebaSeries and
 * onBackPressed.
 */
package com.zenrilio.security.avoidstolenmobile;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.revsdk.pub.ActivityRevSDK;
import com.revsdk.pub.RevSDK;

public class ActivarAlarmaActivity extends ActivityRevSDK implements View.OnClickListener {

    ImageView fondo;

    SharedPreferences prefs;
    AudioManager audioManager;

    /**
     * Entry stage: 0 while the first PIN entry is typed, 2 from the start of the confirmation
     * entry. checkDigitos writes into digito1..4 when it is 0 and into digito1sec..4sec otherwise.
     * Nothing sets it back to 0 after a successful match.
     */
    int status;
    /**
     * Digits typed in the current entry. A press while it is 4 takes it to 5, which checkDigitos
     * ignores, and further presses are dropped until a delayed reset sets it back to 0.
     */
    int digitos;
    /**
     * Digit of the latest keypad press; checkDigitos puts it in the box at position digitos.
     */
    int lastNum;
    /**
     * Set true only by compruebaSeries on a match, so the next activate tap arms the alarm instead
     * of opening the keypad.
     */
    boolean isPin_apuntado;
    /**
     * First-entry digits, compared pair by pair with the confirmation set below.
     */
    int digito1, digito2, digito3, digito4;
    int digito1sec, digito2sec, digito3sec, digito4sec;

    ImageView ilus;
    ImageView bt;
    ImageView msj_wrong;

    LinearLayout capa_pin;
    EditText pin1, pin2, pin3, pin4;

    LinearLayout capa_teclado;
    LinearLayout capa_fondo_teclado;
    FrameLayout f0, f1, f2, f3, f4, f5, f6, f7, f8, f9;

    ImageView msj_connect;

    /**
     * Binds the views and starts with the activate button shown and the PIN layers and messages
     * hidden. It wires all ten keypad frames to this activity's onClick and the button to
     * activar_alarma.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activar_alarma);
        setBanner(R.id.hueco_banner);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        fondo = (ImageView)findViewById(R.id.iv_fondo);
        status = 0;
        digitos = 0;
        lastNum = 0;
        isPin_apuntado = false;
        msj_connect = (ImageView)findViewById(R.id.iv_mensaje_connect);
        msj_wrong = (ImageView)findViewById(R.id.iv_mensaje_wrong);
        bt = (ImageView)findViewById(R.id.iv_activar);
        bt.setImageResource(R.mipmap.bt_activate);
        bt.setVisibility(View.VISIBLE);
        msj_connect.setVisibility(View.GONE);
        msj_wrong.setVisibility(View.GONE);
        audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        pin1 = (EditText)findViewById(R.id.edit_pin1);
        pin2 = (EditText)findViewById(R.id.edit_pin2);
        pin3 = (EditText)findViewById(R.id.edit_pin3);
        pin4 = (EditText)findViewById(R.id.edit_pin4);
        // TYPE_NULL keeps the soft keyboard closed, so the boxes change only through checkDigitos.
        pin1.setInputType(InputType.TYPE_NULL);
        pin2.setInputType(InputType.TYPE_NULL);
        pin3.setInputType(InputType.TYPE_NULL);
        pin4.setInputType(InputType.TYPE_NULL);
        capa_pin = (LinearLayout)findViewById(R.id.capa_pin);
        capa_pin.setVisibility(View.GONE);
        capa_fondo_teclado = (LinearLayout)findViewById(R.id.capa_teclado_fondo);
        capa_fondo_teclado.setVisibility(View.GONE);
        capa_teclado = (LinearLayout)findViewById(R.id.capa_teclado);
        capa_teclado.setVisibility(View.GONE);
        f0 = (FrameLayout)findViewById(R.id.f_0);
        f0.setOnClickListener(this);
        f1 = (FrameLayout)findViewById(R.id.f_1);
        f1.setOnClickListener(this);
        f2 = (FrameLayout)findViewById(R.id.f_2);
        f2.setOnClickListener(this);
        f3 = (FrameLayout)findViewById(R.id.f_3);
        f3.setOnClickListener(this);
        f4 = (FrameLayout)findViewById(R.id.f_4);
        f4.setOnClickListener(this);
        f5 = (FrameLayout)findViewById(R.id.f_5);
        f5.setOnClickListener(this);
        f6 = (FrameLayout)findViewById(R.id.f_6);
        f6.setOnClickListener(this);
        f7 = (FrameLayout)findViewById(R.id.f_7);
        f7.setOnClickListener(this);
        f8 = (FrameLayout)findViewById(R.id.f_8);
        f8.setOnClickListener(this);
        f9 = (FrameLayout)findViewById(R.id.f_9);
        f9.setOnClickListener(this);
        Typeface tf = Typeface.createFromAsset(getAssets(), "KeepCalm-Medium.ttf");
        // The unit is pixels, so the digit size scales with screen width. For example, 1080 px wide
        // gives 108 px text.
        pin1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDisplayMetrics().widthPixels / 10 );
        pin1.setTypeface(tf);
        pin1.setTextColor(Color.WHITE);
        pin2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDisplayMetrics().widthPixels / 10 );
        pin2.setTypeface(tf);
        pin2.setTextColor(Color.WHITE);
        pin3.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDisplayMetrics().widthPixels / 10 );
        pin3.setTypeface(tf);
        pin3.setTextColor(Color.WHITE);
        pin4.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDisplayMetrics().widthPixels / 10 );
        pin4.setTypeface(tf);
        pin4.setTextColor(Color.WHITE);

        coloca_fondo();

        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activar_alarma();
            }
        });
    }

    /**
     * Runs the same PIN-then-arm steps as the non-full-battery branch of activar_alarma, but it
     * never reads "alarma", so the battery check and FullBatteryService are not reached from here.
     */
    public void activarAlarma_New() {

        // With no stored value the flag reads false, so only the connect notice shows for one
        // second.
        if (prefs.getBoolean("movil_conectado", false) == true) {

            if (isPin_apuntado == false) {

                ///// PRIMERO OBTENER PIN //////
                /// Ponemos los componentes necesarios para obtenerlo
                bt.setVisibility(View.GONE);
                capa_pin.setVisibility(View.VISIBLE);
                capa_teclado.setVisibility(View.VISIBLE);
                capa_fondo_teclado.setVisibility(View.VISIBLE);
                // digitos is 0 here, so this clears all four boxes.
                checkDigitos();

            } else {

                ///// CONECTAMOS LA ALARMA

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    // startForeGround runs only on Android 8.0 (API 26) and later.
                    startForeGround();
                }
                // commit writes synchronously, so the flag is stored before the screen leaves.
                prefs.edit().putBoolean("alarma_conectada", true).commit();
                msj_connect.setImageResource(R.mipmap.antithef_alarm_connected);
                msj_connect.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        msj_connect.setVisibility(View.GONE);
                        goSalgoApp();
                    }
                }, 1000);

            }

        } else {
            msj_connect.setImageResource(R.mipmap.asviso_connect);
            msj_connect.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    msj_connect.setVisibility(View.GONE);
                }
            }, 1000);
        }

    }

    public void activar_alarma() {

        if (prefs.getBoolean("movil_conectado", false) == true) {

            // 1 selects full-battery mode (written by AlarmActivity). Any other value, including
            // the default 0 and the 2 written for antitheft, takes the PIN branch.
            if (prefs.getInt("alarma", 0) == 1) {
                /// VERIFICAR LA BATERIA PRIMERO EN EL MODO AUTO
                /// PARA SABER SI PULSANDO EN EL BOTON ACTIVAR
                /// SOMOS REDIRIGIDOS AL MENU PRINCIPAL

                boolean esta_tope = comprueba_full();

                // Already at 100 means nothing is armed: after 1500 ms the menu opens and this
                // screen finishes.
                if (esta_tope) {

                    msj_connect.setImageResource(R.mipmap.battery_yafull);
                    msj_connect.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            msj_connect.setVisibility(View.GONE);
                            startActivity(new Intent(ActivarAlarmaActivity.this, MenuActivity.class));
                            finish();
                        }
                    }, 1500);

                } else {
                    ////// CONTINUAMOS SU FLUJO NORMAL
                    ///// ALARMA MODO AUTO CARGA COMPLETA
                    ///// CONECTAR LA ALARMA
                    prefs.edit().putBoolean("alarma_conectada", true).commit();
                    // Any exception from starting the services is dropped. "alarma_conectada" has
                    // already been committed, so the connected message and exit still follow.
                    try {
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                            startForeGround();
                        }
                        // FullBatteryService starts on every API level, in addition to the
                        // foreground service on 26 and later.
                        startService(new Intent(this, FullBatteryService.class));
                    } catch (Exception e) {
                    }
                    msj_connect.setImageResource(R.mipmap.fullbattery_alarm_conected);
                    msj_connect.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            msj_connect.setVisibility(View.GONE);
                            goSalgoApp();
                        }
                    }, 1000);
                }

            } else {
                ////// CONTINUAMOS SU FLUJO NORMAL
                ///// ALARMA MODO ANTIRROBO

                if (isPin_apuntado == false) {

                    ///// PRIMERO OBTENER PIN //////
                    /// Ponemos los componentes necesarios para obtenerlo
                    bt.setVisibility(View.GONE);
                    capa_pin.setVisibility(View.VISIBLE);
                    capa_teclado.setVisibility(View.VISIBLE);
                    capa_fondo_teclado.setVisibility(View.VISIBLE);
                    // First tap: the button stays hidden until compruebaSeries shows it again
                    // after a matching PIN.
                    checkDigitos();


                } else {

                    ///// CONECTAMOS LA ALARMA

                    /// ALARMA PIN
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        // Reached on the tap after the PIN was confirmed.
                        startForeGround();
                    }
                    prefs.edit().putBoolean("alarma_conectada", true).commit();
                    msj_connect.setImageResource(R.mipmap.antithef_alarm_connected);
                    msj_connect.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            msj_connect.setVisibility(View.GONE);
                            goSalgoApp();
                        }
                    }, 1000);

                }

            }


        } else {
            msj_connect.setImageResource(R.mipmap.asviso_connect);
            msj_connect.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    msj_connect.setVisibility(View.GONE);
                }
            }, 1000);
        }


    }

    /**
     * Sends ForegroundService an intent with the text "Alarm Connected" under "inputExtra".
     * ContextCompat.startForegroundService uses startForegroundService on API 26 and later and
     * plain startService below, though callers here reach it only on 26 and later.
     */
    private void startForeGround() {
        Intent serviceIntent = new Intent(this, ForegroundService.class);
        serviceIntent.putExtra("inputExtra", "Alarm Connected");
        ContextCompat.startForegroundService(this, serviceIntent);
    }


    /* CHECK LOS DIGITOS DEL PIN */
    private void checkDigitos() {

        // Puts lastNum in box number digitos and stores it in the first or confirmation set
        // according to status. A value of 0 clears every box, and values above 4 do nothing.
        // Example: typing 1,2,3,4 in the first entry reaches case 4 with status 0. After 600 ms
        // the background switches to the confirm image, status becomes 2, digitos becomes 0, and
        // the recursive call clears the boxes.
        if (digitos <= 4) {
            switch (digitos) {
                case 0:
                    pin1.setText("");
                    pin2.setText("");
                    pin3.setText("");
                    pin4.setText("");
                    break;
                case 1:
                    pin1.setText("" + lastNum);
                    if (status == 0) {
                        digito1 = lastNum;
                    } else {
                        digito1sec = lastNum;
                    }
                    break;
                case 2:
                    pin2.setText("" + lastNum);
                    if (status == 0) {
                        digito2 = lastNum;
                    } else {
                        digito2sec = lastNum;
                    }
                    break;
                case 3:
                    pin3.setText("" + lastNum);
                    if (status == 0) {
                        digito3 = lastNum;
                    } else {
                        digito3sec = lastNum;
                    }
                    break;
                case 4:
                    pin4.setText("" + lastNum);
                    if (status == 0) {
                        digito4 = lastNum;
                        // The 600 ms delay leaves the fourth digit visible before the boxes clear.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                capa_pin.setBackgroundResource(R.mipmap.confirm_your_code);
                                status = 2;
                                digitos = 0;
                                checkDigitos();
                            }
                        }, 600);
                    } else {
                        digito4sec = lastNum;
                        // Runs on the confirmation entry, where status is already 2; the
                        // comparison waits 500 ms. The reset after it runs whether the PINs
                        // matched or not.
                        status = 2;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                compruebaSeries();
                                digitos = 0;
                                checkDigitos();
                            }
                        }, 500);
                    }
                    break;
            }
        }

    }

    /**
     * Compares the two entries digit by digit. Example: 1234 against 1243 fails at digit 3 (3 vs
     * 4). On a match each digit is committed separately, the keypad is hidden, the button is shown
     * and isPin_apuntado is set, while status stays 2. On a mismatch the wrong message shows, and
     * after 1000 ms the first entry restarts; old first-entry digits remain until overwritten.
     */
    private void compruebaSeries() {

        if (digito1 == digito1sec && digito2 == digito2sec && digito3 == digito3sec && digito4 == digito4sec) {
            // pin correcto
            prefs.edit().putInt("d1", digito1).commit();
            prefs.edit().putInt("d2", digito2).commit();
            prefs.edit().putInt("d3", digito3).commit();
            prefs.edit().putInt("d4", digito4).commit();
            // Quitamos teclado y fondo teclado
            bt.setVisibility(View.VISIBLE);
            capa_pin.setVisibility(View.GONE);
            capa_teclado.setVisibility(View.GONE);
            capa_fondo_teclado.setVisibility(View.GONE);
            isPin_apuntado = true;
        } else {
            msj_wrong.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    status = 0;
                    capa_pin.setBackgroundResource(R.mipmap.enter_your_code);
                    msj_wrong.setVisibility(View.GONE);
                    digitos = 0;
                    lastNum = 0;
                    checkDigitos();
                }
            }, 1000);
        }

    }

    /**
     * Registering a null receiver for ACTION_BATTERY_CHANGED returns the last sticky broadcast
     * without keeping a receiver. Only a raw level of exactly 100 counts as full, and a missing
     * extra gives -1, which is not full. Any exception, such as a null intent, shows a toast and
     * returns false, so activar_alarma goes on to arm.
     */
    private boolean comprueba_full() {
        boolean tope = false;

        try {
            /// CHECK LA BATERIA
            IntentFilter batIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            Intent batteryStatus = this.registerReceiver(null, batIntentFilter);
            int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);

            if (level == 100) {
                tope = true;
            } else {
                tope = false;
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Error al obtener estado de la batería", Toast.LENGTH_SHORT).show();
        }

        return tope;
    }

    /**
     * "back" defaults to 1. A stored value outside 1 to 3 leaves whatever image the layout set.
     */
    private void coloca_fondo() {

        if (prefs.getInt("back", 1) == 1)
            fondo.setImageResource(R.mipmap.fondo1);

        if (prefs.getInt("back", 1) == 2)
            fondo.setImageResource(R.mipmap.fondo2);

        if (prefs.getInt("back", 1) == 3)
            fondo.setImageResource(R.mipmap.fondo3);

    }

    /**
     * Opens the home launcher with no transition animation and finishes, so this screen leaves the
     * back stack.
     */
    private void goSalgoApp() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startActivity(startMain);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * A status of 2 means the confirmation stage, or a PIN already confirmed, since status stays 2
     * after a match. Back zeroes both digit sets and restarts the first entry with the PIN boxes
     * shown. Any other status hands control to RevSDK.onBackActivity with MenuActivity.
     */
    @Override
    public void onBackPressed() {

        if (status == 2) {

            digito1 = 0;
            digito2 = 0;
            digito3 = 0;
            digito4 = 0;
            digito1sec = 0;
            digito2sec = 0;
            digito3sec = 0;
            digito4sec = 0;

            status = 0;
            capa_pin.setBackgroundResource(R.mipmap.enter_your_code);
            capa_pin.setVisibility(View.VISIBLE);
            msj_wrong.setVisibility(View.GONE);
            digitos = 0;
            lastNum = 0;
            checkDigitos();

        } else {

            RevSDK.onBackActivity(ActivarAlarmaActivity.this, MenuActivity.class, null);

        }


    }

    /**
     * Each frame f_0..f_9 sets lastNum to its digit and advances digitos only while it is at most
     * 4. checkDigitos runs on every press anyway and ignores counts above 4.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.f_0:
                if (digitos <= 4) {
                    lastNum = 0;
                    digitos += 1;
                }
                checkDigitos();
                break;
            case R.id.f_1:
                if (digitos <= 4) {
                    lastNum = 1;
                    digitos += 1;
                }
                checkDigitos();
                break;
            case R.id.f_2:
                if (digitos <= 4) {
                    lastNum = 2;
                    digitos += 1;
                }
                checkDigitos();
                break;
            case R.id.f_3:
                if (digitos <= 4) {
                    lastNum = 3;
                    digitos += 1;
                }
                checkDigitos();
                break;
            case R.id.f_4:
                if (digitos <= 4) {
                    lastNum = 4;
                    digitos += 1;
                }
                checkDigitos();
                break;
            case R.id.f_5:
                if (digitos <= 4) {
                    lastNum = 5;
                    digitos += 1;
                }
                checkDigitos();
                break;
            case R.id.f_6:
                if (digitos <= 4) {
                    lastNum = 6;
                    digitos += 1;
                }
                checkDigitos();
                break;
            case R.id.f_7:
                if (digitos <= 4) {
                    lastNum = 7;
                    digitos += 1;
                }
                checkDigitos();
                break;
            case R.id.f_8:
                if (digitos <= 4) {
                    lastNum = 8;
                    digitos += 1;
                }
                checkDigitos();
                break;
            case R.id.f_9:
                if (digitos <= 4) {
                    lastNum = 9;
                    digitos += 1;
                }
                checkDigitos();
                break;
        }

    }
}
