/*
 * Turns the 20-byte frames of one work mode into samples of ECG and RR intervals. parseData reads
 * the frame kind from byte 3: header (0), sub head (1), body (2 to 36) or end (37). It decodes
 * each frame and hands it to the DataFactory_ModeTwo owned by this parser. The factory buffers
 * frames from the latest header and, when the end frame arrives, merges them in arrival order into
 * one SampleDataRaw. parseData then adds magnification and accuracy and reports the sample to the
 * listener under WorkMode.TWO_RRIECG. The buffer lives in the instance, so frames from one device
 * must pass through the same parser in order.
 */
package com.brirotro.sdk.dataparser.vv310;

import com.brirotro.sdk.DataReceiveListener;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.common.utils.log.VitalLog;
import com.brirotro.sdk.dataparser.DataParserInterface;
import com.brirotro.sdk.dataparser.entries.DataStructure_ModeTwo;
import com.brirotro.sdk.dataparser.entries.SampleDataRaw;
import com.brirotro.sdk.dataparser.utils.DataParserUtils;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.model.WorkMode;
import com.brirotro.sdk.model.common.DataType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DataParserModeTwo implements DataParserInterface {

	/**
	 * Each instance of this parser adds to its own package buffer.
	 */
	private final DataFactory_ModeTwo mDataFactoryTwo = new DataFactory_ModeTwo();

	@Override
	public void destroy() {
		DataParserInterface.super.destroy();
	}

	@Override
	public void parseData(Device device, byte[] rawData, DataReceiveListener listener) {
		// Frames of any other length are dropped without notice, so every later index up to 17 is
		// in range.
		if (rawData == null || rawData.length != 20) {
			return;
		}

		byte dataType = rawData[3];
		if (dataType == 0) {
			// head
			DataStructure_ModeTwo.Header header = new DataStructure_ModeTwo.Header();
			// Header layout: bytes 4 to 9 hold the time given to DataParserUtils.getDate, byte 10
			// is the lead-on flag (only the value 1 counts as on), and bytes 11 to 15 are five
			// unsigned rwl values; a date that cannot be built is stored as time 0.
			header.isLeadOn = rawData[10] == 1;
			byte[] timeByte = new byte[6];
			System.arraycopy(rawData, 4, timeByte, 0, timeByte.length);
			Date date = DataParserUtils.getDate(timeByte);
			header.time = date == null ? 0 : date.getTime();
			int[] rwl = new int[5];
			for (int i = 11; i < 16; i++) {
				rwl[i - 11] = rawData[i] & 0xFF;
			}
			header.rwl = rwl;
			mDataFactoryTwo.addPackage(device, header);

		} else if (dataType == 1) {
			// sub head
			int[] rri = new int[5];
			// Only even i is used, so bytes 4 to 13 are read as five big-endian unsigned 16-bit RR
			// intervals; for example bytes 0x03, 0x20 give (3 << 8) | 32 = 800.
			for (int i = 0; i < 10; i++) {
				if (i % 2 == 0) {
					// rri
					int value1 = rawData[i + 4] & 0xFF;
					int value2 = rawData[i + 5] & 0xFF;
					rri[i / 2] = (value1 << 8) | value2;
				}
			}
			DataStructure_ModeTwo.SubHead subHead = new DataStructure_ModeTwo.SubHead();
			subHead.rri = rri;
			mDataFactoryTwo.addPackage(device, subHead);

		} else if (dataType > 1 && dataType < 37) {
			// body
			int[] ecg = new int[7];
			// With i from 2 to 8 the byte pairs run from 4-5 to 16-17, giving seven ECG values per
			// body frame.
			for (int i = 2; i < 9; i++) {
				int ecgVal = DataParserUtils.getECG(rawData[2 * i], rawData[2 * i + 1]);
				ecg[i - 2] = ecgVal;
			}
			DataStructure_ModeTwo.Body body = new DataStructure_ModeTwo.Body();
			body.ecg = ecg;
			mDataFactoryTwo.addPackage(device, body);

		} else if (dataType == 37) {
			// end
			int[] ecg = new int[5];
			// The end frame carries only five ECG values, from bytes 4 to 13; if frames 2 to 36
			// each arrive once, a sample holds 35 * 7 + 5 = 250 ECG values.
			for (int i = 2; i < 7; i++) {
				int ecgVal = DataParserUtils.getECG(rawData[2 * i], rawData[2 * i + 1]);
				ecg[i - 2] = ecgVal;
			}
			DataStructure_ModeTwo.End end = new DataStructure_ModeTwo.End();
			end.ecg = ecg;
			SampleDataRaw sampleZero = mDataFactoryTwo.addPackage(device, end);

			if (sampleZero != null) {
				VitalLog.printI("handleDataReceived -- onReceiveModeData: mode two");
				LogUtils.v(sampleZero.toString());
				sampleZero.putData(DataType.DataKey.magnification, DeviceInfoUtils
						.getMagnification(device));
				// Accuracy is fixed at 32 in this mode, while magnification is read from the
				// device.
				sampleZero.putData(DataType.DataKey.accAccuracy, 32);

				Map<String, Object> event = new HashMap<>();
				event.put("data", sampleZero);
				event.put("type", WorkMode.TWO_RRIECG);
				if (listener != null) {
					listener.onReceiveData(device, event);
				}
			}

		}

	}

	public static class DataFactory_ModeTwo {

		/**
		 * Frames since the last header, in arrival order; emptied on every header and after each
		 * sample is built.
		 */
		private ArrayList<DataStructure_ModeTwo.Package> packages = new ArrayList<>();

		/**
		 * Collects packages and builds a sample once the end package arrives.
		 *
		 * @param device the device the packages came from
		 * @param pack   the parsed package
		 * @return the assembled sample, or null until the end package is added
		 */
		public SampleDataRaw addPackage(Device device, DataStructure_ModeTwo.Package pack) {
			// A header starts a new sample and discards any partial sequence; frames that arrive
			// before any header still build up and are merged into a sample when an end frame
			// comes.
			if (pack.type == DataStructure_ModeTwo.PackageType.HEADER) {
				packages.clear();
				packages.add(pack);
				return null;
			}

			packages.add(pack);
			if (pack.type == DataStructure_ModeTwo.PackageType.END) {
				SampleDataRaw sample = new SampleDataRaw();
				sample.deviceID = device.getId();
				sample.deviceSN = device.getSn();
				sample.deviceName = device.getName();
				sample.deviceModel = device.getModel();
				// Each header adds time, lead-on and rwl, sub heads add RR intervals, and body and
				// end frames append ECG values, so ECG order follows arrival order.
				for (DataStructure_ModeTwo.Package p : packages) {
					if (p.type == DataStructure_ModeTwo.PackageType.HEADER) {
						DataStructure_ModeTwo.Header header = (DataStructure_ModeTwo.Header) p;
						sample.putData(DataType.DataKey.time, header.time);
						sample.setTime(header.time);
						sample.putData(DataType.DataKey.leadOn, header.isLeadOn);
						sample.addRWL(header.rwl);
					} else if (p.type == DataStructure_ModeTwo.PackageType.SUBHEAD) {
						DataStructure_ModeTwo.SubHead subHead = (DataStructure_ModeTwo.SubHead) p;
						sample.addRRI(subHead.rri);
					} else if (p.type == DataStructure_ModeTwo.PackageType.BODY) {
						DataStructure_ModeTwo.Body body = (DataStructure_ModeTwo.Body) p;
						sample.addECG(body.ecg);
					} else if (p.type == DataStructure_ModeTwo.PackageType.END) {
						DataStructure_ModeTwo.End end = (DataStructure_ModeTwo.End) p;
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
