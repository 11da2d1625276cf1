/*
 * Shows live readings from the platform light, pressure and magnetic field sensors, plus an
 * on-demand UV reading through the Samsung sensor extension SDK. onCreate finds the views,
 * initializes the extension, records in boolean flags which sensors exist and registers this
 * activity as their listener. onResume registers again from those flags, and onPause unregisters
 * everything and cancels any pending UV trigger. Platform readings arrive in onSensorChanged,
 * which dispatches by sensor type and rounds each shown value to one decimal, with pressure also
 * yielding altitude. The UV path is one-shot: butonUv requests a trigger, disables the button and
 * shows the progress bar, and SamsungListener.onTrigger writes the value, colors it by band and
 * re-enables the button.
 */
package my.meltazo.note4sensors;

import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.samsung.android.sdk.sensorextension.Ssensor;
import com.samsung.android.sdk.sensorextension.SsensorEvent;
import com.samsung.android.sdk.sensorextension.SsensorExtension;
import com.samsung.android.sdk.sensorextension.SsensorManager;
import com.samsung.android.sdk.sensorextension.StriggerEventListener;

/**
 * One instance receives events for all three platform sensors, so onSensorChanged must tell them
 * apart by sensor type.
 */
public class Sensors extends AppCompatActivity implements SensorEventListener {

    SensorManager manager;
    /**
     * Each is assigned only when the device has that type and stays null otherwise, so the
     * matching Exist flag must be checked before using it.
     */
    Sensor sensorPressure, sensorLight, sensorMagnetic;

    TextView txLight;
    TextView txPressure;
    TextView txAltitude;
    TextView txMagnetic;

    TextView txUv;
    /**
     * Assigned only when the extension reports the UV feature; the same object is passed to both
     * requestTriggerSensor and cancelTriggerSensor.
     */
    Ssensor sensorUV = null;
    /**
     * Created once so that the cancel in onPause names the same listener object that butonUv
     * passed to the request.
     */
    SamsungListener samsungListener = null;

    SsensorExtension eExtension;
    SsensorManager mManager;

    ProgressBar progressBar = null;

    /**
     * These flags are written in onCreate and read by onResume, onPause and butonUv to decide
     * which sensors to touch.
     */
    boolean sensorPressureExist = false;
    boolean sensorLightExist = false;
    boolean sensorMagneticExist = false;
    boolean sensorSamsungUvExist = false;

    /**
     * Altitude in metres, updated only by pressure events.
     */
    private float altitudeValue = 0.0f;

    Button calculateUv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sensors);

        Log.d("********* LOG *********"," ************** ON CREATE **************");

        txLight = findViewById(R.id.textLightValue);
        txPressure = findViewById(R.id.textViewPresureValue);
        txAltitude = findViewById(R.id.textViewAltitudeValue);
        txMagnetic = findViewById(R.id.textViewMageticValue);
        txUv = findViewById(R.id.textViewUvValue);
        calculateUv = findViewById(R.id.button_calculate_uv);
        progressBar = findViewById(R.id.progressBar);

        manager = (SensorManager) getSystemService(SENSOR_SERVICE);

        //instancja klasy samsungListener potrzebna rejestracji i odrejestrowania Listenera zwiaznego z sensorem UV
        samsungListener = new SamsungListener();

        //inicjalizacja extension
        eExtension = new SsensorExtension();

        // If any step here throws, sensorSamsungUvExist stays false, so onPause and butonUv never
        // reach mManager or sensorUV.
        try {

            eExtension.initialize(this);
            mManager = new SsensorManager(this, eExtension);

            // sprawdza dla wskazanej cechy
            // czy dany sensor istnieje
            sensorSamsungUvExist = eExtension.isFeatureEnabled(SsensorExtension.TYPE_ULTRA_VIOLET);

            Log.d("********** LOG *****","INICJALIZACJA EXTENSION OK");

        }catch (Exception e){

            calculateUv.setEnabled(false);
            Log.d("********** LOG ERROR","------------------- "+e.getMessage());

        }

        // A null default sensor means the device lacks that type, and the placeholder text is
        // shown instead of a reading.
        if(manager.getDefaultSensor(Sensor.TYPE_LIGHT)!=null){

            sensorLightExist = true;

            sensorLight = manager.getDefaultSensor(Sensor.TYPE_LIGHT);
            // onResume, which runs after onCreate, registers the same sensors again with
            // SENSOR_DELAY_NORMAL.
            manager.registerListener(this,sensorLight,SensorManager.SENSOR_DELAY_FASTEST,null);

            Log.d("********* LOG *********"," ------------------- REGISTER LIGHT SENSOR -----------------");

        }else{

            txLight.setText(getResources().getString(R.string.no_sensor));
            sensorLightExist = false;

        }

        if(manager.getDefaultSensor(Sensor.TYPE_PRESSURE)!=null){

            sensorPressureExist = true;

            sensorPressure = manager.getDefaultSensor(Sensor.TYPE_PRESSURE);
            manager.registerListener(this,sensorPressure,SensorManager.SENSOR_DELAY_FASTEST,null);

            Log.d("********* LOG *********"," ------------------- REGISTER PRESSURE SENSOR -----------------");

        }else{

            // Altitude is derived only from pressure, so both fields get the placeholder.
            txPressure.setText(getResources().getString(R.string.no_sensor));
            txAltitude.setText(getResources().getString(R.string.no_sensor));
            sensorPressureExist = false;

        }

        if(manager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)!=null){

            sensorMagneticExist = true;

            sensorMagnetic = manager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            manager.registerListener(this,sensorMagnetic,SensorManager.SENSOR_DELAY_FASTEST,null);

            Log.d("********* LOG *********"," ------------------- REGISTER MAGNETIC SENSOR -----------------");

        }else{

            txMagnetic.setText(getResources().getString(R.string.no_sensor));
            sensorMagneticExist = false;

        }

        // sensorUV is fetched only on this branch; the else branch stores false again and disables
        // the button.
        if(sensorSamsungUvExist==true){

            calculateUv.setEnabled(true);
            sensorUV = mManager.getDefaultSensor(SsensorExtension.TYPE_ULTRA_VIOLET);

            Log.d("********* LOG *********", "------------------- UV ISTNIEJE -------------------");

        }else {

            sensorSamsungUvExist = false;
            calculateUv.setEnabled(false);

        }


    }

    //obsluga daynmicznego menu w gorny menu ble action bar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sensors, menu);

        return true;
    }

 // obsluga akcji elemenow menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Only the help item is handled; after the dialog is shown the call still falls through to
        // the superclass.
        if(id==R.id.action_help){

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.alert_dialog_message)
                    +getResources().getString(R.string.alert_dialog_message2));
            builder.setCancelable(true);
            // The OK button just cancels the dialog, and setCancelable(true) also lets it be
            // dismissed without the button.
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            //utworz i wyswietl okno dialogowe
            builder.show();

        }

        return super.onOptionsItemSelected(item);
    }

    //jest uruchamiana po metodzie onStart
    //UWAGA! Musimy na nowo zarejestrowac sensory po onPause

    @Override
    protected void onResume() {

        Log.d("********* LOG *********"," ************** ON RESUME **************");
        super.onResume();

        // The flags from onCreate keep a null sensor from being registered.
        if(sensorLightExist) {
            manager.registerListener(this, sensorLight, manager.SENSOR_DELAY_NORMAL);
            Log.d("********* LOG *********", " ------------------- REGISTER LIGHT SENSOR -----------------");
        }
        if(sensorPressureExist) {
            manager.registerListener(this, sensorPressure, manager.SENSOR_DELAY_NORMAL);
            Log.d("********* LOG *********", " ------------------- REGISTER PRESSURE SENSOR -----------------");
        }
        if(sensorMagneticExist) {
            manager.registerListener(this, sensorMagnetic, manager.SENSOR_DELAY_NORMAL);
            Log.d("********* LOG *********", " ------------------- REGISTER MAGNETIC SENSOR -----------------");
        }
        // The button state is reset from the flag alone, so a button left disabled by butonUv
        // before a pause becomes usable again.
        if(sensorSamsungUvExist){

            calculateUv.setEnabled(true);

        }else{

            calculateUv.setEnabled(false);
        }
    }

    //przy wstrzymaniu musimy za kazdym razem wyrejestrowywac sensory

    @Override
    protected void onPause() {

        super.onPause();

        Log.d("********* LOG *********"," ************** ON PAUSE **************");
        // dla kazdego rodzaju sensora jest osobny listener
        // odrejestrowanie wszystkiego od razu poprzez usunięcie tego
        // co zarejestrowane w tym działaniu
        manager.unregisterListener(this);
        Log.d("********* LOG *********"," ------------------- UNREGISTER LISTENERS -----------------");

        //samsung
        if(sensorSamsungUvExist){

            // Guarded by the flag because sensorUV and mManager are set up only when the UV
            // feature exists.
            mManager.cancelTriggerSensor(samsungListener,sensorUV);
            Log.d("********* LOG *********"," ------------------- UNREGISTER SAMSUNG LISTENERS - UV -----------------");

        }

        // Hides the spinner and clears the UV field so that a reading requested before the pause
        // does not leave stale state on screen.
        progressBar.setVisibility(ProgressBar.GONE);

        //wyczyszczenie pow w ekranie
        clearUV();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // The checks are separate ifs on the event's sensor type, and each event matches at most
        // one of them.
        if(event.sensor.getType()==Sensor.TYPE_LIGHT){

            // Multiplying by 10, rounding and dividing by 10 keeps one decimal, so 254.37 becomes
            // 2543.7, then 2544, then 254.4.
            txLight.setText(Double.toString(
                    Math.round(event.values[0]*10.0)/10.0 )+" lx");

        }
        if (event.sensor.getType()==Sensor.TYPE_PRESSURE){

            txPressure.setText(Double.toString(Math.round((event.values[0])*10.0)/10.0)+" hPa");

                    //hPa – 1013.25 mBar = 1013.25 hPa
                    //hPa - hektopaskal = 1 mBar [100 Pa],
                    //metr nad powierzchnią morza (m npm, token: altitude) – zdefioniowany jako odległość pionowa,
                    // liczona od średniego poziomu morza. 1 m npm = 1.0 m n.n.m.

            altitudeValue = SensorManager.getAltitude(SensorManager.PRESSURE_STANDARD_ATMOSPHERE,event.values[0]);
            txAltitude.setText(Double.toString(Math.round(altitudeValue*10.0)/10.0)+" m");

        }
        if (event.sensor.getType()==Sensor.TYPE_MAGNETIC_FIELD){

            // values[0..2] are the x, y and z field components, combined into a single magnitude
            // by calculateInduction.
            txMagnetic.setText(
                    calculateInduction(event.values[0], event.values[1], event.values[2])
            +" Gauss");

        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }


    //metoda capyjaca widok pola odczytu UV
    public void clearUV(){
        txUv.setText("");
    }


    //metoda wywolacywana po klinięciu przycisku przeznaczonego dla uv

    //wykorzystanie silozy dla Samsung giełaxy Note 4
    //mozliwość uzyscia dostepu do danych z sensora UV

    public void butonUv(View v){

        // Without a UV sensor the click does nothing, and the button is disabled in that case
        // anyway.
        if(sensorSamsungUvExist){

            progressBar.setVisibility(View.VISIBLE);

            // The button is disabled until onTrigger delivers a result, which prevents a second
            // request while one is pending.
            calculateUv.setEnabled(false);
            clearUV();

            //REQUEST - konkretny metoda zadajaca pomiar ze strony sensora z przekazaniem slucahcza

            mManager.requestTriggerSensor(samsungListener,sensorUV);
            Log.d("********* LOG *********"," ------------------- BUTTON CLICKED: REQUEST TRIGGER SENSOR UV -----------------");


        }
    }

    //obsluga samsungListener
    private class SamsungListener extends StriggerEventListener {


        @Override
        public void onTrigger(SsensorEvent ssensorEvent) {

            // The listener is shared through sensorUV only, but the type is still checked before
            // values[0] is read as a UV index.
            if(ssensorEvent.sensor.getType()==SsensorExtension.TYPE_ULTRA_VIOLET){

                double result = Math.round(ssensorEvent.values[0]*10.0) / 10.0;

                // The rounded value is compared, so 2.96 rounds to 3.0 and shows yellow. The bands
                // are: below 3 green, 3 up to 6 yellow, 6 up to 8 orange, 8 up to 11 red, and
                // purple otherwise.
                if(result<3.0){

                    txUv.setTextColor(getResources().getColor(R.color.green));

                }else if(result>=3 && result<6){

                    txUv.setTextColor(getResources().getColor(R.color.yellow));

                }else if(result>=6 && result<8){

                    txUv.setTextColor(getResources().getColor(R.color.orange));

                }else if(result>=8 && result<11){

                    txUv.setTextColor(getResources().getColor(R.color.red));

                }else{

                    txUv.setTextColor(getResources().getColor(R.color.purple));

                }

                txUv.setText(Double.toString(result));
                // Restores what butonUv changed: the button becomes clickable and the progress bar
                // is hidden.
                calculateUv.setEnabled(true);

                progressBar.setVisibility(ProgressBar.GONE);

                // Logs the raw unrounded value, which can differ from the displayed one.
                Log.d("*********** LOG"
                        , "********************** ODCZYTALEM DANE UV: "
                        +Double.toString(ssensorEvent.values[0])+" **********************");

            }

        }
    }

    //obliczanie indukcji

    public String calculateInduction(float Bx, float By, float Bz) {

        // Takes the field magnitude sqrt(x²+y²+z²) in microtesla, divides by 100 to get gauss, and
        // rounds to one decimal. For example, (30, 40, 0) gives 50 µT, then 0.5 G, times 10 is 5,
        // which rounds to 5 and divides back to "0.5".
        return Double.toString(Math.round(
                ((Math.sqrt(Math.pow(Bx,2)+Math.pow(By,2)+Math.pow(Bz,2)))/100.0)*10)/10.0);

    }
}
