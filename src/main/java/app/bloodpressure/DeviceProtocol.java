/*
 * Declares the protocol operations a blood-pressure device relies on: starting and stopping a
 * session, building packets and commands, dispatching data, and the response-wait and
 * command-recording hooks that BloodPressureDevice calls for each incoming code.
 */
package app.bloodpressure;

import android.content.Context;

import w8.Connection;
import x8.PacketSender;

public abstract class DeviceProtocol {
    abstract byte[] buildPacket(byte[] data, String header, byte type);

    public abstract boolean checkDevice(String deviceId);

    abstract void dispatchData(int preHeader, int length, byte[] data);

    abstract byte[] buildCommand(byte param);

    public abstract void setMeasuring(String id, boolean status);

    abstract void startSession(ActionSink sink, String deviceId, String deviceType, Connection connection, PacketSender sender, Context context);

    abstract void waitForResponse(int i, long timeout, int... expected);

    abstract void recordCommand(int cmd);

    public abstract void stopSession();
}
