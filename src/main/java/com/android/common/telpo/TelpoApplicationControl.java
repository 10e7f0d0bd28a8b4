/*
 * Handles application management, including install, uninstall, enable states, kiosk, launcher,
 * keep-alive, device admin and device owner. Each call is forwarded to a private native method in
 * a library loaded when the class initializes. Strings and ints pass straight through, and native
 * results come back unchanged. A ComponentName argument is first turned into a byte array, which
 * is passed together with its length. Install and uninstall results arrive as bytes that are
 * turned back into an OsPackageInstallerResult. getInstance returns one shared instance kept in a
 * nested holder class.
 */
package com.android.common.telpo;

import android.content.ComponentName;

import com.android.common.osapi.entity.OsPackageInstallerResult;
import com.android.common.osapi.impl.IApplicationControl;
import com.android.common.telpo.utils.Util;

/**
 * osapi device application 端
 */
public class TelpoApplicationControl implements IApplicationControl {

    public static final String logTag = "TelpoApplicationControl";

    static {
        // The library has to be loaded before any native method below is called. The static
        // initializer loads it on first use of the class.
        System.loadLibrary("osapi");
    }

    /**
     * The holder class is initialized only when getInstance first touches it. Under the JVM's
     * class-initialization rules, the instance is therefore created lazily and only once.
     */
    public static final class InstanceHolder {
        public static final TelpoApplicationControl instance = new TelpoApplicationControl();

        public static TelpoApplicationControl getInstance() {
            return instance;
        }
    }

    public static TelpoApplicationControl getInstance() {
        return InstanceHolder.getInstance();
    }

    private native byte[] install_apk(String path);

    private native String get_app_install_able();

    private native String get_app_install_white_list();

    private native int get_app_enable(String packageName);

    private native int get_device_admin_enable(byte[] componentName, int componentNameLen);

    private native int get_google_service_enable();

    private native String get_app_uninstall_able();

    private native int get_kiosk_enable(String packageName);

    private native String get_kiosk_pkg();

    private native String get_launcher();

    private native String get_system_app_disable();

    private native byte[] uninstall_App(String packageName);

    private native int set_app_install_able(String packageName);

    private native int set_app_install_white_list(String packageList);

    private native int set_app_enable(String packageName, int enableState);

    private native int set_app_uninstall_able(String packageName);

    private native int set_app_upper_permission(int action, int enableState, String path);

    private native int set_device_admin_enable(byte[] componentName, int componentNameLen, int enableState);

    private native int set_kiosk_enable(String packageName, int enableState);

    private native int set_launcher(String packageName);

    private native int set_system_app_disable(String packageName);

    private native int launch_App(String packageName);

    private native int set_google_service_enable(int enableState);

    private native int set_device_owner(byte[] componentName, int componentNameLen);

    private native int start_app_keep_alive(byte[] componentName, int componentNameLen);

    private native int stop_app_keep_alive();

    @Override
    public OsPackageInstallerResult installApk(String apkPath) {
        byte[] result = install_apk(apkPath);
        // The cast throws ClassCastException if the bytes decode to an object of some other type.
        return (OsPackageInstallerResult) Util.getInstanceFromByteArray(result);
    }

    @Override
    public String getAppInstallBlackList() {
        // The black-list getter is served by the native install-able query, and
        // setAppInstallBlackList by its setter counterpart.
        return get_app_install_able();
    }

    @Override
    public String getAppInstallWhiteList() {
        return get_app_install_white_list();
    }

    @Override
    public int getAppEnable(String packageName) {
        return get_app_enable(packageName);
    }

    @Override
    public int getDeviceAdminEnable(ComponentName componentName) {
        // Passes the serialized ComponentName together with its byte count. Every ComponentName
        // method in this class follows the same pattern.
        byte[] data = Util.getByteArrayFromParcelable(componentName);
        return get_device_admin_enable(data, data.length);
    }

    @Override
    public int getGoogleServiceEnable() {
        return get_google_service_enable();
    }

    @Override
    public String getAppUninstallable() {
        return get_app_uninstall_able();
    }

    @Override
    public int getKioskEnable(String kioskPackage) {
        return get_kiosk_enable(kioskPackage);
    }

    @Override
    public String getKioskPkg() {
        return get_kiosk_pkg();
    }

    @Override
    public String getLauncher() {
        return get_launcher();
    }

    @Override
    public String getSystemAppDisable() {
        return get_system_app_disable();
    }

    @Override
    public OsPackageInstallerResult unInstallApp(String packageName) {
        byte[] result = uninstall_App(packageName);
        // Decodes the same way as installApk: the native bytes become an object, which is cast to
        // OsPackageInstallerResult.
        return (OsPackageInstallerResult) Util.getInstanceFromByteArray(result);
    }

    @Override
    public int setAppInstallBlackList(String packageName) {
        return set_app_install_able(packageName);
    }

    @Override
    public int setAppInstallWhiteList(String packageList) {
        return set_app_install_white_list(packageList);
    }

    @Override
    public int setAppEnable(String packageName, int enableState) {
        return set_app_enable(packageName, enableState);
    }

    @Override
    public int setAppUninstallable(String path) {
        // The argument named path is forwarded as the native packageName parameter.
        return set_app_uninstall_able(path);
    }

    @Override
    public int setAppUpperPermission(int permission, String packageName, int type) {
        // Reorders the arguments for the native call: permission becomes action, type becomes
        // enableState, and packageName goes last as path.
        return set_app_upper_permission(permission, type, packageName);
    }

    @Override
    public int setDeviceAdminEnable(ComponentName componentName, int enableState) {
        byte[] data = Util.getByteArrayFromParcelable(componentName);
        return set_device_admin_enable(data, data.length, enableState);
    }

    @Override
    public int setKioskEnable(String kioskPackage, int enableState) {
        return set_kiosk_enable(kioskPackage, enableState);
    }

    @Override
    public int setLauncher(String packageName) {
        return set_launcher(packageName);
    }

    @Override
    public int setSystemAppDisable(String packageList) {
        return set_system_app_disable(packageList);
    }

    @Override
    public int launchApp(String packageName) {
        return launch_App(packageName);
    }

    @Override
    public int setGoogleServiceEnable(int enableState) {
        return set_google_service_enable(enableState);
    }

    @Override
    public int setDeviceOwner(ComponentName mAdminName) {
        byte[] data = Util.getByteArrayFromParcelable(mAdminName);
        // mAdminName is serialized the same way as the other ComponentName arguments before the
        // native call.
        return set_device_owner(data, data.length);
    }

    @Override
    public int startAppKeepAlive(ComponentName componentName) {
        byte[] data = Util.getByteArrayFromParcelable(componentName);
        return start_app_keep_alive(data, data.length);
    }

    @Override
    public int stopAppKeepAlive() {
        // Takes no component, unlike startAppKeepAlive.
        return stop_app_keep_alive();
    }
}
