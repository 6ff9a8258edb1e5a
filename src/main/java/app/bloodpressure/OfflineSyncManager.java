/*
 * Downloads recorded ECG files from a device over a Connection, stores them under the app's ECGUSB
 * directory, and turns each downloaded pair into analysis files and a JSON record. Device replies
 * reach onData, which switches on the reply code and moves a state machine forward: handshake,
 * identity query, file info, the mark file (type 0x0B), then the data file (type 0x0A), then a
 * delete request. The files arrive as 2048-byte packets, requested in windows of up to 100. A
 * status reply after the delete, or a local 10 s timer, calls startSync. startSync either starts
 * another file round or queues the finished name for one background thread that filters each file
 * pair. finishSync reports the collected records and resets all transfer fields under the instance
 * lock, which the filter thread also takes.
 */
package app.bloodpressure;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ihealth.communication.base.ecg.ECGOffline;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

import app.analytics.Analytics;
import app.command.CommandSender2;
import app.device.Connection;
import app.device.DataListener2;
import app.device.DeviceCallback;
import app.util.ByteUtils2;
import app.util.FileUtils2;
import app.util.LogHelper;
import app.util.StorageUtils;

/**
 * Passes itself as the listener when it builds its CommandSender2, and handles the reply codes
 * listed in CommandType; codes it does not map go to the base class's handleOtherCommand.
 */
public class OfflineSyncManager extends BaseProtocolHandler implements DataListener2 {
    private Context context = null;
    /**
     * Per-device preferences, opened only after the serial number is decoded from the 0xB0 reply;
     * while null, the cached name list is neither read nor written.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Destination for every downloaded and derived file; set once in the constructor.
     */
    private File resultsDir = null;
    private String deviceId = "";
    private String deviceType = "";
    private String deviceAddress = "";
    /**
     * Reads and writes the JSON text of cacheNameList kept in prefs under ECG_Cache_Name_List.
     */
    private o6.e_2 jsonMapper;

    private Connection connection = null;
    private ActionSink resultReporter = null;
    private DeviceCallback commandCallback = null;

    private CommandSender2 sender;
    /**
     * Set from byte 0 of the 0xB2 reply; when nonzero, startSync begins another file round instead
     * of finishing.
     */
    private boolean offlineFlag = false;
    /**
     * Big-endian values from bytes 1-4 and 5-8 of the 0xB2 reply; their difference times 1024 is
     * checked against free phone storage and seeds totalBytes.
     */
    private long totalMem = 0;
    private long leftMem = 0;
    /**
     * Byte width of each of the two length fields in the 0xB2 reply, read from byte 10.
     */
    private int sectionCount = 0;
    /**
     * Length of the 0x0A file (A) and of the 0x0B file (B). They are built with +=, so
     * requestFileInfo must zero them before each 0xB2 reply.
     */
    private long dataLengthA = 0;
    private long dataLengthB = 0;
    /**
     * True from requestFileInfo until a 0xB7 status, the delete timer or resetState; while set,
     * startOfflineSync refuses to start.
     */
    private boolean busy = false;
    /**
     * Start stamp built from the first mark packet; it names both local files and is the key in
     * fileWeights and the queues.
     */
    private String fileName = "";
    /**
     * Index of the first packet in the window currently requested; moves forward by 100.
     */
    private long requestOffset = 0;
    /**
     * Packet count of the file now being received, with any partial last 2048-byte packet counted
     * as a whole one.
     */
    private long totalPackets = 0;
    /**
     * Set only while zero, so the used-memory figure from the first 0xB2 of a sync is kept for
     * every later round.
     */
    private long totalBytes = 0;
    private JSONArray offlineDataArray = null;
    /**
     * Set once the device reports no further files; lets the filter thread finish the sync when
     * its queue runs empty.
     */
    private boolean dataComplete = false;
    /**
     * 0x0B selects the mark file and dataLengthB; 0x0A selects the data file and dataLengthA.
     * buildFileName and prepareTransfer both branch on it.
     */
    private byte fileType = (byte) 0xB;
    /**
     * Running percentage: each received packet adds progressRate, and each filtered file adds its
     * weight.
     */
    private float progress = 0;
    /**
     * Holds 2048 × 2001 bytes while appendData flushes at 2048 × 2000, so one more packet always
     * fits after that check.
     */
    private byte dataBuffer[] = new byte[(2048 * 2001)];
    private int bufferLength = 0;
    /**
     * Number of packets accepted for the current file; the next packet's 16-bit index must equal
     * it.
     */
    private long lastPacketIndex = 0;
    /**
     * Local timer for the delete wait, separate from the base class's command timeouts; only one
     * task is pending at a time.
     */
    private Timer timeoutTimer = null;
    private TimerTask timeoutTask = null;
    /**
     * Progress share per file name. A name with an entry is a completed download that the filter
     * thread may process.
     */
    private LinkedHashMap<String, Float> fileWeights = new LinkedHashMap<>();
    /**
     * Names waiting for the filter thread; syncedFiles keeps every name queued this session so
     * none is queued twice.
     */
    private LinkedBlockingQueue<String> pendingFiles = new LinkedBlockingQueue<>();
    private LinkedBlockingQueue<String> syncedFiles = new LinkedBlockingQueue<>();

    /**
     * The single filtering thread, checked and cleared only while holding this instance's lock.
     */
    private Thread syncThread;

    private ECGOffline offlineEcg = null;
    /**
     * Directory path with a trailing separator, written into every file record.
     */
    private String filePath = "";



    //缓存列表文件集合
    private List<String> cacheNameList = new ArrayList<>();

    /**
     * Decoded serial number; appended to the preference file name so each device keeps its own
     * cached name list.
     */
    private String deviceSerial = "";

    /**
     * Maps reply codes to the cases handled in onData; a code with no match becomes Unknown and
     * falls to the default branch.
     */
    private enum CommandType {
        Unknown(0),
        Verification_Feedback(0xFB),
        Verification_Success(0xFD),
        Verification_Failed(0xFE),
        GetIDPS_Success(0xB0),
        AskFileInfo_Success(0xB1),
        ReceiveFileInfo_Success(0xB2),
        ReceiveData(0xB3),
        ReceiveError(0xB4),
        DeleteFile_ACK(0xB5),
        Device_status(0xB7),
        Format_ACK(0xB8),
        CRC_ERROR(-1);

        int code;

        CommandType(int i) {
            this.code = i;
        }

        /**
         * Linear search over all constants. CRC_ERROR matches only when the code passed in is -1.
         */
        static CommandType fromCode(int i) {
            for (CommandType ct : CommandType.values()) {
                if (ct.code == i) {
                    return ct;
                }
            }
            return Unknown;
        }

        /**
         * Prints the name and the code in hex, e.g. ReceiveData gives "ReceiveData(0xB3)" and
         * CRC_ERROR gives "CRC_ERROR(0xFFFFFFFF)", because -1 is formatted as an int.
         */
        @Override
        public String toString() {
            return String.format("%s(0x%02X)", this.name(), this.code);
        }
    }

    /**
     * Wires the command sender with this instance as listener, hands the shared pieces to the base
     * class through initHandler, and makes sure the ECGUSB directory exists before any file is
     * written.
     */
    public OfflineSyncManager(String address,
                              Connection link,
                              Context ctx,
                              String id,
                              String type,
                              DeviceCallback deviceCallback,
                              ActionSink reporter) {
        deviceAddress = address;
        connection = link;
        sender = new CommandSender2(link, this);
        context = ctx;
        deviceId = id;
        deviceType = type;
        resultReporter = reporter;
        commandCallback = deviceCallback;

        offlineEcg = new ECGOffline();
        initHandler(reporter, id, type, link, sender, context);

        String newDir = context.getFilesDir().getAbsolutePath()
                + File.separator + "ECGUSB";
        FileUtils2.fileExists(newDir);

        if (resultsDir == null) {
            resultsDir = new File(context.getFilesDir().getAbsolutePath()
                    + File.separator + "ECGUSB");//把获取到的数据存放在这个路径下
        }
        if (!resultsDir.exists()) {
            resultsDir.mkdir();
        }
        if (filePath == null || filePath.isEmpty()) {
            filePath = context.getFilesDir().getAbsolutePath()
                    + File.separator + "ECGUSB" + File.separator;//文件存储路径
        }
        jsonMapper = new o6.e_2();
    }

    public void disconnect() {
        if (connection != null) {
            connection.disconnect(deviceId);
        }
    }

    /**
     * Sends 0xAB 0xB0 and waits up to 4000 ms for a 0xB0 reply, which GetIDPS_Success parses. It
     * is called automatically after the handshake succeeds.
     */
    public void requestIdps() {
        LogHelper.printMethodInfo("ECG3USBInsSet", LogHelper.LogLevel.INFO, "getIdps");
        byte[] cmd = {(byte) 0xAB, (byte) 0xB0};
        sender.sendCommand(deviceId, cmd);
        startCommandTimeout(0xb0, 4000,
                0xb0);
    }

    /**
     * Starts the handshake. It arms a 4000 ms wait for 0xFB, 0xFD or 0xFE, then sends the request
     * built by the base class; a 0xFB reply continues the exchange in onData.
     */
    public void requestFeedback() {
        startCommandTimeout(0xfa, 4000, 0xfb, 0xfd, 0xfe);
        byte[] da = buildAuthRequest((byte) 0xAB);
        sender.sendAuthData(da);
    }

    /**
     * Unboxes the stored weight. processFileData calls it only outside formal mode, where
     * filterPendingFiles has already checked that the key is present.
     */
    private float getFileWeight(String key) {
        return fileWeights.get(key);
    }

    @Override
    public void onData(int resultId, int puLen, byte[] puData) {
        // Every reply first stops the command timeout for its own code, so a late timeout cannot
        // fire for a command that was answered.
        CommandType ct = CommandType.fromCode(resultId);
        stopCommandTimeout(resultId);
        JSONObject jsonObject = new JSONObject();
        byte[] digital = null;
        int i = 0;
        switch (ct) {
            case Verification_Feedback:
                // Answers the device's challenge with a response built by the base class, then
                // waits for success (0xFD) or failure (0xFE).
                digital = buildAuthResponse(puData, "ECG3", (byte) 0xAB);
                startCommandTimeout(0xfc, 4000, 0xfd, 0xfe);
                sender.sendAuthData(digital);
                break;
            case Verification_Success:
                commandCallback.onStateChanged(deviceId, deviceType, 1, 0, null);
                // The sender is marked verified before the identity query goes out.
                sender.setVerified(true);
                requestIdps();
                break;
            case Verification_Failed:
                connection.disconnect(deviceId);
                reportError(1011, "certification", "FE");
                break;
            case GetIDPS_Success:
                // The identity reply is 86 bytes: five zero-padded 16-byte strings at offsets 0,
                // 16, 32, 48 and 64, then 3 firmware bytes at 80 and 3 hardware bytes at 83.
                if (puData == null || puData.length < 86) {
                    LogHelper.warn("ECG3USBInsSet", "command length error!");
                    reportError(2001, "B0 data length error", "B0");
                    break;
                }
                byte[] protocolString = new byte[16];
                byte[] accessoryName = new byte[16];
                byte[] manufacture = new byte[16];
                byte[] modeNumber = new byte[16];
                byte[] serialNumber = new byte[16];
                byte[] firmwareVersion = new byte[3];
                byte[] hardwareVersion = new byte[3];

                System.arraycopy(puData, 0, protocolString, 0, 16);
                System.arraycopy(puData, 16, accessoryName, 0, 16);
                System.arraycopy(puData, 32, manufacture, 0, 16);
                System.arraycopy(puData, 48, modeNumber, 0, 16);
                System.arraycopy(puData, 64, serialNumber, 0, 16);
                System.arraycopy(puData, 80, firmwareVersion, 0, 3);
                System.arraycopy(puData, 83, hardwareVersion, 0, 3);


                try {
                    jsonObject.put("protocolstring", decodeString(protocolString));
                    jsonObject.put("accessoryname", decodeString(accessoryName));
                    jsonObject.put("manufacture", decodeString(manufacture));
                    jsonObject.put("modenumber", decodeString(modeNumber));
                    jsonObject.put("serialnumber", decodeString(serialNumber));
                    // Each version byte is printed as a character, so bytes '1', '0', '2' give
                    // "1.0.2".
                    jsonObject.put("firmwareversion", String.format("%c.%c.%c", firmwareVersion[0], firmwareVersion[1], firmwareVersion[2]));
                    jsonObject.put("hardwareversion", String.format("%c.%c.%c", hardwareVersion[0], hardwareVersion[1], hardwareVersion[2]));
                } catch (JSONException | UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                resultReporter.onAction(deviceId, deviceType, "action_get_idps", jsonObject.toString());
                try {
                    // If decoding fails, prefs stays null and all later cache-list steps are
                    // skipped.
                    deviceSerial = decodeString(serialNumber);
                    prefs = context.getSharedPreferences("ECG_Cache_" + deviceSerial, Context.MODE_PRIVATE);
                    prefsEditor = prefs.edit();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case ReceiveFileInfo_Success:
                // Requires at least 11 bytes and byte 9 equal to 2; any other reply is logged as a
                // length error and the round stops here.
                if (puData.length >= 11 && (puData[9] & 0xff) == 2) {
                    offlineFlag = ((puData[0] & 0xff) != 0);
                    totalMem = ((puData[1] & 0xff) << 24)
                            + ((puData[2] & 0xff) << 16)
                            + ((puData[3] & 0xff) << 8)
                            + (puData[4] & 0xff);
                    leftMem = ((puData[5] & 0xff) << 24)
                            + ((puData[6] & 0xff) << 16)
                            + ((puData[7] & 0xff) << 8)
                            + (puData[8] & 0xff);
                    if (totalMem < leftMem) {
                        reportErrorCode(2);
                        reportError(2001, "SDCard mem error, totalMem less than leftMem", "B2");
                        return;
                    }
                    //本地儿缓存空间不足够
                    if ((totalMem - leftMem) * 1024 > StorageUtils.getAvailableSpace()) {
                        reportErrorCode(4);
                        reportError(2001, "phone storage space not enough to sync offline data", "B2");
                        return;
                    }
                    sectionCount = puData[10] & 0xff;
                    // Both length fields, each sectionCount bytes wide, must be present after byte
                    // 10: field A starts at byte 11 and field B right after it.
                    if (puData.length < 11 + 2 * sectionCount) {
                        LogHelper.warn("ECG3USBInsSet", "command length error!");
                        reportError(2001, "B2 full data length error", "B2");
                        return;
                    }
                    // Each field is read big-endian. For example, with sectionCount 3 and bytes 01
                    // 00 00 at 11-13, dataLengthA becomes 0x01 << 16 = 65536.
                    while (i < sectionCount) {
                        dataLengthA += (((puData[i + 11] & 0xff) << (sectionCount - 1 - i) * 8));
                        dataLengthB += (((puData[sectionCount + 11 + i] & 0xff) << (sectionCount - 1 - i) * 8));
                        i++;
                    }
                    // Each length is divided by 2048 and rounded up to whole packets; for example,
                    // 5000 bytes gives 3 packets.
                    long mod;
                    mod = dataLengthB % 2048;
                    aPacketCount = dataLengthB / 2048;
                    if (mod != 0) aPacketCount++;
                    mod = dataLengthA % 2048;
                    bPacketCount = dataLengthA / 2048;
                    if (mod != 0) bPacketCount++;
                    if (totalBytes == 0) {
                        totalBytes = (totalMem - leftMem) * 1024;
                    }
                    // Percentage added per packet. Transfer adds progressRate × (aPacketCount +
                    // bPacketCount), and filtering later adds the same amount again as the file's
                    // weight. Together they equal 100 × (A + B) / totalBytes. With A = 4096, B =
                    // 2062 and totalBytes = 8192, that is 4 packets at about 9.40 each, 37.6 per
                    // half and 75.2 in total.
                    progressRate = ((float) 100 * (dataLengthB + dataLengthA)) / ((totalBytes * (aPacketCount + bPacketCount) * 2));

                    // A valid mark file is 14 bytes plus a whole number of 4-byte values, e.g.
                    // 2062 = 14 + 2048, matching what processFileData reads. Bad or empty lengths
                    // are deleted on the device, and the resulting 0xB7 status moves the sync on.
                    if (dataLengthB == 0 || dataLengthA == 0) {
                        reportError(2001, "BLength = " + dataLengthB + " ALength = " + dataLengthA, "B2");
                        requestDeleteFile();
                        return;
                    } else if ((dataLengthB - 14) % 4 != 0) {//B文件信息
                        LogHelper.warn("ECG3USBInsSet", "File B length error, not full!");
                        reportError(2001, "File B length error", "B2");
                        requestDeleteFile();
                        return;
                    }

                    // The mark file is always fetched first, because its first packet provides the
                    // name used for both files.
                    prepareTransfer((byte) 0x0B);//ECG_Mark

                    // The first window asks for all packets when there are fewer than 100,
                    // otherwise for 100.
                    if (totalPackets < 0x64) {
                        requestData(fileType, requestOffset, totalPackets, 0);
                    } else {
                        requestData(fileType, requestOffset, 100, 0);
                    }
                } else {
                    LogHelper.warn("ECG3USBInsSet", "command length error!");
                    reportError(2001, "B2 full data length error", "B2");
                }
                break;
            case ReceiveData:
                // Each packet holds the file type in byte 0, a big-endian index in bytes 1-2 and
                // payload from byte 3. The first mark packet also needs bytes 3-9 for the start
                // stamp, so it must be at least 10 bytes long.
                if (puData == null || puData.length < 3
                        || (lastPacketIndex == 0 && puData[0] == 0xB && puData.length < 10)) {
                    LogHelper.warn("ECG3USBInsSet", "command length error!");
                    reportError(2001, "B3 data length error", "B3");
                    break;
                }
                // Packets must arrive strictly in order. An out-of-order packet is dropped and
                // reported as error 5 for the data file or 6 for the mark file; nothing is
                // requested again.
                if (lastPacketIndex
                        != (((puData[1] & 0xff) << 8)
                        + (puData[2] & 0xff))) {
                    LogHelper.error("ECG3USBInsSet", "Package Index error!  lastIndex = " + lastPacketIndex + " currentPacketIndex = " + (((puData[1] & 0xff) << 8) + (puData[2] & 0xff)));
                    reportError(2001, "Package Index error!  lastIndex = " + lastPacketIndex + " currentPacketIndex = " + (((puData[1] & 0xff) << 8) + (puData[2] & 0xff)), "B3");
                    if (puData[0] == 0xA) {
                        reportErrorCode(5);
                    } else if (puData[0] == 0xB) {
                        reportErrorCode(6);
                    }
                    break;
                }

                if (lastPacketIndex == 0 && puData[0] == 0xB) {
                    // The name joins the decimal value of bytes 3-4 (e.g. 0x01 0x00 gives "256")
                    // with ByteUtils2.twoDigitString of bytes 5 to 9.
                    fileName = String.format("%s%s%s%s%s%s",
                            String.valueOf(((puData[3] & 0xff) << 8) + (puData[4] & 0xff)),
                            ByteUtils2.twoDigitString(puData[5] & 0xff),
                            ByteUtils2.twoDigitString(puData[6] & 0xff),
                            ByteUtils2.twoDigitString(puData[7] & 0xff),
                            ByteUtils2.twoDigitString(puData[8] & 0xff),
                            ByteUtils2.twoDigitString(puData[9] & 0xff));
                    LogHelper.verbose("ECG3USBInsSet", "fileName = " + fileName);
                }
                // flushBuffer appends to the file, so any earlier local copy with the same name is
                // removed at the first packet of each file.
                if (lastPacketIndex == 0) {
                    new File(resultsDir, buildFileName()).delete();
                }
                // Locked because the filter thread reads fileWeights and progress at the same
                // time.
                synchronized (this) {
                    // Rewritten on every packet with the same value; the entry being present is
                    // what makes the name eligible for filtering.
                    fileWeights.put(fileName, progressRate * (aPacketCount + bPacketCount));

                    lastPacketIndex = lastPacketIndex + 1;
                    progress += progressRate;
                    reportSyncProgress(progress);
                }
                appendData(puData);
                // After the last packet, the buffer is written out before the file is read back or
                // the next file is requested.
                if (totalPackets == lastPacketIndex) {
                    LogHelper.verbose("ECG3USBInsSet", "transmit finish " + totalPackets);
                    flushBuffer();
                    if (puData[0] == 0xB) {
                        // The last 7 bytes of the mark file hold an end stamp in the same layout
                        // as fileName. If it equals the start stamp, the recording is dropped: its
                        // weight is removed, the name is cleared so startSync does not queue it,
                        // and the device is asked to delete it.
                        File mark = new File(resultsDir, buildFileName());
                        String markEnd = "";
                        try {
                            InputStream is2 = new FileInputStream(mark);
                            int mLength = (int) mark.length();
                            byte[] markData = new byte[mLength];
                            is2.read(markData);
                            is2.close();

                            markEnd = String.format("%s%s%s%s%s%s",
                                    String.valueOf((markData[mLength - 7] & 0xff) * 0x100 + (markData[mLength - 6] & 0xff)),
                                    ByteUtils2.twoDigitString(markData[mLength - 5] & 0xff),
                                    ByteUtils2.twoDigitString(markData[mLength - 4] & 0xff),
                                    ByteUtils2.twoDigitString(markData[mLength - 3] & 0xff),
                                    ByteUtils2.twoDigitString(markData[mLength - 2] & 0xff),
                                    ByteUtils2.twoDigitString(markData[mLength - 1] & 0xff));
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }

                        if (fileName.equals(markEnd)) {
                            reportError(2001, "file start eq end", "B3");
                            synchronized (this) {
                                fileWeights.remove(fileName);
                            }
                            fileName = "";
                            requestDeleteFile();
                            break;
                        }

                        // The data file follows under the same fileName, with the window and
                        // buffer reset.
                        prepareTransfer((byte) 0x0A);//ECG_Data

                        if (totalPackets < 0x64) {
                            requestData(fileType, requestOffset, totalPackets, 0);
                        } else {
                            requestData(fileType, requestOffset, 100, 0);
                        }
                    } else if (puData[0] == 0xA) {
                        // Once the data file is done, the device is asked to delete the pair; its
                        // 0xB7 status calls startSync, which queues the name.
                        requestDeleteFile();
                    }
                } else {
                    // The last packet of a full window (offset + 99) triggers the next request.
                    // For 250 packets the windows are 0-99, 100-199 and then 50 packets from 200;
                    // packet 249 instead takes the completion branch above, because
                    // lastPacketIndex then equals totalPackets.
                    if (requestOffset + 100 - 1 == (((puData[1] & 0xff) << 8) + (puData[2] & 0xff))) {
                        requestOffset = requestOffset + 100;
                        if (totalPackets - requestOffset < 100) {
                            requestData(fileType, requestOffset, totalPackets - requestOffset, 0);
                        } else {
                            requestData(fileType, requestOffset, 100, 0);
                        }
                    }
                }
                break;
            case ReceiveError:
                // The device's error byte is passed on unchanged as the error number, and a 0xB6
                // control command with value 1 is sent back.
                reportErrorCode(puData[0] & 0xff);
                sendTransmitControl(1);
                reportError(2001, "num" + (puData[0] & 0xff), "B4");
                break;
            case DeleteFile_ACK:
                LogHelper.verbose("ECG3USBInsSet", "deleting file ...");
                break;
            case Format_ACK:
                LogHelper.verbose("ECG3USBInsSet", "formatting sdcard ...");
                break;
            case Device_status:
                // Cancels the local delete timer and acknowledges the status. It clears busy
                // before startSync, so startOfflineSync accepts the next round.
                cancelTimeout();
                sendAck((byte) (resultId & 255));
                LogHelper.verbose("ECG3USBInsSet", "Device_status " + (puData[0] & 255) + " " + getOperationResult(puData[0] & 255));
                busy = false;
                if (prefs != null) {
                    String jsonString = prefs.getString("ECG_Cache_Name_List", "");
                    LogHelper.info("ECG3USBInsSet", "-0xB7-get last History cache data---" + jsonString);

                    // Replaces the in-memory list with the stored one, so the name that startSync
                    // adds is appended to what was already saved.
                    if (!jsonString.isEmpty()) {
                        try {
                            cacheNameList = jsonMapper.i(jsonString, new t6.a_2<List<String>>() {
                            }.d());
                        } catch (o6.s_2 e) {
                            e.printStackTrace();
                        }
                    }
                }
                switch (puData[0] & 255) {
                    case 1:
                        // A failed delete (2) still moves the sync on, just as a successful one
                        // (1) does.
                        startSync(false);
                        break;
                    case 2:
                        reportError(2001, "delete file failed", "B7");
                        startSync(false);
                        break;
                    case 3:
                        try {
                            jsonObject.put("format_result", true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        resultReporter.onAction(
                                deviceId, deviceType, "action_format_sdcard", jsonObject.toString());
                        break;
                    case 4:
                        try {
                            jsonObject.put("format_result", false);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        resultReporter.onAction(
                                deviceId, deviceType, "action_format_sdcard", jsonObject.toString());
                        reportError(2001, "format sdcard failed", "B7");
                        reportErrorCode(9);
                        break;
                }
                break;
            case CRC_ERROR:
                commandCallback.onStateChanged(deviceId, deviceType, 2, 0, null);
                break;
            default:
                handleOtherCommand(resultId, puLen, puData);
        }
    }

    @Override
    public void onError(String errId, byte[] data) {

    }

    /**
     * Public entry point for a sync round; startSync also calls it for each further file while
     * offlineFlag is set.
     */
    public void startOfflineSync() {
        if (!busy) {
            requestFileInfo();
        } else {
            LogHelper.warn("ECG3USBInsSet", "busy");
        }
    }

    /**
     * Marks the manager busy and zeroes the per-round fields before asking for file info with a
     * 4000 ms wait for 0xB2.
     */
    private void requestFileInfo() {
        busy = true;

        dataLengthA = 0;
        dataLengthB = 0;

        offlineFlag = false;
        totalMem = 0;
        leftMem = 0;
        sectionCount = 0;

        LogHelper.printMethodInfo("ECG3USBInsSet", LogHelper.LogLevel.INFO, "askFileInfo");
        byte[] cmd = {(byte) 0xAB, (byte) 0xB1};
        sender.sendCommand(deviceId, cmd);
        startCommandTimeout(0xb1, 4000, 0xb2);
    }

    /**
     * Builds a 9-byte command: 0xAB 0xB3, the type, then offset, count and prefetch, each as a
     * 16-bit big-endian pair. For example, offset 300 becomes 0x01 0x2C; anything above 65535
     * keeps only its low 16 bits.
     */
    private void requestData(byte type, long offset, long count, long prefetch) {
        LogHelper.printMethodInfo("ECG3USBInsSet", LogHelper.LogLevel.INFO, "askData", type, offset, count, prefetch);
        byte[] cmd = {(byte) 0xAB, (byte) 0xB3, type,
                (byte) ((offset >> 8) & 0xff),
                (byte) (offset & 0xff),
                (byte) ((count >> 8) & 0xff),
                (byte) (count & 0xff),
                (byte) ((prefetch >> 8) & 0xff),
                (byte) (prefetch & 0xff)};
        sender.sendCommand(deviceId, cmd);
        startCommandTimeout(0xb3, 4000, 0xb3);
    }

    /**
     * Reports only when the whole-number part rises, e.g. 37.6 after 36 sends 37. Because
     * lastProgress starts at -1, 0 is reported too. Values above 100 are stored but not sent.
     */
    private void reportSyncProgress(float syncProgress) {
        int temp = (int) syncProgress;
        if (temp > lastProgress) {
            lastProgress = temp;
            if (lastProgress > 100) return;
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("offline_data_sync_progress", lastProgress);
                jsonObject.put("offline_data_sync_finish", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            resultReporter.onAction(deviceId, deviceType, "action_sync_offline_data", jsonObject.toString());
        }
    }

    private void sendTransmitControl(int command) {
        LogHelper.printMethodInfo("ECG3USBInsSet", LogHelper.LogLevel.INFO, "transmitControl");
        byte[] cmd = {(byte) 0xAB, (byte) 0xB6, 0x00};
        cmd[2] = (byte) (command & 0xff);
        sender.sendCommand(deviceId, cmd);
    }

    /**
     * Exceptions from the analytics call are swallowed so that reporting never breaks reply
     * handling.
     */
    private void reportError(int ref, String desc, String command) {
        try {
            Analytics.getInstance().recordError(deviceId, deviceType, ref + "", desc, command);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only 10000 and 120000 have actions; any other delay schedules a task that does nothing. Any
     * earlier timer is cancelled first. The task runs on the Timer's own thread, so startSync can
     * also run there.
     */
    private void startTimeout(final long mSeconds) {
        cancelTimeout();
        timeoutTimer = new Timer();
        timeoutTask = new TimerTask() {
            @Override
            public void run() {
                switch ((int) mSeconds) {
                    case 10000://删除文件超时
                        // A missing delete status after 10 s is handled as if the device had
                        // confirmed: busy is cleared and the sync continues.
                        busy = false;
                        startSync(false);
                        reportError(2001, "delete", "timeout");
                        break;
                    case 120000://格式化超时
                        commandCallback.onStateChanged(deviceId, deviceType, 2, 0, null);
                        reportError(2001, "format", "timeout");
                        break;
                }
            }
        };

        try {
            timeoutTimer.schedule(timeoutTask, mSeconds);
        } catch (Exception e) {
        }
    }

    /**
     * Cancels both the task and its timer thread, and nulls them so a later startTimeout begins
     * fresh.
     */
    private void cancelTimeout() {
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer.purge();
            timeoutTimer = null;
        }
    }

    /**
     * Sends an action_error whose text comes from getErrorDescription; unknown numbers are
     * labelled "Unknown".
     */
    private void reportErrorCode(int errorCode) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("error_number", errorCode);
            jsonObject.put("description", getErrorDescription(errorCode));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        resultReporter.onAction(deviceId, deviceType, "action_error", jsonObject.toString());
    }

    /**
     * Runs under the instance lock from finishSync. It does not touch cacheNameList or prefs, so
     * the saved name list survives between syncs.
     */
    private void resetState() {
        offlineFlag = false;
        totalMem = 0;
        leftMem = 0;
        sectionCount = 0;
        dataLengthA = 0;
        dataLengthB = 0;
        busy = false;
        fileName = "";
        requestOffset = 0;
        totalPackets = 0;
        fileType = 0x0B;
        progress = 0;
        bufferLength = 0;
        lastPacketIndex = 0;
        totalBytes = 0;
        dataComplete = false;

        fileWeights.clear();
        pendingFiles.clear();
        syncedFiles.clear();

        offlineDataArray = null;

        lastProgress = -1;
        aPacketCount = 0;
        bPacketCount = 0;
    }

    private String getOperationResult(int operationResult) {
        switch (operationResult) {
            case 1:
                return "delete file success";
            case 2:
                return "delete file failed";
            case 3:
                return "format data success";
            case 4:
                return "format data failed";
            default:
                return "Unknown";
        }
    }

    private String getErrorDescription(int errorCode) {
        switch (errorCode) {
            case 1:
                return "Query sdcard info timeout";
            case 2:
                return "Received SD card info is wrong";
            case 3:
                return "Receive device's error log: SD card error";
            case 4:
                return "There is not enough space for ECG's offline data.";
            case 5:
                return "Receive wrong data of file A";
            case 6:
                return "Receive wrong data of file B";
            case 7:
                return "Receive data timeout";
            case 8:
                return "Save file error";
            case 9:
                return "Format fail.";
            default:
                return "Unknown";
        }
    }

    /**
     * Error number 11 marks a filter failure while reading from cache (formal mode).
     */
    private void reportFilterError(String errorMsg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("error_number", 11);
            jsonObject.put("description", errorMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        resultReporter.onAction(deviceId, deviceType, "action_error", jsonObject.toString());
    }

    /**
     * Error number 12 marks a filter failure during a live sync.
     */
    private void reportCustomError(String errorMsg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("error_number", 12);
            jsonObject.put("description", errorMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        resultReporter.onAction(deviceId, deviceType, "action_error", jsonObject.toString());
    }

    /**
     * Resets the window, buffer and index for a new file, then rounds its length up to packets;
     * e.g. a 2062-byte mark file needs 2. An unknown type leaves totalPackets unchanged.
     */
    private void prepareTransfer(byte type) {
        fileType = type;
        requestOffset = 0;
        bufferLength = 0;
        lastPacketIndex = 0;
        long mod;
        if (type == 0xb) {
            mod = dataLengthB % 2048;
            totalPackets = dataLengthB / 2048;
        } else if (type == 0xa) {
            mod = dataLengthA % 2048;
            totalPackets = dataLengthA / 2048;
        } else {
            return;
        }
        if (mod != 0) {
            totalPackets++;
        }
    }

    /**
     * Sends the two-byte reply through sendAckData rather than sendCommand.
     */
    private void sendAck(byte ack) {
        LogHelper.printMethodInfo("ECG3USBInsSet", LogHelper.LogLevel.INFO, "ack", ack);
        byte[] command = {(byte) 0xAB, ack};
        sender.sendAckData(command);
    }

    /**
     * Arms both the base command timeout for 0xB5 and the local 10 s timer; the local one
     * continues the sync if no 0xB7 status arrives.
     */
    private void requestDeleteFile() {
        LogHelper.printMethodInfo("ECG3USBInsSet", LogHelper.LogLevel.INFO, "deleteFile --->");
        byte[] command = {(byte) 0xAB, (byte) 0xB5};
        sender.sendCommand(deviceId, command);
        startCommandTimeout(0xb5, 10000, 0xb5);
        startTimeout(10000);
    }

    /**
     * Decodes as UTF-8 up to the first zero byte; with no zero byte, all 16 bytes are used.
     */
    private String decodeString(byte[] data) throws UnsupportedEncodingException {
        byte[] temp = data;
        int len = 0;
        for (byte b : temp) {
            if (b == 0) {
                break;
            }
            len++;
        }
        return new String(ByteUtils2.copyOfRange(data, 0, len), "UTF-8");
    }

    /**
     * Copies the payload after the 3 header bytes. If a flush fails and leaves the buffer full,
     * the rest of the packet is discarded.
     */
    private void appendData(byte[] buf) {
        if (bufferLength >= 2048 * 2000) {
            flushBuffer();
        }
        int offset = 3;
        while (offset < buf.length) {
            if (bufferLength >= dataBuffer.length) {
                flushBuffer();
                if (bufferLength >= dataBuffer.length) {
                    return;
                }
            }
            int count = Math.min(buf.length - offset, dataBuffer.length - bufferLength);
            System.arraycopy(buf, offset, dataBuffer, bufferLength, count);
            bufferLength += count;
            offset += count;
        }
    }

    /**
     * Appends to the file chosen by fileType and fileName. On failure it reports error 8 and keeps
     * bufferLength, so the same bytes stay buffered.
     */
    private void flushBuffer() {
        LogHelper.error("ECG3USBInsSet", "currentDataBufferIndex = " + bufferLength);
        LogHelper.error("ECG3USBInsSet", "resultsDir = " + resultsDir);
        try {
            FileOutputStream fos = new FileOutputStream(
                    new File(resultsDir, buildFileName()), true);
            try {
                fos.write(dataBuffer, 0, bufferLength);
            } finally {
                fos.close();
            }
            bufferLength = 0;
        } catch (Exception e) {
            reportErrorCode(8);
            e.printStackTrace();
        }
    }

    /**
     * For example, fileName "X" gives "ECG_Mark_X.txt" for type 0x0B and "ECG_Data_X.dat" for
     * 0x0A.
     */
    private String buildFileName() {
        if (fileType == 0x0B) {
            return "ECG_Mark" + "_" + fileName + ".txt";
        } else if (fileType == 0x0A) {
            return "ECG_Data" + "_" + fileName + ".dat";
        }
        return fileName;
    }

    /**
     * Outside formal mode it first decides the sync's course: another file round while offlineFlag
     * is set; otherwise completion, finishing at once if no file has a weight; or finishing when
     * no lengths were seen. When a new round starts, the just-finished name is still in fileName
     * and is queued next.
     */
    private void startSync(boolean isFormalSyn) {
        if (!isFormalSyn) {
            if (offlineFlag) {
                startOfflineSync();
            } else if (dataLengthA != 0 || dataLengthB != 0) {
                dataComplete = true;
                if (!(fileWeights.size() > 0)) {
                    LogHelper.error("ECG3USBInsSet", "no valid data");
                    finishSync(isFormalSyn);
                    return;
                }
            } else {
                LogHelper.error("ECG3USBInsSet", "no data");
                finishSync(isFormalSyn);
                return;
            }
        }
        // A name is queued at most once per session and is also added to the saved cache list.
        if (!TextUtils.isEmpty(fileName) && !syncedFiles.contains(fileName)) {
            syncedFiles.offer(fileName);
            pendingFiles.offer(fileName);
            cacheNameList.add(fileName);

            String listStr = jsonMapper.r(cacheNameList);

            // Saved only when preferences were opened by an identity reply.
            if (prefs != null || prefsEditor != null) {
                prefsEditor.putString("ECG_Cache_Name_List", listStr);
                prefsEditor.apply();
            }

        } else {
            LogHelper.warn("ECG3USBInsSet", "sync the same file double time " + fileName);
        }
        // Each instance runs at most one filter thread. If it is running, the name just queued
        // is picked up before it stops.
        synchronized (this) {
            if (syncThread != null && syncThread.isAlive()) {//当前线程是否运行
                return;
            }
            // The thread keeps filtering until, under the lock, it finds the queue empty; it then
            // clears syncThread itself before exiting.
            syncThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            filterPendingFiles(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        synchronized (OfflineSyncManager.this) {
                            if (pendingFiles.isEmpty()) {
                                syncThread = null;
                                return;
                            }
                        }
                    }
                }
            });
            syncThread.start();
        }
    }

    /**
     * Takes one name, processes it, and calls itself for the next one. An empty queue finishes the
     * sync only once dataComplete is set or in formal mode.
     */
    private boolean filterPendingFiles(boolean isFormalSyn) {
        LogHelper.printMethodInfo("ECG3USBInsSet", LogHelper.LogLevel.INFO, "filterData", pendingFiles.size(), dataComplete);
        if (pendingFiles.size() == 0) {
            if (dataComplete || isFormalSyn) {

                finishSync(isFormalSyn);
            } else {
                return false;
            }
            return true;
        }
        String f = pendingFiles.poll();
        boolean hasWeight;
        synchronized (this) {
            hasWeight = !TextUtils.isEmpty(f) && fileWeights.containsKey(f);
        }
        // In formal mode a name is processed even without a weight. Otherwise a name without a
        // weight, such as a dropped recording, is polled and skipped.
        if (isFormalSyn || hasWeight) {
            if (!processFileData("ECG_Data_" + f + ".dat", "ECG_Mark_" + f + ".txt", f, isFormalSyn)) {
                if (isFormalSyn) {
                    reportFilterError("get ECG filter data from cache error，");
                } else {
                    reportCustomError("get ECG filter data error");
                }
                return false;
            }

            if (pendingFiles.size() == 0) {
                if (dataComplete || isFormalSyn) {
                    finishSync(isFormalSyn);
                } else {
                    // Returning false here lets the thread loop see the empty queue and exit; a
                    // later startSync starts a new thread.
                    syncThread.interrupt();
                    return false;
                }
                return true;
            }

            return filterPendingFiles(isFormalSyn);
        }
        return false;
    }

    /**
     * Reads the mark and data files for one start stamp, writes the outputs chosen by the filter
     * result, adds the file's progress weight and appends a record. It returns false only for
     * missing files, an empty stamp or an empty filter result; exceptions after that are caught
     * and it still returns true.
     */
    private boolean processFileData(String dataFileName, String markFileName, String filterFileStartTime, boolean isFormalSyn) {
        File dataFile = new File(resultsDir, dataFileName);
        File markFile = new File(resultsDir, markFileName);
        if (!dataFile.exists() || !markFile.exists() || filterFileStartTime.isEmpty()) {
            LogHelper.error("ECG3USBInsSet", "Afile or Bfile or filterFileStartTime is null");
            return false;
        }
        String markEnd = "";
        int eCount = 0;
        try {
            InputStream is2 = new FileInputStream(markFile);
            int mLength = (int) markFile.length();
            byte[] markData = new byte[mLength];
            is2.read(markData);
            is2.close();

            // The end stamp comes from the last 7 mark bytes, in the same layout as fileName.
            markEnd = String.format("%s%s%s%s%s%s",
                    String.valueOf((markData[mLength - 7] & 0xff) * 0x100 + (markData[mLength - 6] & 0xff)),
                    ByteUtils2.twoDigitString(markData[mLength - 5] & 0xff),
                    ByteUtils2.twoDigitString(markData[mLength - 4] & 0xff),
                    ByteUtils2.twoDigitString(markData[mLength - 3] & 0xff),
                    ByteUtils2.twoDigitString(markData[mLength - 2] & 0xff),
                    ByteUtils2.twoDigitString(markData[mLength - 1] & 0xff));
            // The values between the 7-byte header and the 7-byte trailer are written as 4-byte
            // big-endian integers. A 2062-byte mark file gives (2062 - 14) / 4 = 512 values. Bit
            // 16 of eCount records that this file was written.
            if (mLength > 7 + 7) {
                File eAnalyseFile = new File(resultsDir, "OBData_ECGSDK_" + filterFileStartTime + ".xml");
                FileOutputStream fos4 = new FileOutputStream(eAnalyseFile);
                try {
                    XmlSerializer xmlSerializer = XmlPullParserFactory.newInstance().newSerializer();
                    xmlSerializer.setOutput(fos4, "utf-8");
                    xmlSerializer.startDocument("utf-8", true);
                    xmlSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
                    xmlSerializer.startTag(null, "plist");
                    xmlSerializer.startTag(null, "array");
                    long tempEData;
                    for (int k = 7; k < mLength - 7; k += 4) {
                        tempEData = ((markData[k] & 0xff) << 24)
                                + ((markData[k + 1] & 0xff) << 16)
                                + ((markData[k + 2] & 0xff) << 8)
                                + ((markData[k + 3] & 0xff) << 0);
                        xmlSerializer.startTag(null, "integer");
                        xmlSerializer.text(tempEData + "");
                        xmlSerializer.endTag(null, "integer");
                    }
                    xmlSerializer.endTag(null, "array");
                    xmlSerializer.endTag(null, "plist");
                    xmlSerializer.endDocument();
                    xmlSerializer.flush();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } finally {
                    fos4.close();
                }
                eCount += 16;
            }

            InputStream is = new FileInputStream(dataFile);
            int dLength = (int) dataFile.length();
            byte[] data = new byte[dLength];
            is.read(data);
            is.close();

            // The value passed as SampleRate in the record comes from the start stamp, half the
            // data length and the end stamp.
            float analyseTime = ByteUtils2.progressRatio(filterFileStartTime, dLength / 2, markEnd);
            int analyseCount = offlineEcg.offlineDataFiltering(data, ByteUtils2.remainingMinutesScaled(filterFileStartTime, 250.0F));
            // The filter result is a set of bit flags (1, 2, 4, 8), each selecting one output.
            // eCount gets a bit only after that output is written.
            if (analyseCount <= 0) {
                LogHelper.error("ECG3USBInsSet", "filter result nothing " + analyseCount);
                return false;
            }
            if ((analyseCount & 1) != 0) {
                File analyseFile = new File(resultsDir, "ECGAnalyseResult_ECGSDK_" + filterFileStartTime + ".dat");
                FileOutputStream fos = new FileOutputStream(analyseFile);
                try {
                    fos.write(offlineEcg.getOfflineData());
                } finally {
                    fos.close();
                }
                eCount |= 1;
            }
            if ((analyseCount & 2) != 0) {
                // Values come in groups of four: every group but the last goes to the hourly file,
                // and the last one goes to the detail file. A length of 12 puts groups 0 and 4 in
                // the hourly file and group 8 in the detail file. With 4 or fewer values, nothing
                // is written and bit 2 stays clear.
                int[] hrResult = offlineEcg.getOfflineHR();
                if (hrResult.length <= 4) {
                    LogHelper.warn("ECG3USBInsSet", "HR length error, less than 4");
                } else {
                    File hrFile = new File(resultsDir, "ECGHREveryHour_ECGSDK_" + filterFileStartTime + ".xml");
                    FileOutputStream fos2 = new FileOutputStream(hrFile);
                    try {
                        XmlSerializer xmlSerializer = XmlPullParserFactory.newInstance().newSerializer();
                        xmlSerializer.setOutput(fos2, "utf-8");
                        xmlSerializer.startDocument("utf-8", true);
                        xmlSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
                        xmlSerializer.startTag(null, "plist");
                        xmlSerializer.startTag(null, "array");
                        for (int j = 0; j < hrResult.length - 4; j += 4) {
                            xmlSerializer.startTag(null, "dict");
                            xmlSerializer.startTag(null, "key");
                            xmlSerializer.text("averageHeartRate");
                            xmlSerializer.endTag(null, "key");
                            xmlSerializer.startTag(null, "integer");
                            xmlSerializer.text(hrResult[j] + "");
                            xmlSerializer.endTag(null, "integer");
                            xmlSerializer.startTag(null, "key");
                            xmlSerializer.text("maxHeartRate");
                            xmlSerializer.endTag(null, "key");
                            xmlSerializer.startTag(null, "integer");
                            xmlSerializer.text(hrResult[j + 1] + "");//maxHeartRate
                            xmlSerializer.endTag(null, "integer");
                            xmlSerializer.startTag(null, "key");
                            xmlSerializer.text("minHeartRate");
                            xmlSerializer.endTag(null, "key");
                            xmlSerializer.startTag(null, "integer");
                            xmlSerializer.text(hrResult[j + 2] + "");//minHeartRate
                            xmlSerializer.endTag(null, "integer");
                            xmlSerializer.startTag(null, "key");
                            xmlSerializer.text("totalPulseNum");
                            xmlSerializer.endTag(null, "key");
                            xmlSerializer.startTag(null, "integer");
                            xmlSerializer.text(hrResult[j + 3] + "");//totalPulseNum
                            xmlSerializer.endTag(null, "integer");
                            xmlSerializer.endTag(null, "dict");
                        }
                        xmlSerializer.endTag(null, "array");
                        xmlSerializer.endTag(null, "plist");
                        xmlSerializer.endDocument();
                        xmlSerializer.flush();
                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                    } finally {
                        fos2.close();
                    }

                    File detailFile = new File(resultsDir, "ECGDetail_ECGSDK_" + filterFileStartTime + ".xml");
                    FileOutputStream fos3 = new FileOutputStream(detailFile);
                    try {
                        XmlSerializer xmlSerializer = XmlPullParserFactory.newInstance().newSerializer();
                        xmlSerializer.setOutput(fos3, "utf-8");
                        xmlSerializer.startDocument("utf-8", true);
                        xmlSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
                        xmlSerializer.startTag(null, "plist");
                        xmlSerializer.startTag(null, "array");
                        for (int t = hrResult.length - 4; t < hrResult.length; t += 4) {
                            xmlSerializer.startTag(null, "dict");
                            xmlSerializer.startTag(null, "key");
                            xmlSerializer.text("averageHR");
                            xmlSerializer.endTag(null, "key");
                            xmlSerializer.startTag(null, "integer");
                            xmlSerializer.text(hrResult[t] + "");
                            xmlSerializer.endTag(null, "integer");
                            xmlSerializer.startTag(null, "key");
                            xmlSerializer.text("maxHR");
                            xmlSerializer.endTag(null, "key");
                            xmlSerializer.startTag(null, "integer");
                            xmlSerializer.text(hrResult[t + 1] + "");//maxHeartRate
                            xmlSerializer.endTag(null, "integer");
                            xmlSerializer.startTag(null, "key");
                            xmlSerializer.text("minHR");
                            xmlSerializer.endTag(null, "key");
                            xmlSerializer.startTag(null, "integer");
                            xmlSerializer.text(hrResult[t + 2] + "");//minHeartRate
                            xmlSerializer.endTag(null, "integer");
                            xmlSerializer.startTag(null, "key");
                            xmlSerializer.text("totalHRNum");
                            xmlSerializer.endTag(null, "key");
                            xmlSerializer.startTag(null, "integer");
                            xmlSerializer.text(hrResult[t + 3] + "");//totalPulseNum
                            xmlSerializer.endTag(null, "integer");
                            xmlSerializer.endTag(null, "dict");
                        }
                        xmlSerializer.endTag(null, "array");
                        xmlSerializer.endTag(null, "plist");
                        xmlSerializer.endDocument();
                        xmlSerializer.flush();
                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                    } finally {
                        fos3.close();
                    }
                    eCount |= 2;
                }
            }
            if ((analyseCount & 4) != 0) {
                File featureFile = new File(resultsDir, "ECGOBbyFilter_ECGSDK_" + filterFileStartTime + ".xml");
                FileOutputStream fos4 = new FileOutputStream(featureFile);
                int[] fResult = offlineEcg.getOfflineFeature();
                try {
                    XmlSerializer xmlSerializer = XmlPullParserFactory.newInstance().newSerializer();
                    xmlSerializer.setOutput(fos4, "utf-8");
                    xmlSerializer.startDocument("utf-8", true);
                    xmlSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
                    xmlSerializer.startTag(null, "plist");
                    xmlSerializer.startTag(null, "array");
                    for (int k = 0; k < fResult.length; k++) {
                        xmlSerializer.startTag(null, "integer");
                        xmlSerializer.text(fResult[k] + "");
                        xmlSerializer.endTag(null, "integer");
                    }
                    xmlSerializer.endTag(null, "array");
                    xmlSerializer.endTag(null, "plist");
                    xmlSerializer.endDocument();
                    xmlSerializer.flush();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } finally {
                    fos4.close();
                }
                eCount |= 4;
            }
            if ((analyseCount & 8) != 0) {
                // Even-index values go to the begin file and odd-index values to the end file, so
                // [10, 20, 30, 40] gives begin 10, 30 and end 20, 40.
                int[] leadOffResult = offlineEcg.getOfflineLeadoff();
                File leadoffFile = new File(resultsDir, "ECGLeadOffBegin_ECGSDK_" + filterFileStartTime + ".xml");
                FileOutputStream fos5 = new FileOutputStream(leadoffFile);
                try {
                    XmlSerializer xmlSerializer = XmlPullParserFactory.newInstance().newSerializer();
                    xmlSerializer.setOutput(fos5, "utf-8");
                    xmlSerializer.startDocument("utf-8", true);
                    xmlSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
                    xmlSerializer.startTag(null, "plist");
                    xmlSerializer.startTag(null, "array");
                    for (int k = 0; k < leadOffResult.length; k += 2) {
                        xmlSerializer.startTag(null, "integer");
                        xmlSerializer.text(leadOffResult[k] + "");
                        xmlSerializer.endTag(null, "integer");
                    }
                    xmlSerializer.endTag(null, "array");
                    xmlSerializer.endTag(null, "plist");
                    xmlSerializer.endDocument();
                    xmlSerializer.flush();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } finally {
                    fos5.close();
                }
                File leadoffFile2 = new File(resultsDir, "ECGLeadOffEnd_ECGSDK_" + filterFileStartTime + ".xml");
                FileOutputStream fos6 = new FileOutputStream(leadoffFile2);
                try {
                    XmlSerializer xmlSerializer = XmlPullParserFactory.newInstance().newSerializer();
                    xmlSerializer.setOutput(fos6, "utf-8");
                    xmlSerializer.startDocument("utf-8", true);
                    xmlSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
                    xmlSerializer.startTag(null, "plist");
                    xmlSerializer.startTag(null, "array");
                    for (int k = 1; k < leadOffResult.length; k += 2) {
                        xmlSerializer.startTag(null, "integer");
                        xmlSerializer.text(leadOffResult[k] + "");
                        xmlSerializer.endTag(null, "integer");
                    }
                    xmlSerializer.endTag(null, "array");
                    xmlSerializer.endTag(null, "plist");
                    xmlSerializer.endDocument();
                    xmlSerializer.flush();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } finally {
                    fos6.close();
                }
                eCount |= 8;
            }
            // Adds the file's weight, which completes the other half of the share that its packets
            // earned during transfer.
            if (!isFormalSyn) {
                synchronized (this) {
                    progress += getFileWeight(filterFileStartTime);
                    reportSyncProgress(progress);
                }
            }

            addFileRecord("ECGSDK_" + filterFileStartTime,
                    analyseTime,
                    filterFileStartTime,
                    markEnd,
                    eCount);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        return true;
    }

    /**
     * Creates the array on first use and appends one record per processed file; the sampleRate
     * argument carries the value computed in processFileData.
     */
    private void addFileRecord(String fileName, float sampleRate, String startTime, String endTime, int flag) {
        try {
            if (offlineDataArray == null) {
                offlineDataArray = new JSONArray();
            }

            JSONObject fileRecord = new JSONObject();

            fileRecord.put("FileName", fileName);
            fileRecord.put("SampleRate", Float.valueOf(sampleRate));
            fileRecord.put("StartTime", startTime);
            fileRecord.put("EndTime", endTime);
            fileRecord.put("offline_data_flag", flag);
            fileRecord.put("FilePath", filePath);

            offlineDataArray.put(fileRecord);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Formal mode reports the array as get_cache_data under action_get_cache_data; otherwise it is
     * reported as offline_datas under action_sync_offline_data. Progress is always reported as
     * 100, and then all transfer state is reset.
     */
    private void finishSync(boolean isFormalSync) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("offline_data_sync_progress", 100);
            jsonObject.put("offline_data_sync_finish", true);
            if (offlineDataArray == null) {
                offlineDataArray = new JSONArray();
            }
            if (isFormalSync)
                jsonObject.put("get_cache_data", offlineDataArray);
            else
                jsonObject.put("offline_datas", offlineDataArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (isFormalSync) {
            resultReporter.onAction(deviceId, deviceType, "action_get_cache_data", jsonObject.toString());
        } else
            resultReporter.onAction(deviceId, deviceType, "action_sync_offline_data", jsonObject.toString());
        synchronized (this) {
            resetState();
        }
    }

    /**
     * Packet counts used only for progressRate and the per-file weight; resetState zeroes them.
     */
    long aPacketCount = 0;
    long bPacketCount = 0;
    private float progressRate = 0;
    /**
     * Last whole percentage sent; -1 means nothing has been sent yet in this sync.
     */
    private int lastProgress = -1;
}
