/*
 * Decodes the printer reply stored in a Command and records it as key/value pairs in the command's
 * result list. getRespond leaves commands without a status or reply untouched, sends the one
 * described as "status" to processRespond, and marks any other command as ok. processRespond
 * accepts only a four-byte reply and reads byte 1 through handleStatus1 and byte 2 through
 * handleStatus2. It sets ERROR when the size is wrong or the handlers leave fewer than two result
 * entries. The numeric cases are the decimal forms of the STS1 and STS2 constants in Hka.
 */
package com.selvorix.pos.fiscalization.lib;

import android.util.Log;
import android.util.Pair;

import com.selvorix.pos.fiscalization.common.PairListAppender;

import com.selvorix.base.common.psCommon;
import com.selvorix.pos.fiscalization.common.Command;

public class HkaRespond {
    
    public static final String TAG = "HkaRespond";

    public Command getRespond(Command mCrtCmd) {
        // A command lacking a status or a reply is returned as is, with nothing added to its
        // result.
        if (mCrtCmd.getStatus() == null || mCrtCmd.getRespond() == null) {
            return mCrtCmd;
        }
        // Only the command described exactly as "status" is decoded; for any other command the
        // reply is recorded as ("status", "ok") without its bytes being inspected.
        if (mCrtCmd.getDescription().equals("status")) {
            return processRespond(mCrtCmd);
        }
        mCrtCmd.getResult().add(new Pair("status", "ok"));
        handleDebugMessage(mCrtCmd.getDescription() + mCrtCmd.getStatus().toString());
        return mCrtCmd;
    }

    public final Command processRespond(Command mCrtCmd) {
        // Only bytes 1 and 2 are read, but any length other than four is rejected.
        if (mCrtCmd.getRespond().length == 4) {
            handleStatus1(mCrtCmd);
            handleStatus2(mCrtCmd);

            String mResultStsOne;
            String mMessageStsOne;
            String mResultStsTwo;
            mMessageStsOne = mCrtCmd.getDescription();
            // Both handlers must have added a result; an unlisted status byte leaves fewer entries
            // and the reply is treated as an error.
            if (mCrtCmd.getResult().size() < 2) {
                mCrtCmd.setStatus(Command.Status.ERROR);
                if (psCommon.INSTANCE.isExtendedLog()) {
                    Log.e(TAG, mMessageStsOne + "Cmd: Unknown Status");
                }
                return mCrtCmd;
            }
            // Reading indexes 0 and 1 assumes the list held nothing before the two handlers
            // appended status1 and then status2.
            mResultStsOne = (String) ((Pair) mCrtCmd.getResult().get(0)).second;
            mResultStsTwo = (String) ((Pair) mCrtCmd.getResult().get(1)).second;

            handleDebugMessage(mMessageStsOne + ", " + mResultStsOne + ", " + mResultStsTwo);
        } else {
            mCrtCmd.setStatus(Command.Status.ERROR);
            if (psCommon.INSTANCE.isExtendedLog()) {
                Log.e(TAG, mCrtCmd.getDescription() + "Cmd: Invalid Size");
            }
        }

        return mCrtCmd;
    }

    public final Command handleStatus1(Command mCrtCmd) {
        // Reply byte 1 is compared as a signed Java byte, and for these positive codes that equals
        // the hex constants in Hka (64 is 0x40). Unlisted values append nothing, which
        // processRespond then treats as an error.
        switch (mCrtCmd.getRespond()[1]) {
            case 64:
                PairListAppender.append("status1", "trainingWaiting", mCrtCmd.getResult());
                break;
            case 65:
                PairListAppender.append("status1", "trainingWorkingFiscal", mCrtCmd.getResult());
                break;
            case 66:
                PairListAppender.append("status1", "trainingWorkingNoFiscal", mCrtCmd.getResult());
                break;
            case 96:
                PairListAppender.append("status1", "fiscalWaiting", mCrtCmd.getResult());
                break;
            case 97:
                PairListAppender.append("status1", "fiscalWorkingFiscal", mCrtCmd.getResult());
                break;
            case 98:
                PairListAppender.append("status1", "fiscalWorkingNoFiscal", mCrtCmd.getResult());
                break;
            case 104:
                PairListAppender.append("status1", "fiscalFullWaiting", mCrtCmd.getResult());
                break;
            case 105:
                PairListAppender.append("status1", "fiscalFullWorkingFiscal", mCrtCmd.getResult());
                break;
            case 106:
                PairListAppender.append("status1", "fiscalFullWorkingNoFiscal", mCrtCmd.getResult());
                break;
        }
        return mCrtCmd;
    }

    public final Command handleStatus2(Command mCrtCmd) {
        // Reply byte 2 uses the same decimal-to-constant mapping; for example 8 is STS2_Drawer and
        // 108 is 0x6c, STS2_MemoryFull.
        switch (mCrtCmd.getRespond()[2]) {
            case 8:
                PairListAppender.append("status2", "drawer", mCrtCmd.getResult());
                break;
            case 64:
                PairListAppender.append("status2", "ok", mCrtCmd.getResult());
                break;
            case 65:
                PairListAppender.append("status2", "paper", mCrtCmd.getResult());
                break;
            case 66:
                PairListAppender.append("status2", "mechanicPaper", mCrtCmd.getResult());
                break;
            case 67:
                PairListAppender.append("status2", "mechanicNoPaper", mCrtCmd.getResult());
                break;
            case 72:
                PairListAppender.append("status2", "fiscalMemoryFull", mCrtCmd.getResult());
                break;
            case 96:
                PairListAppender.append("status2", "fiscal", mCrtCmd.getResult());
                break;
            case 100:
                PairListAppender.append("status2", "memory", mCrtCmd.getResult());
                break;
            case 108:
                PairListAppender.append("status2", "memoryFull", mCrtCmd.getResult());
                break;
        }
        return mCrtCmd;
    }

    public final void handleDebugMessage(String message) {
    }

}
