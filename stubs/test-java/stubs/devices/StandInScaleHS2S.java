package stubs.devices;

import com.ihealth.communication.control.HS2SControl;

/*
 * Stand-in for an iHealth HS2S body-fat scale as the iHealth SDK presents it once connected (see
 * IHealthLink): the SDK's calls on its control become the scale's answers, an action name and a
 * JSON message. Once told who stands on it (specifyOnlineUsers), a weighing reports the live
 * weight, then the body composition the scale measured for that person.
 */
public class StandInScaleHS2S extends HS2SControl {

    public final IHealthLink link;
    private final String serial;
    public int battery = 87;
    private int unit = 1;
    private String user;
    private int gender, age, height, bodyBuilding;

    public StandInScaleHS2S(String address, String serial) {
        this.link = new IHealthLink(address, "HS2S");
        this.serial = serial;
    }

    /** The session opens: the SDK reports the scale connected. */
    @Override
    public void connect() {
        link.connect(this, getIps());
    }

    /** The person steps on: live weight, then the result for the person the phone named. */
    public void weigh(float weight, String bodyFat, String water, String muscle, String bone, String visceralFat,
                      String protein, String physicalAge) {
        link.notify("action_online_real_time_weight", "{\"weight\":" + weight + "}");
        link.notify("action_body_fat_result", "{\"status\":0,\"describe\":\"\",\"data_body_fat_result\":{"
                + "\"weight\":" + weight + ",\"body_fit_percentage\":\"" + bodyFat + "\",\"body_water_rate\":\"" + water
                + "\",\"muscle_mas\":\"" + muscle + "\",\"bone_salt_content\":\"" + bone + "\",\"visceral_fat_grade\":\""
                + visceralFat + "\",\"protein_rate\":\"" + protein + "\",\"physical_age\":\"" + physicalAge
                + "\",\"gender\":" + gender + ",\"age\":" + age + ",\"height\":" + height + ",\"body_building\":" + bodyBuilding
                + ",\"measure_time\":" + System.currentTimeMillis() / 1000 + "}}");
    }

    private void refuse() {
        link.notify("action_error", "{\"error_num\":400,\"describe\":\"not kept by this scale\"}");
    }

    @Override
    public String getIps() {
        return "{\"firmwareversion\":\"1.0.4\",\"hardwareversion\":\"1.0.0\",\"modenumber\":\"HS2S 11070\","
                + "\"serialnumber\":\"" + serial + "\",\"manufacture\":\"StandIn Devices\"}";
    }

    @Override
    public void getDeviceInfo() {
        link.notify("action_get_device_info", "{\"battery\":" + battery + ",\"user_count\":" + (user == null ? 0 : 1)
                + ",\"unit_current\":" + unit + "}");
    }

    @Override
    public void setUnit(int unit) {
        this.unit = unit;
        link.notify("action_set_unit_success", "{}");
    }

    @Override
    public void getBattery() {
        link.notify("battery_hs", "{\"battery\":" + battery + "}");
    }

    @Override
    public void specifyOnlineUsers(String userId, float weight, int gender, int age, int height, int impedance, int bodyBuilding) {
        this.user = userId;
        this.gender = gender;
        this.age = age;
        this.height = height;
        this.bodyBuilding = bodyBuilding;
        link.notify("action_specify_users", "{\"status\":0,\"describe\":\"\"}");
    }

    @Override
    public void createOrUpdateUserInfo(String userId, float weight, int gender, int age, int height, int impedance, int bodyBuilding) {
        refuse();
    }

    @Override
    public void deleteUserInfo(String userId) {
        refuse();
    }

    @Override
    public void deleteOfflineData(String userId) {
        refuse();
    }

    @Override
    public void getOfflineData(String userId) {
        refuse();
    }

    @Override
    public void getOfflineDataCount(String[] userIds) {
        refuse();
    }

    @Override
    public void restoreFactorySettings() {
        refuse();
    }

    @Override
    public void getUserInfo() {
        refuse();
    }

    @Override
    public void disconnect() {
        link.disconnected();
    }
}
