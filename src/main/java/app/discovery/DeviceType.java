/*
 * Gives each supported device model a label and a numeric code, and sorts BLE scan results into
 * one of these constants. fromScanResult tests the advertised service UUID string against fixed
 * values in a set order, and the first branch that matches wins. For some UUIDs the choice is
 * refined by the device name or by a "modenumber" entry of the scan record. UNNKOWN comes back
 * when nothing matches, and DeviceDiscovery drops such results.
 */
package app.discovery;

import app.util.LogHelper;
import session.SessionManager;

import java.util.Map;

enum DeviceType {

    /**
     * Apart from UNNKOWN's 0, every code is a distinct power of two; for example, 32 is 2^5 and
     * 4294967296 is 2^32. Codes above 2^31 need the L suffix to compile as long literals.
     */
    UNNKOWN(DeviceModel2.NULL, "", 0),
    DAM3(DeviceModel2.AM3, "AM3", 1),
    DAM3S(DeviceModel2.AM3S, "AM3S", 2),
    DAM4(DeviceModel2.AM4, "AM4", 4),
    DAM6(DeviceModel2.AM6, "AM6", 2199023255552L),
    DBP3L(DeviceModel2.BP3L, "BP3L", 32),
    DBP3M(DeviceModel2.BP3M, "BP3M", 8388608),
    DBP5(DeviceModel2.BP5, "BP5", 33554432),
    DBP5S(DeviceModel2.BP5S, "BP5S", 262144),
    DBP7(DeviceModel2.BP7, "BP7", 67108864),
    DBP7S(DeviceModel2.BP7S, "BP7S", 16777216),
    DBP550BT(DeviceModel2.BP550BT, "KN-550BT", 128),

    DABPM(DeviceModel2.ABPM, "ABP100", 1024),
    DBG1S(DeviceModel2.BG1S, "BG1S", 17179869184L),
    DBG1A(DeviceModel2.BG1A, "BG1A", 1099511627776L),

    DBG5(DeviceModel2.BG5, "BG5", 4294967296L),
    DBG5S(DeviceModel2.BG5S, "BG5S", 4096),
    DHS2(DeviceModel2.HS2, "HS2", 131072),
    DHS2S(DeviceModel2.HS2S, "HS2S", 34359738368L),
    DHS2SPRO(DeviceModel2.HS2SPRO, "HS2S Pro", 549755813888L),
    DHS3(DeviceModel2.HS3, "HS3", 134217728),
    DHS4(DeviceModel2.HS4, "HS4", 16),
    DHS4S(DeviceModel2.HS4S, "HS4S", 268435456),

    /**
     * fromScanResult never returns DHS5_WIFI; DeviceDiscovery assigns it directly to HS5 Wi-Fi
     * announcements.
     */
    DHS5_WIFI(DeviceModel2.HS5_WIFI, "HS5", 1073741824),
    DHS5_BT(DeviceModel2.HS5_BT, "HS5BT", 536870912),
    DPO1(DeviceModel2.PO1, "PO1", 274877906944L),
    DPO3(DeviceModel2.PO3, "PO3", 8),

    DECG3(DeviceModel2.ECG3, "ECG3", 1048576),
    DECG3_USB(DeviceModel2.ECG3USB, "ECGUSB", 2097152),
    DFDIR_V3(DeviceModel2.FDIR_V3, "FDIR-V3", 64),
    DTS28B(DeviceModel2.TS28B, "TS28B", 524288),

    DNT13B(DeviceModel2.NT13B, "NT13B", 68719476736L),
    DPT3SBT(DeviceModel2.PT3SBT, "PT3SBT", 137438953472L),

    DKD926(DeviceModel2.KD926, "KD-926",256),
    DKD723(DeviceModel2.KD723, "KD-723",512),
    DCBP(DeviceModel2.CBP, "CBP",2048),
    DCBG(DeviceModel2.CBG, "CBG",8192),

    DCPO(DeviceModel2.CPO, "CPO",16384),
    DCHS(DeviceModel2.CHS, "CHS",32768),
    DCBS(DeviceModel2.CBS, "CBS",65536);

    /**
     * The constructor copies transport from category, so each constant's transport always follows
     * its DeviceModel2 entry.
     */
    DeviceModel2 category;
    DeviceDiscovery.TransportType transport;
    String label;
    long code;

    DeviceType(DeviceModel2 category, String label, long code) {
        this.category = category;
        this.transport = category.connectionType;
        this.label = label;
        this.code = code;
    }


    /**
     * Both name and serviceUuid must be non-null, or the result is UNNKOWN. serviceUuid is tested
     * with contains, so a string listing several UUIDs takes the first branch, in the order
     * written, that any of them satisfies. Once a branch is taken, a name that fits none of its
     * sub-cases leaves UNNKOWN and does not fall through to later branches.
     */
    public static DeviceType fromScanResult(String name, String serviceUuid, Map<String, Object> scanRecord){
        LogHelper.info("DeviceTypeEnum", "getBLEType: " + name + " serviceUuid: " + serviceUuid);
        DeviceType type = UNNKOWN;
        if (null != name && null != serviceUuid) {
            // Either of two UUIDs gives DAM3, with no name check.
            if(serviceUuid.contains("0000180d-0000-1000-8000-00805f9b34fb") || serviceUuid.contains("636f6d2e-6a69-7561-6e2e-414d56313000")) {
                type = DAM3;
            }

            else if (serviceUuid.contains("636f6d2e-6a69-7561-6e2e-414d56313100")) {
                //AM3S
                type = DAM3S;
            } else if(serviceUuid.contains("636f6d2e-6a69-7561-6e2e-414d56313200")) {
                //AM4
                type = DAM4;
            }
            else if(serviceUuid.contains("636f6d2e-6a69-7561-6e2e-425056323400")) {
                //BP3L
                type = DBP3L;
            }
            else if(serviceUuid.contains("636f6d2e-6a69-7561-6e2e-425041563231")) {
                //KN-550BT
                type = DBP550BT;
            }
            else if(serviceUuid.contains("636f6d2e-6a69-7561-6e2e-425041563130")) {
                // Several models share this UUID, so the name decides, tested in order. A name
                // holding both "926" and "550" becomes DKD926, and a name with none of the four
                // substrings stays UNNKOWN.
                if(name.contains("926")){
                    //KD-926
                    type=DKD926;
                }
                else if(name.contains("723")){
                    //KD-723
                    type=DKD723;
                }
                else if(name.contains("550")){
                    //KN-550BT
                    type = DBP550BT;
                }
                else if(name.contains("BP7S")){
                    //BP7S
                    type = DBP7S;
                }
            }
            else if(serviceUuid.contains("636f6d2e-6a69-7561-6e2e-425056323500")) {
                // BP5S
                type = DBP5S;
            }
            else if(serviceUuid.contains("636f6d2e-6a69-7561-6e2e-425042563130")) {
                //ABPM
                type = DABPM;
            }
            else if(serviceUuid.contains("636f6d2e-6a69-7561-6e2e-424756343300")) {
                //BG1S
                type = DBG1S;
            }
            else if(serviceUuid.contains("636f6d2e-6a69-7561-6e2e-424756343400")) {
                //BG1A
                type = DBG1A;
            }
            else if(serviceUuid.contains("636f6d2e-6a69-7561-6e2e-424756343200") || serviceUuid.contains("636f6d2e-6a69-7561-6e2e-646576000000") ||
                    serviceUuid.contains("7777772e-6a69-7561-6e2e-424756343200") || serviceUuid.contains("6a697561-6e2e-636f-6d2e-424756343200") || serviceUuid.contains("636f6d2e-6a69-7561-6e2e-424755343200") ||
                    serviceUuid.contains("6f6d2e6a-6975-616e-2e42-475634323000") || serviceUuid.contains("636f6d2e-6a69-7561-6e2e-424756323000") ||
                    serviceUuid.contains("636f6d2e-6a69-7561-6e2e-424756343000") || serviceUuid.contains("636f6d2e-6a69-7561-6e2e-626776343200") ||
                    serviceUuid.contains("636f6d2c-6a69-7561-6e2e-424756343200") || serviceUuid.contains("636f6d6a-6975-616e-2e42-475634323000")) {
                // Any UUID in this list gives DBG5S unless the name is exactly "KN-550BT". equals
                // is exact and case-sensitive, unlike the contains tests elsewhere.
                if ("KN-550BT".equals(name)){
                    //KN-550BT
                    type = DBP550BT;
                }
                else{
                    //BG5S
                    type = DBG5S;
                }
            }
            else if(serviceUuid.contains("636f6d2e-6a69-7561-6e2e-425753563032")) {
                //for HS2
                type = DHS2;
            }
            else if(serviceUuid.contains("636f6d2e-6a69-7561-6e2e-424653563232")) {
                //for HS2S
                type = DHS2S;
            }
            else if(serviceUuid.contains("636f6d2e-6a69-7561-6e2e-485332533032")) {
                //for HS2S Pro
                type = DHS2SPRO;
            }
            else if(serviceUuid.contains("636f6d2e-6a69-7561-6e2e-425753563031")) {
                //for HS4 and HS4S
                if (name.contains("Body Scale")){
                    // "Body Scale" is tested before "HS4S"; with neither substring the result
                    // stays UNNKOWN.
                    type = DHS4;
                }
                else if(name.contains("HS4S")){
                    type = DHS4S;
                }
            }
            else if(serviceUuid.contains("0000ff70-0000-1000-8000-00805f9b34fb") || serviceUuid.contains("636f6d2e-6a69-7561-6e2e-504f56313100")) {
                //for PO3
                type = DPO3;
            }
            else if(serviceUuid.contains("636f6d2e-6a69-7561-6e2e-454347563130")){
                //ECG 3
                type = DECG3;
            }

            else if(serviceUuid.contains("00001809-0000-1000-8000-00805f9b34fb")
                    && (name.contains("TS28B") || name.contains("AViTA_Device"))){
                // The name is part of this condition, so a device with this UUID and another name
                // moves on to the NT13B test. Without TS28B, AViTA_Device or NT13B it then goes
                // through the remaining UUID checks.
                type = DTS28B;
            }
            else if(serviceUuid.contains("00001809-0000-1000-8000-00805f9b34fb") && name.contains("NT13B")){
                type = DNT13B;
            }
            else if(serviceUuid.contains("636f6d2e-6a69-7561-6e2e-424c45303100")){
                type = DFDIR_V3;
            }
            else if(serviceUuid.contains("00001810-0000-1000-8000-00805f9b34fb")){
                if(name.contains("926")){
                    type=DKD926;
                }
                else if(name.contains("723")){
                    type=DKD723;
                }
                else{
                    // The scan record is read only when the name holds neither "926" nor "723",
                    // and DCBP is the default. For example, the name "BP Monitor" with modenumber
                    // "KD-723" gives DKD723.
                    type=DCBP;
                    if(scanRecord.get("modenumber")!=null){
                        if(scanRecord.get("modenumber").toString().contains("926")){
                            type=DKD926;
                        }
                        else if(scanRecord.get("modenumber").toString().contains("723")){
                            type=DKD723;
                        }
                    }
                }
            }
            else if(serviceUuid.contains("00001808-0000-1000-8000-00805f9b34fb")){
                type=DCBG;
            }
            else if(serviceUuid.contains("00001822-0000-1000-8000-00805f9b34fb")){
                type=DCPO;
            }
            else if(serviceUuid.contains("0000181d-0000-1000-8000-00805f9b34fb")){
                type=DCHS;
            }
            else if(serviceUuid.contains("0000181b-0000-1000-8000-00805f9b34fb")){
                type=DCBS;
            }
            else if(serviceUuid.contains("636f6d2e-6a69-7561-6e2e-505433534254")){
                type = DPT3SBT;
            }
            else if(serviceUuid.contains("636f6d2e-6a69-7561-6e2e-504f31000000")){
                type=DPO1;
            }
            else if(serviceUuid.contains(SessionManager.keys[0])) {
                // This test comes last, so every UUID above takes priority over the one in
                // SessionManager.keys[0].
                type = DAM6;
            }
        }
        return type;
    }
}
