package com.selvorix.devices.sam4s_ecr;

import android.alx.PtUtil;

/**
 * Controlador de pantalla led (Visor de cantidades  ) para HWD SAM4S ECR
 */
public class vfdDevice {

    public vfdDevice() { genericFunctions.initDevices();  }

	public boolean sendClear() {
        PtUtil.digitalClean();// ClearDisplay
        return true;
    }
	public boolean sendCommand(byte[] commands) {
        String sMont ="";
        sMont= new String(commands);
        // 8 digits, or 9 when a decimal separator is present
        int tLonMax =8;
        if(sMont.contains(".") || sMont.contains(","))
        {
            tLonMax= 9;
        }
        short offset=0;
        // An empty command clears the display instead of showing blank text.
        if (sMont.isEmpty()){
            PtUtil.digitalClean();
        } else {
            if (sMont.length()>tLonMax) {sMont = sMont.substring(0,tLonMax);}
            PtUtil.digitalShow(offset,7,sMont);
        }
        return true;
    }

    public boolean open() {
       //No es necesario ni hacer nada


        return true;
    }
    public boolean close() {
       //No es necesario ni hacer nada
        return true;
    }

}
