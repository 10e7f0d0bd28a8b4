/*
 * Drives a printer exposed by a bound device service: print stores the command bytes, then either
 * prints at once or binds, and the connection callback prints. The service wrapper sits in a
 * static field, so all instances share one connection; disconnect clears it so the next print
 * binds again. printCommands rasterizes the bytes for a 384-dot, 57 mm head, turns each result
 * into printer calls, and starts the job. A death recipient on the binder rebinds, and since each
 * connection prints, a rebind prints the last stored bytes again.
 */
package com.selvorix.devices.ingenico;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.psCommon;
import com.selvorix.devices.printers.cDriverGraphicSUMMIT1;
import com.selvorix.devices.printers.cRasterizeCommands;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.brirara.apiservice.aidl.UDeviceService;
import com.brirara.apiservice.aidl.printer.OnPrintListener;
import com.brirara.apiservice.aidl.printer.UPrinter;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class printerAPOSDevice {
  public static final String SERVICE_PACKAGE = "com.brirara.apiservice";
  public static final String SERVICE_ACTION = "com.brirara.apiservice";

  public static final String LOG_TAG = "printerAPOSDevice";

  /**
   * The first 4 bytes are skipped, so printCommands needs at least 4.
   */
  public byte [] printData=null;
  /**
   * True when the last item queued was a feed; it decides whether FEED adds a second line.
   */
  public  boolean fillLastLine =false;
  public static DeviceService deviceService;
  public int mode =6;
  /**
   * Any failure while setting up the service or printing comes out of the callback as a
   * RuntimeException.
   */
  public ServiceConnection serviceConnection = (new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
      psCommon.INSTANCE.isExtendedLog();
      try {
        UDeviceService UDservice = UDeviceService.Stub.asInterface(iBinder);
        deviceService = new DeviceService(UDeviceService.Stub.asInterface(iBinder));
        deviceService.register();
        deviceService.setDeviceManager();
        deviceService.debugLog(true,true);
        if (psCommon.INSTANCE.isExtendedLog())
          deviceService.getVersion();
        // Printing starts as soon as the service connects, so a print call made before the
        // service is connected binds and then prints.
        printerAPOSDevice.this.printCommands();

      } catch (Exception e) {
        throw new RuntimeException("SDK deviceService initiating failed.", e);
      }
      try {
        printerAPOSDevice.this.linkToDeath(iBinder);
      } catch (Exception e) {
        throw new RuntimeException("SDK service link to death error.", e);
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
      psCommon.INSTANCE.isExtendedLog();
      // Clearing the shared field makes the next print call bind instead of using the lost
      // service.
      deviceService = null;
    }
  });

  public final void bindService2() {
    Intent intent = new Intent();
    intent.setAction(SERVICE_ACTION);
    intent.setPackage(SERVICE_PACKAGE);
    psCommon.INSTANCE.isExtendedLog();
    // Flag 1 is Context.BIND_AUTO_CREATE; a successful bind only starts the connection, and
    // printing waits for onServiceConnected.
    boolean bindSuccess = psCommon.INSTANCE.getContext().bindService(intent, serviceConnection, 1);
    if (!bindSuccess) {
      psCommon.INSTANCE.isExtendedLog();
    } else {
      psCommon.INSTANCE.isExtendedLog();
    }
  }

  public final void printCommands()
  {
    // Needs deviceService to be connected.
    UPrinter printer = deviceService.getPrinter();
    try {

      cRasterizeCommands cp = new cRasterizeCommands(384,pEnum.PrinterWidth.mm57);
      cp.setCommandToProcess(Arrays.copyOfRange(printData,4,printData.length));

      while (!cp.isEnded()) {
         Object result =  cp.processNextCommand();
         // Null results are skipped; the loop runs until the rasterizer reports ended.
         if (result==null) continue;
         if (result instanceof String)
         {
           String temp = (String)result;
           // All four image tags are handled the same way: the bitmap held in
           // cDriverGraphicSUMMIT1.mBitmap is sent as PNG with mode 0x00, and the next FEED gets
           // its second line.
           if (temp.contains("<printimagedefinednormal>"))
           {
               Bitmap croppedBitmap = cDriverGraphicSUMMIT1.mBitmap;
               if (croppedBitmap!=null)
                 printer.addImage(0x00, bitmapToPng(croppedBitmap));

             fillLastLine =false;
           }
           if (temp.contains("<printimagedefineddwidth>"))
           {
             Bitmap croppedBitmap = cDriverGraphicSUMMIT1.mBitmap;
             if (croppedBitmap!=null)
               printer.addImage(0x00, bitmapToPng(croppedBitmap));

             fillLastLine =false;
           }
           if (temp.contains("<printimagedefineddheight>"))
           {
             Bitmap croppedBitmap = cDriverGraphicSUMMIT1.mBitmap;
             if (croppedBitmap!=null)
               printer.addImage(0x00, bitmapToPng(croppedBitmap));

             fillLastLine =false;
           }
           if (temp.contains("<printimagedefineddouble>"))
           {
             Bitmap croppedBitmap = cDriverGraphicSUMMIT1.mBitmap;
             if (croppedBitmap!=null)
               printer.addImage(0x00, bitmapToPng(croppedBitmap));

             fillLastLine =false;
           }
           if (temp.contains("FEED"))
           {
             // The first FEED after other content feeds two lines and later ones in a row feed one
             // each, so three FEEDs after an image give 2, 1, 1.
             printer.feedLine(1);
             if (!fillLastLine)
               printer.feedLine(1);
             fillLastLine = true;
           }
           if (temp.contains("<printqrcode>"))
           {
             int len = temp.indexOf("</printqrcode>");
             // 13 is the length of the opening tag, so this reads the QR text only when the tag
             // starts at index 0.
             String toPrint = temp.substring(13,len);
             printer.addQrCode(1,200,2,toPrint);
           }
           if (temp.contains("<printbarcode>"))
           {
             int len = temp.indexOf("</printbarcode>");
             // 14 skips the opening tag; the enclosed JSON is parsed into CodeBarClass, and its
             // codeValue goes through the same addQrCode call as QR tags.
             String dataToPrint = temp.substring(14,len);

             Gson gson = new GsonBuilder().create();
             cRasterizeCommands.CodeBarClass codeBarData;
             codeBarData = gson.fromJson(dataToPrint,cRasterizeCommands.CodeBarClass.class);
             printer.addQrCode(1,200,2,new String(codeBarData.codeValue));
           }
         } else
         {
           if (result instanceof Bitmap)
           {
             // Rasterized bitmaps use mode 0x01 and are recycled right after encoding, so they
             // can't be used again.
             printer.addImage(0x01, bitmapToPng((Bitmap)result));
             ((Bitmap)result).recycle();
           } else if (result instanceof byte[])
           {
             // Any byte array result becomes a paper cut.
             printer.cutPaper();
           }
           fillLastLine =false;
         }
      }

      // Nothing queued above prints until startPrint; the listener only logs errors.
      printer.startPrint(new OnPrintListener.
              Stub() {

        @Override
        public void onFinish() throws RemoteException {
          psCommon.INSTANCE.isExtendedLog();
        }


        @Override
        public void onError(int error) throws RemoteException {
          if (psCommon.INSTANCE.isExtendedLog())
            Log.e(LOG_TAG,"Error printing: " + error);
        }

      });

    }catch (RemoteException e)
    {
      e.printStackTrace();
    }
  }

  public static void rebindOnDeath(printerAPOSDevice device)
  {
    psCommon.INSTANCE.isExtendedLog();

    device.bindService2();
  }
  public static void runPrintCommands(printerAPOSDevice device)
  {
    device.printCommands();
  }
  public static void linkServiceDeath(printerAPOSDevice device,IBinder iBinder)
  {
    try {
      device.linkToDeath(iBinder);
    } catch (RemoteException e) {
      throw sneakyThrow(e);
    }
  }
  public final void linkToDeath(final IBinder service) throws RemoteException {
    // The recipient rebinds, and the new connection runs printCommands again with the stored
    // printData.
    service.linkToDeath(() -> {
      psCommon.INSTANCE.isExtendedLog();
      printerAPOSDevice.this.bindService2();
    }, 0);
  }

  public void print(int scalingMode, byte [] byCommand)
  {
    // Stored first because a pending bind prints it from onServiceConnected.
    printData = byCommand;

    if (deviceService != null)
      printCommands();
    else
      bindService2();
  }
  /**
   * PNG is lossless, so the quality value of 100 does not change the output.
   */
  public final byte[]  bitmapToPng(Bitmap myBitmap){
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    myBitmap.compress(Bitmap.CompressFormat.PNG, 100 , baos);
    return baos.toByteArray();
  }
  public static DeviceService getDeviceService() {
    return deviceService;
  }
   public static void setDeviceService(DeviceService deviceService) {
    printerAPOSDevice.deviceService = deviceService;
     }

  // Rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast is erased at runtime, so the checked exception is thrown unchanged; the
    // RuntimeException return type only lets callers write throw.
    throw (T) thrown;
  }
}
