/*
 * Reaches the magnetic card system service through reflection on its manager class. open stores
 * the caller's context in a static field, and check, read and close use that context to fetch the
 * service. Each call resolves the manager class and the service again. Failures finding or
 * invoking the method become InternalErrorException. An exception thrown by the service itself
 * becomes a bare CommonException through rethrow. close clears the stored context, so open must
 * run again before further calls.
 */
package com.common.apiutil.magnetic;

import android.annotation.SuppressLint;
import android.content.Context;

import com.common.apiutil.CommonException;
import com.common.apiutil.InternalErrorException;
import com.common.apiutil.util.SystemUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@SuppressLint("WrongConstant")
public class MagneticCard2
{
  /**
   * Shared static state: set by open, read by check, read and close, and cleared by a successful
   * close.
   */
  public static Context context = null;
  
  /**
   * The wrapped cause is discarded; this always throws a CommonException with no message.
   */
  public static synchronized void rethrow(InvocationTargetException paramInvocationTargetException)
    throws CommonException
  {
    throw new CommonException();
  }
  
  public static synchronized int check(int paramInt)
      throws CommonException
  {
    Class managerClass;
    try
    {
      managerClass = Class.forName("com.common.sdk.magneticcard.MagneticCardServiceManager");
    }
    catch (ClassNotFoundException e)
    {
      e.printStackTrace();
      throw new InternalErrorException();
    }
    // Uses the context stored by open, so check depends on open having run first.
    Object service = context.getSystemService("MagneticCard");
      Method method;
    try
    {
      method = managerClass.getMethod("check", new Class[] { Integer.TYPE });
    }
    catch (NoSuchMethodException e)
    {
      e.printStackTrace();
      throw new InternalErrorException();
    }
    try
    {
      // The service's status is returned unchanged; MagneticCard treats 0 as card data ready to
      // read.
      return (Integer) method.invoke(service, new Object[] { paramInt });
    }
    catch (IllegalArgumentException e)
    {
      e.printStackTrace();
      throw new InternalErrorException();
    }
    catch (IllegalAccessException e)
    {
      e.printStackTrace();
      throw new InternalErrorException();
    }
    catch (InvocationTargetException e)
    {
      rethrow(e);
      // not reached: rethrow always throws
      throw new CommonException();
    }
  }
  
  public static synchronized void close()
    throws CommonException
  {
    // close before open, or a second close, returns without calling the service.
    if (context == null) {
        return;
    }
    Class managerClass;
    try
    {
      managerClass = Class.forName("com.common.sdk.magneticcard.MagneticCardServiceManager");
    }
    catch (ClassNotFoundException e)
    {
      e.printStackTrace();
      throw new InternalErrorException();
    }
    Object service = context.getSystemService("MagneticCard");
    Method method;
    try
    {
        method = managerClass.getMethod("close", new Class[0]);
    }
    catch (NoSuchMethodException e)
    {
      e.printStackTrace();
      throw new InternalErrorException();
    }
    try
    {
      method.invoke(service,new Object[0]);
    }
    catch (IllegalArgumentException e)
    {
      e.printStackTrace();
      throw new InternalErrorException();
    }
    catch (IllegalAccessException e)
    {
      e.printStackTrace();
      throw new InternalErrorException();
    }
    catch (InvocationTargetException e)
    {
      rethrow(e);
    }
    // Cleared only when the service call returned; if it threw, rethrow exits first and the
    // context stays set.
    context = null;
  }
  
  public static synchronized void open(Context paramContext)
    throws CommonException
  {
    SystemUtil.releaseReflectionLimit();
    // Stored before the service is reached, so it stays set even if open later throws.
    context = paramContext;
    Class managerClass;
    try
    {
      managerClass = Class.forName("com.common.sdk.magneticcard.MagneticCardServiceManager");
    }
    catch (ClassNotFoundException e)
    {
      e.printStackTrace();
      throw new InternalErrorException();
    }
    Object service = context.getSystemService("MagneticCard");
    Method method;
    try
    {
        method = managerClass.getMethod("open", new Class[0]);
    }
    catch (NoSuchMethodException e)
    {
      e.printStackTrace();
      throw new InternalErrorException();
    }
    try
    {
      method.invoke(service,new Object[0]);
    }
    catch (IllegalArgumentException e)
    {
      e.printStackTrace();
      throw new InternalErrorException();
    }
    catch (IllegalAccessException e)
    {
      e.printStackTrace();
      throw new InternalErrorException();
    }
    catch (InvocationTargetException e)
    {
      rethrow(e);
    }
  }
  
  public static synchronized String[] read()
    throws CommonException
  {
    Class managerClass;
    try
    {
      managerClass = Class.forName("com.common.sdk.magneticcard.MagneticCardServiceManager");
    }
    catch (ClassNotFoundException e)
    {
      e.printStackTrace();
      throw new InternalErrorException();
    }
    Object service = context.getSystemService("MagneticCard");
    Method method;
    try
    {
      method = managerClass.getMethod("read", new Class[0]);
    }
    catch (NoSuchMethodException e)
    {
      e.printStackTrace();
      throw new InternalErrorException();
    }
    try
    {
      // The service's String array is returned as is, with no check of its length.
      return (String[])method.invoke(service, new Object[0]);
    }
    catch (IllegalArgumentException e)
    {
      e.printStackTrace();
      throw new InternalErrorException();
    }
    catch (IllegalAccessException e)
    {
      e.printStackTrace();
      throw new InternalErrorException();
    }
    catch (InvocationTargetException e)
    {
      rethrow(e);
    }
    // Never reached in practice, because rethrow always throws.
    return null;
  }
}
