/*
 * Gives static access to a magnetic stripe card reader through one of two back ends, chosen per
 * call by whether the service package is installed. With the package, init must run first: it
 * loads a service class, trying one class name and then another, and stores it with its instance.
 * The other methods then invoke methods of the same name on that instance by reflection. Without
 * the package, open, close and check delegate to MagneticCard2, so open must come first on that
 * path. Exceptions thrown inside the service are translated into this library's exception types by
 * throwMappedException.
 */
package com.common.apiutil.magnetic;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.common.apiutil.CommonException;
import com.common.apiutil.DeviceAlreadyOpenException;
import com.common.apiutil.DeviceNotOpenException;
import com.common.apiutil.InternalErrorException;
import com.common.apiutil.NoClassObjectsException;
import com.common.apiutil.TimeoutException;
import com.common.apiutil.util.SystemUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import com.common.apiutil.ErrorReporter;
import com.common.apiutil.ExceptionMatcher;
public class MagneticCard
{
  /**
   * Set only by init and read by every other method; both stay null until init succeeds on the
   * service-package path.
   */
  public static Object serviceInstance = null;
  public static Class<?> serviceClass = null;
  
  public static void init(Context context)
  {
    SystemUtil.releaseReflectionLimit();
    if (SystemUtil.isInstallServiceApk())
    {
      Context context1;
      try
      {
        // Only a service package that is part of the system image is loaded.
        if ((context.getPackageManager().getApplicationInfo("com.common.service", 0).flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
            throw new PackageManager.NameNotFoundException("com.common.service");
        }
        // The package context is used only for its class loader; the service object itself is
        // built with the caller's context below.
        context1 = context.createPackageContext("com.common.service", Context.CONTEXT_INCLUDE_CODE|Context.CONTEXT_IGNORE_SECURITY);
      }
      catch (PackageManager.NameNotFoundException localObject1)
      {
          localObject1.printStackTrace();
          return;
      } catch (NullPointerException localNullPointerException)
      {
          ErrorReporter.report();
          return;
      }
      try
      {
        serviceClass = context1.getClassLoader().loadClass("com.common.service.magnetic.MagneticCard");
        Constructor constructor = null;
        Constructor[] constructors = serviceClass.getDeclaredConstructors();
        for (int i = 0; i < constructors.length; i++)
        {
          constructor = constructors[i];
          // As in the loop elsewhere, if none has one parameter the last declared constructor
          // stays selected, and an empty array leaves it null.
          if (constructor.getGenericParameterTypes().length == 1) {
              break;
          }
        }
        // Any exception here, including a null constructor, is caught by the catch-all below and
        // sends control to the alternative class.
        serviceInstance = constructor.newInstance(context);
      }
      catch (Exception localException) {
          // Fall back to the alternative service class name
          try {
              // The alternative class is built with its no-argument constructor; if that also
              // fails, serviceClass may hold a class while serviceInstance stays null.
              serviceClass = context1.getClassLoader().loadClass("com.telpo.tps550.api.magnetic.MagneticCard");
              serviceInstance = serviceClass.newInstance();
          } catch (ClassNotFoundException | InstantiationException | IllegalAccessException localObject1)
          {
              localObject1.printStackTrace();

          } catch (NullPointerException localNullPointerException)
          {
              ErrorReporter.report();
          }
      }
    }

  }
  
  /**
   * Reaches the service's no-argument open only; unlike open(Context), it has no branch for the
   * case without the service package.
   */
  @Deprecated
  public static synchronized void open()
      throws CommonException
  {
    try
    {
      Method method = serviceClass.getMethod("open", new Class[0]);
      method.invoke(serviceInstance, new Object[0]);
    }
    catch (IllegalAccessException | NoSuchMethodException e)
    {
      e.printStackTrace();
    }
    catch (InvocationTargetException e)
    {
      throwMappedException(e);
    }
    catch (NullPointerException e)
    {
      // A null serviceClass, meaning init did not bind a service, surfaces as
      // NoClassObjectsException instead of a raw NullPointerException.
      throw new NoClassObjectsException();
    }
  }
  
  /**
   * Checks the wrapped cause against four exception names in order, and the first match is
   * rethrown as this library's type with the original message. Any other cause becomes a plain
   * CommonException, so this method never returns normally.
   */
  public static void throwMappedException(InvocationTargetException paramInvocationTargetException)
      throws CommonException
  {
    if (ExceptionMatcher.matches(paramInvocationTargetException, "DeviceNotOpenException")) {
      throw new DeviceNotOpenException(paramInvocationTargetException.getTargetException().getMessage());
    }
    if (ExceptionMatcher.matches(paramInvocationTargetException, "InternalErrorException")) {
      throw new InternalErrorException(paramInvocationTargetException.getTargetException().getMessage());
    }
    if (ExceptionMatcher.matches(paramInvocationTargetException, "TimeoutException")) {
      throw new TimeoutException(paramInvocationTargetException.getTargetException().getMessage());
    }
    if (ExceptionMatcher.matches(paramInvocationTargetException, "DeviceAlreadyOpenException")) {
      throw new DeviceAlreadyOpenException(paramInvocationTargetException.getTargetException().getMessage());
    }
    throw new CommonException();
  }
  
  public static int startReading()
  {
    // Locks the Class object, the same monitor the static synchronized methods use, so it cannot
    // overlap open, close or check.
    synchronized (MagneticCard.class)
    {
      if (SystemUtil.isInstallServiceApk()) {
          try
          {
            Method method = serviceClass.getMethod("startReading", new Class[0]);
              return (Integer) method.invoke(serviceInstance, new Object[0]);
          }
          catch (IllegalAccessException | InvocationTargetException |
                  NoSuchMethodException e)
          {

            e.printStackTrace();

          } catch (NullPointerException e)
          {
            // Unlike open and check, a missing service is only printed here, not thrown.
            new NoClassObjectsException().printStackTrace();
          }
        // Reached after any reflective failure; 0 below is returned only when no service package
        // is installed, in which case nothing is called.
        return -1;
      }
    }
    return 0;
  }
  
  public static synchronized void open(Context paramContext)
      throws CommonException
  {
    if (!SystemUtil.isInstallServiceApk())
    {
      // MagneticCard2 keeps paramContext for its later close, check and read calls.
      MagneticCard2.open(paramContext);
      return;
    }
    try
    {
      Method method = serviceClass.getMethod("open", new Class[] { Context.class });
      method.invoke(serviceInstance, new Object[] { paramContext });
    }
    catch (IllegalAccessException | NoSuchMethodException e)
    {
      e.printStackTrace();
    }
    catch (InvocationTargetException e)
    {
      throwMappedException(e);
    }
    catch (NullPointerException e)
    {
      throw new NoClassObjectsException();
    }
  }
  
  public static synchronized void close()
  {
    if (!SystemUtil.isInstallServiceApk())
    {
      // CommonException from MagneticCard2 is printed, not propagated, since close declares no
      // checked exception.
      try
      {
        MagneticCard2.close();
      }
      catch (CommonException e)
      {
        e.printStackTrace();
      }
      return;
    }
    try
    {
      Method method = serviceClass.getMethod("close", new Class[0]);
      method.invoke(serviceInstance, new Object[0]);
    }
    catch (IllegalAccessException | NoSuchMethodException | InvocationTargetException paramObject)
    {
      paramObject.printStackTrace();
    }
    catch (NullPointerException e)
    {
      new NoClassObjectsException().printStackTrace();
    }
  }
  
  public static synchronized String[] check(int paramInt)
      throws CommonException
  {
    if (!SystemUtil.isInstallServiceApk())
    {
      try
      {
        // MagneticCard2.check returns the service's status; only 0 leads to reading the track
        // data.
        paramInt = MagneticCard2.check(paramInt);
        if (paramInt == 0) {
            return MagneticCard2.read();
        }
        throw new TimeoutException("Timeout to get magnetic stripe card data!");
      }
      catch (CommonException e)
      {
        e.printStackTrace();
      }
      return null;
    }
    try
    {
      Method method = serviceClass.getMethod("check", new Class[] { Integer.TYPE });
      // paramInt is autoboxed to Integer for invoke and unboxed to match the int parameter.
      return (String[])method.invoke(serviceInstance, new Object[] { paramInt });
    }
    catch (IllegalAccessException | NoSuchMethodException e)
    {
      e.printStackTrace();
    }
    catch (InvocationTargetException e)
    {
      throwMappedException(e);
    }
    catch (NullPointerException e)
    {
      throw new NoClassObjectsException();
    }
    // Reached only after an IllegalAccessException or NoSuchMethodException has been printed.
    return null;
  }
}
