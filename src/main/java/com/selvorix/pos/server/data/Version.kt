/*
 * Reports the app's version code and name from the package manager, using Common.context. It also
 * reports licence core properties and the result of a terminal availability check. Most methods
 * wrap their answer in SimpleResult, and matchVersion and parseVersion build on getVersionCode and
 * getVersionName.
 */
package com.selvorix.pos.server.data

import android.content.pm.PackageInfo
import android.content.pm.PackageManager

import com.selvorix.base.common.pBasics
import com.selvorix.pos.commons.parsingstructs.sVersion
import com.selvorix.pos.commons.persistence.cTerminalInfo
import com.selvorix.pos.commons.syncro.structs.SimpleResult
import com.selvorix.pos.licensemgr.cLicenseManager
import com.selvorix.pos.server.Common

class Version {

    companion object {
        fun getVersionCode(): Int {
            val context = Common.context
            val packageManager = context.packageManager
            val packageInfo: PackageInfo
            var versionCode = 0
            // If the package lookup fails, the stack trace is printed and 0 is returned.
            try {
                packageInfo = packageManager.getPackageInfo(context.packageName, PackageManager.GET_META_DATA)
                versionCode = packageInfo.versionCode
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            return versionCode
        }

        fun getVersionName() : String {
            val context = Common.context
            val packageManager = context.packageManager
            val packageInfo: PackageInfo
            var versionName = ""
            try {
                packageInfo = packageManager.getPackageInfo(context.packageName, PackageManager.GET_META_DATA)
                // A failed lookup returns "". The !! throws NullPointerException when versionName
                // is null, and that exception is outside the catch, so it reaches the caller.
                versionName = packageInfo.versionName!!
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            return versionName
        }

        fun getJsonVersion() : SimpleResult {
            // The code is sent as decimal text; for example, 1234 becomes "1234".
            return SimpleResult(getVersionCode().toString())
        }

        /**
         * The three isCore checks each look for one letter from the string built by
         * getCoreProperties. For "DS", database is true, advances is false and stocks is true.
         */
        fun isCoreDatabaseUpgrade(ref: String) : Boolean {
            var cMark = "D";
            return ref.contains(cMark);
        }

        fun isCoreAdvancesUpgrade(ref: String) : Boolean {
            var cMark = "A";
            return ref.contains(cMark);
        }

        fun isCoreStocksUpgrade(ref: String) : Boolean {
            var cMark = "S";
            return ref.contains(cMark);
        }

        fun isCore() : SimpleResult {
            return SimpleResult(cLicenseManager.isLicenseCore())
        }

        fun getCoreProperties() : SimpleResult {
            var ret = "";

            // A non-core licence gives "". Letters are always added in the order D, A, S; for
            // example, database and stocks upgrades give "DS".
            if (cLicenseManager.isLicenseCore()) {
                if (cLicenseManager.isCoreDatabaseUpgrade())
                    ret += "D";
                if (cLicenseManager.isCoreAdvancedUpgrade())
                    ret += "A";
                if (cLicenseManager.isCoreStocksUpgrade())
                    ret += "S";
            }

            return SimpleResult(ret);
        }

        fun getServerLicense(): SimpleResult {
            var ret = cLicenseManager.getLicense();
            return SimpleResult(ret);
        }

        fun matchVersion(version: String) : SimpleResult {
            var ret = false;
            // Both sides are parsed as Int. A version that is not an integer throws
            // NumberFormatException, and nothing catches it. "01234" against code 1234 parses to
            // equal values and gives true.
            var actualVersion = getVersionCode().toString();
            var av = Integer.parseInt(actualVersion);
            var jv = Integer.parseInt(version);
            ret = av == jv;
            return SimpleResult(ret)
        }

        fun parseVersion() : sVersion {
            var ver = sVersion();
            ver.version = getVersionName();
            ver.build = getVersionCode().toString();
            // kind is always left empty.
            ver.kind = "";
            return ver;
        }

        fun freeTerminal(terminalData : String?, keyCode: String?) : SimpleResult {
            // Key "00" asks for any free terminal: "KO" becomes false, and any other answer is
            // returned as the terminal. For other keys, the given code is checked: "OK" becomes
            // true, "KO" becomes false, and any other string is passed through unchanged.
            if (pBasics.isEquals(keyCode, "00")) {
                val availableTerminal = cTerminalInfo.GetFreeTerminal(terminalData)
                if (availableTerminal == "KO")
                    return SimpleResult(false)
                else
                    return SimpleResult(availableTerminal)
            } else {
                val rval = cTerminalInfo.IsTerminalCodeUsable(terminalData, keyCode)
                if (rval == "OK")
                    return SimpleResult(true);
                else if (rval == "KO")
                    return SimpleResult(false);
                else
                    return SimpleResult(rval);
            }
        }
    }

}
