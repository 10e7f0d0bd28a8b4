/*
 * Manages a TCP connection through two worker threads. connect() starts a NetworkConnectThread
 * that dials host and port within a timeout. On success that thread calls connected(), which
 * starts a NetworkConnectedThread to forward incoming bytes to mHandler and to write outgoing
 * ones. Both entry points are synchronized on the service and cancel whatever threads sit in
 * mConnectThread and mConnectedThread before starting a new one, so each call replaces any earlier
 * threads.
 */
package com.pelribex.printer.connectivity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelribex.util.StrUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Objects;

public final class NetworkService extends ConnectivityService {
	public static final String className = NetworkService.class.getName();
	public static boolean debug = true;
	
	public NetworkService(Handler handler) {
		super(handler);
	}
	
	public static boolean isDebug() {
		return debug;
	}

	public static String getClassName() {
		return className;
	}

	public synchronized void connect(String host, int port, int timeout) {
		// Cancel any existed thread : to start a new connection
		if (mConnectThread != null) {
			// Cancelling a connect thread closes its socket, so a socket.connect() that is still
			// blocked throws and that thread ends in connectionFailed().
			mConnectThread.cancel(false);
			mConnectThread = null;
		}
		
		// Cancel any existed thread : a connected socket
		if (mConnectedThread != null) {
			mConnectedThread.cancel(false);
			mConnectedThread = null;
		}
		
		mConnectThread = new NetworkConnectThread(host, port, timeout);
		mConnectThread.setName("NetworkService.ConnectThread");
		mConnectThread.start();
		
		setState(1);
	}
	
	public synchronized void connected(Socket socket) {
		if (debug) {
			Objects.toString(socket);
		}
		
		// Cancel any existed thread : to start a new connection
		if (mConnectThread != null) {
			mConnectThread.cancel(false);
			mConnectThread = null;
		}
		
		// Cancel any existed thread : a connected socket
		if (mConnectedThread != null) {
			mConnectedThread.cancel(false);
			mConnectedThread = null;
		}
		
		mConnectedThread = new NetworkConnectedThread(socket);
		mConnectedThread.setName("NetworkService.ConnectedThread");
		mConnectedThread.start();
		
		Message msg = mHandler.obtainMessage(4);
		Bundle bundle = new Bundle();
		// InetAddress.toString() gives the "hostname/address" form, with an empty host part when
		// no name is known, and that string is the device_name the handler receives with message
		// 4.
		bundle.putString("device_name", socket.getInetAddress().toString());
		msg.setData(bundle);
		mHandler.sendMessage(msg);
		
		setState(2);
	}
	
	public class NetworkConnectThread extends ConnectThread {
		public final String host;
		public final int port;
		public int timeout;
		/**
		 * The socket is created unconnected in the constructor so that cancel() can close it while
		 * run() is still blocked in connect().
		 */
		public final Socket socket;
		
		public NetworkConnectThread(String host, int port, int timeout) {
			this.host = host;
			this.port = port;
			this.timeout = timeout;
			this.socket = new Socket();
		}
		
		@Override
		public void cancel(boolean suspend) {
			try {
				socket.close();
			} catch (IOException e) {
                Log.e(className, "close() of connect " + socket.getInetAddress() + "socket failed", e);
			}
		}
		
		@Override
		public void run() {
			setName("ConnectThread" + host);
			
			InetSocketAddress addr;
			try {
				addr = new InetSocketAddress(host, port);
				// The timeout is in milliseconds, and 0 waits without limit; an unresolvable host
				// also surfaces here as an IOException.
				socket.connect(addr, timeout);
			} catch (IOException e) {
				try {
					e.printStackTrace();
					socket.close();
				} catch (IOException e2) {
                    Log.e(className, "unable to close() " + socket.getInetAddress() + " socket during connection failure", e2);
				}

			    connectionFailed();
				
			    return;
			}
			
			// Reset the connect thread
			synchronized (NetworkService.this) {
				// Cleared under the service lock before connected(), because connected() would
				// otherwise cancel this thread and close the very socket it is handing over.
				mConnectThread = null;
			}
			
			connected(socket);
		}
	}
	
	public class NetworkConnectedThread extends ConnectedThread {
		public final Socket socket;
		public final InputStream inputStream;
		public final OutputStream outputStream;
		
		public NetworkConnectedThread(final Socket socket) {
			if (debug) {
				Objects.toString(socket.getInetAddress());
			}
			
			this.socket = socket;
			
			InputStream tmpInputStream = null;
			OutputStream tmpOutputStream = null;
			
			try {
				tmpInputStream = socket.getInputStream();
				tmpOutputStream = socket.getOutputStream();
			} catch (IOException e) {
				Log.e(className, "temp sockets not created", e);
			}
			
			this.inputStream = tmpInputStream;
			this.outputStream = tmpOutputStream;
		}

		@Override
		public void cancel(boolean suspend) {
			try {
				socket.close();
			} catch (IOException e) {
                Log.e(className, "close() of connect socket failed", e);
			}
		}
		
		@Override
		public void write2(byte[] buffer) {
			try {
				outputStream.write(buffer);
				
				// Message 3 is posted only after write() returns without an exception, carrying
				// the whole buffer as obj.
				mHandler.obtainMessage(3, -1, -1, buffer).sendToTarget();
			} catch (IOException e) {
				if (debug){
					Log.e(className, "Exception during write", e);
				}		
			}
		}

		@Override
		public void run() {
			byte[] buffer = new byte[1024];
			int bytes;
			
			while (true) {
				try {
					// read() blocks until data arrives. It returns -1 at end of stream and throws
					// once cancel() closes the socket, and both cases leave the loop for
					// connectionLost().
					bytes  = inputStream.read(buffer);
					
					if (bytes < 0) {
						break;
					}
					
					if (debug) {
						StrUtil.toHexString(StrUtil.copyOfRange(buffer, 0, bytes));
					}

					// Only the bytes actually read are copied: a 300-byte read posts message 2
					// with arg1 300 and a 300-byte array, so the 1024-byte buffer can be reused on
					// the next pass.
					mHandler.obtainMessage(2, bytes, -1, StrUtil.copyOfRange(buffer, 0, bytes)).sendToTarget();
				} catch(IOException e) {
					break;
				}
			}
			connectionLost();
		}
	}
}
