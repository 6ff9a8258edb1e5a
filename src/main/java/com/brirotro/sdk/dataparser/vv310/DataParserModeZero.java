/*
 * Decodes the 20-byte frames of the ECG-with-acceleration mode and reports one SampleDataRaw per
 * header-to-end sequence. parseData takes the frame kind from byte 3. A header (0) carries three
 * acceleration axes and four ECG values, while body (1 or 2) and end (3) frames carry seven ECG
 * values each. Each decoded frame goes to this parser's DataFactory_ModeZero, which buffers it and
 * merges the buffer into a sample when the end frame arrives. parseData then stamps device
 * details, time, magnification and accelerometer accuracy on the sample and sends it to the
 * listener as WorkMode.ZERO_ECGACC.
 */
package com.brirotro.sdk.dataparser.vv310;

import com.brirotro.sdk.DataReceiveListener;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.common.utils.log.VitalLog;
import com.brirotro.sdk.dataparser.DataParserInterface;
import com.brirotro.sdk.dataparser.entries.DataStructure_ModeZero;
import com.brirotro.sdk.dataparser.entries.SampleDataRaw;
import com.brirotro.sdk.dataparser.utils.DataParserUtils;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.model.Motion;
import com.brirotro.sdk.model.WorkMode;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.utils.BleParserUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DataParserModeZero implements DataParserInterface {

	private DataFactory_ModeZero mDataFactoryZero = new DataFactory_ModeZero();

	@Override
	public void destroy() {
		DataParserInterface.super.destroy();
	}

	@Override
	public void parseData(Device device, byte[] rawData, DataReceiveListener listener) {
		if (rawData == null || rawData.length != 20) {
			return;
		}

		byte dataType = rawData[3];
		// Header frame: bytes 4, 5 and 6 are the three unsigned acceleration axes, each passed
		// through BleParserUtils.checkOneByteValue.
		if (dataType == 0) {
			// head
			// acc
			Motion motion = new Motion(
					BleParserUtils.checkOneByteValue(rawData[4] & 0xFF),
					BleParserUtils.checkOneByteValue(rawData[5] & 0xFF),
					BleParserUtils.checkOneByteValue(rawData[6] & 0xFF));

			// ecg
			int startIndex = 5;
			// The index starts at 5, so the pairs are bytes 10-11 up to 16-17, and subtracting
			// startIndex maps them to slots 0 to 3.
			int[] ecg = new int[4];
			for (int i = 5; i < 9; i++) {
				int ecgVal = DataParserUtils.getECG(rawData[2 * i], rawData[2 * i + 1]);
				ecg[i - startIndex] = ecgVal;
			}

			DataStructure_ModeZero.Header header = new DataStructure_ModeZero.Header();
			header.acc = motion;
			header.ecg = ecg;
			// Time comes from the local clock when the header arrives; no time is read from the
			// frame.
			header.time = System.currentTimeMillis();
			mDataFactoryZero.addPackage(device, header);

		} else if (dataType == 1 || dataType == 2) {
			// body
			int startIndex = 2;
			int[] ecg = new int[7];
			// Byte pairs 4-5 up to 16-17 give seven ECG values; a full header, two body frames and
			// an end frame give 4 + 7 + 7 + 7 = 25 values.
			for (int i = 2; i < 9; i++) {
				int ecgVal = DataParserUtils.getECG(rawData[2 * i], rawData[2 * i + 1]);
				ecg[i - startIndex] = ecgVal;
			}
			DataStructure_ModeZero.Body body = new DataStructure_ModeZero.Body();
			body.ecg = ecg;
			mDataFactoryZero.addPackage(device, body);

		} else if (dataType == 3) {
			// end
			int startIndex = 2;
			int[] ecg = new int[7];
			for (int i = 2; i < 9; i++) {
				int ecgVal = DataParserUtils.getECG(rawData[2 * i], rawData[2 * i + 1]);
				ecg[i - startIndex] = ecgVal;
			}
			DataStructure_ModeZero.End end = new DataStructure_ModeZero.End();
			end.ecg = ecg;
			// An END package always makes the factory return a sample, so sample is not null here,
			// even without a preceding header.
			SampleDataRaw sample = mDataFactoryZero.addPackage(device, end);

			sample.deviceID = device.getId();
			sample.deviceSN = device.getSn();
			sample.deviceName = device.getName();
			sample.deviceModel = device.getModel();
			// This replaces the header's arrival time, which the factory set, with the arrival
			// time of the end frame.
			sample.setTime(System.currentTimeMillis());
			sample.putData(DataType.DataKey.magnification,
					DeviceInfoUtils.getMagnification(device));
			// Unlike mode two, accelerometer accuracy here comes from the device.
			sample.putData(DataType.DataKey.accAccuracy,
					DeviceInfoUtils.getAccSamplingAccuracy(device));

			VitalLog.printI("handleDataReceived -- onReceiveModeData: mode zero");
			LogUtils.v(sample.toString());
			Map<String, Object> event = new HashMap<>();
			event.put("data", sample);
			event.put("type", WorkMode.ZERO_ECGACC);
			if (listener != null) {
				listener.onReceiveData(device, event);
			}

		}

	}

	public static class DataFactory_ModeZero {

		/**
		 * Frames since the last header, in arrival order; emptied on each header and after each
		 * sample is built.
		 */
		private ArrayList<DataStructure_ModeZero.Package> packages = new ArrayList<>();

		/**
		 * Collects packages and builds a sample once the end package arrives.
		 *
		 * @param device the device the packages came from
		 * @param pack   the parsed package
		 * @return the assembled sample, or null until the end package is added
		 */
		public SampleDataRaw addPackage(Device device, DataStructure_ModeZero.Package pack) {
			// A new header drops any unfinished sequence, so frames left over after a lost end
			// frame are not merged into the next sample.
			if (pack.type == DataStructure_ModeZero.PackageType.HEADER) {
				packages.clear();
				packages.add(pack);
				return null;
			}

			packages.add(pack);
			if (pack.type == DataStructure_ModeZero.PackageType.END) {
				SampleDataRaw sample = new SampleDataRaw();
				sample.deviceID = device.getId();
				sample.deviceSN = device.getSn();
				sample.deviceModel = device.getModel();
				sample.putData(DataType.DataKey.time, System.currentTimeMillis());
				// The header supplies time, acceleration and its four ECG values, and body and end
				// frames append theirs in arrival order.
				for (DataStructure_ModeZero.Package p : packages) {
					if (p.type == DataStructure_ModeZero.PackageType.HEADER) {
						DataStructure_ModeZero.Header header = (DataStructure_ModeZero.Header) p;
						sample.setTime(header.time);
						sample.addACC(header.acc);
						sample.addECG(header.ecg);
					} else if (p.type == DataStructure_ModeZero.PackageType.BODY) {
						DataStructure_ModeZero.Body body = (DataStructure_ModeZero.Body) p;
						sample.addECG(body.ecg);
					} else if (p.type == DataStructure_ModeZero.PackageType.END) {
						DataStructure_ModeZero.End end = (DataStructure_ModeZero.End) p;
						sample.addECG(end.ecg);
					}
				}
				packages.clear();
				return sample;
			}
			return null;
		}
	}

}
