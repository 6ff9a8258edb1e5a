/*
 * Turns arm-angle frames from a blood pressure device into callback actions. The value passed to
 * onDataReceived as length is used as a command code. It is recorded with the response waiter,
 * then matched to pick a handler, and every frame is then passed on to the base class. Code 0x3A
 * goes to reportAngle, which re-arms the waiter and reports the side and angle as an "angle_bp"
 * action. reportAngle emits only while waitingAngle is false.
 */
package app.bloodpressure;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import transport.Connection;
import transport.DeviceCallback;
import app.util.ByteUtils2;
import app.util.LogHelper;

public class ArmAngleDevice extends BaseMeasureDevice {
    private String tag = "";
    private boolean waitingAngle = false;
    private DeviceProtocol responseWaiter;

    public ArmAngleDevice(Context context, Connection api, String devVer, String mac, String m, ActionSink callback, DeviceCallback dataCallback, boolean debug, DeviceProtocol responseWaiter) {
        super(context, api, devVer, mac, m, callback, dataCallback, debug, responseWaiter);
        LogHelper.printMethodInfo("", LogHelper.LogLevel.INFO, "", devVer, mac, m);
        this.responseWaiter = responseWaiter;
    }

    private void reportAngle(byte[] data) {
        if (!waitingAngle) {
            // Re-arms the waiter for code 0x3A with a timeout value of 4000 and the listed codes
            // as accepted follow-ups. This happens before the payload is parsed.
            responseWaiter.waitForResponse(0x3A, 4000, 0x3A, 0x30, 0x3E, 0x3C, 0x3D, 0x3B, 0x38, 0x37);
            int angle = (data[0] & 0xFF);
            // Byte 1 is read unsigned and split at 90: for example 0x59 (89) gives 0 and 0x5A (90)
            // gives 1. Byte 0 is reported unchanged as the angle.
            int armType = (data[1] & 0xFF) < 90 ? 0 : 1;
            JSONObject json = new JSONObject();
            try {
                json.put("which_arm", armType);//左手：0，右手：1
                json.put("value", angle);
                callback.onAction(mac, deviceName, "angle_bp", json.toString());
            } catch (JSONException e) {
                LogHelper.printMethodInfo(tag, LogHelper.LogLevel.WARN, "Exception", e.getMessage());
            }
        }
    }

    @Override
    public void onDataReceived(int length, int id, byte[] data) {
        LogHelper.printMethodInfo(tag, LogHelper.LogLevel.DEBUG, "haveNewData", String.format("", length), id, ByteUtils2.bytesToHex(data));
        // Each incoming code is recorded before dispatch, so the waiter sees it even when no case
        // below matches.
        responseWaiter.recordCommand(length);
        switch (length) {
            case 0x36:
                waitingAngle = false;
                waitingAngle = false;
                break;
            case 0x3A:
                reportAngle(data);
                waitingAngle = false;
                waitingAngle = false;
                break;
            case 0x38:
                waitingAngle = false;
                break;
        }
        // Runs after the switch for every code, matched or not, so the base class also handles
        // each frame.
        super.onDataReceived(length, id, data);
    }
}
