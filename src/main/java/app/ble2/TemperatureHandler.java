/*
 * Consumes Temperature readings delivered as Messages on the Looper given to the constructor. Each
 * reading goes first to ReportManager and then, with the session's current profile, to
 * DeviceConnector.handleTemperature.
 */
package app.ble2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brirotro.zalnolia.model.Profile;
import com.brirotro.zalnolia.model.Temperature;

import app.device2.DeviceConnector;
import app.session.AccountSession;
import app.ui.ReportManager;

public class TemperatureHandler extends Handler {
    private Context context;

    public TemperatureHandler(Context context, Looper myLooper) {
        super(myLooper);
        this.context = context;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // msg.obj must hold a Temperature, or this cast throws.
        Temperature temperature = (Temperature) msg.obj;
        // The profile may be null if the session has not loaded one.
        Profile profile = AccountSession.getInstance(context).getProfileLiveData().getValue();
        ReportManager.getInstance(context).onTemperature(temperature);
        DeviceConnector.getInstance(context).handleTemperature(profile, temperature);
    }
}
