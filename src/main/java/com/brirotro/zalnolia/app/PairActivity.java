/*
 * Runs a screen that scans for one device, stores it in the session and connects to it. onCreate
 * binds the views and gets the DeviceManager and AppSession singletons. It then checks location
 * permission and Bluetooth, and draws the idle layout. A tap on start checks GPS and Bluetooth,
 * and startPairing clears any existing device before launching a two-minute CountDownTimer and a
 * scan. Either DeviceFoundReceiver gets a local device_found broadcast, stores serial and MAC and
 * shows the paired layout, or the timer's onFinish stops the scan and shows the failed layout.
 * isPairing and pairingTimer are shared by all these paths and are cleared together whenever the
 * timer is cancelled.
 */
package com.brirotro.zalnolia.app;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.app.util.TemperatureConverter;
import com.brirotro.zalnolia.app.ftue.PairAfterActivity1;
import com.brirotro.zalnolia.app.ftue.PairBeforeActivity2;
import com.brirotro.zalnolia.app.ftue.PairHelpActivity;
import com.brirotro.zalnolia.session.AppSession;
import com.brirotro.zalnolia.device.DeviceConnection;
import com.brirotro.zalnolia.device.DeviceManager;
import com.brirotro.zalnolia.device.service.BLEService;

public class PairActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = PairActivity.class.getSimpleName();

    private ImageView waveImageView;
    private Button pairHelpButton;
    private TextView pairWordingTextView;
    private TextView pairedTextView;
    private TextView serialNoTextView;
    private ImageView thermometerImageView;
    private Button startPairingButton;
    private Button skipPairingButton;
    private Button continueButton;
    private ProgressBar pairingProgressBar;
    private TextView backTextView;

    /**
     * Holds the DeviceManager singleton through its DeviceConnection type; every state check, scan
     * and connect call on this screen goes through it.
     */
    private DeviceConnection deviceManager;
    private AppSession session;
    /**
     * True only between startPairingTimer and the timer being cancelled or finishing; every cancel
     * site checks it first, so pairingTimer is never touched while it is still null.
     */
    private boolean isPairing = false;
    private CountDownTimer pairingTimer;
    /**
     * A single final instance, so each registerReceiver call and the unregisterReceiver in
     * onDestroy refer to the same object.
     */
    private final DeviceFoundReceiver deviceFoundReceiver = new DeviceFoundReceiver();
    /**
     * Request code for the help screen; onActivityResult also compares the returned result code
     * against this same value.
     */
    private final int PAIR_REQUEST_CODE = 291;
    /**
     * Set in onCreate when the launching intent carries a parentName extra, whatever its value;
     * updatePairingUi then hides the skip button.
     */
    private boolean fromParent = false;

    /**
     * Handles a device_found local broadcast by ending the pairing attempt, saving the device and
     * connecting to it.
     */
    private class DeviceFoundReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The timer must be cancelled here, or its onFinish would later reset the session and
            // draw the failed layout over the paired one.
            if (isPairing) {
                pairingTimer.cancel();
                isPairing = false;
            }
            String deviceSerialNo = intent.getStringExtra("serial_no");
            String macAddress = intent.getStringExtra("mac_address");
            // Both the current and the saved serial and MAC are written, so later reads of either
            // pair see the new device.
            session.setDeviceSerial(deviceSerialNo);
            session.setSavedDeviceSerial(deviceSerialNo);
            session.setDeviceMac(macAddress);
            session.setSavedDeviceMac(macAddress);
            // State 1 is set before connect is called; connect then reads back the serial and MAC
            // just stored in the session.
            deviceManager.setState(1);
            deviceManager.connect(session.getDeviceSerial(), session.getDeviceMac());
            showPaired();
        }
    }

    /**
     * Builds and shows a dialog from the given title and message plus a confirm-labelled button
     * with no listener; onClick uses it to explain why pairing cannot start.
     */
    private void showAlert(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.b(msg);
        builder.a(title);
        builder.b(getString(R.string.alert_confirm), null);
        AlertDialog dialog = builder.b();
        dialog.show();
    }

    /**
     * Draws the idle layout with start, back and the pairing wording shown, and then overrides
     * parts of it when a device is already known.
     */
    private void updatePairingUi() {
        if (fromParent) {
            skipPairingButton.setVisibility(View.GONE);
        } else {
            skipPairingButton.setVisibility(View.VISIBLE);
        }

        backTextView.setText(R.string.back);
        backTextView.setVisibility(View.VISIBLE);

        pairedTextView.setVisibility(View.GONE);

        startPairingButton.setText(R.string.start_pairing);
        startPairingButton.setBackgroundResource(R.drawable.shape_round_white_stroke);
        startPairingButton.setVisibility(View.VISIBLE);

        pairWordingTextView.setText(R.string.pair_wording);
        pairWordingTextView.setVisibility(View.VISIBLE);

        serialNoTextView.setVisibility(View.GONE);

        waveImageView.setVisibility(View.GONE);
        pairHelpButton.setVisibility(View.GONE);
        pairingProgressBar.setVisibility(View.GONE);

        // When the connection reports state 1, 2, 3 or 4, the start button reads repair, skip,
        // wording and continue are hidden, and the session's serial is shown.
        if (deviceManager.getState() == 1 || deviceManager.getState() == 2 ||
                deviceManager.getState() == 3 || deviceManager.getState() == 4) {
            startPairingButton.setText(R.string.repair);
            skipPairingButton.setVisibility(View.GONE);
            pairWordingTextView.setVisibility(View.GONE);
            pairedTextView.setVisibility(View.GONE);

            continueButton.setVisibility(View.GONE);

            // The serial_no string is a format pattern whose placeholder is filled with the
            // session's device serial.
            String serialNo = String.format(getString(R.string.serial_no), session.getDeviceSerial());
            serialNoTextView.setText(serialNo);
            serialNoTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * onClick refuses to start pairing while the GPS provider is off.
     */
    private boolean isGpsEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * getDefaultAdapter returns null on hardware without Bluetooth; that case counts as disabled.
     */
    private boolean isBluetoothEnabled() {
        BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBtAdapter == null) {
            return false;
        } else {
            return mBtAdapter.isEnabled();
        }
    }

    /**
     * Checks prerequisites in order and asks only for the first one that is missing. The receiver
     * is registered only when both are met; otherwise registration happens later in
     * onRequestPermissionsResult or onActivityResult.
     */
    private void ensurePairingReady() {
        if (!deviceManager.hasLocationPermission()) {
            deviceManager.requestLocationPermission(this);
        } else if (!deviceManager.isBluetoothEnabled()) {
            // Start stays disabled until the Bluetooth result arrives in onActivityResult.
            startPairingButton.setEnabled(false);
            deviceManager.requestEnableBluetooth(this);
        } else {
            LocalBroadcastManager.getInstance(this).registerReceiver(deviceFoundReceiver,
                    new IntentFilter("com.brirotro.zalnolia.device.service.device_found"));
        }
    }

    /**
     * The back label's text selects the action: back leaves the screen and cancel aborts a running
     * scan. While the label is invisible, as in the paired and failed layouts, nothing happens.
     */
    private void handleBackOrCancel() {
        if (backTextView.getVisibility() == View.VISIBLE) {
            if (getString(R.string.back).equals(backTextView.getText())) {
                // In the first-run flow, leaving also opens the previous step explicitly before
                // finishing.
                if (getIntent().getBooleanExtra("isFTUEProgress", false)) {
                    startActivity(new Intent(PairActivity.this, PairBeforeActivity2.class));
                }
                finish();
            } else if (getString(R.string.cancel).equals(backTextView.getText())) {
                // Cancelling the timer first keeps onFinish from firing after the user has already
                // aborted.
                if (isPairing) {
                    pairingTimer.cancel();
                    isPairing = false;
                }
                // Stops the scan, clears the session's pairing and device data, and returns to the
                // idle layout.
                deviceManager.stopScan();
                session.resetPairing();
                session.resetDevice();
                updatePairingUi();
            }
        }
    }

    /**
     * Clears any existing connection and paired flag, then either stops a running timer or starts
     * a new scan.
     */
    private void startPairing() {
        // Any connection in state 1, 2, 3 or 4 is dropped before a new scan begins.
        if (deviceManager.getState() == 2 || deviceManager.getState() == 1
                || deviceManager.getState() == 3 || deviceManager.getState() == 4) {
            deviceManager.disconnect();
        }

        // If the current user is marked paired, the device is forgotten and state 0 is set, so
        // updatePairingUi no longer takes its repair branch.
        if (session.getCurrentUser() != null) {
            if (session.isDevicePaired(session.getCurrentUser())) {
                deviceManager.forgetDevice();
                session.setDevicePaired(session.getCurrentUser(), false);
                deviceManager.setState(0);
            }
        }

        // A call while the timer is running only cancels the timer and clears isPairing. Otherwise
        // the timer, the scan and the in-progress layout are started.
        if (isPairing) {
            pairingTimer.cancel();
            isPairing = false;
        } else {
            // The timer is started before the scan, so isPairing is already true when a
            // device_found broadcast can arrive.
            pairingTimer = startPairingTimer();
            deviceManager.startScan();
            showPairingInProgress();
        }
    }

    private void showPairingInProgress() {
        waveImageView.setVisibility(View.VISIBLE);
        startPairingButton.setVisibility(View.GONE);

        continueButton.setVisibility(View.GONE);
        skipPairingButton.setVisibility(View.GONE);

        pairHelpButton.setVisibility(View.GONE);
        pairWordingTextView.setVisibility(View.GONE);

        serialNoTextView.setVisibility(View.GONE);
        pairedTextView.setText(getString(R.string.pair_alert_title));
        pairedTextView.setVisibility(View.VISIBLE);
        pairingProgressBar.setVisibility(View.VISIBLE);
        thermometerImageView.setImageResource(R.drawable.empty_thermometer);

        // Switching the label to cancel makes handleBackOrCancel take its abort branch during the
        // scan.
        backTextView.setText(R.string.cancel);
        backTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Creates and starts the pairing timeout; onTick is empty, so only expiry matters.
     */
    private CountDownTimer startPairingTimer() {
        // 120000 millis = 2 min, 1000 millis = 1 sec.
        CountDownTimer mTimer = new CountDownTimer(120000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // On expiry with no device found, the scan is stopped, the session is reset and
                // the failed layout plus a toast are shown.
                deviceManager.stopScan();
                waveImageView.setVisibility(View.GONE);
                session.resetPairing();
                session.resetDevice();
                isPairing = false;
                showPairFailed();
                Toast.makeText(PairActivity.this, getString(R.string.no_patch_found),
                        Toast.LENGTH_SHORT).show();
            }
        };
        // isPairing is set before start so that the cancel paths see a live timer.
        isPairing = true;
        // start() returns the same timer, which the caller stores in pairingTimer.
        return mTimer.start();
    }

    /**
     * Must run after setContentView and before ensurePairingReady or any layout method, since they
     * all use these fields.
     */
    private void bindViews() {
        backTextView = (TextView) findViewById(R.id.back_tv);
        backTextView.setOnClickListener(this);

        waveImageView = (ImageView) findViewById(R.id.pair_wave_iv);

        pairHelpButton = (Button) findViewById(R.id.pair_help_btn);
        pairHelpButton.setOnClickListener(this);

        pairingProgressBar = (ProgressBar) findViewById(R.id.pairing_pb);
        startPairingButton = (Button) findViewById(R.id.start_pairing_button);
        continueButton = (Button) findViewById(R.id.continue_button);
        pairWordingTextView = (TextView) findViewById(R.id.pair_wording_text_view);
        pairedTextView = (TextView) findViewById(R.id.paired_text_view);
        serialNoTextView = (TextView) findViewById(R.id.serial_no_textview);
        thermometerImageView = (ImageView) findViewById(R.id.thermometer_image_view);
        skipPairingButton = (Button) findViewById(R.id.skip_pairing_button);

        startPairingButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        skipPairingButton.setOnClickListener(this);
    }

    /**
     * Shows the failed layout with the help button. The back label is invisible, so the back key
     * does nothing until repair or help is tapped.
     */
    private void showPairFailed() {
        thermometerImageView.setImageResource(R.drawable.pail_fail);

        startPairingButton.setText(R.string.repair);
        startPairingButton.setBackgroundResource(R.drawable.shape_round_white_stroke);
        startPairingButton.setVisibility(View.VISIBLE);

        pairWordingTextView.setVisibility(View.GONE);

        pairedTextView.setText(R.string.pair_failed);
        pairedTextView.setVisibility(View.VISIBLE);

        continueButton.setVisibility(View.GONE);

        serialNoTextView.setVisibility(View.GONE);
        waveImageView.setVisibility(View.GONE);
        pairHelpButton.setVisibility(View.VISIBLE);
        pairingProgressBar.setVisibility(View.GONE);
        backTextView.setVisibility(View.INVISIBLE);
    }

    private void showPaired() {
        startPairingButton.setText(R.string.repair);
        // A transparent background replaces the stroke shape here; updatePairingUi and
        // showPairFailed set the shape again.
        startPairingButton.setBackgroundColor(Color.TRANSPARENT);
        startPairingButton.setVisibility(View.VISIBLE);
        skipPairingButton.setVisibility(View.GONE);

        pairWordingTextView.setVisibility(View.GONE);

        pairedTextView.setText(R.string.paired);
        pairedTextView.setVisibility(View.VISIBLE);

        // Continue becomes the way forward, since the back label is hidden in this layout.
        continueButton.setVisibility(View.VISIBLE);

        String serialNo = String.format(getString(R.string.serial_no), session.getDeviceSerial());
        serialNoTextView.setText(serialNo);
        serialNoTextView.setVisibility(View.VISIBLE);

        waveImageView.setVisibility(View.GONE);
        pairingProgressBar.setVisibility(View.GONE);
        backTextView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Returning from the help screen restarts pairing only when its result code equals the
            // request code itself.
            case PAIR_REQUEST_CODE:
                if (PAIR_REQUEST_CODE == resultCode) {
                    startPairing();
                }
                break;
            // Re-checks Bluetooth. On RESULT_OK it asks again if the adapter is still off, or else
            // it enables start and registers the receiver. Any other result keeps start disabled.
            case 8081:
                if (resultCode == Activity.RESULT_OK) {
                    if (!deviceManager.isBluetoothEnabled()) {
                        deviceManager.requestEnableBluetooth(this);
                    } else {
                        startPairingButton.setEnabled(true);
                        LocalBroadcastManager.getInstance(this).registerReceiver(deviceFoundReceiver,
                                new IntentFilter("com.brirotro.zalnolia.device.service.device_found"));
                    }
                } else {
                    Toast.makeText(this, getString(R.string.bluetooth_off), Toast.LENGTH_SHORT).show();
                    startPairingButton.setEnabled(false);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_pairing_button:
                // GPS is checked before Bluetooth; each failure shows an alert and returns without
                // scanning.
                if (!isGpsEnabled()) {
                    showAlert(getString(R.string.unable_to_pair),
                            getString(R.string.enable_location_message));
                    return;
                }

                if (!isBluetoothEnabled()) {
                    showAlert(getString(R.string.unable_to_pair),
                            getString(R.string.enable_bluetooth_message));
                    return;
                }

                startPairing();
                break;
            case R.id.back_tv:
                handleBackOrCancel();
                break;
            case R.id.pair_help_btn:
                // Opened for a result so that onActivityResult can restart pairing when the help
                // screen returns.
                startActivityForResult(new Intent(PairActivity.this, PairHelpActivity.class),
                        PAIR_REQUEST_CODE);
                break;
            case R.id.continue_button:
                // In the first-run flow, continue opens the next step before this screen finishes.
                if (getIntent().getBooleanExtra("isFTUEProgress", false)) {
                    startActivity(new Intent(PairActivity.this, PairAfterActivity1.class));
                }
                finish();
                break;
            case R.id.skip_pairing_button:
                // Skip goes straight to the dashboard without pairing.
                startActivity(new Intent(PairActivity.this, DashboardActivity.class));
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_pair);

        TemperatureConverter.setup(this);

        Intent in = getIntent();
        if (in.hasExtra("parentName")) {
            fromParent = true;
        }

        // Views and singletons must be set before ensurePairingReady and updatePairingUi, which
        // use both.
        bindViews();
        deviceManager = DeviceManager.getInstance();
        session = AppSession.getInstance();

        ensurePairingReady();
        updatePairingUi();
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops onFinish from touching views and session state after the activity
        // is gone.
        if (isPairing) {
            pairingTimer.cancel();
            isPairing = false;
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(deviceFoundReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                handleBackOrCancel();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 8080: {
                // Only an explicit denial disables start; an empty grantResults array falls
                // through to the success branch.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "Permission Denied by user");
                    startPairingButton.setEnabled(false);
                } else {
                    startPairingButton.setEnabled(true);
                    // Starts BLEService with its init action through the application context, then
                    // registers the receiver for device_found broadcasts.
                    Intent intent = new Intent(ZalnoLia.getContext(), BLEService.class);
                    intent.putExtra("Action", "com.brirotro.zalnolia.device.service.init");
                    ZalnoLia.getContext().startService(intent);
                    LocalBroadcastManager.getInstance(this).registerReceiver(deviceFoundReceiver,
                            new IntentFilter("com.brirotro.zalnolia.device.service.device_found"));
                }
                break;
            }
        }
    }
}
