/*
 * Copies an O2 device's not-yet-copied history files one after another; each command starts only
 * from the previous command's callback. syncFile reads the device information (code 20), and
 * syncFileWithDeviceInfo filters its FileList against the names stored under a per-device key.
 * readFile then handles one file at a time: it clears the device's cache, opens the file for its
 * length, and lets readPart fetch parts until the cache holds that many bytes. It then closes the
 * file, parses the bytes into an O2File, stores the name and moves to the next index. Any failing
 * command ends the chain through callback.onError.
 */
package com.brirotro.sdk.command.checkmeo2.file;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.base.DeviceCommandHelper;
import com.brirotro.sdk.base.DeviceMaster_Checkme_O2;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.command.checkmeo2.CheckmeO2Constants;
import com.brirotro.sdk.command.checkmeo2.base.CommandFactory_CheckmeO2;
import com.brirotro.sdk.command.checkmeo2.base.O2Commands;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.O2File;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.open.VivaLINKMMKV;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Copies the history files of an O2 oximeter that were not copied before. A file is opened
 * (command 3, answering its length), read part by part (command 4) and closed (command 5); its
 * name is its start time (yyyyMMddHHmmss) and it holds one 5-byte record every 4 seconds: SpO2,
 * pulse rate (LE16), motion, reserved.
 */
public class FileSynchronizer {

    /**
     * Used by parse: every 5 bytes form one record, and record k is stamped k times 4000 ms after
     * the file's start.
     */
    public static final int RECORD_SIZE = 5;
    public static final long RECORD_INTERVAL_MS = 4000L;

    /** Progress of a sync; every step is optional. */
    public interface ISyncAction {
        default void onFileSyncStart() {
        }

        default void onStartGetDeviceInfo(Map<String, Object> result) {
        }

        default void onNewFileFound(String[] files) {
        }

        default void onNewFileNotFound() {
        }

        default void onFileSyncComplete(O2File file) {
        }

        default void onLastFileSyncComplete(O2File file) {
        }

        default void onAllFileSyncComplete(List<O2File> openFiles) {
        }
    }

    private final Device device;
    private final CommandFactory_CheckmeO2 factory = new CommandFactory_CheckmeO2();
    private DeviceMaster_Checkme_O2 deviceMaster;

    public FileSynchronizer(Device device) {
        this.device = device;
    }

    public void setDeviceMaster(DeviceMaster_Checkme_O2 deviceMaster) {
        this.deviceMaster = deviceMaster;
    }

    /**
     * There is one key per device id, so each device keeps its own list of copied names.
     */
    private static String syncedKey(Device device) {
        return "key_o2_synced_files_" + device.getId();
    }

    /** The names among fileNames that look like O2 files and were not copied yet. */
    public static String[] fetchValidFileNameList(Device device, String[] fileNames) {
        // An empty stored value splits into one empty name, which no 14-digit name equals, so
        // nothing is filtered out.
        List<String> synced = Arrays.asList(VivaLINKMMKV.defaultMMKV().getString(syncedKey(device), "").split(","));
        List<String> valid = new ArrayList<>();
        for (String name : fileNames) {
            String n = name.trim();
            // Only names of exactly 14 digits after trimming pass; one with 13 digits or a letter
            // is dropped. A name listed twice in fileNames is kept twice.
            if (n.matches("\\d{14}") && !synced.contains(n)) {
                valid.add(n);
            }
        }
        return valid.toArray(new String[0]);
    }

    private void markSynced(String fileName) {
        VivaLINKMMKV mmkv = VivaLINKMMKV.defaultMMKV();
        String synced = mmkv.getString(syncedKey(device), "");
        // Names are appended, comma-separated, in the order their files finished, and the stored
        // list only grows.
        mmkv.putString(syncedKey(device), synced.isEmpty() ? fileName : synced + "," + fileName);
    }

    private void execute(CommandRequest request, Callback callback) {
        // Codes 20, 3, 4 and 5, the only ones used here, are all accepted by the factory, so
        // command is not null.
        RealCommand command = factory.createCommand(device, request, callback);
        DeviceCommandHelper.getInstance().internalExecute(command);
    }

    /** Reads the device information first, then copies the new files. */
    public void syncFile(final Callback callback, final ISyncAction action) {
        // onStart is raised only here, so callers that pass their own info to
        // syncFileWithDeviceInfo do not get it.
        callback.onStart();
        execute(new CommandRequest.Builder().setType(20).build(), new Callback() {
            @Override
            public void onComplete(Map<String, Object> result) {
                syncFileWithDeviceInfo(result, callback, action);
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(code, message);
            }
        });
    }

    public void syncFileWithDeviceInfo(Map<String, Object> info, Callback callback, ISyncAction action) {
        action.onFileSyncStart();
        action.onStartGetDeviceInfo(info);
        Object list = info == null ? null : info.get(CheckmeO2Constants.DeviceInfoKeys.FileList);
        // FileList is taken as text and split on commas. With no info or no FileList the array is
        // empty, so the sync ends at once with an empty "files" list.
        String[] files = fetchValidFileNameList(device, list == null ? new String[0] : String.valueOf(list).split(","));
        if (files.length == 0) {
            action.onNewFileNotFound();
            Map<String, Object> done = new HashMap<>();
            done.put("files", new ArrayList<O2File>());
            callback.onComplete(done);
            return;
        }
        action.onNewFileFound(files);
        readFile(files, 0, new ArrayList<>(), callback, action);
    }

    private void readFile(final String[] files, final int index, final List<O2File> done,
                          final Callback callback, final ISyncAction action) {
        // Past the last index, the copied files go out in read order, first to the action and then
        // under "files" to the callback.
        if (index >= files.length) {
            action.onAllFileSyncComplete(done);
            Map<String, Object> result = new HashMap<>();
            result.put("files", done);
            callback.onComplete(result);
            return;
        }
        final String name = files[index];
        // Clearing before every file makes readPart's size check and parse see only this file's
        // bytes.
        O2FileCache.clearCache(device.getId());
        execute(new CommandRequest.Builder().setType(O2Commands.START_READ)
                .addParam(CheckmeO2Constants.ParamsKeys.fileName, name).build(), new Callback() {
            @Override
            public void onComplete(Map<String, Object> result) {
                int length = (Integer) result.get(CheckmeO2Constants.DataKeys.fileLength);
                // A length of 0 makes readPart close the file at once, and parsing no bytes yields
                // a file without records.
                readPart(name, length, 0, () -> {
                    O2File file = parse(name, O2FileCache.of(device.getId()).toByteArray());
                    // The name is stored only after the file has been read, closed and parsed, so
                    // a sync that fails midway reads that file again next time.
                    markSynced(name);
                    done.add(file);
                    action.onFileSyncComplete(file);
                    // For the last file, onLastFileSyncComplete comes right after
                    // onFileSyncComplete and before onAllFileSyncComplete.
                    if (index == files.length - 1) {
                        action.onLastFileSyncComplete(file);
                    }
                    readFile(files, index + 1, done, callback, action);
                }, callback);
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(code, message);
            }
        });
    }

    private void readPart(final String name, final int length, final int part, final Runnable onDone, final Callback callback) {
        final ByteArrayOutputStream cache = O2FileCache.of(device.getId());
        // Parts are read until the cache holds at least length bytes. For example, length 1000
        // with 256-byte parts takes parts 0 to 3 (1024 bytes), then the close command.
        if (cache.size() >= length) {
            execute(new CommandRequest.Builder().setType(O2Commands.END_READ).build(), new Callback() {
                @Override
                public void onComplete(Map<String, Object> result) {
                    onDone.run();
                }

                @Override
                public void onError(int code, String message) {
                    callback.onError(code, message);
                }
            });
            return;
        }
        execute(new CommandRequest.Builder().setType(O2Commands.READ)
                .addParam(CheckmeO2Constants.ParamsKeys.packageNumber, part).build(), new Callback() {
            @Override
            public void onComplete(Map<String, Object> result) {
                byte[] payload = (byte[]) result.get(CheckmeO2Constants.DataKeys.payload);
                // An empty part ends the sync with error 4002; otherwise the cache could never
                // reach length and reading would not stop.
                if (payload == null || payload.length == 0) {
                    callback.onError(4002, "empty part " + part + " of " + name);
                    return;
                }
                cache.write(payload, 0, payload.length);
                readPart(name, length, part + 1, onDone, callback);
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(code, message);
            }
        });
    }

    /**
     * The start time comes from the name, read in the JVM's default time zone; a name that does
     * not parse leaves it at 0.
     */
    static O2File parse(String name, byte[] content) {
        O2File file = new O2File();
        file.fileName = name;
        try {
            file.startTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(name).getTime();
        } catch (ParseException e) {
            file.startTime = 0;
        }
        ByteBuffer b = ByteBuffer.wrap(content).order(ByteOrder.LITTLE_ENDIAN);
        // Trailing bytes that do not fill a record are skipped, e.g. 23 bytes give four records
        // with three bytes left over.
        for (int i = 0; i + RECORD_SIZE <= content.length; i += RECORD_SIZE) {
            Map<String, Object> record = new LinkedHashMap<>();
            record.put(DataType.DataKey.time, file.startTime + (i / RECORD_SIZE) * RECORD_INTERVAL_MS);
            record.put(CheckmeO2Constants.DataKeys.spo2, content[i] & 0xFF);
            // Bytes 1 and 2 are the pulse rate, little-endian, and byte 3 is motion; byte 4 is not
            // read.
            record.put(CheckmeO2Constants.DataKeys.pr, b.getShort(i + 1) & 0xFFFF);
            record.put("motion", content[i + 3] & 0xFF);
            file.spo2History.add(record);
        }
        return file;
    }
}
