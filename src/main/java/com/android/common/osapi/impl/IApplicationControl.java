/*
 * Declares application management operations: installing and removing packages, install black and
 * white lists, uninstallable and disabled system apps, the launcher and kiosk package, per-app
 * enable flags, device admins, Google services, keep-alive, launching, device owner and permission
 * grants. Setters and toggles report back through an int and list getters return one String.
 * installApk and unInstallApp return an OsPackageInstallerResult instead.
 */
package com.android.common.osapi.impl;

import android.content.ComponentName;

import com.android.common.osapi.entity.OsPackageInstallerResult;

/**
 * Application control interface
 */
public interface IApplicationControl {

    int setAppInstallBlackList(String black_list);

    String getAppInstallBlackList();

    int setAppInstallWhiteList(String white_list);

    String getAppInstallWhiteList();

    String getAppUninstallable();

    int setAppUninstallable(String pkgName);

    String getSystemAppDisable();

    int setSystemAppDisable(String pkgName);

    String getLauncher();

    int setLauncher(String pkgName);

    int getAppEnable(String pkgName);

    int setAppEnable(String pkgName, int onOff);

    int getKioskEnable(String pkgName);

    int setKioskEnable(String pkgName, int onOff);

    String getKioskPkg();

    OsPackageInstallerResult installApk(String pkgPath);

    OsPackageInstallerResult unInstallApp(String pkgName);

    int getDeviceAdminEnable(ComponentName comp);

    int setDeviceAdminEnable(ComponentName comp, int isActive);

    int getGoogleServiceEnable();

    int setGoogleServiceEnable(int onOff);

    int startAppKeepAlive(ComponentName comp);

    int stopAppKeepAlive();

    int launchApp(String pkgName);

    int setDeviceOwner(ComponentName comp);

    /**
     * The permission kind is an int code and the grant is an int flag, not a boolean.
     */
    int setAppUpperPermission(int permissionType,
                              String packageName, int isGrant);


}
