/*
 * Looks for devices on the local network by running two UDP searches in parallel, one for each
 * request and reply format. Each search broadcasts its request every 100 ms from the same socket
 * it listens on. IPv4 addresses parsed from replies are collected in a set guarded by the
 * BroadcastThread monitor. A watcher thread waits until both receive loops end or timeoutMillis
 * passes, stops both searches, and posts a copy of the set, or null when it is empty, to the
 * handler as message 12.
 */
package com.pelribex.printer.connectivity;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import com.pelribex.printer.BuildConfig;
import com.pelribex.util.StrUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class BroadcastThread extends Thread {

	public static final String TAG = BroadcastThread.class.getName();
	public static final int WLAN_SEND_PORT = 9000;
	public static final int WLAN_RECEIVE_PORT = 3337;
	public static final String WLAN_REGISTER_MESSAGE = "__[I_F]__[PRT_REG]";
	public static final String WLAN_REGISTER_RESPONSE = "__[I_F]__[REG_RSP]";
	public static final int LAN_SEND_PORT = 48780;
	public static final int LAN_RECEIVE_PORT = 48781;
	public static final String LAN_SEARCH_MESSAGE = "FIND";
	public static final String LAN_RESPONSE_MESSAGE = "IMIN";
	public Context context;
	public final Handler handler;
	public SearchThread wlanSearchThread;
	public SearchThread lanSearchThread;
	public HashSet<String> foundAddresses;
	public WifiManager.MulticastLock multicastLock;
	public final int timeoutMillis;
	/**
	 * Holds one count per SearchThread, and each receive loop counts it down once when it ends.
	 */
	public final CountDownLatch finishLatch = new CountDownLatch(2);

	public BroadcastThread(Context context, Handler handler, int timeoutMillis) {
		super();
		this.context = context;
		this.handler = handler;
		this.timeoutMillis = timeoutMillis;
		this.foundAddresses = new HashSet<String>();
	}

	@Override
	public void run() {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

		wlanSearchThread = new SearchThread(wifiManager, true);
		wlanSearchThread.start();
		lanSearchThread = new SearchThread(wifiManager, false);
		lanSearchThread.start();

		// Results are posted from a separate watcher thread, so run() returns right after starting
		// the searches.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					finishLatch.await(timeoutMillis, TimeUnit.MILLISECONDS);
				}
				catch (InterruptedException e) {
					e.printStackTrace();
				}

				wlanSearchThread.stopped = true;
				lanSearchThread.stopped = true;

				wlanSearchThread.interrupt();
				wlanSearchThread = null;
				lanSearchThread.interrupt();
				lanSearchThread = null;

				HashSet<String> result;
				// The copy is taken under the same lock as addFoundAddress, so the posted set is a
				// snapshot that later replies cannot change. An empty result nulls the field,
				// after which late replies are dropped and the message carries null.
				synchronized (BroadcastThread.this) {
					if (foundAddresses.size() == 0) {
						foundAddresses = null;
					}
					result = foundAddresses == null ? null : new HashSet<String>(foundAddresses);
				}

				handler.obtainMessage(12, result).sendToTarget();
			}
		}).start();
	}

	/**
	 * The set drops duplicates, since each device answers every repeated broadcast.
	 */
	private synchronized void addFoundAddress(String ip) {
		if (foundAddresses != null) {
			foundAddresses.add(ip);
		}
	}

	public class SearchThread extends Thread {
		public final WifiManager wifiManager;
		public final String message;
		public final int listenPort;
		public final int targetPort;
		public boolean stopped;

		public SearchThread(WifiManager manager, boolean wlan) {
			super();

			if (wlan) {
				listenPort = WLAN_SEND_PORT;
				targetPort = WLAN_RECEIVE_PORT;
				message = WLAN_REGISTER_MESSAGE;
				setName("WLAN search thread");
			}
			else {
				listenPort = LAN_SEND_PORT;
				targetPort = LAN_RECEIVE_PORT;
				message = LAN_SEARCH_MESSAGE;
				setName("LAN search thread");
			}

			if (BuildConfig.DEBUG) {
				getName();
			}

			wifiManager = manager;
		}

		public final InetAddress computeBroadcastAddress() throws IOException {
			DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();

			// Returns null when no DHCP information is available.
			if (dhcpInfo == null) {
				return null;
			}

			int netmask = dhcpInfo.netmask;
			int ipAddress = dhcpInfo.ipAddress;
			// Sets all host bits to form the subnet broadcast, and the loop takes the lowest byte
			// first. For example, ipAddress 0x0501A8C0 with netmask 0x00FFFFFF gives 0xFF01A8C0,
			// which becomes bytes C0 A8 01 FF, that is 192.168.1.255.
			int broadcast = (ipAddress & netmask) | ~netmask;
			byte[] quads = new byte[4];

			for (int k = 0; k < 4; k++) {
				quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
			}

			return InetAddress.getByAddress(quads);
		}

		public final void handleResponse(byte[] data, InetAddress address)
				throws IOException {

			String str = new String(data);

			if (BuildConfig.DEBUG) {
				Objects.toString(address);
			}

			// Replies are matched by prefix. A WLAN reply carries the IPv4 address in bytes 24 to
			// 27 and a LAN reply in bytes 10 to 13, each printed as unsigned decimals; bytes C0 A8
			// 01 14 give 192.168.1.20. Replies too short to hold those bytes are ignored, and the
			// packet's source address is not used.
			if (str.startsWith(WLAN_REGISTER_RESPONSE)) {
				if (data.length < 28) {
					return;
				}
				StringBuffer ip = new StringBuffer();

				for (int i = 24; i < 28; i++) {
					ip.append(data[i] & 0xFF);
					if (i < 27) {
						ip.append('.');
					}
				}

				addFoundAddress(ip.toString());
			}
			else if (str.startsWith(LAN_RESPONSE_MESSAGE)) {
				if (data.length < 14) {
					return;
				}
				StringBuffer ip = new StringBuffer();

				for (int i = 10; i < 14; i++) {
					ip.append(data[i] & 0xFF);
					if (i < 13) {
						ip.append('.');
					}
				}

				addFoundAddress(ip.toString());
			}
		}

		public final void receiveLoop(final DatagramSocket socket)
				throws IOException {

			System.currentTimeMillis();

			// The buffer is reused; each reply is copied to its own length before it is parsed.
			byte[] buffer = new byte[1024];

			try {
				while (! stopped) {

					final DatagramPacket packet = new DatagramPacket(buffer, buffer.length);

					// Blocks until a packet arrives or the timeout set in run() elapses. The
					// timeout applies to each call, so the loop ends only after a quiet period of
					// timeoutMillis.
					socket.receive(packet);

					if (BuildConfig.DEBUG) {
						new String(packet.getData(), 0, packet.getLength());
						System.currentTimeMillis();
						StrUtil.toHexString(packet.getData(), 0, packet.getLength());
					}

					handleResponse(
							StrUtil.copyOfRange(packet.getData(), 0, packet.getLength()),
							((InetSocketAddress) packet.getSocketAddress()).getAddress()
					);

					try {
						Thread.sleep(100);
					}
					catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			catch (SocketTimeoutException e) {
				e.printStackTrace();
			}
			finally {
				// Runs on every exit from the loop, so the watcher is released as soon as both
				// searches have finished.
				finishLatch.countDown();
			}
		}

		@Override
		public void run() {
			DatagramSocket socket = null;

			try {
				// Binding to listenPort means replies must be addressed to that port. Broadcast
				// must be enabled before the socket can send to broadcast addresses.
				socket = new DatagramSocket(listenPort);
				socket.setBroadcast(true);
				socket.setSoTimeout(timeoutMillis);
			}
			catch (SocketException e) {
				e.printStackTrace();

				if (BuildConfig.DEBUG) {
					Log.e(TAG, "Could not send discovery request", e);
				}

				if (socket != null) {
					socket.close();
				}

				return;
			}

			try {
				startBroadcasting(socket);
				receiveLoop(socket);
			}
			catch (IOException e) {
				e.printStackTrace();

				if (BuildConfig.DEBUG) {
					Log.e(TAG, "Could not send discovery request", e);
				}
			}

			socket.close();
		}

		public final void startBroadcasting(final DatagramSocket socket) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					while (! stopped) {
						try {
							DatagramPacket packet = new DatagramPacket(
									message.getBytes(),
									message.getBytes().length,
									computeBroadcastAddress(),
									targetPort
							);
							socket.send(packet);
							packet = new DatagramPacket(
									message.getBytes(),
									message.getBytes().length,
									InetAddress.getByName("255.255.255.255"),
									targetPort
							);
							socket.send(packet);
						}
						catch (UnknownHostException e) {
							e.printStackTrace();
						}
						catch (IOException e) {
							e.printStackTrace();
						}

						try {
							Thread.sleep(100);
						}
						catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
		}
	}
}
