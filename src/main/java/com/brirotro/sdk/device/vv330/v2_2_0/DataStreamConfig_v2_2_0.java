/*
 * Moves a device between data-stream modes by sending a fixed sequence of device commands through
 * the inherited execute and recording the outcome in the inherited fields flashChannelEnable,
 * RTSChannelEnable and RTSDataSaveToFlash. Most public switch methods first read the patch status
 * with checkPatchStatus, parse it into a PatchStatusInfo, and pass it to a matching realSwitch
 * method. Each realSwitch method sends command 1024, then 1025 from inside the first one's
 * completion, and sometimes a third command. The fields are written and postModeSwitchEvent is
 * called only when the last command completes. Errors and cancels at any step go straight to the
 * caller's callback and stop the chain.
 */
package com.brirotro.sdk.device.vv330.v2_2_0;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.base.DeviceMaster_ECG;
import com.brirotro.sdk.device.vv330.AbsDataStreamConfig;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.PatchStatusInfo;
import com.brirotro.sdk.utils.MapUtils;

import java.util.Map;

/**
 * Each mode is a pair of open flags. The value sent with command 1024 is the value later stored in
 * flashChannelEnable, and the value sent with command 1025 is the one stored in RTSChannelEnable.
 * Dual and full dual send true and true, live sends true and false, RTS sends false and true, and
 * none sends false and false.
 */
public class DataStreamConfig_v2_2_0 extends AbsDataStreamConfig {
    /**
     * Keeps no state of its own; both arguments go to the base constructor.
     */
    public DataStreamConfig_v2_2_0(DeviceMaster_ECG ecg, Device device) {
        super(ecg, device);
    }

    /**
     * Sends 1024 open=true, then 1025 open=true, and ends with both channels enabled and
     * RTSDataSaveToFlash recorded as false. When the status says flash saving is on, it sends
     * command 2010 before recording. It is reached only from switchToDualMode, after that method
     * has checked for acc 5 Hz and ecg 128 Hz. No timeout is set on any builder here, so each
     * command uses whatever the builder applies when none is given.
     */
    protected void realSwitchToDualMode(final PatchStatusInfo patchStatusInfo, final Callback callback) {
        // This first command must complete before 1025 is sent, because 1025 is built only inside
        // this callback's onComplete.
        CommandRequest.Builder builder = (new CommandRequest.Builder()).setType(1024).addParam("open", Boolean.TRUE);
        this.execute(builder, new Callback() {
            @Override
            public void onDataPost(Map map) {
                Callback.super.onDataPost(map);
            }

            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onComplete(Map<String, Object> map) {
                // Chaining inside onComplete keeps the order strict: 1025 is never sent if 1024
                // fails or is cancelled.
                CommandRequest.Builder builder1 = (new CommandRequest.Builder()).setType(1025).addParam("open", Boolean.TRUE);
                DataStreamConfig_v2_2_0.this.execute(builder1, new Callback() {
                    @Override
                    public void onDataPost(Map map) {
                        Callback.super.onDataPost(map);
                    }

                    @Override
                    public void onStart() {
                        Callback.super.onStart();
                    }

                    @Override
                    public void onCancel() {
                        callback.onCancel();
                    }

                    @Override
                    public void onComplete(Map<String, Object> map1) {
                        // Dual mode always ends with RTSDataSaveToFlash false. If the status
                        // already shows false, the fields are written at once. Otherwise command
                        // 2010 is sent first, and the same state is written only after it
                        // completes.
                        if (!patchStatusInfo.RTSDataSaveToFlash) {
                            // A chained assignment sets both channel flags to true in one
                            // statement.
                            DataStreamConfig_v2_2_0.this.flashChannelEnable = DataStreamConfig_v2_2_0.this.RTSChannelEnable = true;
                            DataStreamConfig_v2_2_0.this.RTSDataSaveToFlash = false;
                            DataStreamConfig_v2_2_0.this.postModeSwitchEvent();
                            callback.onComplete(map1);
                        } else {
                            // Reached only when the status reported flash saving on.
                            CommandRequest.Builder builder2 = (new CommandRequest.Builder()).setType(2010);
                            DataStreamConfig_v2_2_0.this.execute(builder2, new Callback() {
                                @Override
                                public void onDataPost(Map map) {
                                    Callback.super.onDataPost(map);
                                }

                                @Override
                                public void onStart() {
                                    Callback.super.onStart();
                                }

                                @Override
                                public void onCancel() {
                                    callback.onCancel();
                                }

                                @Override
                                public void onComplete(Map<String, Object> map2) {
                                    // This is the same final state as the direct branch, so the
                                    // two paths differ only by the extra command.
                                    DataStreamConfig_v2_2_0.this.flashChannelEnable = DataStreamConfig_v2_2_0.this.RTSChannelEnable = true;
                                    DataStreamConfig_v2_2_0.this.RTSDataSaveToFlash = false;
                                    DataStreamConfig_v2_2_0.this.postModeSwitchEvent();
                                    callback.onComplete(map2);
                                }

                                @Override
                                public void onError(int code, String message) {
                                    callback.onError(code, message);
                                }
                            });
                        }

                    }

                    @Override
                    public void onError(int code, String message) {
                        callback.onError(code, message);
                    }
                });
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(code, message);
            }
        });
    }

    /**
     * Sends 1024 open=true and 1025 open=true with a 3000 ms timeout on every command, then
     * enables both channels. The save-to-flash flag follows the status unless acc is 5, in which
     * case the flag ends true. For example, with acc 10 and flag false, only the two commands are
     * sent and RTSDataSaveToFlash is recorded as false.
     */
    protected void realSwitchToFullDualMode(final PatchStatusInfo patchStatusInfo, final Callback callback) {
        // The explicit 3000 ms timeout is set on all three builders in this method, unlike in the
        // dual and RTS paths.
        CommandRequest.Builder builder = (new CommandRequest.Builder()).setTimeout(3000L).setType(1024).addParam("open", Boolean.TRUE);
        this.execute(builder, new Callback() {
            @Override
            public void onDataPost(Map map) {
                Callback.super.onDataPost(map);
            }

            @Override
            public void onStart() {
                Callback.super.onStart();
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onComplete(Map<String, Object> map) {
                CommandRequest.Builder builder1 = (new CommandRequest.Builder()).setTimeout(3000L).setType(1025).addParam("open", Boolean.TRUE);
                DataStreamConfig_v2_2_0.this.execute(builder1, new Callback() {
                    @Override
                    public void onDataPost(Map map) {
                        Callback.super.onDataPost(map);
                    }

                    @Override
                    public void onStart() {
                        Callback.super.onStart();
                    }

                    @Override
                    public void onCancel() {
                        callback.onCancel();
                    }

                    @Override
                    public void onComplete(Map<String, Object> map1) {
                        // Any acc frequency other than 5 skips the third command entirely and just
                        // mirrors the device's reported flag.
                        if (patchStatusInfo.accSampleFrequency != 5) {
                            DataStreamConfig_v2_2_0.this.flashChannelEnable = DataStreamConfig_v2_2_0.this.RTSChannelEnable = true;
                            // Copies the status value unchanged, so this branch can record either
                            // true or false.
                            DataStreamConfig_v2_2_0.this.RTSDataSaveToFlash = patchStatusInfo.RTSDataSaveToFlash;
                            DataStreamConfig_v2_2_0.this.postModeSwitchEvent();
                            callback.onComplete(map1);
                        } else if (patchStatusInfo.RTSDataSaveToFlash) {
                            DataStreamConfig_v2_2_0.this.flashChannelEnable = DataStreamConfig_v2_2_0.this.RTSChannelEnable = DataStreamConfig_v2_2_0.this.RTSDataSaveToFlash = true;
                            DataStreamConfig_v2_2_0.this.postModeSwitchEvent();
                            callback.onComplete(map1);
                        } else {
                            // With acc at 5 and saving off, command 2009 is sent before recording.
                            // Example: acc 5 with flag false gives 1024, 1025, then 2009, and ends
                            // with all three flags true.
                            CommandRequest.Builder builder2 = (new CommandRequest.Builder()).setTimeout(3000L).setType(2009);
                            DataStreamConfig_v2_2_0.this.execute(builder2, new Callback() {
                                @Override
                                public void onDataPost(Map map) {
                                    Callback.super.onDataPost(map);
                                }

                                @Override
                                public void onStart() {
                                    Callback.super.onStart();
                                }

                                @Override
                                public void onCancel() {
                                    callback.onCancel();
                                }

                                @Override
                                public void onComplete(Map<String, Object> map2) {
                                    // The three-way chained assignment writes true to every flag
                                    // only after 2009 succeeds.
                                    DataStreamConfig_v2_2_0.this.flashChannelEnable = DataStreamConfig_v2_2_0.this.RTSChannelEnable = DataStreamConfig_v2_2_0.this.RTSDataSaveToFlash = true;
                                    DataStreamConfig_v2_2_0.this.postModeSwitchEvent();
                                    callback.onComplete(map2);
                                }

                                @Override
                                public void onError(int code, String message) {
                                    callback.onError(code, message);
                                }
                            });
                        }

                    }

                    @Override
                    public void onError(int code, String message) {
                        callback.onError(code, message);
                    }
                });
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(code, message);
            }
        });
    }

    /**
     * Sends 1024 open=true and 1025 open=false, so flash is recorded enabled and RTS disabled. The
     * save-to-flash flag follows the same acc rule as full dual mode.
     */
    protected void realSwitchToLiveMode(final PatchStatusInfo patchStatusInfo, final Callback callback) {
        // No timeout is given on the first two commands here.
        CommandRequest.Builder builder = (new CommandRequest.Builder()).setType(1024).addParam("open", Boolean.TRUE);
        this.execute(builder, new Callback() {
            @Override
            public void onDataPost(Map map) {
                Callback.super.onDataPost(map);
            }

            @Override
            public void onStart() {
                Callback.super.onStart();
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onComplete(Map<String, Object> map) {
                // open=false on 1025 is the only difference from the full dual sequence on the
                // command side.
                CommandRequest.Builder builder1 = (new CommandRequest.Builder()).setType(1025).addParam("open", Boolean.FALSE);
                DataStreamConfig_v2_2_0.this.execute(builder1, new Callback() {
                    @Override
                    public void onDataPost(Map map) {
                        Callback.super.onDataPost(map);
                    }

                    @Override
                    public void onStart() {
                        Callback.super.onStart();
                    }

                    @Override
                    public void onCancel() {
                        callback.onCancel();
                    }

                    @Override
                    public void onComplete(Map<String, Object> map1) {
                        // This uses the same three-way rule as full dual mode: acc other than 5
                        // copies the flag, acc 5 with flag on records true, and acc 5 with flag
                        // off sends 2009 first.
                        if (patchStatusInfo.accSampleFrequency != 5) {
                            DataStreamConfig_v2_2_0.this.flashChannelEnable = true;
                            // RTSChannelEnable is false in every branch of this method, matching
                            // the open=false sent with 1025.
                            DataStreamConfig_v2_2_0.this.RTSChannelEnable = false;
                            DataStreamConfig_v2_2_0.this.RTSDataSaveToFlash = patchStatusInfo.RTSDataSaveToFlash;
                            DataStreamConfig_v2_2_0.this.postModeSwitchEvent();
                            callback.onComplete(map1);
                        } else if (patchStatusInfo.RTSDataSaveToFlash) {
                            DataStreamConfig_v2_2_0.this.flashChannelEnable = true;
                            DataStreamConfig_v2_2_0.this.RTSChannelEnable = false;
                            DataStreamConfig_v2_2_0.this.RTSDataSaveToFlash = true;
                            DataStreamConfig_v2_2_0.this.postModeSwitchEvent();
                            callback.onComplete(map1);
                        } else {
                            // Only this command in the live path carries the 3000 ms timeout.
                            CommandRequest.Builder builder2 = (new CommandRequest.Builder()).setTimeout(3000L).setType(2009);
                            DataStreamConfig_v2_2_0.this.execute(builder2, new Callback() {
                                @Override
                                public void onDataPost(Map map) {
                                    Callback.super.onDataPost(map);
                                }

                                @Override
                                public void onStart() {
                                    Callback.super.onStart();
                                }

                                @Override
                                public void onCancel() {
                                    callback.onCancel();
                                }

                                @Override
                                public void onComplete(Map<String, Object> map2) {
                                    // These are the same three values as the acc-5, flag-on
                                    // branch, written only once 2009 completes.
                                    DataStreamConfig_v2_2_0.this.flashChannelEnable = true;
                                    DataStreamConfig_v2_2_0.this.RTSChannelEnable = false;
                                    DataStreamConfig_v2_2_0.this.RTSDataSaveToFlash = true;
                                    DataStreamConfig_v2_2_0.this.postModeSwitchEvent();
                                    callback.onComplete(map2);
                                }

                                @Override
                                public void onError(int code, String message) {
                                    callback.onError(code, message);
                                }
                            });
                        }

                    }

                    @Override
                    public void onError(int code, String message) {
                        callback.onError(code, message);
                    }
                });
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(code, message);
            }
        });
    }

    /**
     * Sends 1024 open=false and 1025 open=true, and records flash disabled and RTS enabled.
     * Example: acc 5 with flag false sends 1024, 1025, then 2009, and records flash=false,
     * RTS=true and RTSDataSaveToFlash=true.
     */
    public void realSwitchToRTSMode(final PatchStatusInfo patchStatusInfo, final Callback callback) {
        // Like the dual path, this forwards the outer onStart, and no timeout is set on any
        // command.
        CommandRequest.Builder builder = (new CommandRequest.Builder()).setType(1024).addParam("open", Boolean.FALSE);
        this.execute(builder, new Callback() {
            @Override
            public void onDataPost(Map map) {
                Callback.super.onDataPost(map);
            }

            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onComplete(Map<String, Object> map) {
                CommandRequest.Builder builder1 = (new CommandRequest.Builder()).setType(1025).addParam("open", Boolean.TRUE);
                DataStreamConfig_v2_2_0.this.execute(builder1, new Callback() {
                    @Override
                    public void onDataPost(Map map) {
                        Callback.super.onDataPost(map);
                    }

                    @Override
                    public void onStart() {
                        Callback.super.onStart();
                    }

                    @Override
                    public void onCancel() {
                        callback.onCancel();
                    }

                    @Override
                    public void onComplete(Map<String, Object> map1) {
                        // This uses the same acc rule as the full dual and live paths, but
                        // flashChannelEnable is false on every branch.
                        if (patchStatusInfo.accSampleFrequency != 5) {
                            DataStreamConfig_v2_2_0.this.flashChannelEnable = false;
                            DataStreamConfig_v2_2_0.this.RTSChannelEnable = true;
                            DataStreamConfig_v2_2_0.this.RTSDataSaveToFlash = patchStatusInfo.RTSDataSaveToFlash;
                            DataStreamConfig_v2_2_0.this.postModeSwitchEvent();
                            callback.onComplete(map1);
                        } else if (patchStatusInfo.RTSDataSaveToFlash) {
                            DataStreamConfig_v2_2_0.this.flashChannelEnable = false;
                            // The chained assignment sets RTSDataSaveToFlash first, then
                            // RTSChannelEnable, both to true.
                            DataStreamConfig_v2_2_0.this.RTSChannelEnable = DataStreamConfig_v2_2_0.this.RTSDataSaveToFlash = true;
                            DataStreamConfig_v2_2_0.this.postModeSwitchEvent();
                            callback.onComplete(map1);
                        } else {
                            // There is no explicit timeout here, unlike the equivalent 2009
                            // command in the full dual and live paths.
                            CommandRequest.Builder builder2 = (new CommandRequest.Builder()).setType(2009);
                            DataStreamConfig_v2_2_0.this.execute(builder2, new Callback() {
                                @Override
                                public void onDataPost(Map map) {
                                    Callback.super.onDataPost(map);
                                }

                                @Override
                                public void onStart() {
                                    Callback.super.onStart();
                                }

                                @Override
                                public void onCancel() {
                                    callback.onCancel();
                                }

                                @Override
                                public void onComplete(Map<String, Object> map2) {
                                    // The fields are written only after 2009 succeeds; an error or
                                    // cancel leaves them as they were.
                                    DataStreamConfig_v2_2_0.this.flashChannelEnable = false;
                                    DataStreamConfig_v2_2_0.this.RTSChannelEnable = DataStreamConfig_v2_2_0.this.RTSDataSaveToFlash = true;
                                    DataStreamConfig_v2_2_0.this.postModeSwitchEvent();
                                    callback.onComplete(map2);
                                }

                                @Override
                                public void onError(int code, String message) {
                                    callback.onError(code, message);
                                }
                            });
                        }

                    }

                    @Override
                    public void onError(int code, String message) {
                        callback.onError(code, message);
                    }
                });
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(code, message);
            }
        });
    }

    /**
     * Reads the patch status first and refuses the switch unless acc is 5 Hz and ecg is 128 Hz.
     * Otherwise it hands the parsed status to realSwitchToDualMode, which receives the same caller
     * callback.
     */
    @Override
    public void switchToDualMode(final Callback callback) {
        // Every command sequence in this method starts only after the status read completes.
        this.checkPatchStatus(new Callback() {
            @Override
            public void onDataPost(Map map) {
                Callback.super.onDataPost(map);
            }

            @Override
            public void onStart() {
                // The status check's start is reported to the caller before any mode command is
                // sent.
                callback.onStart();
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onComplete(Map<String, Object> map) {
                // The status object is taken from the "data" entry of the completion map and is
                // passed on unchanged, so the later branches use this snapshot, not a fresh read.
                PatchStatusInfo info = MapUtils.parserMapValue(map, "data", PatchStatusInfo.class);
                // Both values must match exactly. For example, acc 5 with ecg 256 fails the check,
                // and no command is sent.
                if (info.accSampleFrequency == 5 && info.ecgSampleFrequency == 128) {
                    DataStreamConfig_v2_2_0.this.realSwitchToDualMode(info, callback);
                } else {
                    // Error 5100 is reported without touching any field or calling
                    // postModeSwitchEvent.
                    callback.onError(5100, "not supported mode switch operation: only support for acc(5Hz) and ecg(128Hz)");
                }

            }

            @Override
            public void onError(int code, String message) {
                callback.onError(code, message);
            }
        });
    }

    /**
     * Unlike dual mode, this applies no frequency guard; any status is passed straight to
     * realSwitchToFullDualMode.
     */
    @Override
    public void switchToFullDualMode(final Callback callback) {
        this.checkPatchStatus(new Callback() {
            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onDataPost(Map map) {
                Callback.super.onDataPost(map);
            }

            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onComplete(Map<String, Object> map) {
                // The parsed status decides inside realSwitchToFullDualMode whether a third
                // command is needed.
                PatchStatusInfo info = MapUtils.parserMapValue(map, "data", PatchStatusInfo.class);
                DataStreamConfig_v2_2_0.this.realSwitchToFullDualMode(info, callback);
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(code, message);
            }
        });
    }

    /**
     * Reads the status and passes it on without any check; every frequency combination reaches
     * realSwitchToLiveMode.
     */
    @Override
    public void switchToLiveMode(final Callback callback) {
        this.checkPatchStatus(new Callback() {
            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onDataPost(Map map) {
                Callback.super.onDataPost(map);
            }

            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onComplete(Map<String, Object> map) {
                // Both the flag value and acc decide the live path's final RTSDataSaveToFlash.
                PatchStatusInfo info = MapUtils.parserMapValue(map, "data", PatchStatusInfo.class);
                DataStreamConfig_v2_2_0.this.realSwitchToLiveMode(info, callback);
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(code, message);
            }
        });
    }

    /**
     * Sends 1024 open=false, then 1025 open=false, without reading the patch status. It records
     * both channels as disabled.
     */
    @Override
    public void switchToNone(final Callback callback) {
        // Because there is no status check, the caller's onStart is reached only from this
        // command.
        CommandRequest.Builder builder = (new CommandRequest.Builder()).setType(1024).addParam("open", Boolean.FALSE);
        this.execute(builder, new Callback() {
            @Override
            public void onDataPost(Map map) {
                Callback.super.onDataPost(map);
            }

            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onComplete(Map<String, Object> map) {
                CommandRequest.Builder builder1 = (new CommandRequest.Builder()).setType(1025).addParam("open", Boolean.FALSE);
                DataStreamConfig_v2_2_0.this.execute(builder1, new Callback() {
                    @Override
                    public void onDataPost(Map map) {
                        Callback.super.onDataPost(map);
                    }

                    @Override
                    public void onStart() {
                        Callback.super.onStart();
                    }

                    @Override
                    public void onCancel() {
                        callback.onCancel();
                    }

                    @Override
                    public void onComplete(Map<String, Object> map1) {
                        // RTSDataSaveToFlash is left as it was, since only the two channel flags
                        // are cleared.
                        DataStreamConfig_v2_2_0.this.flashChannelEnable = DataStreamConfig_v2_2_0.this.RTSChannelEnable = false;
                        DataStreamConfig_v2_2_0.this.postModeSwitchEvent();
                        callback.onComplete(map1);
                    }

                    @Override
                    public void onError(int code, String message) {
                        callback.onError(code, message);
                    }
                });
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(code, message);
            }
        });
    }

    /**
     * Reads the status and passes it on without any frequency check; the acc rule is applied
     * later, inside realSwitchToRTSMode.
     */
    @Override
    public void switchToRTSMode(final Callback callback) {
        this.checkPatchStatus(new Callback() {
            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onDataPost(Map map) {
                Callback.super.onDataPost(map);
            }

            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onComplete(Map<String, Object> map) {
                // The parsed status is handed on together with the same caller callback, so every
                // outcome of the RTS sequence reaches the caller.
                PatchStatusInfo info = MapUtils.parserMapValue(map, "data", PatchStatusInfo.class);
                DataStreamConfig_v2_2_0.this.realSwitchToRTSMode(info, callback);
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(code, message);
            }
        });
    }
}
