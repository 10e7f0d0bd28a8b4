/*
 * Keeps the store's pending setup commits in static state and derives summaries from them.
 * syncPendingCommits asks the cloud for the pending commits of the selected company and store and
 * passes the answer to setPendingCommits. setPendingCommits updates the cache and flag, then
 * notifies the registered changeCallback; the per-call listener is told afterwards. The count,
 * resolved-method and customers-only readers all work from that cached array, so they reflect the
 * last sync or set. A separate dismissUntil timestamp lets a prompt be snoozed for a fixed period.
 */
package com.selvorix.cloud.commons.generators.setup.sync;

import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.setup.sync.cRestfulGetStorePendingCommits;
import com.selvorix.cloud.commons.structs.setup.sync.cCommit;
import com.selvorix.cloud.commons.structs.setup.sync.cTracker;
import com.selvorix.pos.commons.persistence.trackers.Entity;

import java.util.Calendar;
import java.util.Date;

public class cPendingCommits {
    public interface IPendingCommitsCallback
    {
        void changed(boolean pendingChanges, cCommit[] pendingCommitsSetup);
    }

    /**
     * True only when the last array given to setPendingCommits was non-null and non-empty.
     */
    public static boolean pendingCommitsFlag = false;
    public static cCommit[] pendingCommitsCache = null;
    public static Date dismissUntil = null;
    public static IPendingCommitsCallback changeCallback = null;

    public enum Method {
        Regular, Forced, Silenced, Unknown;

        /**
         * Returns a new array on each call, so a caller that changes it affects no other caller.
         */
        public static Method[] allMethods() {
            return new Method[]{Regular, Forced, Silenced, Unknown};
        }
    }

    public static boolean areOnlyCustomers() {
        var lastRead = cPendingCommits.getLastReadPendingCommits();

        if (lastRead == null)
            return false;

        // With nothing cached the answer is false. An empty array, or commits whose tracker arrays
        // are all null, gives true, since no tracker has a different entity.
        for (var pendingCommit : lastRead) {
            if (pendingCommit.elementsCommit != null) {
                for (var tracker : pendingCommit.elementsCommit) {
                    if (tracker.getEntity() != Entity.Customer)
                        return false;
                }
            }
        }

        return true;
    }

    public static boolean arePendingCommits() {
        return pendingCommitsFlag;
    }

    public static boolean hasPendingCommits() { return pendingCommitsFlag; }

    @SuppressWarnings("SameParameterValue")
    public static void notifyChanged(boolean pendingChanges, cCommit[] pendingCommitsSetup) {
        if (changeCallback != null)
            changeCallback.changed(pendingChanges, pendingCommitsSetup);
    }

    public static void clearDismiss() {
        dismissUntil = null;
    }

    public static void clearPendingCommitsCallback() { changeCallback = null; }

    public static cCommit[] getLastReadPendingCommits() {
        return pendingCommitsCache;
    }

    public static cCommit[] getPendingCommitsList() {
        return pendingCommitsCache;
    }

    /**
     * Sums the tracker counts of all cached commits, skipping null commits and null tracker
     * arrays, and gives 0 whenever the flag is false; for example, commits holding 3 and 2
     * trackers give 5.
     */
    public static int getPendingChangesCount() {
        var res = 0;
        if (pendingCommitsFlag) {
            if (pendingCommitsCache != null) {
                for (var p : pendingCommitsCache) {
                    if (p!=null && p.elementsCommit!=null) {
                        res += p.elementsCommit.length;
                    }
                }
            }
        }
        return res;
    }

    public static Method getResolvedMethod() {
        var lastRead = cPendingCommits.getLastReadPendingCommits();

        // Unknown is used only when there is no cache at all; an empty array gives Regular.
        if (lastRead == null)
            return Method.Unknown;

        var commitRegular = false;
        var commitForced = false;
        var commitSilenced = false;

        for (var pendingCommit : lastRead) {
            switch (pendingCommit.getMode()) {
                case Regular:
                    commitRegular = true;
                    break;
                case Forced:
                    commitForced = true;
                    break;
                case Silent:
                    commitSilenced = true;
                    break;
            }
        }

        // Forced wins over every other mode. Silenced is returned only when every mode seen was
        // Silent. Anything else, including an empty array or modes outside the three cases, falls
        // back to Regular; for example, modes {Silent, Regular} give Regular.
        if (commitForced)
            return Method.Forced;

        if (commitSilenced && !commitForced && !commitRegular)
            return Method.Silenced;

        return Method.Regular;
    }

    public static boolean isDismissed() {
        if (dismissUntil == null)
            return false;

        var rightNow = new Date();
        // The comparison is strict, so at the exact dismissUntil instant the dismissal has already
        // ended.
        return rightNow.before(dismissUntil);
    }

    // This value is set to 30 minutes
    public static void setDismiss() {
        Calendar calendar = Calendar.getInstance();
        long time = calendar.getTimeInMillis();
        // 30 * 60 * 1000 = 1,800,000 milliseconds are added to the current time; calling again
        // restarts the period from now.
        dismissUntil = new Date(time + ((30 * 60) * 1000));
    }

    public static void setPendingCommits(cCommit[] pendingCommitsSetup) {
        if (pendingCommitsSetup == null) {
            pendingCommitsFlag = false;
            pendingCommitsCache = null;
        } else {
            // An empty array clears the flag but is still stored as the cache, so
            // getLastReadPendingCommits returns an empty array rather than null.
            if (pendingCommitsSetup.length>0)
                pendingCommitsFlag = true;
            else
                pendingCommitsFlag = false;
            pendingCommitsCache = pendingCommitsSetup;
        }

        // The callback fires on every call, even when the state did not change.
        notifyChanged(pendingCommitsFlag, pendingCommitsCache);
    }

    public static void setPendingCommitsCallback(IPendingCommitsCallback callback) {
        changeCallback = callback;
    }

    /**
     * Builds the request for the company and store currently selected in cCloudCommon; whatever
     * the outcome, the cache is replaced and both callbacks are told.
     */
    public static void syncPendingCommits(IPendingCommitsCallback listener) {
        var restful = new cRestfulGetStorePendingCommits(cCloudCommon.getSelectedCompany(), cCloudCommon.getSelectedStore());

        restful.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String message) {
            }

            @Override
            public void onFinished(Object context, cRestfulBase.RequestResultStatus result, Object data) {
                // Any non-successful status clears the cache as if nothing were pending; on
                // success the data is cast to a cCommit array.
                if (result == cRestfulBase.RequestResultStatus.Successful) {
                    var pendings = (cCommit[])data;
                    cPendingCommits.setPendingCommits(pendings);
                } else cPendingCommits.setPendingCommits(null);
                // The listener receives the state left by setPendingCommits, after the registered
                // changeCallback has already been told.
                if (listener!=null)
                    listener.changed(pendingCommitsFlag, pendingCommitsCache);
            }
        });

        restful.run();
    }
}
