package stubs.devices;

import com.ihealth.communication.control.Bp5sControl;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for an iHealth BP5S blood pressure monitor as the iHealth SDK presents it once
 * connected (see IHealthLink): the SDK's calls on its control become the monitor's answers, an
 * action name and a JSON message. A measurement inflates the cuff (pressure readings) and ends in
 * a result. Its memory of results taken on the monitor alone starts empty.
 */
public class StandInBp5s extends Bp5sControl {

    public final IHealthLink link;
    private final String identity;
    private int sys = 120, dia = 80, heartRate = 70;
    private int unit;
    private boolean offline = true;
    private final List<String> memory = new ArrayList<>();
    private int results;
    public int battery = 87;

    public StandInBp5s(String address, String firmware, String hardware) {
        this.link = new IHealthLink(address, "BP5S");
        this.identity = "{\"firmwareversion\":\"" + firmware + "\",\"hardwareversion\":\"" + hardware + "\"}";
    }

    /** The next measurement's result. */
    public void nextResult(int sys, int dia, int heartRate) {
        this.sys = sys;
        this.dia = dia;
        this.heartRate = heartRate;
    }

    /** The session opens: the SDK reports the monitor connected. */
    @Override
    public void connect() {
        link.connect(this, identity);
    }

    @Override
    public void disconnect() {
        link.disconnected();
    }

    @Override
    public void getFunctionInfo() {
        link.notify("function_info_bp", "{\"function_measure_offline_open\":" + offline + ",\"upAirMeasureFlg\":false,"
                + "\"function_show_unit\":" + (unit == 1) + ",\"function_max_memory_capacity\":200}");
    }

    @Override
    public void setUnit(int unit) {
        this.unit = unit;
        link.notify("action_show_unit_display", "{\"unit\":" + unit + "}");
    }

    @Override
    public void setOfflineDetector(int enable) {
        offline = enable == 1;
        link.notify(offline ? "enable_offline_bp" : "disenable_offline_bp", "{}");
    }

    @Override
    public void startMeasure() {
        link.notify("zoreing_bp", "{}");
        link.notify("zoreover_bp", "{}");
        for (int pressure = 40; pressure < sys + 30; pressure += 60) {
            link.notify("online_pressure_bp", "{\"pressure\":" + pressure + "}");
        }
        link.notify("online_result_bp", "{\"sys\":" + sys + ",\"dia\":" + dia + ",\"heartRate\":" + heartRate
                + ",\"dataID\":\"r" + (results++) + "\",\"arrhythmia\":false,\"hsd\":false}");
    }

    @Override
    public void interruptMeasure() {
        link.notify("interrupted_bp", "{}");
    }

    @Override
    public void getBattery() {
        link.notify("battery_bp", "{\"battery\":" + battery + ",\"batteryStatus\":0}");
    }

    @Override
    public void deleteAllMemory() {
        memory.clear();
        link.notify("action_delete_all_memory_success", "{}");
    }

    @Override
    public void getOfflineData() {
        link.notify("historicaldata_bp", "{\"data\":[" + String.join(",", memory) + "]}");
    }

    @Override
    public void getOfflineNum() {
        link.notify("offlinenum", "{\"offlinenum\":" + memory.size() + "}");
    }
}
