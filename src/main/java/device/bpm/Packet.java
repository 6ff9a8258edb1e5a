/*
 * Decodes one notification frame into a RecordParser inside the constructor and chooses the format
 * by the first byte. 0xAA goes to parseCommand, 0xD0 to a length-prefixed frame whose payload goes
 * to parseData, and any other byte with the top bit set goes to parseSpecial. Each path copies a
 * payload slice and picks a record class by command code or by payload content. Unknown or short
 * frames leave getData null. encode builds an outgoing frame with a trailing checksum.
 */
package device.bpm;

import app.ble.RecordParser;

import device.ahtemp.CommandCode;
import device.ahtemp.ErrorTempData;
import device.ahtemp.HistoryTempData;
import device.ahtemp.ModeResponse;
import device.ahtemp.TempStatus;

import device.protocol.ConfigResponse;
import device.protocol.DeviceInfo;
import device.protocol.DeviceSnData;
import device.protocol.ErrorData;
import device.protocol.MeasurementData;
import device.protocol.PressureData;
import device.protocol.SyncResponse;

import device.oximeter.Spo2Data;
import device.oximeter.BatteryData;
import device.oximeter.Spo2AlarmData;

import app.ble.tool.ByteUtils2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class Packet {

    /**
     * Kept even when parsing stops early, so getRawData can show a frame that did not decode.
     */
    private byte[] rawData;
    private int type;

    private CommandCode command;
    private byte[] payload;
    private int checkNum;

    private RecordParser dataObj;
    private int header;

    public Packet(byte[] data) {

        this.rawData = data;

        // A null or empty frame leaves every parsed field unset.
        if (data == null || data.length == 0) {
            return;
        }

        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.BIG_ENDIAN);

        header = ByteUtils2.toUnsigned(buffer.get());

        if (header == 0xAA) {
            parseCommand(buffer, data.length);
        } else if (header == 0xD0) {
            // The ignored byte and the length byte must both be present. Example: in an 8-byte
            // frame, 5 bytes remain after those two are read, so a length of up to 4 fits and
            // still leaves the trailing byte.
            if (buffer.remaining() < 2) {
                return;
            }
            // byte after the header is read and ignored
            ByteUtils2.toUnsigned(buffer.get());
            int length = ByteUtils2.toUnsigned(buffer.get());
            if (length > buffer.remaining() - 1) {
                return;
            }
            payload = new byte[length];
            System.err.println("len =" + length + "; size=" + data.length + "; pos=" + buffer.position());
            buffer.get(payload, 0, payload.length);
            // trailing byte is read and ignored
            ByteUtils2.toUnsigned(buffer.get());

            parseData(payload);
        } else if ((header & 0x80) == 0x80) {
            parseSpecial(header, buffer, data.length);
        }
    }


    /**
     * Picks a record class for a command-frame payload; a null code or a code not listed gives
     * null, so getData stays empty.
     */
    private RecordParser createPayload(CommandCode opCode, byte[] data) {
        RecordParser modeResponse = null;

        if (opCode == null) {
            return null;
        }

        switch (opCode) {
            case StartMeasuringResp:
            case SyncDataResp:
            case NewStartMeasuringResp:
                modeResponse = new HistoryTempData(data);
                break;
            case QueryStatusResp:
                modeResponse = new TempStatus(data);
                break;
            case ErrorDataResp:
                modeResponse = new ErrorTempData(data);
                break;
            case ConfigModeResp:
                modeResponse = new ModeResponse(data);
                break;
            case NewSyncDataResp:
                // This case passes its code as well, unlike the other HistoryTempData case.
                modeResponse = new HistoryTempData(opCode,data);
                break;
        }
        return modeResponse;
    }


    private void parseSpecial(int header, ByteBuffer buffer, int len) {

        // An 0x80 frame holds the header, a body and a trailing check byte, so a 10-byte frame has
        // an 8-byte body; for 0x81 and 0x82, everything after the header is body.
        if (header == 0x80) {
            if (len < 2) {
                return;
            }
            byte[] data = new byte[len - 2];
            buffer.get(data, 0, data.length);
            this.checkNum = ByteUtils2.toUnsigned(buffer.get());
            dataObj = new Spo2Data(data);
        } else if (header == 0x81) {
            byte[] data = new byte[len - 1];
            buffer.get(data, 0, data.length);
            dataObj = new BatteryData(data);
        } else if (header == 0x82) {
            byte[] data = new byte[len - 1];
            buffer.get(data, 0, data.length);
            dataObj = new Spo2AlarmData(data);
        }

    }

    private void parseCommand(ByteBuffer buffer, int len) {

        if (buffer.remaining() < 2) {
            return;
        }

        // After the header come the type byte and the command code, then a payload whose length
        // depends on the command.
        this.type = ByteUtils2.toUnsigned(buffer.get());

        this.command = CommandCode.fromCode(ByteUtils2.toUnsigned(buffer.get()));

        int length;
        // These responses carry no length byte, and the payload is everything up to the final
        // check byte. Example: a 10-byte frame has position 3 here, so 6 payload bytes are read
        // and one remains.
        if(this.command==CommandCode.StartMeasuringResp||
           this.command==CommandCode.ErrorDataResp||
           this.command==CommandCode.NewStartMeasuringResp){
            length=this.rawData.length-buffer.position()-1;
            if (length < 0) {
                return;
            }
            payload = new byte[length];
            buffer.get(payload, 0, payload.length);
            dataObj=createPayload(this.command,payload);
        }
        else if(this.command==CommandCode.NewSyncDataResp){
            // The length is the frame length minus the header, type, command and check bytes; a
            // 10-byte frame gives 6, which must fit in the remaining bytes less the check byte.
            length=len-1-1-1-1;
            if (length < 0 || length > buffer.remaining() - 1) {
                return;
            }
            payload = new byte[length];
            buffer.get(payload, 0, payload.length);

            dataObj = createPayload(command, payload);
        }

        else {
            if (!buffer.hasRemaining()) {
                return;
            }
            // Other commands carry a length byte; a length of zero reads no payload and leaves the
            // record null.
            length = ByteUtils2.toUnsigned(buffer.get());
            if (length > buffer.remaining() - 1) {
                return;
            }

            if (length > 0) {
                payload = new byte[length];
                buffer.get(payload, 0, payload.length);

                dataObj = createPayload(command, payload);
            }
        }


        // On every path that gets here, at least one byte remains for the check byte, which is
        // kept in checkNum.
        this.checkNum = ByteUtils2.toUnsigned(buffer.get());
    }


    /**
     * The frame is laid out as head, type, length, payload, then a checksum over all the bytes
     * before it, computed by DeviceHasher.checksum and cut to its low byte. The 20-byte buffer
     * holds at most 16 payload bytes, and longer data throws BufferOverflowException; null or
     * empty data gives null.
     */
    public static byte[] encode(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }

        ByteBuffer buffer = ByteBuffer.allocate(20).order(ByteOrder.BIG_ENDIAN);
        buffer.put((byte) 0xBE);//head
        buffer.put((byte) 0xB0);//type
        buffer.put((byte) data.length);//len
        buffer.put(data);//payload

        // Trimming to the written bytes makes the checksum cover only the frame so far, not the
        // buffer's unused zero tail.
        byte[] temp = Arrays.copyOf(buffer.array(), buffer.position());
        int check=DeviceHasher.checksum(temp,temp.length);
        buffer = ByteBuffer.allocate(20).order(ByteOrder.BIG_ENDIAN);
        buffer.put(temp);//data
        buffer.put((byte)check);//checkNum
        return Arrays.copyOf(buffer.array(), buffer.position());
    }


    private void parseData(byte[] payload) {
        System.err.println("parseBpmPacket >> " + ByteUtils2.formatHex(payload));

        // An empty payload leaves the record null.
        if (payload.length == 0) {
            return;
        }

        // The first payload byte selects the record class; first bytes not listed leave the record
        // null.
        int result = ByteUtils2.toUnsigned(ByteBuffer.wrap(payload).order(ByteOrder.BIG_ENDIAN).get());

        // The 2-byte check comes before the first-byte checks, so a 2-byte payload that starts
        // with 0xCB still becomes a ConfigResponse.
        if (payload.length == 2) {
            dataObj = new ConfigResponse(payload);
        } else if (result == 0xCB) {
            dataObj = new PressureData(payload);
        }  else if (result == 0xCC) {
            MeasurementData pressData = new MeasurementData(payload);
            // A zero reading is reported as an ErrorData built from the systolic field instead of
            // as a measurement.
            if (pressData.isZeroReading()) {
                dataObj = new ErrorData(pressData.getSystolic());
                return;
            }
            dataObj = pressData;
        } else if (result == 0xD8) {
            dataObj = new DeviceInfo(payload);
        }
        else if (result == 0xD7) {
            dataObj = new SyncResponse(payload);
        }
        else if (result == 0xD9) {
            dataObj = new ConfigResponse(result,payload);
        }
        else if (result == 0xD6) {
            dataObj = new DeviceSnData(payload);
        }
    }

    public RecordParser getData() {
        return dataObj;
    }

    public byte[] getRawData() {
        return rawData;
    }

    public CommandCode getCommand() {
        return command;
    }

    @Override
    public String toString() {
        return "AojPacket{" +
                ", srcData=" + Arrays.toString(rawData) +
                ", type=" + type +
                ", cmd=" + command +
                ", payload=" + Arrays.toString(payload) +
                ", checkNum=" + checkNum +
                ", dataObj=" + dataObj +
                '}';
    }
}
