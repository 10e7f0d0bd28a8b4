/*
 * Reports whether a license CIF appears in the bundled asset black_list_licenses.csv. The file is
 * read line by line and the scan stops at the first match. Failing to open the asset, or an error
 * while reading, yields whatever status was reached, which is Correct unless a match was already
 * found.
 */
package com.selvorix.pos.licensemgr;

import com.selvorix.pos.cMainObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class cBlackListedLicenses {
    public enum LicenseStatus {
        BlackListed, Correct
    }

    public static LicenseStatus getLicenseStatus(String pLicCif) {
        InputStream inputStream = null;
        try {
            // A missing or unopenable asset counts as Correct, so without the list no license is
            // blocked.
            inputStream = cMainObject.INSTANCE.getContext().getAssets().open("black_list_licenses.csv");
        } catch (IOException e) {
            return LicenseStatus.Correct;
        }

        LicenseStatus result = LicenseStatus.Correct;

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String line = "";
            while ((line = reader.readLine()) != null) {
                // The test is a substring search over the whole line, not a column compare, so a
                // CIF found anywhere on a line, even inside a longer value, blacklists it.
                if (line.trim().contains(pLicCif)) {
                    result = LicenseStatus.BlackListed;
                    break;
                }
            }
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        try {
            if (inputStream != null) inputStream.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return result;
    }
}
