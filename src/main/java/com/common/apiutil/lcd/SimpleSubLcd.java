/*
 * Drives a secondary LCD through reflection, so this code compiles without the service classes it
 * calls. The constructor picks a back end and stores it in two static fields shared by every
 * instance. If the service package is installed, a class is loaded from it and built. Otherwise
 * the platform system service is used, with its manager class for method lookup. Each public
 * method then looks up the service method with the same name and signature and invokes it on that
 * shared object. Each int method returns 61447 for lookup or binding failures and 61448 when the
 * service method threw.
 */
package com.common.apiutil.lcd;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.common.apiutil.util.SystemUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import com.common.apiutil.ErrorReporter;
public class SimpleSubLcd
{
  /**
   * Static, so each new SimpleSubLcd replaces the back end for all earlier instances as well;
   * every method reads these two fields rather than anything held per object.
   */
  public static Object serviceInstance = null;
  public static Class<?> serviceClass = null;
  /**
   * Starts as the caller's context and, on the service-package path, is replaced by the package
   * context used to reach that package's class loader.
   */
  public Context context;
  
  @SuppressLint({"WrongConstant"})
  public SimpleSubLcd(Context paramContext)
  {
    SystemUtil.releaseReflectionLimit();
    this.context = paramContext;
    // Two back ends: a class loaded from the installed service package, or the system service
    // registered as "SubScreen" paired with its manager class.
    if (SystemUtil.isInstallServiceApk())
    {
      try
      {
          // Only a service package that is part of the system image is loaded.
          if ((paramContext.getPackageManager().getApplicationInfo("com.common.service", 0).flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
              throw new PackageManager.NameNotFoundException("com.common.service");
          }
          // CONTEXT_INCLUDE_CODE and CONTEXT_IGNORE_SECURITY are needed so the package's class
          // loader can load its code.
          this.context = paramContext.createPackageContext("com.common.service", Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
          serviceClass = this.context.getClassLoader().loadClass("com.common.sdk.lcd.SimpleSubLcd");
          Constructor constructor = null;
          Constructor[] constructors = serviceClass.getDeclaredConstructors();

          // Use the first constructor taking a single parameter
          for (int i = 0; i < constructors.length; i++)
          {
            // If no constructor has exactly one parameter, the loop ends with the last declared
            // constructor still selected; with no constructors at all it stays null.
            constructor = constructors[i];
            if (constructor.getGenericParameterTypes().length == 1) {
                break;
            }
          }

          // The caller's context, not the package context, is passed to the service constructor.
          serviceInstance = constructor.newInstance(paramContext);
      }
      catch (PackageManager.NameNotFoundException e)
      {
        e.printStackTrace();
      }
      catch (ClassNotFoundException e)
      {
        e.printStackTrace();
      }
      catch (IllegalAccessException e)
      {
        e.printStackTrace();
      }
      catch (InstantiationException e)
      {
        e.printStackTrace();
      }
      catch (NullPointerException e)
      {
        // A null anywhere in this path, such as a null constructor when the class declares none,
        // is reported through ErrorReporter instead of being printed.
        ErrorReporter.report();
      }
      catch (InvocationTargetException e)
      {
        e.printStackTrace();
      }
    }
    else
    {
      try
      {
        serviceClass = Class.forName("com.common.sdk.subscreen.SubScreenServiceManager");
        // Context.getSystemService returns null for a name the platform does not provide; every
        // later call then lands in its NullPointerException catch and returns its failure value.
        serviceInstance = paramContext.getSystemService("SubScreen");
      }
      catch (ClassNotFoundException e)
      {
        e.printStackTrace();
      }
    }
  }
  
  public synchronized int getScreenHeight()
  {
    // 61447 stays the result when the method is missing, not accessible, or nothing is bound (the
    // null cases). The service's own value replaces it on success. It becomes 61448 only when the
    // service method itself threw.
    int ret = 61447;
    try
    {
      // The method is looked up by name on every call rather than cached; a null serviceClass,
      // left when the constructor failed, is caught below.
      Method method = serviceClass.getMethod("getScreenHeight", new Class[0]);
      ret = (Integer) method.invoke(serviceInstance, new Object[0]);
    }
    catch (IllegalAccessException e)
    {
      e.printStackTrace();
    }
    catch (InvocationTargetException e)
    {
        ret = 61448;
      e.printStackTrace();
    }
    catch (NoSuchMethodException e)
    {
      e.printStackTrace();
    }
    catch (NullPointerException e)
    {
      e.printStackTrace();
    }
    return ret;
  }
  
  /**
   * Same lookup and result codes as getScreenHeight, but forwards to the service's getScreenWidth.
   */
  public synchronized int getScreenWidth()
  {
    int ret = 61447;
    try
    {
      Method method = serviceClass.getMethod("getScreenWidth", new Class[0]);
      ret = (Integer) method.invoke(serviceInstance, new Object[0]);
    }
    catch (IllegalAccessException e)
    {
      e.printStackTrace();
    }
    catch (InvocationTargetException e)
    {
        ret = 61448;
      e.printStackTrace();
    }
    catch (NoSuchMethodException e)
    {
      e.printStackTrace();
    }
    catch (NullPointerException e)
    {
      e.printStackTrace();
    }
    return ret;
  }
  
  public synchronized String getVersion()
  {
    // Unlike the int methods, no failure code is set: every exception simply leaves this initial
    // value as the result.
    String ret = "";
    try
    {
      Method method = serviceClass.getMethod("getVersion", new Class[0]);
      ret = (String) method.invoke(serviceInstance, new Object[0]);
    }
    catch (IllegalAccessException e)
    {
      e.printStackTrace();
    }
    catch (InvocationTargetException e)
    {
      e.printStackTrace();
    }
    catch (NoSuchMethodException e)
    {
      e.printStackTrace();
    }
    catch (NullPointerException e)
    {
      e.printStackTrace();
    }
    return ret;
  }
  
  /**
   * Same result-code scheme as getScreenHeight: the service's value, 61448 if it threw, otherwise
   * 61447.
   */
  public synchronized int init()
  {
    int ret = 61447;
    try
    {
      Method method = serviceClass.getMethod("init", new Class[0]);
      ret = (Integer) method.invoke(serviceInstance, new Object[0]);
    }
    catch (IllegalAccessException e)
    {
      e.printStackTrace();
    }
    catch (InvocationTargetException e)
    {
        ret = 61448;
      e.printStackTrace();
    }
    catch (NoSuchMethodException e)
    {
      e.printStackTrace();
    }
    catch (NullPointerException e)
    {
      e.printStackTrace();
    }
    return ret;
  }
  
  /**
   * Failures are only printed; the static fields are left as they are, so later calls on any
   * instance still reach the same service object.
   */
  public synchronized void release()
  {
    try
    {
      Method method = serviceClass.getMethod("release", new Class[0]);
      method.invoke(serviceInstance, new Object[0]);
    }
    catch (IllegalAccessException e)
    {
      e.printStackTrace();
    }
    catch (InvocationTargetException e)
    {
      e.printStackTrace();
    }
    catch (NoSuchMethodException e)
    {
      e.printStackTrace();
    }
    catch (NullPointerException e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * getMethod needs an exact parameter match, so this reaches only a service method declared with
   * a single String parameter; anything else yields 61447.
   */
  public synchronized int show(String text)
  {
    int ret = 61447;
    try
    {
      Method method = serviceClass.getMethod("show", new Class[] { String.class });
      ret = (Integer) method.invoke(serviceInstance, new Object[] { text });
    }
    catch (IllegalAccessException e)
    {
      e.printStackTrace();
    }
    catch (InvocationTargetException e)
    {
        ret = 61448;
      e.printStackTrace();
    }
    catch (NoSuchMethodException e)
    {
      e.printStackTrace();
    }
    catch (NullPointerException e)
    {
      e.printStackTrace();
    }
    return ret;
  }
  
  /**
   * Same lookup and result codes as show(String), but targets the service's update method.
   */
  public synchronized int update(String text)
  {
    int ret = 61447;
    try
    {
      Method method = serviceClass.getMethod("update", new Class[] { String.class });
      ret = (Integer) method.invoke(serviceInstance, new Object[] { text });
    }
    catch (IllegalAccessException e)
    {
      e.printStackTrace();
    }
    catch (InvocationTargetException e)
    {
        ret = 61448;
      e.printStackTrace();
    }
    catch (NoSuchMethodException e)
    {
      e.printStackTrace();
    }
    catch (NullPointerException e)
    {
      e.printStackTrace();
    }
    return ret;
  }
  
  /**
   * Resolved by its own Bitmap signature, so the String and Bitmap forms of show reach different
   * service methods.
   */
  public synchronized int show(Bitmap bitmap)
  {
    int ret = 61447;
    try
    {
      Method method = serviceClass.getMethod("show", new Class[] { Bitmap.class });
      ret = (Integer) method.invoke(serviceInstance, new Object[] { bitmap });
    }
    catch (IllegalAccessException e)
    {
      e.printStackTrace();
    }
    catch (InvocationTargetException e)
    {
        ret = 61448;
      e.printStackTrace();
    }
    catch (NoSuchMethodException e)
    {
      e.printStackTrace();
    }
    catch (NullPointerException e)
    {
      e.printStackTrace();
    }
    return ret;
  }
  
  public synchronized int show(Bitmap bitmap, int paramInt1, int paramInt2)
  {
    int ret = 61447;
    try
    {
      // Integer.TYPE selects a service method with primitive int parameters; the two values are
      // boxed for invoke, which unboxes them, and are passed through unchanged.
      Method method = serviceClass.getMethod("show", new Class[] { Bitmap.class, Integer.TYPE, Integer.TYPE });
      ret = (Integer) method.invoke(serviceInstance, new Object[] { bitmap, Integer.valueOf(paramInt1), Integer.valueOf(paramInt2) });
    }
    catch (IllegalAccessException e)
    {
      e.printStackTrace();
    }
    catch (InvocationTargetException e)
    {
        ret = 61448;
      e.printStackTrace();
    }
    catch (NoSuchMethodException e)
    {
      e.printStackTrace();
    }
    catch (NullPointerException e)
    {
      e.printStackTrace();
    }
    return ret;
  }
}
