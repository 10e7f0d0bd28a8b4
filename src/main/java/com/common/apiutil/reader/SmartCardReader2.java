/*
 * Exposes a smart-card reader bound to one slot, backed either by a local ICCardReader or by an
 * instance of a reader class loaded from the com.common.service package. Each constructor creates
 * the local reader when SystemUtil reports the service APK is not installed. Then, only if
 * com.common.service is a system package, it loads a service class, falling back to an older class
 * name, and builds owner through a constructor picked by parameter count. Every public operation
 * is synchronized, prefers icCardReader when it is non-null, and otherwise looks up the same-named
 * method on clazz and invokes it on owner. Failures are printed and reported as -1 for int results
 * or null for byte arrays.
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
import java.lang.reflect.Type;
import java.security.InvalidParameterException;

import com.common.apiutil.ErrorReporter;
import com.common.apiutil.ExceptionMatcher;
public class SmartCardReader2 extends CardReader2 {
	public static final int PROTOCOL_T0 = 0x00;
	public static final int PROTOCOL_T1 = 0x01;
	public static final int PROTOCOL_NA = 0x02;
	public static final int SLOT_ICC = 0x00;
	public static final int SLOT_PSAM1 = 0x01;
	public static final int SLOT_PSAM2 = 0x02;
	public static final int SLOT_PSAM3 = 0x03;
	public static final int SLOT_PSAM4 = 0x04;

	/**
	 * slotNum serves twice: as mSlot for the local reader and as the second argument to the
	 * service constructor. For example, passing SLOT_PSAM1 makes every local transmit go to slot
	 * 1.
	 */
	public SmartCardReader2(Context context, int slotNum) {
		SystemUtil.releaseReflectionLimit();
		if (SystemUtil.isInstallServiceApk() == false) {
			icCardReader = new ICCardReader(context);
			mSlot = slotNum;
		}
		Context context2;
		try {
			// Only a service package that is part of the system image is loaded.
			if ((context.getPackageManager().getApplicationInfo("com.common.service", 0).flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				// Throwing the same exception a missing package would raise sends a non-system
				// install down the single early-return path, so this constructor leaves clazz and
				// owner unassigned.
				throw new PackageManager.NameNotFoundException("com.common.service");
			}
			// CONTEXT_INCLUDE_CODE lets this context's class loader load the service classes
			// below, and CONTEXT_IGNORE_SECURITY lets that code load regardless of security
			// restrictions.
			context2 = context.createPackageContext(
					"com.common.service", Context.CONTEXT_IGNORE_SECURITY
							| Context.CONTEXT_INCLUDE_CODE);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Returning here skips all reflective setup, but icCardReader may already have been
			// created above, so the local path can still work.
			return;
		}
		try {
			clazz = context2.getClassLoader().loadClass(
					"com.common.service.smartcard.SmartCardReader2");
			Constructor<?> constructor = null;
			Constructor<?>[] constructors = clazz.getDeclaredConstructors();
			for (int i = 0; i < constructors.length; i++) {
				constructor = constructors[i];
				Type[] parameterType = constructor.getGenericParameterTypes();
				if (parameterType.length == 2) {
					break;
				}
			}
			// The loop stops at the first declared constructor with exactly two parameters, or else
			// leaves the last one; an argument-count mismatch
			// throws IllegalArgumentException, which the catch below turns into the fallback
			// attempt.
			owner = constructor.newInstance(context, slotNum);
		} catch (Exception e) {
			// fall back to the older service class in the same package
			try {
				clazz = context2.getClassLoader().loadClass(
						"com.telpo.tps550.api.reader.SmartCardReader2");
				Constructor<?> constructor = null;
				Constructor<?>[] constructors = clazz.getDeclaredConstructors();
				for (int i = 0; i < constructors.length; i++) {
					constructor = constructors[i];
					Type[] parameterType = constructor
							.getGenericParameterTypes();
					if (parameterType.length == 2) {
						break;
					}
				}
				// Only the four checked reflection failures below are caught here; anything else,
				// such as an argument-count mismatch, propagates out of the constructor.
				owner = constructor.newInstance(context, slotNum);
			} catch (ClassNotFoundException e1) {
				e1.printStackTrace();
			} catch (IllegalAccessException e1) {
				e1.printStackTrace();
			} catch (InstantiationException e1) {
				e1.printStackTrace();
			} catch (InvocationTargetException e1) {
				e1.printStackTrace();
			}
		}
	}

	@Deprecated
	/**
	 * 推荐使用{@link #SmartCardReader2(Context, int)}
	 * 
	 * @param context
	 */
	public SmartCardReader2(Context context) {
		SystemUtil.releaseReflectionLimit();
		if (SystemUtil.isInstallServiceApk() == false) {
			icCardReader = new ICCardReader(context);
			// The slot is fixed at 0, the value of SLOT_ICC, for local calls made through this
			// constructor.
			mSlot = 0;
		}
		Context context2;
		try {
			// Only a service package that is part of the system image is loaded.
			if ((context.getPackageManager().getApplicationInfo("com.common.service", 0).flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				throw new PackageManager.NameNotFoundException("com.common.service");
			}
			context2 = context.createPackageContext(
					"com.common.service", Context.CONTEXT_IGNORE_SECURITY
							| Context.CONTEXT_INCLUDE_CODE);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return;
		} catch (NullPointerException e) {
			ErrorReporter.report();
			return;
		}
		try {
			clazz = context2.getClassLoader().loadClass(
					"com.common.service.smartcard.SmartCardReader2");
			Constructor<?> constructor = null;
			Constructor<?>[] constructors = clazz.getDeclaredConstructors();
			for (int i = 0; i < constructors.length; i++) {
				constructor = constructors[i];
				Type[] parameterType = constructor.getGenericParameterTypes();
				// A one-parameter constructor is sought because only the context is passed to the
				// service class.
				if (parameterType.length == 1) {
					break;
				}
			}
			owner = constructor.newInstance(context);
		} catch (Exception e) {
			// fall back to the older service class in the same package
			try {
				clazz = context2.getClassLoader().loadClass(
						"com.telpo.tps550.api.reader.SmartCardReader2");
				Constructor<?> constructor = null;
				Constructor<?>[] constructors = clazz.getDeclaredConstructors();
				for (int i = 0; i < constructors.length; i++) {
					constructor = constructors[i];
					Type[] parameterType = constructor
							.getGenericParameterTypes();
					if (parameterType.length == 1) {
						break;
					}
				}
				owner = constructor.newInstance(context);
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
	}

	@Deprecated
	/**
	 * 推荐使用{@link #SmartCardReader2(Context, int)}
	 * 
	 * @param context
	 * @param type
	 */
	public SmartCardReader2(Context context, int type, int size) {
		SystemUtil.releaseReflectionLimit();
		if (SystemUtil.isInstallServiceApk() == false) {
			icCardReader = new ICCardReader(context);
			// type becomes the local slot, while size reaches only the service constructor.
			mSlot = type;
		}
		Context context2;
		try {
			// Only a service package that is part of the system image is loaded.
			if ((context.getPackageManager().getApplicationInfo("com.common.service", 0).flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				throw new PackageManager.NameNotFoundException("com.common.service");
			}
			context2 = context.createPackageContext(
					"com.common.service", Context.CONTEXT_IGNORE_SECURITY
							| Context.CONTEXT_INCLUDE_CODE);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return;
		}
		try {
			clazz = context2.getClassLoader().loadClass(
					"com.common.service.smartcard.SmartCardReader2");
			Constructor<?> constructor = null;
			Constructor<?>[] constructors = clazz.getDeclaredConstructors();
			for (int i = 0; i < constructors.length; i++) {
				constructor = constructors[i];
				Type[] parameterType = constructor.getGenericParameterTypes();
				if (parameterType.length == 3) {
					break;
				}
			}
			// Passes three arguments to a constructor chosen for having three parameters, so a
			// mismatch falls through to the fallback class below.
			owner = constructor.newInstance(context, type, size);
		} catch (Exception e) {
			// fall back to the older service class in the same package
			try {
				clazz = context2.getClassLoader().loadClass(
						"com.telpo.tps550.api.reader.SmartCardReader2");
				Constructor<?> constructor = null;
				Constructor<?>[] constructors = clazz.getDeclaredConstructors();
				for (int i = 0; i < constructors.length; i++) {
					constructor = constructors[i];
					Type[] parameterType = constructor
							.getGenericParameterTypes();
					if (parameterType.length == 3) {
						break;
					}
				}
				owner = constructor.newInstance(context, type, size);
			} catch (ClassNotFoundException e1) {
				e1.printStackTrace();
			} catch (IllegalAccessException e1) {
				e1.printStackTrace();
			} catch (InstantiationException e1) {
				e1.printStackTrace();
			} catch (InvocationTargetException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Calls the service's no-argument getProtocol, looking the method up on every call. If clazz
	 * or owner was never set up, the resulting NullPointerException is printed as a
	 * NoClassObjectsException and -1 is returned.
	 */
	private synchronized int _getProtocol() {
		int ret = -1;
		try {
			Method method = clazz.getMethod("getProtocol");
			ret = (int) method.invoke(owner);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			new NoClassObjectsException().printStackTrace();
		}
		return ret;
	}

	/**
	 * The local path queries mSlot and turns a CommonException into -1. Without a local reader it
	 * defers to _getProtocol.
	 */
	public synchronized int getProtocol() {
		if (icCardReader != null) {
			try {
				return icCardReader.getProtocol(mSlot);
			} catch (CommonException e) {
				e.printStackTrace();
			}
			return -1;
		}
		return _getProtocol();
	}

	/**
	 * Unlike the other operations, this overload never consults icCardReader, so it always needs
	 * the service instance and passes slot through unchanged.
	 */
	@Deprecated
	public synchronized int getProtocol(int slot) {
		int ret = -1;
		try {
			Method method = clazz.getMethod("getProtocol", int.class);
			ret = (int) method.invoke(owner, slot);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			new NoClassObjectsException().printStackTrace();
		}
		return ret;
	}

	/**
	 * The slot argument is used on both paths instead of mSlot. The local result is returned as
	 * is, with no exception mapping.
	 */
	public synchronized int set_clk(int slot, int freq) {
		if (icCardReader != null) {
			return icCardReader.set_clk(slot, freq);
		}
		try {
			java.lang.Class<?>[] parameterTypes = { int.class, int.class };
			Method method = clazz.getMethod("set_clk", parameterTypes);
			return (int) method.invoke(owner, slot, freq);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			new NoClassObjectsException().printStackTrace();
		}
		return -1;
	}

	/**
	 * The slot argument is used on both paths. A CommonException from the local reader becomes -1,
	 * matching the reflective failure value.
	 */
	public synchronized int set_mode(int slot, int mode) {
		if (icCardReader != null) {
			try {
				return icCardReader.set_mode(slot, mode);
			} catch (CommonException e) {
				e.printStackTrace();
			}
			return -1;
		}
		try {
			java.lang.Class<?>[] parameterTypes = { int.class, int.class };
			Method method = clazz.getMethod("set_mode", parameterTypes);
			return (int) method.invoke(owner, slot, mode);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			new NoClassObjectsException().printStackTrace();
		}
		return -1;
	}

	/**
	 * Follows set_clk: the explicit slot goes to whichever backend is active, and only reflection
	 * failures collapse to -1.
	 */
	public synchronized int set_pps(int slot, int pps) {
		if (icCardReader != null) {
			return icCardReader.set_pps(slot, pps);
		}
		try {
			Method method = clazz.getMethod("set_pps", int.class, int.class);
			return (int) method.invoke(owner, slot, pps);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			new NoClassObjectsException().printStackTrace();
		}
		return -1;
	}

	/**
	 * 推荐使用 {@link #transmit(byte[])}
	 * 
	 * @param sendData
	 * @param mask
	 * @return
	 * @throws NullPointerException
	 */
	@Deprecated
	public synchronized byte[] transmit(byte[] sendData, final int mask)
			throws NullPointerException {
		// On the local path mask is ignored and the whole array goes to mSlot. A null sendData
		// throws NullPointerException at sendData.length before the reader is reached.
		if (icCardReader != null) {
			try {
				return icCardReader.transmit(mSlot, sendData, sendData.length);
			} catch (CommonException e) {
				e.printStackTrace();
			}
			return null;
		}
		try {
			java.lang.Class<?>[] classes = { byte[].class, int.class };
			Method method = clazz.getMethod("transmit", classes);
			Object[] parameterType = { sendData, mask };
			return (byte[]) method.invoke(owner, parameterType);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			// Service-side exceptions are matched by name and rethrown as new local exceptions of
			// the same kind, so the caller gets them without the service's message or stack. These
			// throws leave the method, because the NullPointerException catch below guards only
			// the try block. Any other cause is printed as a CommonException, and null is
			// returned.
			if (ExceptionMatcher.matches(e, "InvalidParameterException")) {
				throw new InvalidParameterException();
			} else if (ExceptionMatcher.matches(e, "NullPointerException")) {
				throw new NullPointerException();
			}
			new CommonException().printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			// Reached when clazz or owner was never set up by the constructor, or when invoke
			// rejects a missing owner.
			new NoClassObjectsException().printStackTrace();
		}
		return null;
	}

	/**
	 * Same flow as the masked overload, but looks up the one-argument transmit on the service. It
	 * relies on the same name-based exception mapping and null-on-failure result.
	 */
	public synchronized byte[] transmit(byte[] sendData)
			throws NullPointerException {
		if (icCardReader != null) {
			try {
				return icCardReader.transmit(mSlot, sendData, sendData.length);
			} catch (CommonException e) {
				e.printStackTrace();
			}
			return null;
		}
		try {
			java.lang.Class<?>[] classes = { byte[].class };
			Method method = clazz.getMethod("transmit", classes);
			Object[] parameterType = { sendData };
			return (byte[]) method.invoke(owner, parameterType);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			if (ExceptionMatcher.matches(e, "InvalidParameterException")) {
				throw new InvalidParameterException();
			} else if (ExceptionMatcher.matches(e, "NullPointerException")) {
				throw new NullPointerException();
			}
			new CommonException().printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			new NoClassObjectsException().printStackTrace();
		}
		return null;
	}
}
