/*
 * Drives the reader through the system service registered as HardReader. Each method resolves
 * HardReaderServiceManager by name, finds the method with the same name and parameter types, and
 * invokes it on the object that getSystemService returns. Every method follows one pattern: it
 * returns the Integer result, or -1 when the call returns null. Lookup and argument failures
 * become InternalErrorException, and an exception thrown inside the service becomes
 * CommonException. The methods are synchronized on the wrapper, so calls through one HardReader2
 * run one at a time, while separate instances are not serialized against each other.
 */
package com.common.apiutil.decode;

import android.content.Context;

import com.common.apiutil.CommonException;
import com.common.apiutil.InternalErrorException;
import com.common.apiutil.util.SystemUtil;
import com.common.callback.IDecodeReaderListener;

import java.lang.reflect.InvocationTargetException;

public class HardReader2 {
    /**
     * Resolved with Class.forName, so it must be visible to the class loader that loaded
     * HardReader2; a ClassNotFoundException here becomes InternalErrorException.
     */
    public static final String MANAGER_CLASS_NAME = "com.common.sdk.hardreader.HardReaderServiceManager";
    /**
     * Name passed to Context.getSystemService. If no service is registered under it, that call
     * yields null and invoke then throws NullPointerException, which becomes
     * InternalErrorException.
     */
    public static final String SERVICE_NAME = "HardReader";
    /**
     * Kept only to reach getSystemService, which is called afresh on every method call; no service
     * reference is cached.
     */
    public final Context context;

    /**
     * SystemUtil.releaseReflectionLimit runs once here, before any of the reflective calls the
     * methods make.
     */
    public HardReader2(Context context) {
        this.context = context;
        SystemUtil.releaseReflectionLimit();
    }

    /**
     * The parameter type is declared as IDecodeReaderListener.class, so the manager must expose
     * addListener with exactly that type. The returned int is passed back unchanged.
     */
    public synchronized int addHardReaderListener(IDecodeReaderListener listener) throws CommonException {
        int row = -1;
        try {
            Object instance = Class.forName(MANAGER_CLASS_NAME).getMethod("addListener", new Class[]{IDecodeReaderListener.class}).invoke(this.context.getSystemService(SERVICE_NAME), new Object[]{listener});
            // Method.invoke returns null for a void method, and a null result leaves row at -1.
            if (instance != null) {
                row = ((Integer) instance).intValue();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (IllegalAccessException err) {
            err.printStackTrace();
            throw new InternalErrorException();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NullPointerException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            throw new CommonException();
        }
        return row;
    }

    /**
     * Calls the manager's no-argument close. For example, a manager returning 0 gives 0, and a
     * void close gives -1.
     */
    public synchronized int close() throws CommonException {
        int row = -1;
        try {
            Object instance = Class.forName(MANAGER_CLASS_NAME).getMethod("close", new Class[0]).invoke(this.context.getSystemService(SERVICE_NAME), new Object[0]);
            if (instance != null) {
                row = ((Integer) instance).intValue();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (IllegalAccessException err) {
            err.printStackTrace();
            throw new InternalErrorException();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NullPointerException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            throw new CommonException();
        }
        return row;
    }

    /**
     * Resolves open with no parameters, separate from open(int) further down; getMethod tells the
     * two overloads apart by their parameter lists.
     */
    public synchronized int open() throws CommonException {
        int row = -1;
        try {
            Object instance = Class.forName(MANAGER_CLASS_NAME).getMethod("open", new Class[0]).invoke(this.context.getSystemService(SERVICE_NAME), new Object[0]);
            if (instance != null) {
                row = ((Integer) instance).intValue();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (IllegalAccessException err) {
            err.printStackTrace();
            throw new InternalErrorException();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NullPointerException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            throw new CommonException();
        }
        return row;
    }

    /**
     * Unlike HardReader.powerOff, the result here is an int, and failures throw instead of
     * returning false.
     */
    public synchronized int powerOff() throws CommonException {
        int row = -1;
        try {
            Object instance = Class.forName(MANAGER_CLASS_NAME).getMethod("powerOff", new Class[0]).invoke(this.context.getSystemService(SERVICE_NAME), new Object[0]);
            if (instance != null) {
                row = ((Integer) instance).intValue();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (IllegalAccessException err) {
            err.printStackTrace();
            throw new InternalErrorException();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NullPointerException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            throw new CommonException();
        }
        return row;
    }

    /**
     * Same pattern as powerOff: an exception on the service side surfaces as CommonException, and
     * a missing service or manager class surfaces as InternalErrorException.
     */
    public synchronized int powerOn() throws CommonException {
        int row = -1;
        try {
            Object instance = Class.forName(MANAGER_CLASS_NAME).getMethod("powerOn", new Class[0]).invoke(this.context.getSystemService(SERVICE_NAME), new Object[0]);
            if (instance != null) {
                row = ((Integer) instance).intValue();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (IllegalAccessException err) {
            err.printStackTrace();
            throw new InternalErrorException();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NullPointerException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            throw new CommonException();
        }
        return row;
    }

    /**
     * Looks up removeListener with the IDecodeReaderListener parameter type and passes listener as
     * is; the manager's int result is returned unchanged.
     */
    public synchronized int removeHardReaderListener(IDecodeReaderListener listener) throws CommonException {
        int row = -1;
        try {
            Object instance = Class.forName(MANAGER_CLASS_NAME).getMethod("removeListener", new Class[]{IDecodeReaderListener.class}).invoke(this.context.getSystemService(SERVICE_NAME), new Object[]{listener});
            if (instance != null) {
                row = ((Integer) instance).intValue();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (IllegalAccessException err) {
            err.printStackTrace();
            throw new InternalErrorException();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NullPointerException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            throw new CommonException();
        }
        return row;
    }

    /**
     * mode is boxed and matched to setMode(int) through Integer.TYPE; a lookup with Integer.class
     * would not find a method that takes a primitive int.
     */
    public synchronized int setMode(int mode) throws CommonException {
        int row = -1;
        try {
            Object instance = Class.forName(MANAGER_CLASS_NAME).getMethod("setMode", new Class[]{Integer.TYPE}).invoke(this.context.getSystemService(SERVICE_NAME), new Object[]{Integer.valueOf(mode)});
            if (instance != null) {
                row = ((Integer) instance).intValue();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (IllegalAccessException err) {
            err.printStackTrace();
            throw new InternalErrorException();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NullPointerException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            throw new CommonException();
        }
        return row;
    }

    /**
     * Looks up write(byte[], int). For example, write(buf, 8) invokes the manager with buf and the
     * Integer 8 and returns whatever int it gives, or -1 for a null result.
     */
    public synchronized int write(byte[] serialdata, int lenth) throws CommonException {
        int row = -1;
        try {
            Object instance = Class.forName(MANAGER_CLASS_NAME).getMethod("write", new Class[]{byte[].class, Integer.TYPE}).invoke(this.context.getSystemService(SERVICE_NAME), new Object[]{serialdata, Integer.valueOf(lenth)});
            if (instance != null) {
                row = ((Integer) instance).intValue();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (IllegalAccessException err) {
            err.printStackTrace();
            throw new InternalErrorException();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NullPointerException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            throw new CommonException();
        }
        return row;
    }

    /**
     * Looks up open(int) rather than the no-argument open above. For example, open(9600) boxes
     * 9600, and getMethod selects this overload by its int parameter.
     */
    public synchronized int open(int baudrate) throws CommonException {
        int row = -1;
        try {
            Object instance = Class.forName(MANAGER_CLASS_NAME).getMethod("open", new Class[]{Integer.TYPE}).invoke(this.context.getSystemService(SERVICE_NAME), new Object[]{Integer.valueOf(baudrate)});
            if (instance != null) {
                row = ((Integer) instance).intValue();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (IllegalAccessException err) {
            err.printStackTrace();
            throw new InternalErrorException();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NullPointerException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            // As in every method here, the service exception is printed before being replaced, so
            // the stack trace in the log is the only record of its cause.
            e.printStackTrace();
            throw new CommonException();
        }
        return row;
    }
}
