/*
 * Provides an SLE4428 card API that picks one of two modes once, in the constructor. When
 * SystemUtil reports the service package installed, the constructor loads a reader class from that
 * package through its class loader and stores the class in clazz and the instance in owner; later
 * calls are forwarded to owner by reflection. Otherwise it creates an ICCardReader on slot 0 and
 * calls it directly. open and the PSC and memory methods test icCardReader first and fall back to
 * reflection only when it is null, while getUserCode always uses reflection. Card operations are
 * synchronized on the reader, so calls from several threads run one at a time.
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
public class SLE4428Reader extends CardReader {

	public SLE4428Reader(Context context) {
		SystemUtil.releaseReflectionLimit();
		// The branch taken fixes the mode for the object's lifetime. The service branch assigns
		// clazz and owner, and the else branch assigns icCardReader and mSlot; neither branch
		// touches the other pair.
		if (SystemUtil.isInstallServiceApk()) {

			Context cxt;
			try {
		        // Only a service package that is part of the system image is loaded.
		        if ((context.getPackageManager().getApplicationInfo("com.common.service", 0).flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
		            throw new PackageManager.NameNotFoundException("com.common.service");
		        }
		        // CONTEXT_INCLUDE_CODE gives the returned context a class loader over the service
		        // package's code, which the loadClass calls below depend on.
		        cxt = context.createPackageContext("com.common.service", Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				// Returning here means this constructor sets neither a service instance nor an
				// icCardReader. Later reflective calls then reach the NullPointerException
				// handlers if clazz is null.
				return;
			} catch (NullPointerException e) {
				// A NullPointerException here, for instance from a null context, is passed to
				// ErrorReporter instead of being rethrown, and construction stops.
				ErrorReporter.report();
				return;
			}

			try {
		        ClassLoader cl = cxt.getClassLoader();
		        // The current class name is tried first. Any Exception from loading, from the
		        // constructor search or from instantiation moves on to the older name below.
		        clazz = cl.loadClass("com.common.service.smartcard.SLE4428Reader");
		        Constructor<?>[] cons = clazz .getDeclaredConstructors();
		        Constructor<?> cc = null;
		        // Takes the first declared constructor with exactly one parameter and calls it
		        // with context. If no constructor has one parameter, cc is left as the last one
		        // examined. If the class declares none, cc stays null and newInstance throws
		        // NullPointerException.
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
			        // If loadClass succeeds here but instantiation then fails, clazz already holds
			        // this older class while owner is still not assigned.
			        clazz = cl.loadClass("com.telpo.tps550.api.reader.SLE4428Reader");
			        Constructor<?>[] cons = clazz .getDeclaredConstructors();
			        Constructor<?> cc = null;
			        for(int i = 0; i < cons.length; i++){
			        	cc = cons[i];
			            if(cc.getGenericParameterTypes().length == 1) {
			                break;
			            }
			        }
			        // In this fallback, a NullPointerException, such as from an empty constructor
			        // list, goes to ErrorReporter, while the checked reflection failures are only
			        // printed.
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

			// In local mode the card is driven through ICCardReader on slot 0, and this branch
			// leaves clazz and owner unassigned.
			icCardReader = new ICCardReader(context);
			mSlot = 0;

		}

	}

	/**
	 * Turns the cause of a reflected call into this API's exceptions. A cause matched as
	 * InvalidParameterException or NullPointerException is rethrown as a new exception of that
	 * type, without the original message or cause. Any other cause only prints a CommonException
	 * stack trace and returns normally, so the caller falls through to its null or false result.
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

	/**
	 * 获取用户代码
	 * @return 用户代码
	 */
	public synchronized byte[] getUserCode() {

		try {
			// There is no icCardReader branch here, so this always goes through clazz. The method
			// is looked up by name with no parameters on each call. A null clazz or owner surfaces
			// as NullPointerException, which is reported as NoClassObjectsException, and null is
			// returned.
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

		// Local mode opens ICCardReader on mSlot with 1 as the first argument and reports true. A
		// CommonException gives false. Service mode delegates to CardReader.open().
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

	/**
	 * 修改用户密码
	 * @param psc 要修改的新用户密码
	 * @return 修改成功返回true，修改失败返回false
	 */
	public synchronized boolean pscModify(byte[] psc) throws InvalidParameterException, NullPointerException {

		if(icCardReader != null) {
			boolean result = false;
			// updatePsc returns an int status, and only 0 gives true. This branch lies outside the
			// try, so any exception it raises reaches the caller unchanged.
			if(icCardReader.updatePsc(mSlot, psc) == 0) result = true;
			return result;
		}

		try {
			Method method = clazz.getMethod("pscModify",byte[].class);
			// The Object result is cast to boolean, so a null return from the service method
			// unboxes into a NullPointerException. That is caught below and printed as
			// NoClassObjectsException, and the method returns false.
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

	/**
	 * 校验用户密码
	 * @param psc 参数为用户密码
	 * @return 验证成功返回true，验证失败返回false
	 */
	public synchronized boolean pscVerify(byte[] psc) throws InvalidParameterException, NullPointerException {

		if(icCardReader != null){
			boolean result = false;
			// Follows the same status rule as pscModify: only a return of 0 from verifyPsc counts
			// as verified.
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

	/**
	 * 读取MainMemory数据
	 * 说明：读用户区（MainMemory）指定地址（addr）的指定字节数（len）的数据
	 * @param addr 参数为要读取的数据在用户区的起始地址
	 * @param len 参数为要读取的字节数
	 * @return 读取成功返回字节数组，读取失败返回null
	 */
	public synchronized byte[] readMainMemory(int addr, int len) throws InvalidParameterException {

		if(icCardReader != null)
		{
			// The buffers are sized from len before the call, so a negative len throws
			// NegativeArraySizeException and a len of 0 yields an empty array. The error array is
			// passed in but never read afterwards. On status 0 the whole of recvBuf is returned;
			// for example, addr 32 and len 16 give a 16-byte array.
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
			// addr and len are autoboxed to Integer so the arguments match the lookup by
			// int.class, int.class.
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

	/**
	 * 向MainMemory写数据
	 * 说明：向卡的用户区（MainMemory）指定地址（addr）写入数据（data）
	 * @param addr 参数为要写入的数据在用户区的起始地址
	 * @param data 参数为要写入的数据源，类型为字节数组
	 * @return 写入成功返回true，写入失败返回false
	 */
	public synchronized boolean updateMainMemory(int addr, byte[] data) throws InvalidParameterException, NullPointerException {

		if(icCardReader != null)
		{
			boolean result = false;
			// data.length is evaluated before the call, so a null data throws NullPointerException
			// straight out of the method. The reflective path below instead passes data to the
			// service method as is.
			if(icCardReader.writeMainMemory(mSlot, addr, data, data.length) == 0) {
				result = true;
			}
			return result;
		}

		try {
			Method method = clazz.getMethod("updateMainMemory",int.class, byte[].class);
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

		// Reached after any failure that was only printed above, including an
		// InvocationTargetException whose cause matched neither type in handleInvocationError.
		return false;

	}

}
