/*
 * Process-wide singleton that stops an upgrade on a device when asked directly or when a
 * disconnect broadcast arrives. register stores the Context and ActionSink and registers a
 * BroadcastReceiver for the disconnect action, and the receiver passes the intent's mac and type
 * extras to stopUpgrade. stopUpgrade validates its input and reports error 500 if that fails.
 * Otherwise, on a new thread, it looks up the model's ControlHandle through DeviceRegistry and, if
 * the handle is ready, calls start and then setState(false). Errors reach a listener only after
 * register has run.
 */
package app.device.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.bloodpressure.ActionSink;
import app.discovery.DeviceRegistry;
import app.util.LogHelper;
import app.receiver.ReceiverHelper;

/**
 * 所有的升级操作
 */
public class UpgradeControl {
    /**
     * Created eagerly; the private constructor allows no other instance, so register and
     * stopUpgrade always act on this one.
     */
    private static final UpgradeControl instance = new UpgradeControl();
    private Context context;
    private ActionSink listener;
    private ReceiverHelper helper;

    @Deprecated
    public ControlHandle getUpDeviceControl(String mac, String model) {
        // Maps the model string to the DeviceRegistry getter for that device type and returns its
        // handle, or null for any model not listed.
        LogHelper.printMethodInfo("UpgradeControl", LogHelper.Level.VERBOSE, "getUpDeviceControl", mac, model);
        ControlHandle handle = null;
        // Every test but AM4 is an exact, case-sensitive match; AM4 uses contains, so for example
        // "AM4S" also reaches getAm4Control. Any exception, such as a NullPointerException from a
        // null model or a null control, is swallowed and leaves handle null.
        try {
            if (model.equals("AM3")) {
                handle = DeviceRegistry.getInstance().getAm3Control(mac).getHandle();
            } else if (model.equals("AM3S")) {
                handle = DeviceRegistry.getInstance().getAm3sControl(mac).getHandle();
            } else if (model.contains("AM4")) {
                handle = DeviceRegistry.getInstance().getAm4Control(mac).getHandle();
            } else if (model.equals("HS2")) {
                handle = DeviceRegistry.getInstance().getHs2Control(mac).getHandle();
            } else if (model.equals("HS4")) {
                handle = DeviceRegistry.getInstance().getHs4Control(mac).getHandle();
            } else if (model.equals("HS4S")) {
                handle = DeviceRegistry.getInstance().getHs4sControl(mac).getHandle();
            } else if (model.equals("BP5S")) {
                handle = DeviceRegistry.getInstance().getBp5sControl(mac).getHandle();
            } else if (model.equals("PO3")) {
                handle = DeviceRegistry.getInstance().getPo3Control(mac).getHandle();
            } else if (model.equals("BG5S")) {
                handle = DeviceRegistry.getInstance().getBg5sControl(mac).getHandle();
            } else if (model.equals("ECGUSB")) {
                handle = DeviceRegistry.getInstance().getEcgUsbControl(mac).getHandle();
            } else if (model.equals("HS2S")) {
                handle = DeviceRegistry.getInstance().getHs2sControl(mac).getHandle();
            } else if (model.equals("BG1S")) {
                handle = DeviceRegistry.getInstance().getBg1sControl(mac).getHandle();
            } else if (model.equals("PT3SBT")) {
                handle = DeviceRegistry.getInstance().getPt3sbtControl(mac).getHandle();
            }
        } catch (Exception e) {
        }
        return handle;
    }

    @Deprecated
    public void register(Context context, ActionSink listener) {
        this.context = context;
        this.listener = listener;
        // The ReceiverHelper is created only on the first call, with that call's Context; later
        // calls replace context and listener but keep the helper.
        if (helper == null) {
            helper = new ReceiverHelper(context);
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ihealth_disconnect");
        // On API 33 and up the export flag is passed; RECEIVER_NOT_EXPORTED stops other apps'
        // broadcasts from reaching this receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            this.context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.context.registerReceiver(receiver, intentFilter);
        }
    }

    private UpgradeControl() {
    }

    /**
     * The lock on the singleton covers only validation and starting the thread. The handle lookup
     * and calls run later on the new thread outside the lock, so two calls can run their handle
     * steps at the same time.
     */
    public synchronized void stopUpgrade(final String mac, final String model) {
        LogHelper.printMethodInfo("UpgradeControl", LogHelper.Level.VERBOSE, "stopUpgrade", mac, model);
        // A MAC is accepted only if it is exactly 12 characters long, so a 17-character
        // colon-separated form is rejected with error 500, as are a null or empty MAC or model.
        if (TextUtils.isEmpty(mac) || mac.length() != 12 || TextUtils.isEmpty(model)) {
            sendError(mac, model, 500);
            return;
        }
        new Thread() {
            @Override
            public void run() {
                // A null handle (unlisted model, missing control or failed lookup) or a handle
                // that is not ready means nothing happens and no error is reported.
                ControlHandle handle = getUpDeviceControl(mac, model);
                if (handle != null && handle.isReady()) {
                    // For BG5S, start maps to Bg5sProtocol.release; for BP5S and PT3SBT it maps to
                    // the handler's own start.
                    handle.start();
                    handle.setState(false);
                }
            }
        }.start();
    }

    /**
     * Reports {"device.up.error": error} as action "action.device.error", with the model string as
     * type. If no listener has been registered, the error is dropped without a log.
     */
    private void sendError(String mac, String type, int error) {
        try {
            JSONObject object = new JSONObject();
            object.put("device.up.error", error);
            if (listener != null) {
                listener.onAction(mac, type, "action.device.error", object.toString());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static UpgradeControl getInstance() {
        return instance;
    }

    /**
     * 收到断开广播时停止升级
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras give a null mac or type, which stopUpgrade rejects with error 500.
            String action = intent.getAction();
            if ("ihealth_disconnect".equals(action)) {
                stopUpgrade(intent.getStringExtra("mac"), intent.getStringExtra("type"));
            }
        }
    };
}
