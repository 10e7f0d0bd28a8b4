/*
 * Mirrors SLE4428Reader on top of CardReader2. The constructor either binds an instance of the
 * service package's SLE4428Reader2 class into clazz and owner for later reflective calls, or
 * builds an ICCardReader on slot 0 for direct calls. open and the PSC and memory methods use
 * icCardReader whenever it is set, and reflection only when it is null. getUserCode always uses
 * reflection. Exceptions wrapped by reflected calls go through handleInvocationError, and other
 * reflective errors are printed, producing null or false.
 */
package com.common.apiutil.reader;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.common.apiutil.CommonException;
import com.common.apiutil.NoClassObjectsException;
import com.common.apiutil.util.SystemUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.InvalidParameterException;

import com.common.apiutil.ErrorReporter;
import com.common.apiutil.ExceptionMatcher;
public class SLE4428Reader2 extends CardReader2 {

	public SLE4428Reader2(Context context) {
		SystemUtil.releaseReflectionLimit();
		// Only one pair of state is filled in: clazz and owner in the service branch, or
		// icCardReader and mSlot in the else branch.
		if (SystemUtil.isInstallServiceApk()) {

			Context cxt;
			try {
		        // Only a service package that is part of the system image is loaded.
		        if ((context.getPackageManager().getApplicationInfo("com.common.service", 0).flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
		            throw new PackageManager.NameNotFoundException("com.common.service");
		        }
		        // Code from the service package becomes loadable through this context's class
		        // loader because of CONTEXT_INCLUDE_CODE. A missing package, or one without
		        // FLAG_SYSTEM, returns early through the NameNotFoundException handler.
		        cxt = context.createPackageContext("com.common.service", Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				return;
			} catch (NullPointerException e) {
				ErrorReporter.report();
				return;
			}

			try {
		        ClassLoader cl = cxt.getClassLoader();
		        // Any Exception in this block, including a NullPointerException from a null cc,
		        // switches to the older class name below.
		        clazz = cl.loadClass("com.common.service.smartcard.SLE4428Reader2");
		        Constructor<?>[] cons = clazz .getDeclaredConstructors();
		        Constructor<?> cc = null;
		        // The first constructor with exactly one parameter is chosen and given context. If
		        // none qualifies, cc is whatever constructor the loop saw last.
		        for(int i = 0; i < cons.length; i++){
		        	cc = cons[i];
		            if(cc.getGenericParameterTypes().length == 1) {
		                break;
		            }
		        }
		        owner = cc.newInstance(context);
			} catch (Exception e) {
				// fall back to the older service class name
				try {
			        ClassLoader cl = cxt.getClassLoader();
			        // clazz may be reassigned to this class even when the instantiation that
			        // follows fails and owner stays unassigned.
			        clazz = cl.loadClass("com.telpo.tps550.api.reader.SLE4428Reader2");
			        Constructor<?>[] cons = clazz .getDeclaredConstructors();
			        Constructor<?> cc = null;
			        for(int i = 0; i < cons.length; i++){
			        	cc = cons[i];
			            if(cc.getGenericParameterTypes().length == 1) {
			                break;
			            }
			        }
			        owner = cc.newInstance(context);
				} catch (ClassNotFoundException e1) {
					e1.printStackTrace();
				} catch (IllegalAccessException e1) {
					e1.printStackTrace();
				} catch (InstantiationException e1) {
					e1.printStackTrace();
				} catch (InvocationTargetException e1) {
					e1.printStackTrace();
				} catch (NullPointerException e1) {
					// Only NullPointerException goes to ErrorReporter; the other failures listed
					// here are merely printed.
					ErrorReporter.report();
				}
			}

		} else {

			// In local mode all card work goes to ICCardReader on slot 0 without reflection.
			icCardReader = new ICCardReader(context);
			mSlot = 0;

		}

	}

	/**
	 * A cause matching InvalidParameterException or NullPointerException is rethrown as a fresh
	 * exception with no message. Anything else is printed as a CommonException and the method
	 * returns, leaving the caller to return its default.
	 */
	public final void handleInvocationError(InvocationTargetException e) throws InvalidParameterException, NullPointerException {
		if(ExceptionMatcher.matches(e, "InvalidParameterException")) {
			throw new InvalidParameterException();
		} else if(ExceptionMatcher.matches(e, "NullPointerException")) {
			throw new NullPointerException();
		} else {
			new CommonException().printStackTrace();
		}
	}

	public synchronized byte[] getUserCode() {

		try {
			// Always reflective, even in local mode. A null clazz or owner becomes a caught
			// NullPointerException and the method returns null.
			Method method = clazz.getMethod("getUserCode",(Class<?>[])null);
			return (byte[]) method.invoke(owner, (Object[])null);
		} 
		catch (IllegalAccessException e) {

			e.printStackTrace();
		} 
		catch (InvocationTargetException e) {

			handleInvocationError(e);
		} 
		catch (NoSuchMethodException e) {

			e.printStackTrace();
		} 
		catch (NullPointerException e) {

			new NoClassObjectsException().printStackTrace();
		}

		return null;

	}

	@Override
	public synchronized boolean open() {

		// When icCardReader is set, it is opened with 1 and mSlot, a CommonException maps to
		// false, and CardReader2.open() is not consulted.
		if(icCardReader != null) {
			try {

				icCardReader.open(1, mSlot);
				return true;

			} catch (CommonException e) {
				e.printStackTrace();
				return false;
			}
		}

		return super.open();
	}
	public synchronized boolean pscModify(byte[] psc) throws InvalidParameterException, NullPointerException {
		if(icCardReader != null){
			boolean result = false;
			// A status of 0 from updatePsc means success. Exceptions from this call are not caught
			// here.
			if(icCardReader.updatePsc(mSlot, psc) == 0) result = true;
			return result;
		}

		try {
			Method method = clazz.getMethod("pscModify",byte[].class);
			// A null result from the reflected call fails when unboxed to boolean. The
			// NullPointerException handler catches that and returns false.
			return (boolean) method.invoke(owner, new Object[]{psc});
		} catch (IllegalAccessException e) {

			e.printStackTrace();
		} 
		catch (InvocationTargetException e) {

			handleInvocationError(e);
		} 
		catch (NoSuchMethodException e) {

			e.printStackTrace();
		}
		catch (NullPointerException e) {

			new NoClassObjectsException().printStackTrace();
		}

		return false;

	}

	public synchronized boolean pscVerify(byte[] psc) throws InvalidParameterException, NullPointerException {

		if(icCardReader != null){
			boolean result = false;
			// Only status 0 from verifyPsc returns true.
			if(icCardReader.verifyPsc(mSlot, psc) == 0) result = true;
			return result;
		}

		try {
			Method method = clazz.getMethod("pscVerify",byte[].class);
			return (boolean) method.invoke(owner, new Object[]{psc});
		} catch (IllegalAccessException e) {

			e.printStackTrace();
		} 
		catch (InvocationTargetException e) {

			handleInvocationError(e);
		} 
		catch (NoSuchMethodException e) {

			e.printStackTrace();
		}
		catch (NullPointerException e) {

			new NoClassObjectsException().printStackTrace();
		}

		return false;

	}
	public synchronized byte[] readMainMemory(int addr, int len) throws InvalidParameterException {
		if(icCardReader != null){
			// With len negative, allocation throws before the reader is called. The int array of
			// the same length is handed over but not examined, and recvBuf is returned only on
			// status 0.
			byte[] recvBuf = new byte[len];
			int []error = new int[len];
			if(0 == icCardReader.readmMinMemory(mSlot, addr, len, recvBuf, error)){
				return recvBuf;
			}
			else{
				return null;
			}
		}

		try {
			Method method = clazz.getMethod("readMainMemory",int.class, int.class);
			// Both ints are boxed to match the two int.class parameters in the lookup.
			return (byte[]) method.invoke(owner, addr, len);
		} catch (IllegalAccessException e) {

			e.printStackTrace();
		} 
		catch (InvocationTargetException e) {

			handleInvocationError(e);
		} 
		catch (NoSuchMethodException e) {

			e.printStackTrace();
		}
		catch (NullPointerException e) {

			new NoClassObjectsException().printStackTrace();
		}

		return null;

	}

	public synchronized boolean updateMainMemory(int addr, byte[] data) throws InvalidParameterException, NullPointerException {

		if(icCardReader != null){
			boolean result = false;
			// data.length is read first, so a null data escapes as NullPointerException in local
			// mode.
			if(icCardReader.writeMainMemory(mSlot, addr, data, data.length) == 0) result = true;
			return result;
		}

		try {
			Method method = clazz.getMethod("updateMainMemory",int.class, byte[].class);
			// The boolean cast unboxes the reflective result, so a null result is handled by the
			// NullPointerException catch.
			return (boolean) method.invoke(owner, addr, data);
		} catch (IllegalAccessException e) {

			e.printStackTrace();
		} 
		catch (InvocationTargetException e) {

			handleInvocationError(e);
		} 
		catch (NoSuchMethodException e) {

			e.printStackTrace();
		}
		catch (NullPointerException e) {

			new NoClassObjectsException().printStackTrace();
		}

		// Any printed failure above, or a cause not matched in handleInvocationError, ends here
		// with false.
		return false;

	}

}
