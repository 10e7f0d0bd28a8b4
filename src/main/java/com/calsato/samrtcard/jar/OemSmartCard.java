/*
 * Drives a USB smart-card reader through Android's USB host API by exchanging CCID-style bulk
 * messages. A caller sets the context, lists readers to get device names, requests permission for
 * one name, and then waits for the permission broadcast, on which MyUsbReceiver picks the
 * interface and endpoints. After that it powers the card to read its ATR and sends a get-UID APDU.
 * All steps share the fields usbDevice, intf, the three endpoints, connection and the status
 * flags, so the calls must run in that order on one instance. Every failure is rethrown as a plain
 * Exception whose message is the original exception's toString().
 */
package com.calsato.samrtcard.jar;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class OemSmartCard 
{
	/**
	 * Scratch buffer holding the four length bytes of the last reply in reversed order; each reply
	 * parse overwrites it.
	 */
	byte[] bytes;
	private UsbManager usbManager;
	private Context context;
	/**
	 * Maps "manufacturer product" to the device path; readers sharing one friendly name collapse
	 * into a single entry, the last one found.
	 */
	private HashMap<String,String> hashMapReaders = new HashMap<String, String>();
	
	private UsbDevice usbDevice;
	private UsbInterface intf;
	/**
	 * Never assigned in this class, so claimInterface always receives false.
	 */
	private boolean forceClaim;
	
	private UsbDeviceConnection connection;
	private UsbEndpoint endPointInterrupt;
	private UsbEndpoint endPointOut;
	private UsbEndpoint endPointIn;
	private byte[] request;
	private byte[] response;
	/**
	 * Data length of the last reply, decoded from the little-endian header bytes 1 to 4.
	 */
	int dwLength;
	/**
	 * Timeout in milliseconds for each bulkTransfer.
	 */
	private final int TIMEOUT = 500;
	private final String TAG = "OemSmartCard";
	/**
	 * Hex ATR from the last successful SCardConnect; null before that or after a failed power-on.
	 */
	private String MyATR;
	
	private PendingIntent permissionIntent;
	private boolean isDeviceFound;
	/**
	 * Set only by MyUsbReceiver after a granted broadcast and cleared by each OemGetPermission, so
	 * it stays false until the system answers.
	 */
	private boolean isPermissionOk;
	private boolean isInterfaceFound;
	private MyUsbReceiver myUsbReceiver;
	/**
	 * Built from the canonical class name so the filter matches only the intent this class sends.
	 */
	private String ACTION_USB_PERMISSION;
	
	/**
	 * Lookup table turning a 4-bit nibble into its upper-case hex digit.
	 */
	private final char[] hexArray = "0123456789ABCDEF".toCharArray();

	public OemSmartCard() throws Exception
	{
	}

	/**
	 * Must run first, because every other method reads this context.
	 */
	public void SCardEstablishContext(Context context) throws Exception
	{
		try
		{
			this.context = context;
		}
		catch (Exception e) {
			throw new Exception(e.toString());
		}
	}
	
	//return 2 dim array string
	//[0][..] friendly name
	//[1][..] device name
	public String[][] SCardLisrReaders() throws Exception
	{
		String[][] MyReaders = null;
		// Clearing keeps readers unplugged since the last call out of the result.
		hashMapReaders.clear();
		
		try
		{
			usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);	
			Iterator<UsbDevice> itr = usbManager.getDeviceList().values().iterator(); 

			while(itr.hasNext())
			{
				usbDevice = itr.next();
				
				for (int i = 0; i < usbDevice.getInterfaceCount(); i++)
				{
					intf = usbDevice.getInterface(i);
					
					// Only interfaces of class 11 count as readers; a device with several such
					// interfaces still yields one map entry.
					if(intf.getInterfaceClass() == 11)					
					{						
						hashMapReaders.put(usbDevice.getManufacturerName()+" "+usbDevice.getProductName(), usbDevice.getDeviceName());
					}
				}
			}	
			
			// With no reader found both rows have length zero rather than the result being null;
			// column order follows HashMap iteration, not USB enumeration.
			MyReaders = new String[2][hashMapReaders.size()];
						
	        Iterator<Map.Entry<String, String>> hashMapIterator= hashMapReaders.entrySet().iterator();
	        int j=0;
	        
	        while(hashMapIterator.hasNext()) 
	        {
	            Map.Entry<String, String> mapEntry = (Map.Entry<String, String>)hashMapIterator.next();
	            MyReaders[0][j] = mapEntry.getKey();
	            MyReaders[1][j] = mapEntry.getValue();
	            j++;
	        }
	        
			return MyReaders;			
		}
		catch (Exception e) {
			throw new Exception(e.toString());
		}
	}
	
	// requests permission for the named device
	public void OemGetPermission(String deviceName) throws Exception
	{
		try
		{			
			// Both flags are reset so a grant for an earlier device cannot carry over.
			isDeviceFound = false;
			isPermissionOk = false;
			
			usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);	
			Iterator<UsbDevice> itr = usbManager.getDeviceList().values().iterator();

			while(itr.hasNext())
			{				
				usbDevice = itr.next();
						
				// Matching is on getDeviceName, the path from row 1 of SCardLisrReaders.
				if(usbDevice.getDeviceName().equals(deviceName))
				{
					isDeviceFound = true;
					break;
				}
			}
			
			if(!isDeviceFound)
			{
				throw new Exception("Device Not Found");
			}
			
			ACTION_USB_PERMISSION  = this.getClass().getCanonicalName() + "_USB_PERMISSION";
			myUsbReceiver          = new MyUsbReceiver();
			permissionIntent       = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0);
	 	    IntentFilter filter    = new IntentFilter(ACTION_USB_PERMISSION);
	 	    // The receiver is registered before requestPermission so the answer broadcast is not
	 	    // missed; OemClose unregisters it.
	 	    context.registerReceiver(myUsbReceiver, filter);
	 	    // Returns at once; the result arrives later in MyUsbReceiver.onReceive.
	 	    usbManager.requestPermission(usbDevice, permissionIntent);			
		}
		catch (Exception e) 
		{
			throw new Exception(e.toString());					
		}
	}
	
	/**
	 * Runs on the permission broadcast and fills intf and the endpoint fields that SCardConnect
	 * and OemGetUID use.
	 */
	private class MyUsbReceiver extends BroadcastReceiver
	{
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if (ACTION_USB_PERMISSION.equals(action))
            {
                synchronized (this)
                {
                    UsbDevice device = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                   
                    // A denied request leaves isPermissionOk false, so SCardConnect will throw
                    // "Permission Denied".
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false))
                    {
                    	if(device != null)
                    	{
	            			isPermissionOk = true;
	            			// Clearing the endpoint fields first stops endpoints of an earlier
	            			// device from surviving.
	            			isInterfaceFound = false;
	            			intf = null;
	            			endPointInterrupt = null;
	            			endPointOut = null;
	            			endPointIn = null;
	            			
	            			for (int i = 0; i < usbDevice.getInterfaceCount(); i++)
	            			{
	            				intf = device.getInterface(i);
	            				
	            				// Stops at the first class-11 interface, the same filter used when
	            				// listing readers.
	            				if(intf.getInterfaceClass() == 11)					
	            				{
	            					isInterfaceFound = true;
	            					break;
	            				}
	            			}
	
	            			if(isInterfaceFound)
	            			{
	            				for(int i = 0; i<intf.getEndpointCount(); i++)
	            				{
	            					UsbEndpoint end = intf.getEndpoint(i);
	            					
	            					// Endpoints are sorted by direction and transfer type; if an
	            					// interface has several of one kind, the last one wins.
	            					if((end.getDirection() == UsbConstants.USB_DIR_IN) && (end.getType() == UsbConstants.USB_ENDPOINT_XFER_INT))
	            					{
	            						endPointInterrupt = end;
	            					}
	            					else if((end.getDirection() == UsbConstants.USB_DIR_OUT) && (end.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK))
	            					{
	            						endPointOut = end;
	            					}
	            					else if((end.getDirection() == UsbConstants.USB_DIR_IN) && (end.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK))
	            					{
	            						endPointIn = end;
	            					}            					
	            				}
	            			}
                    	}
                    }
                }
            }
        }
	}	
	
	// ok if card found
	public boolean SCardConnect() throws Exception
	{
		try 
		{
			// Cleared first so OemGetATR returns null whenever this call does not read a valid
			// ATR.
			MyATR = null;
			boolean isCardPresent = false;
			
			if(isPermissionOk)
			{
				// The connection stays open after return for OemGetUID and is closed only by
				// SCardDisconnect.
				connection = usbManager.openDevice(usbDevice);
						
				if(connection != null)
				{
					if(connection.claimInterface(intf, forceClaim))
					{
						// The power-on message carries no data, so its length bytes 1 to 4 are
						// zero; indices up to 9 are written, so Header_Length must be at least
						// ten.
						request = new byte[CCIDDescriptor.Header_Length];
						request[0] = CCIDDescriptor.PC_to_RDR_IccPowerOn;
						request[1] = 0;
						request[2] = 0;
						request[3] = 0;
						request[4] = 0;
						request[5] = 0;
						request[6] = 0;
						request[7] = 0;
						request[8] = 0;
						request[9] = 0;
		
						// A negative result means failure or timeout; either transfer failing
						// makes the method return false without throwing.
						if(connection.bulkTransfer(endPointOut, request, request.length, TIMEOUT)>=0)
						{
							response = new byte[256];
							
							if(connection.bulkTransfer(endPointIn, response, response.length, TIMEOUT)>=0)
							{
								// Bytes 1 to 4 are reversed so ByteBuffer, which reads big-endian,
								// decodes the little-endian field; for example 0x14 0 0 0 becomes
								// 20.
								bytes = new byte[] {response[4], response[3], response[2], response[1] };
								dwLength = ByteBuffer.wrap(bytes).getInt();
			
								// Needs a data-block reply whose low length byte is 1 to 127,
								// since response[1] is a signed byte, whose data fits in the
								// buffer after the header, and whose first data byte equals
								// ATR_Initial_Header.
								if((response[0] == CCIDDescriptor.RDR_to_PC_DataBlock)  && (response[1] > 0) && (dwLength >= 0) && (dwLength <= response.length - CCIDDescriptor.Header_Length) && (response[CCIDDescriptor.Header_Length] == CCIDDescriptor.ATR_Initial_Header))
								{
									char[] ATR_hexChars = new char[dwLength * 2];
									
									// Each byte becomes two hex digits, high nibble first; 0x3B
									// gives "3B", so the ATR string is twice dwLength long.
									for ( int j = 0; j < dwLength; j++ )
									{
										int v = response[j+CCIDDescriptor.Header_Length] & 0xFF;
										ATR_hexChars[j * 2] = hexArray[v >>> 4];
										ATR_hexChars[j * 2 + 1] = hexArray[v & 0x0F];
									}
									
									MyATR = new String(ATR_hexChars);
									isCardPresent = true;
								}										
							}
						}
						// Only the interface is released after power-on; the connection itself
						// stays open.
						connection.releaseInterface(intf);
					}
				}	
				else
				{
					throw new Exception("Conncetion Failed");
				}
			}
			else
			{
				throw new Exception("Permission Denied");
			}				
			return isCardPresent;
		}
		catch (Exception e) 
		{
			throw new Exception(e.toString());
		}
	}

	public String OemGetATR()
	{
		// Returns the text stored by the last SCardConnect without any USB traffic.
		return MyATR;
	}
	
	// null if a transfer fails
	public String OemGetUID() throws Exception
	{
		try 
		{
			// Stays null when either bulk transfer fails, the only path that returns null without
			// throwing.
			String UID = null;
			
			if(isPermissionOk)
			{
				// Needs the connection left open by SCardConnect; after SCardDisconnect it is null
				// and this throws.
				if(connection != null)
				{
					byte[] request = new byte[CCIDDescriptor.Header_Length+ CCIDDescriptor.APDU_Command_Get_UID.length];
					request[0] = CCIDDescriptor.PC_to_RDR_XfrBlock;
					// The APDU length is written to byte 1 alone, with the command bytes copied
					// right after the header.
					request[1] = (byte) CCIDDescriptor.APDU_Command_Get_UID.length;
					request[2] = 0;
					request[3] = 0;
					request[4] = 0;
					request[5] = 0;
					request[6] = 0;
					request[7] = 0;				
					request[8] = 0;
					request[9] = 0;
	
					System.arraycopy(CCIDDescriptor.APDU_Command_Get_UID, 0, request, CCIDDescriptor.Header_Length, CCIDDescriptor.APDU_Command_Get_UID.length);
					
					if(connection.bulkTransfer(endPointOut, request, request.length, TIMEOUT)>=0)
					{
						byte[] response = new byte[256];
						
						if(connection.bulkTransfer(endPointIn, response, response.length, TIMEOUT)>=0)
						{
							bytes = new byte[] {response[4], response[3], response[2], response[1] };
							dwLength = ByteBuffer.wrap(bytes).getInt();

							// The data must end in the two SW1SW2_Success bytes; with dwLength 6,
							// bytes Header_Length+4 and Header_Length+5 are compared, and any
							// other reply throws "UID Recognition Returns Error".
							if((response[0] == CCIDDescriptor.RDR_to_PC_DataBlock) && (response[1] > 0) && (dwLength >= CCIDDescriptor.SW1SW2_Length) && (dwLength <= response.length - CCIDDescriptor.Header_Length) && (response[CCIDDescriptor.Header_Length + dwLength-2] == CCIDDescriptor.SW1SW2_Success[0]) && (response[CCIDDescriptor.Header_Length + dwLength-1] == CCIDDescriptor.SW1SW2_Success[1]))
							{							
								// The status bytes are stripped, leaving the UID as hex, two
								// characters per byte.
								char[] UID_hexChars = new char[(dwLength-CCIDDescriptor.SW1SW2_Length) * 2];
								
								for(int j = 0; j < (dwLength-CCIDDescriptor.SW1SW2_Length); j++)
								{
									int v = response[j+CCIDDescriptor.Header_Length] & 0xFF;
									UID_hexChars[j * 2] = hexArray[v >>> 4];
									UID_hexChars[j * 2 + 1] = hexArray[v & 0x0F];
								}
								UID = new String(UID_hexChars);
							}
							else
							{
								throw new Exception("UID Recognition Returns Error");
							}
						}
					}
				}
				else
				{
					throw new Exception("Conncetion Failed");
				}
			}	
			else
			{
				throw new Exception("Permission Denied");
			}
			return UID;
		}
		catch (Exception e) 
		{
			throw new Exception(e.toString());
		}
	}

	public void SCardDisconnect() throws Exception
	{
		try 
		{	
			// Without permission or an open connection this does nothing, so calling it twice does
			// not throw.
			if(isPermissionOk)
			{
				if(connection != null)
				{
					connection.close();
					// Nulling the field makes a later OemGetUID throw "Conncetion Failed" until
					// SCardConnect reopens the device.
					connection = null;
				}
			}			
		}
		catch (Exception e) 
		{
			throw new Exception(e.toString());
		}
	}

	public void OemClose() throws Exception
	{
		try 
		{
			// Unregisters the receiver created by the most recent OemGetPermission.
			context.unregisterReceiver(myUsbReceiver);
		} 
		catch (Exception  e) 
		{
			throw new Exception(e.toString());		
		}  
	}	
}
