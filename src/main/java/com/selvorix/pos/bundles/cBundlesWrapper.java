package com.selvorix.pos.bundles;

import android.content.Context;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.bundles.cRestfulDeleteSubscription;
import com.selvorix.cloud.commons.restful.bundles.cRestfulGetAddonsByProjectId;
import com.selvorix.cloud.commons.restful.bundles.cRestfulGetBundlesByProjectId;
import com.selvorix.cloud.commons.restful.bundles.cRestfulGetProjectByCode;
import com.selvorix.cloud.commons.restful.bundles.cRestfulGetSubscriptionByLicense;
import com.selvorix.cloud.commons.restful.bundles.cRestfulGetSystemCurrencies;
import com.selvorix.cloud.commons.structs.bundles.cAddon;
import com.selvorix.cloud.commons.structs.bundles.cBundle;
import com.selvorix.cloud.commons.structs.bundles.cCurrency;
import com.selvorix.cloud.commons.structs.bundles.cProject;
import com.selvorix.cloud.commons.structs.bundles.cSubscription;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.commons.persistence.cCore;

import java.util.ArrayList;
import java.util.Date;

/**
 * The bundles (editions with their add-ons) the cloud sells for this program's project, and the
 * subscription of this installation's licence to one of them: its trial, its state and the licence
 * properties its bundle grants. Everything read from the cloud is cached here until
 * clearAllCachedData.
 */
public class cBundlesWrapper {

    /**
     * Called once per run: true when every request succeeded, false at the first one that failed.
     */
    public interface IBundlesCallback {
        void completed(boolean result);
    }

    /**
     * endDate may be null, for example for an error or an open-ended bundle.
     */
    public interface ICheckCurrentSubscription {
        void completed(CurrentSubscriptionStatus status, Date endDate);
    }

    /**
     * Fired on every setCurrentSubscription, even when the value is the same or null. Only one
     * listener is held; setting another replaces it.
     */
    public interface OnCurrentSubscriptionChanged {
        void onCurrentSubscriptionChanged();
    }

    public enum CurrentSubscriptionStatus {
        success, future, cancelled, error
    }

    /**
     * Days left of the trial of a subscription (0 when it has none or it ended) and its end.
     */
    public static class TrialInformation {
        public int remainingDays = 0;
        public Date endDate = null;
    }

    /**
     * 24 h is 86,400,000 ms. Because this is a long, trialDuration * DAY_MILLIS is computed as a
     * long, so a 30-day trial (2,592,000,000 ms) does not overflow int.
     */
    private static final long DAY_MILLIS = 24L * 60L * 60L * 1000L;

    /**
     * Process-wide cache. Every field is null until it is read. projectCode and the listener
     * survive clearAllCachedData.
     */
    private static String projectCode = null;
    private static cProject project = null;
    private static cBundle[] bundles = null;
    private static cAddon[] addons = null;
    private static cCurrency[] currencies = null;
    private static cSubscription currentSubscription = null;
    private static OnCurrentSubscriptionChanged onCurrentSubscriptionChanged = null;

    //region project and catalogue
    /**
     * The project of this edition in the cloud: the one chosen with setProjectCode, else the
     * edition's app code.
     */
    public static String resolveProject() {
        // The fallback is stored, so a later setProjectCode compares against the app code.
        if (!pBasics.isNotNullAndEmpty(projectCode)) projectCode = psCommon.currentPragma.appCode;
        return projectCode;
    }

    public static void setProjectCode(String code) {
        // A different code drops the old project's catalogue. Currencies are kept because their
        // request takes no project. Setting the same code keeps everything.
        if (!pBasics.isEquals(projectCode, code)) {
            project = null;
            bundles = null;
            addons = null;
        }
        projectCode = code;
    }

    /**
     * Reads the project, its bundles for the region, its add-ons and the currencies from the
     * cloud (when not read yet, or always with force). The callback gets whether all arrived.
     */
    public static void sync(boolean force, IBundlesCallback callback) {
        // This is a cache hit only when all four are present; one missing re-reads all four. On a
        // hit the callback runs before sync returns.
        if (!force && project != null && bundles != null && addons != null && currencies != null) {
            if (callback != null) callback.completed(true);
            return;
        }
        // The requests run one after another because the bundle and add-on requests need
        // project.id from the first answer.
        cRestfulGetProjectByCode rProject = new cRestfulGetProjectByCode(resolveProject());
        rProject.setRequestCallback(new RequestStep(callback) {
            @Override
            void next(Object result) {
                // With force, a failure midway leaves the cache mixed: the steps already answered
                // hold new data, the later ones the old.
                project = (cProject) result;
                // The cache check ignores the region, so after a region change the bundles are
                // re-read only with force or a new project code.
                cRestfulGetBundlesByProjectId rBundles = new cRestfulGetBundlesByProjectId(project.id, cCommon.GetRegion());
                rBundles.setRequestCallback(new RequestStep(callback) {
                    @Override
                    void next(Object result) {
                        bundles = (cBundle[]) result;
                        cRestfulGetAddonsByProjectId rAddons = new cRestfulGetAddonsByProjectId(project.id);
                        rAddons.setRequestCallback(new RequestStep(callback) {
                            @Override
                            void next(Object result) {
                                addons = (cAddon[]) result;
                                cRestfulGetSystemCurrencies rCurrencies = new cRestfulGetSystemCurrencies();
                                rCurrencies.setRequestCallback(new RequestStep(callback) {
                                    @Override
                                    void next(Object result) {
                                        currencies = (cCurrency[]) result;
                                        if (callback != null) callback.completed(true);
                                    }
                                });
                                rCurrencies.run();
                            }
                        });
                        rAddons.run();
                    }
                });
                rBundles.run();
            }
        });
        rProject.run();
    }

    /**
     * One step of a chain of cloud requests: a successful answer with data goes on, anything else
     * ends the chain with false.
     */
    private abstract static class RequestStep implements cRestfulBase.RequestCallback {
        private final IBundlesCallback callback;

        RequestStep(IBundlesCallback callback) {
            this.callback = callback;
        }

        abstract void next(Object result);

        @Override
        public void onStep(String status) {
        }

        @Override
        public void onFinished(Object tag, cRestfulBase.RequestResultStatus status, Object result) {
            // A successful answer with a null result counts as a failure.
            if (status == cRestfulBase.RequestResultStatus.Successful && result != null) {
                next(result);
            } else {
                pMessage.AddErrorLog("cBundlesWrapper", "bundles request " + status, false);
                if (callback != null) callback.completed(false);
            }
        }
    }

    public static cBundle[] getBundles() {
        return bundles;
    }

    public static cBundle getBundleById(String id) {
        if (bundles == null) return null;
        for (cBundle bundle : bundles) if (pBasics.isEquals(bundle.id, id)) return bundle;
        return null;
    }

    public static cAddon getAddonById(String id) {
        if (addons == null) return null;
        for (cAddon addon : addons) if (pBasics.isEquals(addon.id, id)) return addon;
        return null;
    }

    public static cBundle getDefaultBundle() {
        if (bundles == null) return null;
        for (cBundle bundle : bundles) if (bundle.isDefault) return bundle;
        return null;
    }

    public static cBundle getFirstBundle() {
        if (bundles == null || bundles.length == 0) return null;
        return bundles[0];
    }

    /**
     * Position of the bundle in the catalogue, -1 when it is not in it.
     */
    public static int getBundlePosition(String id) {
        if (bundles == null) return -1;
        for (int i = 0; i < bundles.length; i++) if (pBasics.isEquals(bundles[i].id, id)) return i;
        return -1;
    }

    /**
     * The bundle before the given one, going round from the first to the last.
     */
    public static String getPreviousBundle(String id) {
        // Without a catalogue the id comes back unchanged, null included.
        if (bundles == null || bundles.length == 0) return id;
        int position = getBundlePosition(id);
        // An unknown id (position -1) and the first bundle both go to the last. For example, with
        // three bundles the first goes to index 2.
        if (position <= 0) return bundles[bundles.length - 1].id;
        return bundles[position - 1].id;
    }

    /**
     * The bundle after the given one, going round from the last to the first.
     */
    public static String getNextBundle(String id) {
        if (bundles == null || bundles.length == 0) return id;
        int position = getBundlePosition(id);
        // An unknown id and the last bundle both go to the first.
        if (position < 0 || position >= bundles.length - 1) return bundles[0].id;
        return bundles[position + 1].id;
    }

    public static cCurrency getCurrency(String code) {
        if (currencies == null) return null;
        for (cCurrency currency : currencies) if (pBasics.isEquals(currency.code, code)) return currency;
        return null;
    }

    /**
     * External code (the marketplace's) of the bundle with the given code, "" when unknown.
     */
    public static String getBundleExternalCode(String code) {
        // Matches either the code or the id; the first match wins.
        if (bundles != null) for (cBundle bundle : bundles) {
            if (pBasics.isEquals(bundle.code, code) || pBasics.isEquals(bundle.id, code))
                return bundle.externalCode == null ? "" : bundle.externalCode;
        }
        return "";
    }

    public static String getAddOnExternalCode(String code) {
        if (addons != null) for (cAddon addon : addons) {
            if (pBasics.isEquals(addon.code, code) || pBasics.isEquals(addon.id, code))
                return addon.externalCode == null ? "" : addon.externalCode;
        }
        return "";
    }
    //endregion

    //region subscription
    /**
     * Reads the subscription of the licence from the cloud; with syncBundles the catalogue too.
     * Without a licence there is no subscription, and the callback gets true.
     */
    public static void getCurrentSubscriptions(String license, boolean syncBundles, IBundlesCallback callback) {
        // No licence clears the current subscription, which also fires the listener.
        if (!pBasics.isNotNullAndEmpty(license)) {
            setCurrentSubscription(null);
            if (callback != null) callback.completed(true);
            return;
        }
        cRestfulGetSubscriptionByLicense request = new cRestfulGetSubscriptionByLicense(license);
        request.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String status) {
            }

            @Override
            public void onFinished(Object tag, cRestfulBase.RequestResultStatus status, Object result) {
                // On a failure the cached subscription is kept.
                if (status != cRestfulBase.RequestResultStatus.Successful) {
                    if (callback != null) callback.completed(false);
                    return;
                }
                // Any other successful answer, null included, clears the current subscription.
                setCurrentSubscription(result instanceof cSubscription ? (cSubscription) result : null);
                // The subscription is already set at this point, even if the catalogue sync then
                // fails and reports false.
                if (syncBundles) sync(false, callback);
                else if (callback != null) callback.completed(true);
            }
        });
        request.run();
    }

    public static cSubscription getCurrentSubscription() {
        return currentSubscription;
    }

    public static void setCurrentSubscription(cSubscription subscription) {
        currentSubscription = subscription;
        if (onCurrentSubscriptionChanged != null) onCurrentSubscriptionChanged.onCurrentSubscriptionChanged();
    }

    public static void setCurrentSubscriptionBundleChanged(OnCurrentSubscriptionChanged listener) {
        onCurrentSubscriptionChanged = listener;
    }

    /**
     * The active bundle of the subscription, null without one.
     */
    public static cSubscription.BundleData getActiveSubscribedBundle() {
        if (currentSubscription == null || currentSubscription.bundles == null) return null;
        for (cSubscription.BundleData bundle : currentSubscription.bundles) {
            // With several "A" bundles this takes the first, while getEndOfTrialInformation takes
            // the last.
            if (bundle != null && pBasics.isEquals(bundle.status, "A")) return bundle;
        }
        return null;
    }

    public static String getSubscribedId() {
        return currentSubscription == null ? null : currentSubscription.id;
    }

    public static String getSubscribedBundleId() {
        cSubscription.BundleData bundle = getActiveSubscribedBundle();
        return bundle == null ? null : bundle.bundleId;
    }

    public static String[] getSubscribedAddOnsId() {
        cSubscription.BundleData bundle = getActiveSubscribedBundle();
        // Never null; without an active bundle or add-ons the array is empty.
        if (bundle == null || bundle.addOns == null) return new String[0];
        String[] ids = new String[bundle.addOns.length];
        for (int i = 0; i < bundle.addOns.length; i++) ids[i] = bundle.addOns[i].addOnId;
        return ids;
    }

    public static String getCurrentSubscriptionBundleName() {
        cBundle bundle = getBundleById(getSubscribedBundleId());
        if (bundle == null) return "";
        String iso = psCommon.INSTANCE.getIsoForLanguage(psCommon.INSTANCE.getCURRENT_LANGUAGE());
        // The name in the current language, else bName, else "".
        if (bundle.nameMulti != null && pBasics.isNotNullAndEmpty(bundle.nameMulti.get(iso))) return bundle.nameMulti.get(iso);
        return bundle.bName == null ? "" : bundle.bName;
    }

    /**
     * A subscription of this licence to the bundle with the given add-ons, with the prices of the
     * catalogue; the current subscription's id is kept so it can be updated.
     */
    public static cSubscription composeSubscription(String bundleId, String[] addOnIds) {
        cSubscription subscription = new cSubscription();
        // created and createdBy carry over from the current subscription; updatedBy is always the
        // current user.
        if (currentSubscription != null) {
            subscription.id = currentSubscription.id;
            subscription.created = currentSubscription.created;
            subscription.createdBy = currentSubscription.createdBy;
        }
        subscription.projectId = project == null ? null : project.id;
        subscription.license = com.selvorix.pos.licensemgr.cLicenseManager.getLicense();
        subscription.status = "A";
        subscription.updatedBy = com.selvorix.pos.cMainObject.INSTANCE.getUSUARIO();

        cSubscription.BundleData data = new cSubscription.BundleData();
        data.bundleId = bundleId;
        data.status = "A";
        cBundle bundle = getBundleById(bundleId);
        double total = 0;
        if (bundle != null) {
            data.currency = bundle.currency;
            data.price = bundle.price;
            data.priceKind = bundle.priceKind;
            data.subscriptionPrice = bundle.subscriptionPrice;
            data.freeMonths = bundle.freeMonths;
            total += bundle.price;
        }
        ArrayList<cSubscription.BundleData.BundleAddOnDetail> details = new ArrayList<>();
        if (addOnIds != null) {
            for (String addOnId : addOnIds) {
                cSubscription.BundleData.BundleAddOnDetail detail = new cSubscription.BundleData.BundleAddOnDetail();
                detail.addOnId = addOnId;
                detail.status = "A";
                cBundle.BundleAddOnDetail offer = null;
                // No break: when the bundle lists the add-on more than once, the last offer wins.
                if (bundle != null && bundle.addOns != null) {
                    for (cBundle.BundleAddOnDetail candidate : bundle.addOns) {
                        if (pBasics.isEquals(candidate.addOnId, addOnId)) offer = candidate;
                    }
                }
                // The bundle's own terms take precedence over the add-on catalogue. When neither
                // has the add-on, the detail keeps its default price.
                if (offer != null) {
                    // The bundle's own terms for the add-on
                    detail.currency = offer.currency;
                    detail.price = offer.price;
                    detail.priceKind = offer.priceKind;
                    detail.subscriptionPrice = offer.subscriptionPrice;
                    detail.freeMonths = offer.freeMonths;
                } else {
                    cAddon addon = getAddonById(addOnId);
                    if (addon != null) {
                        detail.currency = addon.currency;
                        detail.price = addon.price;
                        detail.priceKind = addon.priceKind;
                        detail.subscriptionPrice = addon.subscriptionPrice;
                        detail.freeMonths = addon.freeMonths;
                    }
                }
                // A repeated add-on id is added and counted twice. Example: a bundle at 30 with
                // add-ons at 5 and 10 gives 45. subscriptionPrice is not summed.
                total += detail.price;
                details.add(detail);
            }
        }
        data.addOns = details.toArray(new cSubscription.BundleData.BundleAddOnDetail[0]);
        // A bundle kept from the current subscription keeps its trial.
        cSubscription.BundleData active = getActiveSubscribedBundle();
        // A bundle other than the active one starts without any trial fields.
        if (active != null && pBasics.isEquals(active.bundleId, bundleId)) {
            data.isTrial = active.isTrial;
            data.trialDuration = active.trialDuration;
            data.trialExpiration = active.trialExpiration;
            data.activated = active.activated;
        }
        subscription.price = total;
        // The composed subscription always holds exactly one bundle.
        subscription.bundles = new cSubscription.BundleData[]{data};
        return subscription;
    }

    /**
     * Marks every bundle of the subscription as cancelled (status "C", deactivated now).
     */
    public static void cancelAllSubscriptions(cSubscription subscription) {
        if (subscription == null || subscription.bundles == null) return;
        // One timestamp is used for every bundle. Only the object changes; nothing is sent to the
        // cloud here.
        String now = pBasics.getFieldFromDate(new Date());
        for (cSubscription.BundleData bundle : subscription.bundles) {
            if (bundle == null) continue;
            bundle.status = "C";
            bundle.deactivated = now;
        }
        subscription.status = "C";
    }

    /**
     * After the subscription was cancelled in the cloud it is removed there too, and forgotten
     * here.
     */
    public static void updateActiveBundle() {
        String id = getSubscribedId();
        // Only a subscription that has an id but no active bundle is deleted in the cloud. The
        // request is not awaited.
        if (pBasics.isNotNullAndEmpty(id) && getActiveSubscribedBundle() == null) {
            cRestfulDeleteSubscription request = new cRestfulDeleteSubscription(id);
            request.setRequestCallback(new cRestfulBase.RequestCallback() {
                @Override
                public void onStep(String status) {
                }

                @Override
                public void onFinished(Object tag, cRestfulBase.RequestResultStatus status, Object result) {
                    if (status != cRestfulBase.RequestResultStatus.Successful)
                        pMessage.AddErrorLog("cBundlesWrapper", "delete subscription " + status, false);
                }
            });
            request.run();
        }
        // The subscription is forgotten locally right away, whatever the delete answers.
        if (getActiveSubscribedBundle() == null) setCurrentSubscription(null);
    }

    /**
     * The licence properties the active bundle grants (its property groups) become the bundle
     * licence properties of the terminal; the earlier ones are dropped.
     */
    public static void processBundleLicenseProperties(cSubscription subscription) {
        // Cleared first, so a subscription without an active bundle, or whose bundle is not in the
        // catalogue, leaves no bundle properties.
        clearBundleLicenseProperties();
        if (subscription == null) return;
        cSubscription.BundleData active = subscription.getActiveBundle();
        if (active == null) return;
        cBundle bundle = getBundleById(active.bundleId);
        if (bundle == null || bundle.propertyGroups == null) return;
        // Encrypted once; every property gets the same stored value.
        String enabled = fpConfigData.encrypt("enabled");
        for (cBundle.PropertyGroup group : bundle.propertyGroups) {
            if (group == null || group.properties == null) continue;
            // A property in several groups is simply set again.
            for (String property : group.properties) fpConfigData.setBundleLicenseProperty(property, enabled);
        }
    }

    public static void clearBundleLicenseProperties() {
        fpConfigData.clearAllBundleLicenseProperties();
    }

    /**
     * currentSubscription is set directly, so the listener is not notified.
     */
    public static void clearAllCachedData() {
        project = null;
        bundles = null;
        addons = null;
        currencies = null;
        currentSubscription = null;
    }
    //endregion

    //region trial and state
    private static Date parseDate(String value) {
        // Tries RFC 3339 first, then the field format; returns null for an empty or unparseable
        // value, never throwing.
        if (!pBasics.isNotNullAndEmpty(value)) return null;
        Date date = null;
        try {
            date = pBasics.getDateFromRFC3339(value);
        } catch (Exception e) {
            date = null;
        }
        if (date == null) {
            try {
                date = pBasics.getDateFromField(value);
            } catch (Exception e) {
                date = null;
            }
        }
        return date;
    }

    /**
     * The trial of the subscription's active bundle: whole days left until its expiration,
     * counting a started day; 0 when there is no trial or it is over.
     */
    public static TrialInformation getEndOfTrialInformation(cSubscription subscription) {
        TrialInformation information = new TrialInformation();
        if (subscription == null || subscription.bundles == null) return information;
        cSubscription.BundleData active = null;
        for (cSubscription.BundleData bundle : subscription.bundles) {
            // No break: with several "A" bundles the last one wins.
            if (bundle != null && pBasics.isEquals(bundle.status, "A")) active = bundle;
        }
        if (active == null || !active.isTrial) return information;
        Date end = parseDate(active.trialExpiration);
        if (end == null) {
            Date activated = parseDate(active.activated);
            // Without an expiration, the end is the activation plus the trial days. For example,
            // activation at noon on day 1 with 14 days ends at noon on day 15.
            if (activated != null) end = new Date(activated.getTime() + active.trialDuration * DAY_MILLIS);
        }
        if (end == null) return information;
        information.endDate = end;
        long left = end.getTime() - System.currentTimeMillis();
        // Rounds up, so a started day counts. For example, 1.5 days left gives 2, 1 ms gives 1,
        // and an end now or past gives 0.
        if (left > 0) information.remainingDays = (int) ((left + DAY_MILLIS - 1) / DAY_MILLIS);
        return information;
    }

    /**
     * "Trial of <bundle>: N days left" in the language of the program.
     */
    public static String composeTrialMessage(cSubscription subscription) {
        TrialInformation information = getEndOfTrialInformation(subscription);
        // The language string takes the bundle name, then the day count.
        return String.format(cCore.INSTANCE.getMasterLanguageString("BUNDLE_TRIAL_REMAINING_DAYS"), getCurrentSubscriptionBundleName(), information.remainingDays);
    }

    /**
     * State of the bundle of the subscription: success while it runs (trial in force or active and
     * not ended), future when it starts later, cancelled when it ended or was cancelled, error
     * without a bundle. The date is when it ends or starts.
     */
    public static void checkCurrentSubscription(Context context, cSubscription.BundleData bundle, ICheckCurrentSubscription callback) {
        CurrentSubscriptionStatus status;
        Date date = null;
        Date now = new Date();
        if (bundle == null) {
            status = CurrentSubscriptionStatus.error;
        } else if (!pBasics.isEquals(bundle.status, "A")) {
            // Any status other than "A" is cancelled, even with a future deactivation date. The
            // date is null when none is stored.
            status = CurrentSubscriptionStatus.cancelled;
            date = parseDate(bundle.deactivated);
        } else if (bundle.isTrial) {
            cSubscription holder = new cSubscription();
            // Wrapped alone in a holder so that getEndOfTrialInformation sees only this bundle.
            holder.bundles = new cSubscription.BundleData[]{bundle};
            TrialInformation information = getEndOfTrialInformation(holder);
            date = information.endDate;
            // A trial with no usable date has no end and 0 days left, so it counts as cancelled.
            status = information.remainingDays > 0 ? CurrentSubscriptionStatus.success : CurrentSubscriptionStatus.cancelled;
        } else {
            Date activated = parseDate(bundle.activated);
            Date deactivated = parseDate(bundle.deactivated);
            // A deactivation exactly at now already counts as ended.
            if (deactivated != null && !deactivated.after(now)) {
                status = CurrentSubscriptionStatus.cancelled;
                date = deactivated;
            } else if (activated != null && activated.after(now)) {
                status = CurrentSubscriptionStatus.future;
                date = activated;
            } else {
                status = CurrentSubscriptionStatus.success;
                // The date is null for a bundle with no deactivation date.
                date = deactivated;
            }
        }
        if (callback != null) callback.completed(status, date);
    }

    /**
     * Checks the bundle the subscription changes to, the same way as the current one.
     */
    public static void changeCurrentSubscription(Context context, cSubscription.BundleData bundle, ICheckCurrentSubscription callback) {
        // The same rules as for the current bundle; nothing else differs.
        checkCurrentSubscription(context, bundle, callback);
    }
    //endregion
}
