/*
 * Finds HS5 devices over UDP and tracks whether known ones are still answering. openSocket binds a
 * socket and starts a UdpSearchThread, which delivers packets to packetListener. packetListener
 * takes the sender MAC, resets that MAC's retry count and, outside slow-broadcast mode, passes the
 * payload to every registered PacketCallback. startSlowBroadcast2 schedules a repeating task that
 * broadcasts a search packet and counts each MAC down, reporting through DeviceCallback when a
 * count reaches zero. init2 must be called first, since sending and opening the socket use the
 * context and ConnectivityManager it sets.
 */
package app.discovery;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import app.callback.DeviceCallback;
import app.util.ByteUtils2;
import app.util.LogHelper;
import app.wifi.UdpListener;
import app.wifi.UdpSearchThread;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

class WifiDiscovery {
	public interface PacketCallback {
		public void onPacket(String mac, byte[] data);
	}
	private Context context = null;
	private ConnectivityManager connectivityManager = null;
	private static final byte[] searchPacket = { (byte) 0xb0, 4, 0, 0, (byte) 0xff, (byte) 0xd0, (byte) 0xcf };
	private DeviceCallback callback;
	private UdpSearchThread searchTask;
	private DatagramSocket socket;
	private Set<PacketCallback> callbacks = new HashSet<>();
	/**
	 * Runs on the UdpSearchThread. Packets under 14 bytes are dropped so the tail and payload
	 * slices stay inside the array. Any packet resets its sender's count to 6, which keeps that
	 * device from being reported as gone.
	 */
	private UdpListener packetListener = new UdpListener() {
		@Override
		public void onUdpPacket(byte[] data) {
			if (data == null || data.length < 14) {
				LogHelper.debug("WifiUtil", "searchUdpNotify() packet too short, ignored");
				return;
			}
			// The sender's MAC sits near the end of the packet
			String mac = ByteUtils2.bytesToHex(ByteUtils2.subBytes(data.length - 7, data.length - 2, data));
			LogHelper.debug("WifiUtil", "searchUdpNotify() mac = " + mac);
			macRetries.put(mac, 6);
            // During slow broadcast, packets only refresh the retry counts and are not passed to
            // the callbacks.
            if (!slowBroadcasting) {
				for (PacketCallback callback : callbacks) {
					callback.onPacket(mac, ByteUtils2.subBytes(6, data.length - 8, data));
				}
            }
		}
	};
	private Timer timer = new Timer();
	private TimerTask slowTask = null;
	/**
	 * Written on the UDP thread and iterated on the timer thread, and its iterator supports the
	 * remove done in the timer task.
	 */
	private Map<String, Integer> macRetries = new ConcurrentHashMap<>();
	private volatile boolean slowBroadcasting = false;

    private WifiDiscovery() {
    }

    private static class InstanceHolder {
        static final WifiDiscovery INSTANCE = new WifiDiscovery();
    }
    
    public static WifiDiscovery getInstance() {
        return InstanceHolder.INSTANCE;
    }

	private void sendUdpPacket() {
		boolean wifiValid = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED;
		if (!wifiValid) {
			LogHelper.debug("WifiUtil", "Wifi is disabled, so not send UDP package.");
			return;
		}
		if (socket == null) {
			LogHelper.error("WifiUtil", "sendUDPPackage() udp package is null.");
		} else {
			try {
				final InetAddress serverAddress = InetAddress.getByName("255.255.255.255");
				DatagramPacket outPackage = new DatagramPacket(searchPacket, searchPacket.length, serverAddress, 10000);
				socket.send(outPackage);
			} catch (IOException e) {
			}
		}
	}	

	public void init2(Context context, DeviceCallback callback) {
		if (context == null) {
			throw new NullPointerException("WifiUtil init(), context is null.");
		}
		this.context = context.getApplicationContext();
		connectivityManager = (ConnectivityManager)this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		this.callback = callback;
	}

	public void startSlowBroadcast2(String deviceMac) {
		LogHelper.debug("WifiUtil", "startSlowBroadcast()");
		slowBroadcasting = true;
		macRetries.put(deviceMac, 6);
		// A cancelled TimerTask cannot be scheduled again, so each call cancels the old task and
		// builds a new one.
		if (slowTask != null) {
			slowTask.cancel();
		}
		openSocket();
		// Every tick broadcasts a search packet and counts down each device; a device reaching zero is reported and dropped
		slowTask = new TimerTask() {
			@Override
			public void run() {
				sendUdpPacket();

				Iterator<Map.Entry<String, Integer>> it = macRetries.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<String, Integer> entry = it.next();
					int retry = entry.getValue();
					retry--;
					if (retry > 0) {
						entry.setValue(retry);
					} else {
						if (callback != null) {
							callback.onDeviceConnectionStateChange(entry.getKey(), "HS5", 2, 0, null);
						}
						it.remove();
					}
				}
			}
		};
		// The first tick runs at once, then one every 5000 ms. A MAC set to 6 that sends no more
		// packets reaches zero on the sixth tick, about 25 to 30 seconds later, and is reported
		// with mode "HS5" and state 2.
		timer.schedule(slowTask, 0, 5000);
	}

	public void addCallback(PacketCallback callback) {
		callbacks.add(callback);
	}

	public void stopByDisconnect2() {
		LogHelper.debug("WifiUtil", "stopByDisconnect()");
		slowBroadcasting = false;
		stopSearchTask();

		if (slowTask != null) {
			slowTask.cancel();
		}

		// The socket field is not cleared here; openSocket closes it again, which has no effect on
		// a closed DatagramSocket, before binding a new one.
		if (socket != null) {
			socket.close();
		}
	}

	public void openSocket() {
		if (searchTask != null) {
			searchTask.stopSearch();
		}
		try {
			if (socket != null) {
				socket.close();
			}
			// If binding port 8000 fails, socket stays null, no search thread starts, and
			// sendUdpPacket only logs an error.
			socket = new DatagramSocket(8000);
		} catch (SocketException e) {
			e.printStackTrace();
			socket = null;
			return;
		}
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		searchTask = new UdpSearchThread(packetListener, context, socket, wm);
		searchTask.start();
	}

	public void stopSearchTask() {
		if (searchTask != null) {
			searchTask.stopSearch();
			searchTask = null;
		}
	}
	public UdpSearchThread getSearchTask() {
		return searchTask;
	}
}
