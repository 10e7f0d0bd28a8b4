/*
 * Manages a Bluetooth RFCOMM link to a printer in two stages, each run on its own thread.
 * connect() cancels any running threads and starts a BluetoothConnectThread, which opens the
 * socket and, on success, passes it to connected(). connected() then starts a
 * BluetoothConnectedThread, which reads incoming bytes and writes outgoing data. Both stages
 * report through the Handler given at construction and through the state and callback methods
 * inherited from ConnectivityService. The service monitor guards the shared mConnectThread and
 * mConnectedThread fields.
 */
package com.pelribex.printer.connectivity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelribex.printer.BuildConfig;
import com.pelribex.util.StrUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;
import java.util.UUID;

public final class BluetoothService extends ConnectivityService {

	public static final String TAG = BluetoothService.class.getName();

	public final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

	/**
	 * 프린터 포트
	 */
	public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9B34fb");

	/**
	 * USB to Serial 모듈의 맥 주소 접두
	 */
	public static final String[] MAC_PREFIXES = {"00:19:01", "74:F0:7D"};

	public BluetoothService(Handler h) {
		super(h);
	}

	public class BluetoothConnectThread extends ConnectThread {
		public String socketType;
		public BluetoothSocket socket;
		public BluetoothDevice device;

		/**
		 * Only creates the socket and does not connect until run(). If creation throws, socket
		 * stays null and run() reports a failure at once.
		 */
		public BluetoothConnectThread(BluetoothDevice device, boolean secure) {
			super();

			this.device = device;
			socketType = secure ? "Secure" : "Insecure";
			socket = null;

			/**
			 * 페어링 없이 단순 커넥션만을 사용하는 경우에는 insecure 커넥션을 사용하고
			 * 페어링(본딩)하여 사용하기 위해서는 secure 커넥션을 사용
			 */
			try {
				if (secure) {
					socket = device.createRfcommSocketToServiceRecord(getSppUuid());

					if (BuildConfig.DEBUG) {
						Objects.toString(socket);
					}
				}
				else {
					socket = device.createInsecureRfcommSocketToServiceRecord(getSppUuid());

					if (BuildConfig.DEBUG) {
						Objects.toString(socket);
					}
				}
			}
			catch (IOException e) {
				Log.e(getTag(), "Socket Type: " + socketType + " create() failed", e);
			}
		}

		@Override
		public void run() {
			setName("ConnectThread." + socketType);

			// A running discovery scan is stopped first, since it slows down the connection
			// attempt.
			if (adapter.isDiscovering()) {
				adapter.cancelDiscovery();
			}

			if (device == null || socket == null) {
				connectionFailed();
				return;
			}

			try {
				socket.connect();

				if (socket.isConnected()) {
					// mConnectThread is cleared under the service lock before connected() is
					// called. connected() cancels any non-null connect thread, and that cancel
					// would close the socket that has just connected.
					synchronized (BluetoothService.this) {
						mConnectThread = null;
					}

					connectionSucceeded();
					connected(device, socket, socketType);
				}
				else {
					// 커넥션이 성립되지 않은 경우 소켓을 닫고 실패를 알린다.
					try {
						socket.close();
					}
					catch (IOException e) {
						Log.e(TAG, "unable to close() " + socketType + " socket during connection failure", e);
					}

					connectionFailed();
				}
			}
			catch (IOException e) {
				// connect() throws on refusal or timeout, so the half-open socket is closed before
				// the failure is reported.
				try {
					this.socket.close();
				}
				catch (IOException e2) {
					Log.e(TAG, "unable to close() " + socketType + " socket during connection failure", e2);
				}

				connectionFailed();
			}
		}

		/**
		 * Closing the socket aborts a pending connect() in run(). The wait flag is not used here.
		 */
		@Override
		public void cancel(boolean wait) {
			if (socket != null) {
				try {
					socket.close();
				}
				catch (IOException e) {
					Log.e(getTag(), "close() of connect " + socketType + "socket failed", e);
				}
			}

			socket = null;
		}
	}

	public class BluetoothConnectedThread extends ConnectedThread {
		public BluetoothDevice device;
		public BluetoothSocket socket;
		public InputStream inputStream;
		public OutputStream outputStream;
		public boolean cancelled;
		public final boolean secureFlag = false;
		public final int BUFFER_SIZE = 1024;
		public final int WRITE_CHUNK_SIZE;
		public final int READ_DELAY_MS;
		public final int WRITE_DELAY_MS;

		/**
		 * Opens the socket's streams once; if that throws, both stay null. The chunk size of 500
		 * bytes and the delays of 100 ms per read and 10 ms per write are fixed here.
		 */
		public BluetoothConnectedThread(BluetoothDevice device, BluetoothSocket socket, String socketType) {
			super();
			this.device = device;
			this.socket = socket;
			this.WRITE_CHUNK_SIZE = 500;
			this.READ_DELAY_MS = 100;
			this.WRITE_DELAY_MS = 10;
			this.inputStream = null;
			this.outputStream = null;
			this.cancelled = false;

			InputStream tmpIn = null;
			OutputStream tmpOut = null;

			try {
				tmpIn = socket.getInputStream();
				tmpOut = this.socket.getOutputStream();
			}
			catch (IOException e) {
				Log.e(getTag(), "temp sockets not created", e);
			}

			this.inputStream = tmpIn;
			this.outputStream = tmpOut;
		}

		@Override
		public void run() {

			if (BuildConfig.DEBUG) {
				getTag();
			}

			byte[] buffer;
			Message msg;
			Bundle bundle;

			// One 1024-byte receive buffer is reused, and each message to the handler gets its own
			// copy trimmed to the read length.
			byte[] received = new byte[BUFFER_SIZE];

			// Keep listening to the InputStream while connected
			while (!cancelled && socket != null) {
				try {
					int len = 0;

					/**
					 * 1. received: InputStream 객체가 읽은 데이터를 저장할 배열 객체
					 * 2. len: InputStream 객체가 읽은 바이트 수
					 * 3. 1번 파라미터는 버퍼링할 데이터 배열의 크기와 같거나
					 * 작아야 하고, 2번 파라미터에 전달되어질 값이 1번 파라미터로 전달된
					 * 배열의 크기보다 크지 않아야 함.
					 * 4. read() API는 정수값을 반환하는데 Blocking 모드
					 * (Non-Blocking 과는 달리 데이터를 읽기 전까지 다음 실행을
					 * 진행하지 않는 방식.)로 동작하며 리턴값으로 읽은 데이터 길이나
					 * 정상적으로 데이터 스트림이 끝났을 경우 -1(EOF, End of File),
					 * 디바이스 I/O 오류가 발생하면 IOException 예외를 발생
					 */
					len = inputStream.read(received, 0, BUFFER_SIZE);

					// read() returns -1 at end of stream. That is turned into an IOException so
					// the shared catch below handles it as a lost connection.
					if (len < 0) {
						throw new IOException("End of stream");
					}

					// After the first bytes arrive, the thread waits 100 ms so the rest of a reply
					// can arrive and be merged into one message.
					try {
						Thread.sleep(READ_DELAY_MS);
					}
					catch (InterruptedException e) {
						e.printStackTrace();
					}

					int avail;

					// Drains whatever is already available, pausing 100 ms between reads, until
					// nothing is pending or the buffer is full. For example, if 1500 bytes arrive
					// together, this pass delivers 1024 and the next blocking read picks up the
					// remaining 476.
					for (avail = inputStream.available();
							avail > 0 && len < BUFFER_SIZE;
							avail = inputStream.available()) {
						int l = inputStream.read(received, len, Math.min(avail, BUFFER_SIZE - len));

						if (l < 0) {
							len = l;
							break;
						}

						len += l;

						try {
							Thread.sleep(READ_DELAY_MS);
						}
						catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					// arg2 holds the byte count and obj holds the copy. The device MAC address
					// goes under the device name key, matching what connect() set as the device
					// name.
					if (len > 0) {
						buffer = StrUtil.copyOfRange(received, 0, len);
						msg = mHandler.obtainMessage(ConnectivityConstants.CONN_MSG_DATA_RECEIVED,
								ConnectivityConstants.CONN_MSG_PARAM_UNKNOWN, len, buffer);
						bundle = new Bundle();
						bundle.putString(ConnectivityConstants.CONN_KEY_STR_DEVICE_NAME, device.getAddress());
						msg.setData(bundle);
						mHandler.sendMessage(msg);
					}
				}
				catch (IOException e) {
					e.printStackTrace();

					// cancel() sets cancelled before closing the streams. The exception caused by
					// that close is therefore logged as a closed read and not reported as a lost
					// connection.
					if (! cancelled) {
						Log.e(getTag(), '[' + device.getName() + ':' + device.getAddress() + "] Read error occurred");
						connectionLost();
						Log.e(getTag(), "connection lost");
					}
					else {
						Log.e(getTag(), '[' + device.getName() + ':' + device.getAddress() + "] Read closed");
					}

					break;
				}
			}

			if (BuildConfig.DEBUG) {
				getTag();
			}

			inputStream = null;
		}

		/**
		 * Writes in chunks of at most 500 bytes with a 10 ms pause after each; for example, 1200
		 * bytes go out as 500, 500 and 200. It runs on the caller's thread, which blocks for the
		 * whole transfer. The completion message, carrying the original array, is sent only when
		 * every byte was written. An IOException is only logged.
		 */
		@Override
		public void write2(byte[] message) {

			int written = 0;
			int remain;
			int count;

			try {
				while (written < message.length) {
					remain = message.length - written;
					count = remain > WRITE_CHUNK_SIZE ? WRITE_CHUNK_SIZE : message.length - written;

					outputStream.write(message, written, count);

					try {
						Thread.sleep(WRITE_DELAY_MS);
					}
					catch (InterruptedException e) {
						e.printStackTrace();
					}

					written += count;
				}

				if (written == message.length) {
					Message msg = mHandler.obtainMessage(
							ConnectivityConstants.CONN_MSG_DATA_WRITE_COMPLETED,
							ConnectivityConstants.CONN_MSG_PARAM_UNKNOWN,
							written,
							message
					);
					Bundle bundle = new Bundle();

					bundle.putString(ConnectivityConstants.CONN_KEY_STR_DEVICE_NAME, device.getAddress());
					msg.setData(bundle);

					mHandler.sendMessage(msg);
				}
			}
			catch (IOException e) {
				Log.e("BluetoothService", "Exception during write", e);
				e.printStackTrace();
			}
		}

		/**
		 * Closing the streams and socket unblocks the pending read in run(). The closed connection
		 * is reported, and the state is reset to CONN_STATE_NONE even when no socket was open.
		 */
		@Override
		public void cancel(boolean wait) {
			if (BuildConfig.DEBUG) {
				getTag();
			}

			cancelled = true;

			if (socket != null) {
				try {
					inputStream.close();
					outputStream.close();
					socket.close();
				}
				catch (IOException e) {
					Log.e(getTag(), "close() of connect socket failed", e);
				}

				socket = null;
				inputStream = null;
				outputStream = null;
			}

			connectionClosed();
			setState(ConnectivityConstants.CONN_STATE_NONE);
		}
	}

	/**
	 * 블루투스 포트를 커넥션하는 메서드.
	 */
	public synchronized void connect(BluetoothDevice device, boolean secure) {
		// Any attempt in progress and any live connection are cancelled first, so at most one
		// thread of each kind exists.
		if (mConnectThread != null) {
			mConnectThread.cancel(false);
			mConnectThread = null;
		}

		if (mConnectedThread != null) {
			mConnectedThread.cancel(false);
			mConnectedThread = null;
		}

		// 장치 이름으로 맥 주소를 사용
		setDeviceName(device.getAddress());

		mConnectThread = new BluetoothConnectThread(device, secure);
		mConnectThread.start();

		// The outcome arrives later from the connect thread's run() through connectionSucceeded()
		// or connectionFailed().
		setState(ConnectivityConstants.CONN_STATE_CONNECTING);
	}

	/**
	 * 연결된 소켓으로 통신을 시작하는 메서드.
	 */
	public synchronized void connected(BluetoothDevice device, BluetoothSocket socket, String socketType) {
		if (mConnectThread != null) {
			mConnectThread.cancel(false);
			mConnectThread = null;
		}

		// An older connected thread is cancelled before the new one starts. Its cancel resets the
		// state to NONE just before it is set to CONNECTED below.
		if (mConnectedThread != null) {
			mConnectedThread.cancel(false);
			mConnectedThread = null;
		}

		mConnectedThread = new BluetoothConnectedThread(device, socket, socketType);
		mConnectedThread.start();

		setState(ConnectivityConstants.CONN_STATE_CONNECTED);
	}

	public static UUID getSppUuid() {
		return SPP_UUID;
	}

	public static String getTag() {
		return TAG;
	}

	public static BluetoothAdapter getAdapter(BluetoothService service) {
		return service.adapter;
	}
}
