/*
 * Asks the stack to change a connection's priority and learns the resulting connection parameters
 * by watching the system log. The constructor builds a log listener that parses matching lines for
 * this request's MAC and feeds interval, latency, timeout and status into onConnectionUpdated.
 * process starts the log monitor before calling requestConnectionPriority, and onConnectionUpdated
 * and onError stop it. The timeout is 500 ms, and onError turns a timeout into a success with
 * fixed parameters, so a missing log line still ends in onComplete.
 */
package com.brirotro.sdk.common.ble.connect.request;

import android.bluetooth.BluetoothGatt;

import com.brirotro.sdk.common.ble.connect.base.BaseIORequest;
import com.brirotro.sdk.common.ble.connect.base.IORequestOptions;
import com.brirotro.sdk.common.ble.connect.base.RequestCallback;
import com.brirotro.sdk.common.ble.utils.BluetoothLog;
import com.brirotro.sdk.common.utils.log.LogcatCapture;
import com.brirotro.sdk.common.utils.log.LogcatDispatcher;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConnectionPriorityRequest extends BaseIORequest {

    private int priority;

    private Pattern pattern;

    /**
     * Group 1 is a six-byte MAC with colon or dash separators. Groups 2 to 5 are decimal interval,
     * latency, timeout and status. matches() requires the whole line to fit, so a line ending in
     * "interval=6 latency=0 timeout=500 status=0" yields 6, 0, 500 and 0.
     */
    private static final String regex = "onConnectionUpdated.*((?:[A-Fa-f0-9]{2}[:-]){5}[A-Fa-f0-9]{2}).*interval=([0-9]*) latency=([0-9]*) timeout=([0-9]*) status=([0-9]*)";

    private LogcatCapture logcatCapture;

    public ConnectionPriorityRequest(String mac, IORequestOptions requestOptions, ConnectionPriorityListener callback, int priority) {
        super(mac, callback, requestOptions);
        this.priority = priority;
        pattern = Pattern.compile(regex);
        // the connection update result is read from the system logcat output
        logcatCapture = new LogcatCapture(new LogcatCapture.LogcatListener() {
            @Override
            public void onLogcatUpdate(String line) {
                try {
                    Matcher matcher = pattern.matcher(line);
                    if (matcher.matches()) {
                        String macAddress = matcher.group(1);
                        // The comparison is exact and case-sensitive, so the logged MAC must match
                        // this.mac in letter case and separator; lines for other devices are
                        // ignored.
                        if ((ConnectionPriorityRequest.this.mac.equals(macAddress))) {
                            // The pattern allows empty digit groups, which make Integer.valueOf
                            // throw; the catch below swallows that, so such lines are simply
                            // skipped.
                            int interval = Integer.valueOf(matcher.group(2));
                            int latency = Integer.valueOf(matcher.group(3));
                            int supervisionTimeout = Integer.valueOf(matcher.group(4));
                            int status = Integer.valueOf(matcher.group(5));
                            ConnectionPriorityRequest.this.onConnectionUpdated(getBluetoothGatt(), interval, latency, supervisionTimeout, status);
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onStart() {
                LogcatDispatcher.notifyStart(this);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    protected String getRequestName() {
        return "ConnectionPriorityRequest";
    }

    @Override
    protected long getRequestTimeout() {
        // Bounds how long the request waits for the log line; because onError rewrites a timeout
        // into success, this is also the longest wait before onComplete.
        return 500;
    }

    @Override
    public void onConnectionUpdated(BluetoothGatt gatt, int interval, int latency, int timeout, int status) {
        this.stopRequestTiming();
        if (requestOptions.isLoggable()) {
            BluetoothLog.v(String.format(Locale.US, "onConnectionUpdated for %s, priority = %d, interval = %d, latency = %d, timeout = %d, status = %d",
                    this.getBluetoothDevice().getAddress(),
                    priority,
                    interval,
                    latency,
                    timeout,
                    status));
        }

        logcatCapture.stopMonitor();

        finishRequest();
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (callback != null && callback instanceof ConnectionPriorityListener) {
                ((ConnectionPriorityListener) callback).onComplete(interval, latency, timeout, status);
            }
        } else if (status == 59) {
            if (callback != null && callback instanceof ConnectionPriorityListener) {
                callback.onError(3204, "Unacceptable connection interval,  mac: " + this.mac + " interval: " + interval + ", latency: " + latency + ", timeout: " + timeout);
            }
        } else {
            // Converts to milliseconds using 1.25 ms interval units and 10 ms timeout units, so
            // interval 12 logs 15.0 ms and timeout 500 logs 5000 ms.
            BluetoothLog.e("Connection parameters update failed with  mac: " + this.mac + " status " + status + " (interval: " + interval * 1.25 + "ms, latency: " + latency + ", timeout: " + timeout * 10 + "ms)");
            if (callback != null && callback instanceof ConnectionPriorityListener) {
                callback.onError(3204, "Error on connection priority request, status = " + status);
            }
        }
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        logcatCapture.stopMonitor();
        // a timeout is reported as a successful update with default parameters
        if (errorCode == 3202) {
            // In the units used above, these fallback values mean a 15 ms interval, no latency and
            // a 5000 ms supervision timeout.
            onConnectionUpdated(getBluetoothGatt(), 12, 0, 500, BluetoothGatt.GATT_SUCCESS);
        } else {
            // Every other code, including the 3200 failures raised by process, goes to the base
            // handling after the monitor has been stopped.
            super.onError(errorCode, errorMessage);
        }
    }

    @Override
    public void process() {
        this.startRequestTiming();

        // The monitor starts before the gatt check and the priority call, so a log line printed
        // right after the call is not missed. A null gatt still stops it through onError.
        logcatCapture.startMonitor("onConnectionUpdated");

        if (requestOptions.isLoggable()) {
            BluetoothLog.v(String.format(Locale.US, "requestConnectionPriority for %s, priority = %d",
                    mac,
                    priority));
        }

        BluetoothGatt gatt = this.getBluetoothGatt();
        if (gatt == null) {
            if (requestOptions.isLoggable()) {
                BluetoothLog.e(String.format(Locale.US, "ble gatt null"));
            }
            this.onError(3200, "ble gatt null");
            return;
        }

        boolean success = gatt.requestConnectionPriority(priority);
        if (!success) {
            if (requestOptions.isLoggable()) {
                BluetoothLog.e(String.format(Locale.US, "requestConnectionPriority failed"));
            }
            this.onError(3200, "requestConnectionPriority failed");
        }
    }


    public static interface ConnectionPriorityListener extends RequestCallback {
        void onComplete(int interval, int latency, int supervisionTimeout, int status);
    }
}
