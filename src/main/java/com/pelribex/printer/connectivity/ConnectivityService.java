package com.pelribex.printer.connectivity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * This abstract class has ConnectThread, ConnectedThread class and used to each connectivity service.
 * It reports the connection events to the Handler.
 */

public abstract class ConnectivityService {
	
	public static final String TAG = ConnectivityService.class.getName();
	
	
	// Handler for sending messages to activity
	protected final Handler mHandler;
	
	protected ConnectThread mConnectThread;
	protected ConnectedThread mConnectedThread;
	protected int mState;
	protected String mDeviceName;

	
	public ConnectivityService(Handler handler) {
		mState = 0;
		mHandler = handler;
		mDeviceName = "Unknown";
	}
	
	/**
	 * Base for the thread that establishes a link; cancel's flag tells an abort apart from a
	 * deliberate stop.
	 */
	public abstract class ConnectThread extends Thread {
		
		public abstract void cancel(boolean abort);
	}
	
	public abstract class ConnectedThread extends Thread {
		
		public abstract void cancel(boolean direct);
		
		public abstract void write2(byte[] buffer);
	}
	
	/**
     * Set the state of the connection
     * 
     * @param state  An integer defining the current connection state
     */
    public synchronized void setState(int state) {
    	// Built before the equality check; a state outside CONN_STATE_STRINGS throws here even
    	// when unchanged.
    	String status = ConnectivityConstants.CONN_STATE_STRINGS[mState] + " -> " + ConnectivityConstants.CONN_STATE_STRINGS[state];
    	
    	// Repeated identical states post no message.
    	if(mState == state) return;
        mState = state;
        // Give the new state to the Handler. It will send to the Activity.
        stateHasChanged();
    }

    /**
     * To send the new status to the Handler
     */
    public void stateHasChanged() {
    	// Message what 1 carries the new state in arg2 and the device name in the bundle.
    	Message msg = mHandler.obtainMessage(1, -1, mState, null);
        Bundle bundle = new Bundle();
        bundle.putString("PRINTER.DEVICE.NAME", mDeviceName);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }
    
	/**
     * Return the current connection state.
     * 
     * @return The current connection state.
     */
    public synchronized int getState() {
        return mState;
    }

	/**
     * Send the connection failed message to the Handler
     */
    public void connectionFailed() {
        // Send a failure message back to the Activity
        Message msg = mHandler.obtainMessage(3, -1, -1, null);
        Bundle bundle = new Bundle();
        bundle.putString("PRINTER.DEVICE.NAME", mDeviceName);
        msg.setData(bundle);
        mHandler.sendMessage(msg);

        // A failure posts what 3 and then cancels all threads with abort, not stop.
        abort();
    }

    /**
     * Send the connection closed message to the Handler
     */
    public void connectionClosed() {
        // Send a closed message back to the Activity
        Message msg = mHandler.obtainMessage(5, -1, -1, null);
        Bundle bundle = new Bundle();
        bundle.putString("PRINTER.DEVICE.NAME", mDeviceName);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * Send the connection lost message to the Handler
     */
    public void connectionLost() {
        // Send a lost message back to the Activity
        Message msg = mHandler.obtainMessage(4, -1, -1, null);
        Bundle bundle = new Bundle();
        bundle.putString("PRINTER.DEVICE.NAME", mDeviceName);
        msg.setData(bundle);
        mHandler.sendMessage(msg);

        // A lost link posts what 4 and then cancels threads like connectionFailed.
        abort();
    }
    
    /**
     * Send the connection successful message to the Handler
     */
    public void connectionSucceeded() {
    	// Send a succeeded message back to the Activity
        Message msg = mHandler.obtainMessage(2, -1, -1, null);
        Bundle bundle = new Bundle();
        bundle.putString("PRINTER.DEVICE.NAME", mDeviceName);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * Abort the all threads
     */
    public synchronized void abort() {
        // abort passes false and stop passes true to cancel, so each thread can treat a failure
        // differently from a user stop.
        if (mConnectThread != null) {mConnectThread.cancel(false); mConnectThread = null;}
        if (mConnectedThread != null) {mConnectedThread.cancel(false); mConnectedThread = null;}
    }
    
    /**
     * Stop all threads
     */
    public synchronized void stop() {
        if (mConnectThread != null) {mConnectThread.cancel(true); mConnectThread = null;}
        if (mConnectedThread != null) {mConnectedThread.cancel(true); mConnectedThread = null;}
    }
    
    public void write(byte[] out) {
        synchronized (this) {
        	// Data written when not in state 2 is dropped with no error to the caller.
        	if (mState != 2) return;
            mConnectedThread.write2(out);
        }
    }
    
    public void setDeviceName(String deviceName) {
    	mDeviceName = deviceName;
    }
    
    public String getDeviceName() {
    	return mDeviceName;
    }
}
