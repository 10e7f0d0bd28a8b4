/*
 * Reads RTC data from the platform security service by reflection: each method loads the
 * SecurityServiceManager class by name, fetches the "security" system service from the stored
 * context, looks up the named method and invokes it on that service object. Lookup and access
 * failures become InternalErrorException, while an exception thrown by the service method itself
 * becomes CommonException. Both methods are synchronized on the instance, so calls through one Rtc
 * object run one at a time.
 */
package com.common.apiutil.rtc;

import android.annotation.SuppressLint;
import android.content.Context;

import com.common.apiutil.CommonException;
import com.common.apiutil.InternalErrorException;
import com.common.apiutil.util.SystemUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@SuppressLint("WrongConstant")
public class Rtc {
	public Context mContext;

	/**
	 * Runs the reflection-limit release once per instance, before any of its methods makes a
	 * reflective call.
	 */
	public Rtc(Context context) {
		mContext = context;
		SystemUtil.releaseReflectionLimit();
	}

	/**
	 * Get attack RTC time
	 *
	 * @throws CommonException
	 */
	public synchronized byte[] getAttackRTCTime() throws CommonException {
		Class<?> _Class = null;
		try {
			_Class = Class.forName("com.common.sdk.security.SecurityServiceManager");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			throw new InternalErrorException();
		}

		Object object = mContext.getSystemService("security");
        Method get_OPEN_FUNC = null;
		try {
            get_OPEN_FUNC = _Class.getMethod("getAttackRTCTime");
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			throw new InternalErrorException();
		}

        byte[] val = null;
		try {
            val = (byte[])get_OPEN_FUNC.invoke(object);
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
	 * Get current RTC time
	 *
	 * @throws CommonException
	 */
	public synchronized int getCurrentRTCTime(byte[] data, int[] time) throws CommonException {
		Class<?> _Class = null;
		try {
			_Class = Class.forName("com.common.sdk.security.SecurityServiceManager");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			throw new InternalErrorException();
		}

		Object object = mContext.getSystemService("security");
        Method get_OPEN_FUNC = null;
		try {
            // The parameter types must match the service method's signature exactly, or getMethod
            // throws and the call ends in InternalErrorException.
            get_OPEN_FUNC = _Class.getMethod("getCurrentRTCTime",byte[].class,int[].class);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			throw new InternalErrorException();
		}

        int val = 0;
		try {
            val = (int)get_OPEN_FUNC.invoke(object,data,time);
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
}
