/*
 * Only method signatures live here, and the implementing screen decides how each call is drawn.
 * Because it extends DeviceView, an EquipmentView can be passed wherever a DeviceView is expected.
 */
package app.mvp;

import android.view.View;

import com.brirotro.zalnolia.model.Profile;
import com.brirotro.zalnolia.model.Temperature;

import java.util.List;

/**
 * The equipment screen: reading, chart, profile, connection state and the views the guide shows.
 */
public interface EquipmentView extends DeviceView {

    void clearChart();

    /**
     * Takes the whole list, unlike showTemperature, which takes one reading already formatted as a
     * String.
     */
    void showTemperatures(List<Temperature> temperatures);

    void showTemperatureNormal();

    void setTemperatureType(int type);

    void setName(String name);

    void showProfile(Profile profile);

    void showTemperatureLevel0();

    void showTemperatureLevel2();

    void setStartTime(Long startTime);

    void showTemperature(String temperature);

    void showTemperatureLevel3();

    void showConnecting();

    void showUnconnected();

    void setPower(String power);

    /**
     * A single method with a flag both shows and hides the wave loading, in place of a show and
     * hide pair.
     */
    void showWaveLoading(boolean show);

    void showTemperatureLevel1();

    void showConnected();

    void showWarning();

    void setDeviceName(String name);

    void showScanning();

    void showMonitoring();

    /**
     * These getters expose the views that the first-run guide highlights.
     */
    View getRemoteMonitorView();

    View getTemperatureCardView();

    View getMemoView();

    View getAvatarView();

    View getConnectStateView();

    View getTemperatureCircleView();

    View getInfoView();

    View getPowerView();

}
