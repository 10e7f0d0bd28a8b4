/*
 * Runs the certificate retrieval flow and stores certificates and fingerprints as files in the
 * app's private storage, opened through the application context from cCore.INSTANCE.
 * MakeTransaction runs the base transaction and then FifthStage. The save methods write byte
 * arrays through writeFile, and the read methods load them back through readFile. File names come
 * from a primary/secondary flag and an index, so data saved by SaveCertificates(true, data, 2) is
 * read back by ReadCertificate(true, 2). equals compares two byte arrays by content.
 */
package com.selvorix.pos.exporters.iPayComponents;

import android.content.Context;
import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.exporters.iPayComponents.Transactions.TransactionFlow;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class MPOSGetCertificate extends TransactionFlow {

    public MPOSGetCertificate(MPOSRequest request) {

        super(request);
    }

    @Override
    public boolean MakeTransaction() {
        // FifthStage is tried only after the base flow succeeds; a failure in either gives false.
        boolean success = super.MakeTransaction();
        if (success)
        {
            if (this.FifthStage())
                return success;
            else
                return  false;
        }
        return false;
    }

    /**
     * Get the name of the certificate.
     *
     * @param primary
     * @return
     */
    public String GetCertificateName(boolean primary) {
        if (primary)
        {
            return "primary.crt";
        }
        else
        {
            return "secondary.crt";
        }
    }

    public static byte[] readFile(String file) throws IOException {

        byte[] buffer = null;
        try {

            // openFileInput resolves the bare name inside the app's private files directory and
            // rejects names containing path separators.
            FileInputStream mFileInputStream = cCore.INSTANCE.getContext().getApplicationContext().openFileInput(file);

            buffer = new byte[mFileInputStream.available()];
            mFileInputStream.read(buffer);
            mFileInputStream.close();

            return buffer;

        } catch (Exception e) {
            // The exception is printed and swallowed, so the caller never sees it. The result is
            // null if opening failed, or the buffer as already allocated if a later step failed.
            e.printStackTrace();
        }

        return buffer;
    }

    public byte[] ReadCertificate(boolean primary, int index)
    {
        String certificate = "";

        if (primary)
        {
            certificate = "primary1.crt";
        }
        else
        {
            certificate = "secondary1.crt";
        }

        try
        {
            // Replaces the single "1" in the template with the index, e.g. index 3 gives
            // "primary3.crt" and index 12 gives "primary12.crt".
            certificate = certificate.replace("1", String.valueOf(index));
            return this.readFile(certificate);
        }
        catch (Exception e)
        {


            if (psCommon.INSTANCE.isExtendedLog())
                Log.e("Error:", " Error reading certificate.");
        }

        return null;
    }

    public byte[] ReadFingerprints(boolean primary, int index)
    {
        String fingerprint = "";

        if (primary)
        {
            fingerprint = "PrimaryFingerprint1.dat";
        }
        else
        {
            fingerprint = "SecondaryFingerprint1.dat";
        }

        try
        {
            // Follows the certificate naming scheme, so primary with index 2 reads
            // "PrimaryFingerprint2.dat", the file SaveFingerprints writes for FINGERPRINT12.
            fingerprint = fingerprint.replace("1", String.valueOf(index));
            return this.readFile(fingerprint);
        }
        catch (Exception e)
        {


            if (psCommon.INSTANCE.isExtendedLog())
                Log.e("Error:", " Error reading fingerprints.");
        }

        return null;
    }

    public void SaveCertificates(boolean primary, byte[] response, int index)
    {
        String certificate = "";
        try
        {
            if (primary)
            {
                certificate = "primary1.crt";
                // Builds the name exactly as ReadCertificate does, so the same flag and index pair
                // finds this file again.
                certificate = certificate.replace("1", String.valueOf(index));
                this.writeFile(response, certificate);
            }
            else
            {
                certificate = "secondary1.crt";
                certificate = certificate.replace("1", String.valueOf(index));
                this.writeFile(response, certificate);
            }
        }
        catch (Exception e)
        {


            // Errors are logged only when extended logging is on; otherwise they pass silently.
            if (psCommon.INSTANCE.isExtendedLog())
                Log.e("Error:", "Error saving certificates.");
        }
    }

    /**
     * Save the fingerprint or the primary and second fingerprint to a file.
     *
     * @param response
     */
    public void SaveFingerprints(MPOSResponse response)
    {
        // FINGERPRINT1n keys go to PrimaryFingerprintn.dat and FINGERPRINT2n keys to
        // SecondaryFingerprintn.dat, for n from 1 to 4.
        if (response.getResponse("FINGERPRINT11") != null)
        {
            this.writeFile(response.getResponse("FINGERPRINT11"), "PrimaryFingerprint1.dat");
        }

        if (response.getResponse("FINGERPRINT12") != null)
        {
            this.writeFile(response.getResponse("FINGERPRINT12"), "PrimaryFingerprint2.dat");
        }

        if (response.getResponse("FINGERPRINT13") != null)
        {
            this.writeFile(response.getResponse("FINGERPRINT13"), "PrimaryFingerprint3.dat");
        }

        if (response.getResponse("FINGERPRINT14") != null)
        {
            this.writeFile(response.getResponse("FINGERPRINT14"), "PrimaryFingerprint4.dat");
        }

        if (response.getResponse("FINGERPRINT21") != null)
        {
            this.writeFile(response.getResponse("FINGERPRINT21"), "SecondaryFingerprint1.dat");
        }

        if (response.getResponse("FINGERPRINT22") != null)
        {
            this.writeFile(response.getResponse("FINGERPRINT22"), "SecondaryFingerprint2.dat");
        }

        if (response.getResponse("FINGERPRINT23") != null)
        {
            this.writeFile(response.getResponse("FINGERPRINT23"), "SecondaryFingerprint3.dat");
        }

        if (response.getResponse("FINGERPRINT24") != null)
        {
            this.writeFile(response.getResponse("FINGERPRINT24"), "SecondaryFingerprint4.dat");
        }

        // These run after the FINGERPRINT11 and FINGERPRINT21 writes. When both key pairs are
        // present, the PRIMARY_FINGERPRINT and SECONDARY_FINGERPRINT values are the ones left in
        // the index-1 files.
        if (response.getResponse("PRIMARY_FINGERPRINT") != null)
        {
            this.writeFile(response.getResponse("PRIMARY_FINGERPRINT"), "PrimaryFingerprint1.dat");
        }

        if (response.getResponse("SECONDARY_FINGERPRINT") != null)
        {
            this.writeFile(response.getResponse("SECONDARY_FINGERPRINT"), "SecondaryFingerprint1.dat");
        }
    }

    /**
     * Compare two Byte Arrays (equivalent of System.Linq.Enumerable.SequenceEqual() in .Net).
     *
     * @param a
     * @param b
     * @return
     */
    public boolean equals(byte[] a, byte[] b)
    {
        // Handles identical array pointers (e.g. null pointer) and taking shortcut when the same array is being compared
        if (a == b) return true;


        // Check null pointers and make sure that length is the same
        if (a == null || b == null || a.length != b.length)
            return false;


        // Reached only with two non-null arrays of equal length. It stops at the first differing
        // byte, e.g. {1,2,3} against {1,9,3} returns false at index 1.
        for (int i=0; i<a.length; i++)
        {
            if (a[i] != b[i])
                return false;
        }

        return true;
    }

    /**
     * Write a byte array to the specified file.
     *
     * @param bytes
     * @param certificatePath
     */
    public void writeFile(byte[] bytes, String certificatePath)
    {
        try {
            // MODE_PRIVATE replaces any existing file of that name, so each save overwrites
            // earlier contents rather than appending.
            FileOutputStream mFileOutputStream = cCore.INSTANCE.getContext().getApplicationContext().openFileOutput(certificatePath, Context.MODE_PRIVATE);
            mFileOutputStream.write(bytes);
            mFileOutputStream.close();

        } catch (FileNotFoundException e) {
            // Failures are only printed; the method gives the caller no sign that the write
            // failed.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public MPOSGetCertificate() {
    }
}
