/*
 * Reads an alarm status from the SecCpu system service by reflection and sends a broadcast for FSK
 * remote download. getAlarmStatus loads SecCpuServiceManager by name, fetches the "SecCpu" service
 * from the stored context, then looks up and invokes getAlarmStatus on it. Lookup and access
 * failures become InternalErrorException, and an exception from the service method becomes
 * CommonException.
 */
package com.common.apiutil.seccpu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import com.common.apiutil.CommonException;
import com.common.apiutil.InternalErrorException;
import com.common.apiutil.util.SystemUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@SuppressLint("WrongConstant")
public class Seccpu {
    public Context mContext;

    public Seccpu(Context context) {
        mContext = context;
        SystemUtil.releaseReflectionLimit();
    }

    /**
     * Get alarm status
     *
     * @throws CommonException
     */
    public synchronized int getAlarmStatus() throws CommonException {
        Class<?> _Class = null;
        try {
            _Class = Class.forName("com.common.sdk.seccpu.SecCpuServiceManager");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        }

        Object object = mContext.getSystemService("SecCpu");
        Method get_OPEN_FUNC = null;
        try {
            get_OPEN_FUNC = _Class.getMethod("getAlarmStatus");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        }

        int val = 0;
        try {
            // The cast unboxes the returned value; every failure path throws, so the initial 0 is
            // never returned.
            val = (int)get_OPEN_FUNC.invoke(object);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            throw new CommonException();
        }

        return val;
    }

    /**
     * Send the FSK remote download broadcast
     */
    public void sendFskDownloadRemoteBroadcast() {
        // The intent names no target component, so any receiver registered for this action may get
        // it.
        Intent intent = new Intent("android.intent.action.fsk.download.remote");
        mContext.sendBroadcast(intent);
    }
}
