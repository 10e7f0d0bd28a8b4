/*
 * An activity that reacts to NFC tags. It scans the intent that starts it for NDEF messages and
 * shows the text of the first record in a toast, while each later intent goes to treatAsNewTag.
 * For a tech-discovered tag, that path rebuilds the Tag through patchTag so the MifareClassic
 * entry carries NfcA extras and a single merged SAK. It then shows the UID in hex and grades
 * MIFARE Classic support as an int code. The static helpers share no state, and the activity keeps
 * the default NfcAdapter and a PendingIntent built in onCreate.
 */
package com.selvorix.pos;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.NfcA;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.selvorix.base.common.psCommon;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class pNfcReceiver extends AppCompatActivity {
    /**
     * Each byte is masked to 0..255 and printed as two uppercase hex digits, so {0x0A, (byte)0xFF}
     * gives "0AFF", and a null array gives "".
     */
    public static String byte2HexString(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder();
        if (bytes != null) {
            for (Byte b : bytes) {
                stringBuilder.append(String.format("%02X", Integer.valueOf(b.byteValue() & 0xff)));
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Returns -3 for a null argument, 0 when the tag lists MifareClassic as a tech, and otherwise
     * a code picked from the NfcA SAK byte.
     */
    public static int checkMifareClassicSupport(Tag tag, Context context) {
        if (tag == null || context == null) {
            return -3;
        }
        if (Arrays.asList(tag.getTechList()).contains(MifareClassic.class.getName())) {
            return 0;
        }
        byte sak = (byte) NfcA.get(tag).getSak();
        // Bit 1 set gives -2, otherwise bit 3 set gives -1, otherwise -2; for SAK 0x08 bit 1 is 0
        // and bit 3 is 1, so the result is -1, while 0x0A gives -2.
        return ((sak >> 1) & 1) == 1 ? -2 : ((sak >> 3) & 1) == 1 ? -1 : -2;
    }

    // Rebuilds the tag from its parcel so the MifareClassic tech gets the NfcA extras and the combined SAK.
    public static Tag patchTag(Tag tag) {
        if (tag == null) {
            return null;
        }
        String[] techList = tag.getTechList();
        Parcel parcel = Parcel.obtain();
        tag.writeToParcel(parcel, 0);
        // Fields are read back in the sequence the tag wrote them, and the rebuild below writes
        // them again in that same sequence so Tag.CREATOR can read the patched parcel.
        parcel.setDataPosition(0);
        int idLength = parcel.readInt();
        byte[] idBytes = new byte[0];
        // A negative length leaves the id empty, so a rebuilt parcel then writes a length of 0.
        if (idLength >= 0) {
            idBytes = new byte[idLength];
            parcel.readByteArray(idBytes);
        }
        int techCount = parcel.readInt();
        int[] techIds = new int[techCount];
        parcel.readIntArray(techIds);
        Bundle[] techExtras = parcel.createTypedArray(Bundle.CREATOR);
        int handle = parcel.readInt();
        int binderFlag = parcel.readInt();
        IBinder binder = null;
        // The binder is only present when the flag is 0, so it is read here and written later
        // under the same condition.
        if (binderFlag == 0) {
            binder = parcel.readStrongBinder();
        }
        parcel.recycle();
        short sak = 0;
        int mifareIndex = -1;
        int nfcAIndex = -1;
        boolean sakOnFirstNfcA = true;
        // Positions from getTechList index techExtras directly, so both arrays are taken to be in
        // the same order. The SAK of every NfcA entry is ORed in, and sakOnFirstNfcA ends false
        // when the last entry holding a SAK is not the first NfcA: 0x08 at index 0 and 0x10 at
        // index 2 give 0x18 and false.
        for (int index = 0; index < techList.length; index++) {
            if (techList[index].equals(NfcA.class.getName())) {
                if (nfcAIndex == -1) {
                    nfcAIndex = index;
                }
                if (techExtras[index] != null && techExtras[index].containsKey("sak")) {
                    sak = (short) (sak | techExtras[index].getShort("sak"));
                    sakOnFirstNfcA = nfcAIndex == index;
                }
            } else if (techList[index].equals(MifareClassic.class.getName())) {
                mifareIndex = index;
            }
        }
        boolean modified = false;
        // Stores the merged SAK on the first NfcA bundle, which is 0x18 in the example above.
        if (!sakOnFirstNfcA) {
            techExtras[nfcAIndex].putShort("sak", sak);
            modified = true;
        }
        // The MifareClassic entry gets the same Bundle object as the first NfcA entry, not a copy,
        // so both share its keys, including any merged SAK.
        if (nfcAIndex != -1 && mifareIndex != -1 && techExtras[mifareIndex] == null) {
            techExtras[mifareIndex] = techExtras[nfcAIndex];
            modified = true;
        }
        // With nothing changed, the original tag is returned and no second parcel is built.
        if (!modified) {
            return tag;
        }
        Parcel patched = Parcel.obtain();
        patched.writeInt(idBytes.length);
        patched.writeByteArray(idBytes);
        patched.writeInt(techCount);
        patched.writeIntArray(techIds);
        patched.writeTypedArray(techExtras, 0);
        patched.writeInt(handle);
        patched.writeInt(binderFlag);
        if (binderFlag == 0) {
            patched.writeStrongBinder(binder);
        }
        patched.setDataPosition(0);
        Tag patchedTag = Tag.CREATOR.createFromParcel(patched);
        patched.recycle();
        return patchedTag;
    }
    public NfcAdapter nfcAdapter;

    public PendingIntent pendingIntent;

    public final void showNdefMessages(NdefMessage[] ndefMessages) {
        if (ndefMessages == null || ndefMessages.length == 0) {
            return;
        }
        // Only the first record of the first message is read, using the NFC text record layout of
        // a status byte, a language code, then the text.
        byte[] payload = ndefMessages[0].getRecords()[0].getPayload();
        // Bit 7 of the status byte picks UTF-16 over UTF-8, and its low six bits give the language
        // code length; for payload 0x02 'e' 'n' 'H' 'i' the text starts at offset 3 and runs 5 - 2
        // - 1 = 2 bytes, giving "Hi".
        String charset = ((payload[0] & Byte.MIN_VALUE) == 0) ? "UTF-8" : "UTF-16";
        int languageLength = payload[0] & 63;
        String text = "";
        try {
            text = new String(payload, languageLength + 1, (payload.length - languageLength) - 1, charset);
        } catch (UnsupportedEncodingException e) {
            if (psCommon.INSTANCE.isExtendedLog()) {
                Log.e("UnsupportedEncoding", e.toString());
            }
        }
        Toast.makeText(this, "NFC Content: " + text, Toast.LENGTH_LONG).show();
    }

    public static int treatAsNewTag(Intent intent, Context context) {
        // Only tech-discovered intents are handled; every other action returns -4 without a toast.
        if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) {
            Tag patchTag = patchTag((Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG));
            Toast.makeText(context, " (UID: " + byte2HexString(patchTag.getId()) + ")", Toast.LENGTH_LONG).show();
            return checkMifareClassicSupport(patchTag, context);
        }
        return -4;
    }

    public final void handleNfcIntent(Intent intent) {
        String action = intent.getAction();
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action) || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action) || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            // When the intent carries no NDEF messages, messages stays null and showNdefMessages
            // returns without a toast.
            Parcelable[] parcelableArrayExtra = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            NdefMessage[] messages = null;
            if (parcelableArrayExtra != null) {
                messages = new NdefMessage[parcelableArrayExtra.length];
                for (int i = 0; i < parcelableArrayExtra.length; i++) {
                    messages[i] = (NdefMessage) parcelableArrayExtra[i];
                }
            }
            showNdefMessages(messages);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (this.nfcAdapter == null) {
            Toast.makeText(this, "This device doesn't support NFC.", Toast.LENGTH_LONG).show();
            finish();
        }
        // FLAG_ACTIVITY_SINGLE_TOP makes later tags arrive in onNewIntent, and
        // PendingIntent.FLAG_MUTABLE (API 31+) lets the system add the tag extras.
        this.pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
        // The launching intent takes the NDEF path here, whereas later tags arrive through
        // onNewIntent.
        handleNfcIntent(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        // New intents get the UID toast and support check instead of the NDEF text, and the
        // returned code is not kept.
        treatAsNewTag(intent, this);
    }
}
