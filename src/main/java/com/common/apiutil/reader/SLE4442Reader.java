/*
 * Provides an SLE4442 card API that, like the SLE4428 readers, either forwards calls by reflection
 * to a reader instance loaded from the service package or drives an ICCardReader on slot 0
 * directly. Before loading, isTrustedServicePackage accepts the package if it is a system package
 * or if its signatures match the calling app's, and rejection ends the constructor. getUserCode,
 * readMainMemory and readProtectionMemory print an InvocationTargetException instead of
 * translating it. readProtectionMemory and getUserCode have no local branch, so they always use
 * reflection. Card operations are synchronized on the reader instance.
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
public class SLE4442Reader extends CardReader {

	public SLE4442Reader(Context context) {
		SystemUtil.releaseReflectionLimit();
		// The chosen branch assigns either clazz and owner, or icCardReader and mSlot, and this
		// constructor never changes that choice afterwards.
		if (SystemUtil.isInstallServiceApk()) {

			Context cxt;
			try {
		        // A rejected package returns silently, unlike the NameNotFoundException path,
		        // which prints a stack trace.
		        if (!isTrustedServicePackage(context)) {
		        	return;
		        }
		        // CONTEXT_INCLUDE_CODE makes the service package's classes reachable through
		        // cxt.getClassLoader() below.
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
		        // Any Exception while loading or constructing the current class name falls through
		        // to the older class name.
		        clazz = cl.loadClass("com.common.service.smartcard.SLE4442Reader");
		        Constructor<?>[] cons = clazz .getDeclaredConstructors();
		        Constructor<?> cc = null;
		        // Chooses the first declared constructor with one parameter and passes context to
		        // it. When none matches, cc is the last constructor examined; when there are none,
		        // cc is null.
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
			        clazz = cl.loadClass("com.telpo.tps550.api.reader.SLE4442Reader");
			        Constructor<?>[] cons = clazz .getDeclaredConstructors();
			        Constructor<?> cc = null;
			        for(int i = 0; i < cons.length; i++){
			        	cc = cons[i];
			            if(cc.getGenericParameterTypes().length == 1) {
			                break;
			            }
			        }
			        // If this fails, clazz may already point at the older class while owner
			        // remains unassigned, and only a NullPointerException is reported through
			        // ErrorReporter.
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
					ErrorReporter.report();
				}
			}

		} else {

			// In local mode, operations use ICCardReader on slot 0.
			icCardReader = new ICCardReader(context);
			mSlot = 0;

		}

	}

	/**
	 * Returns true at once when the package carries FLAG_SYSTEM. Otherwise it returns true only
	 * when PackageManager.checkSignatures reports SIGNATURE_MATCH between the calling package and
	 * the service package. A missing service package gives false.
	 */
	private static boolean isTrustedServicePackage(Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			ApplicationInfo info = pm.getApplicationInfo("com.common.service", 0);
			if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
				return true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return pm.checkSignatures(context.getPackageName(), "com.common.service") == PackageManager.SIGNATURE_MATCH;
	}

	/**
	 * A cause matched as InvalidParameterException or NullPointerException is rethrown as a new
	 * exception of that type. Other causes are printed as a CommonException, and the caller then
	 * returns its default.
	 */
	private void handleInvocationError(InvocationTargetException e) throws InvalidParameterException, NullPointerException {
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
			// Always reflective. Unlike the PSC methods, an InvocationTargetException is only
			// printed here, so every failure yields null.
			Method method = clazz.getMethod("getUserCode",(Class<?>[])null);
			return (byte[]) method.invoke(owner, (Object[])null);
		} 
		catch (IllegalAccessException e) {

			e.printStackTrace();
		} 
		catch (InvocationTargetException e) {

			// The cause of the failure is not translated here; the stack trace is printed and null
			// is returned.
			e.printStackTrace();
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

		if(icCardReader != null) {
			try {

				// Opens ICCardReader with first argument 2 and mSlot; the SLE4428 readers pass 1
				// at this point. A CommonException gives false.
				icCardReader.open(2, mSlot);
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
			// updatePsc must return 0 for true. Exceptions from this call propagate to the caller.
			if(icCardReader.updatePsc(mSlot, psc) == 0) result = true;
			return result;
		}

		try {
			Method method = clazz.getMethod("pscModify",byte[].class);
			// A null return unboxes into a NullPointerException, which is caught below, leading to
			// a false result.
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
			// Only a verifyPsc status of 0 yields true.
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

	public synchronized byte[] readMainMemory(int addr, int len) {

		if(icCardReader != null){
			// A negative len throws NegativeArraySizeException while the buffers are allocated.
			// recvBuf is returned whole when the status is 0, and the error array is not read.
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
			return (byte[]) method.invoke(owner, addr, len);
		} catch (IllegalAccessException e) {

			e.printStackTrace();
		} 
		catch (InvocationTargetException e) {

			// InvocationTargetException is only printed here and is not passed to
			// handleInvocationError, so this method never rethrows the cause.
			e.printStackTrace();
		} 
		catch (NoSuchMethodException e) {

			e.printStackTrace();
		}
		catch (NullPointerException e) {

			new NoClassObjectsException().printStackTrace();
		}

		return null;

	}

	public synchronized byte[] readProtectionMemory() {

		try {
			// No icCardReader branch exists, so in local mode this reaches the
			// NullPointerException handler if clazz is null and returns null.
			Method method = clazz.getMethod("readProtectionMemory",(Class<?>[])null);
			return (byte[]) method.invoke(owner, (Object[])null);
		} 
		catch (IllegalAccessException e) {

			e.printStackTrace();
		} 
		catch (InvocationTargetException e) {

			// As in readMainMemory, a failure inside the service method is printed and yields
			// null.
			e.printStackTrace();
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
			// data.length is evaluated before the call, so a null data throws NullPointerException
			// from the local path.
			if(icCardReader.writeMainMemory(mSlot, addr, data, data.length) == 0) result = true;
			return result;
		}

		try {
			Method method = clazz.getMethod("updateMainMemory",int.class, byte[].class);
			return (boolean) method.invoke(owner, addr, data);
		} catch (IllegalAccessException e) {

			e.printStackTrace();
		} 
		catch (InvocationTargetException e) {

			// This path does use handleInvocationError, so an InvalidParameterException or
			// NullPointerException cause reaches the caller.
			handleInvocationError(e);
		} 
		catch (NoSuchMethodException e) {

			e.printStackTrace();
		}
		catch (NullPointerException e) {

			new NoClassObjectsException().printStackTrace();
		}

		// Reached after any failure that was only printed above.
		return false;

	}

}
