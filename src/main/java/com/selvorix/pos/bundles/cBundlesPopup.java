/*
 * Runs the bundle-subscription picker popup and sends the user's choice to the subscription REST
 * services. runPopup inflates the view, wires navigation and starts a bundle sync;
 * SyncCallbackHandler checks the sync result, the bundle list and the license, and
 * BundlesLoadedCallback then either reports success at once or opens the dialog through
 * runPopupContentBox. showBundle and fillAddOns redraw the view for the bundle held in
 * selectedBundleId, and getSelectedAddOnIds reads the checked add-ons back out of that same view.
 * PopupDialogResultHandler turns OK, Cancel and Neutral into chains of small callback classes,
 * each of which ends by calling the caller's IBundlesPopupCallback and closing bundleDialog. All
 * state sits in static fields that every popup shares, so runPopup must run before anything that
 * reads popupView, selectedBundleId or bundleDialog.
 */
package com.selvorix.pos.bundles;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.text.HtmlCompat;
import androidx.core.widget.CompoundButtonCompat;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pDownloader;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pImage;
import com.selvorix.base.common.pImageDir;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pMessage.OnMessageCallback;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.bundles.cRestfulCreateSubscription;
import com.selvorix.cloud.commons.restful.bundles.cRestfulUpdateSubscription;
import com.selvorix.cloud.commons.structs.bundles.cAddon;
import com.selvorix.cloud.commons.structs.bundles.cBundle;
import com.selvorix.cloud.commons.structs.bundles.cCurrency;
import com.selvorix.cloud.commons.structs.bundles.cSubscription;
import com.selvorix.components.core.CommonFunctions;
import com.selvorix.components.core.DebounceClickListener;
import com.selvorix.components.messages.ContentBox;
import com.selvorix.components.messages.ProgressDialogIndeterminate;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cMain;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.licensemgr.cLicenseManager;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.shape.CornerFamily;
import com.google.android.material.shape.ShapeAppearanceModel;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;

/**
 * Static holder for one popup at a time: the fields below are overwritten by each runPopup and
 * runPopupContentBox call, and every callback class reads them rather than carrying its own
 * copies.
 */
public class cBundlesPopup {
    /**
     * Created in runPopup and dismissed by SyncCallbackHandler on each error path, or by
     * BundlesLoadedCallback once current subscriptions have loaded.
     */
    public static ProgressDialog progressDialog;
    /**
     * Inflated by runPopup and passed on as the dialog's inner view; composeSubscription and
     * hasSubscriptionChanged read checked add-ons from it, and getSelectedAddOnIds calls
     * findViewById on it without a null check, so it must be set first.
     */
    public static View popupView;
    /**
     * Id of the bundle currently drawn in the popup; chosen in runPopupContentBox, moved by the
     * navigation arrows, and compared with the subscribed bundle id to decide whether anything
     * changed.
     */
    public static String selectedBundleId;
    /**
     * Dialog opened by runPopupContentBox; the success, no-change, exit and cancellation paths all
     * finish by calling Close on it from the main looper.
     */
    public static ContentBox bundleDialog;

    /**
     * Gives the same answer as hasSubscriptionChanged; it exists so the dialog result handler can
     * ask one question before choosing between a REST call and a plain close.
     */
    public static boolean hasChanged() {
        if (!hasSubscriptionChanged()) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * Compares two add-on id arrays as sets: they must have equal length and every entry of s1
     * must occur somewhere in s2. Order is ignored, so {"a","b"} and {"b","a"} match, and two
     * empty arrays match. If either array is null the result is false, so two nulls count as
     * different. Only s1's entries are looked up, so {"a","a"} against {"a","b"} also returns
     * true.
     */
    public static boolean addOnsEqual(String[] s1, String[] s2) {
        if (s1 != null && s2 != null){
            String logString = "Subscription changed because checkEquality ";
            // A length difference settles the answer before any element scan, so the nested loop
            // below only runs on arrays of equal size.
            if (s1.length != s2.length) {
                if (cMain.isExtendedLog) pMessage.AddErrorLog("Subscriptions", logString + "s1 and s2 length are different: s1 length = " + s1.length + " and s2 length: " + s2.length, false);
                return false;
            }
            for (int i = 0 ; i < s1.length ; i++) {
                boolean found = false;
                // The inner loop does not stop at the first match; it only records whether s1[i]
                // appeared anywhere in s2.
                for (int j = 0 ; j < s2.length ; j++) {
                    if (pBasics.isEquals(s1[i], s2[j])) {
                        found = true;
                    }
                }
                // One missing element is enough to return false; the joined lists are built only
                // when extended logging is on, so the normal path avoids the string work.
                if (!found) {
                    if (cMain.isExtendedLog) {
                        String s1String = String.join(",",s1);
                        String s2String = String.join(",", s2);
                        pMessage.AddErrorLog("Subscriptions", logString + "addOns are different: s1 addOns = " + s1String + " and s2 addOns: " + s2String, false);
                    }
                    return false;
                }
            }
            return true;
        } else {
            if (cMain.isExtendedLog) pMessage.AddErrorLog("Subscriptions", "Subscription changed because checkEquality s1 or s2 are null: s1 is null = " + (s1 == null) + " and s2 is null: " + (s2 == null), false);
            return false;
        }
    }

    /**
     * Checks the bundle first and the add-ons second: a different bundle id returns true at once,
     * without reading checkboxes from the view.
     */
    public static boolean hasSubscriptionChanged() {
        if (!pBasics.isEquals(selectedBundleId, cBundlesWrapper.getSubscribedBundleId())) {
            if (cMain.isExtendedLog) pMessage.AddErrorLog("Subscriptions", "Subscription changed because different bundleId: currentBundleId: " + cBundlesWrapper.getSubscribedId() + " new subscribed bundleId: " + cBundlesWrapper.getSubscribedBundleId(), false);
            return true;
        } else  {
            // Same bundle, so the answer turns on the add-ons; if the wrapper has no subscribed
            // add-on array, addOnsEqual returns false and the subscription counts as changed.
            return !addOnsEqual(cBundlesWrapper.getSubscribedAddOnsId(), getSelectedAddOnIds(popupView));
        }
    }
    public static ContentBox getBundleDialog() {
        return bundleDialog;
    }
    public static String getSelectedBundleId() {
        return selectedBundleId;
    }

    public static View getPopupView() {
        return popupView;
    }
    public static ProgressDialog getProgressDialog() {
        return progressDialog;
    }
    /**
     * Rebuilt from the current checkbox state on every call, so two calls can differ if the user
     * toggled an add-on between them.
     */
    public static cSubscription getSubscription() {
        return composeSubscription();
    }

    /**
     * Prepares everything and starts the sync, but does not show the dialog itself; the dialog
     * opens later, from BundlesLoadedCallback. When openPopupRegardlessOfSubscriptionStatus is
     * false and an active subscribed bundle already exists, the caller only gets completed(true)
     * and sees no popup.
     */
    public static void runPopup(boolean openPopupRegardlessOfSubscriptionStatus, String projectCode, Context context, final IBundlesPopupCallback callback) {
        // Kept in a static field so the sync callbacks, which run later on the main looper, can
        // dismiss it on every outcome.
        progressDialog = ProgressDialogIndeterminate.newInstance(
                context,
                psCommon.INSTANCE.getMasterLanguageString("Procesando____"),
                psCommon.INSTANCE.getMasterLanguageString("loading_bundles"),
                psCommon.currentPragma.indeterminateColor
        );

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because ContentBox later adopts it through setInnerView; it
        // replaces any view left in popupView by an earlier call.
        popupView = inflater.inflate(R.layout.bundles_popup, null);

        // Round the top corners of the header image
        ShapeableImageView image = popupView.findViewById(R.id.bundleHeaderImage);
        ShapeAppearanceModel shapeAppearanceModel = image.getShapeAppearanceModel();
        image.setShapeAppearanceModel(shapeAppearanceModel.toBuilder().setTopRightCorner(CornerFamily.ROUNDED, CommonFunctions.dpToPx(10, context)).setTopLeftCorner(CornerFamily.ROUNDED, CommonFunctions.dpToPx(10, context)).build());

        View bundleNavigationLeft = popupView.findViewById(R.id.bundleNavigationLeft);
        // The guard ignores taps until runPopupContentBox has picked a first bundle. Moving to
        // another bundle calls showBundle, which rebuilds the add-on rows, so add-on choices made
        // on the old bundle are not kept.
        bundleNavigationLeft.setOnClickListener(new DebounceClickListener(v -> {
            if (pBasics.isNotNullAndEmpty(selectedBundleId)) {
                selectedBundleId = cBundlesWrapper.getPreviousBundle(selectedBundleId);
                showBundle(context, popupView, selectedBundleId);
            }
        }));
        // Mirrors the left arrow using getNextBundle; showBundle disables this arrow on the last
        // bundle, so the edge case is handled by the button state rather than here.
        View bundleNavigationRight = popupView.findViewById(R.id.bundleNavigationRight);
        bundleNavigationRight.setOnClickListener(new DebounceClickListener(v -> {
            if (pBasics.isNotNullAndEmpty(selectedBundleId)) {
                selectedBundleId = cBundlesWrapper.getNextBundle(selectedBundleId);
                showBundle(context, popupView, selectedBundleId);
            }
        }));

        ((TextView) popupView.findViewById(R.id.bundleHeaderSelected)).setText(cCommon.getLanguageString(R.string.BUNDLE_SELECTED));
        ((TextView) popupView.findViewById(R.id.bundleHeaderSelected)).setTextColor(0xFF424242);
        ((TextView) popupView.findViewById(R.id.bundleName)).setText("");
        ((TextView) popupView.findViewById(R.id.bundlePrice)).setText("");

        // Screens that pBasics does not report as larger than six inches get smaller name and
        // price text, 20sp and 11sp, so the header fits.
        if (!pBasics.isPlus6Inch()) {
            ((TextView) popupView.findViewById(R.id.bundleName)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            ((TextView) popupView.findViewById(R.id.bundlePrice)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        }

        // The sync starts only after all views and listeners are wired, because its callbacks may
        // open the dialog on this popupView straight away.
        syncBundles(projectCode, new SyncCallbackHandler(openPopupRegardlessOfSubscriptionStatus, callback, projectCode, context));
    }
    /**
     * Stores the project code in the wrapper before syncing so the sync uses it; the wrapper's
     * result is passed through unchanged, and a null callback simply drops it.
     */
    public static void syncBundles(String projectCode, final SubscriptionSyncCallback callback) {
        cBundlesWrapper.setProjectCode(projectCode);
        cBundlesWrapper.sync(false, new cBundlesWrapper.IBundlesCallback() {
            @Override
            public void completed(boolean result) {
                if (callback != null) callback.completed(result);
            }
        });
    }

    /**
     * Builds and shows the dialog around innerView and then draws the first bundle. The third
     * button reads "*HIDE*" unless an active subscribed bundle exists, in which case it gets the
     * cancel-subscription label.
     */
    public static void runPopupContentBox(String projectCode, Context context, View innerView, final IBundlesPopupCallback callback) {
        String cancelButtonText = "*HIDE*";
        if (cBundlesWrapper.getActiveSubscribedBundle() != null) cancelButtonText = cCommon.getLanguageString(R.string.BUNDLE_CANCEL_SUBSCRIPTION);
        // Every button press on this dialog is routed to one PopupDialogResultHandler, which
        // captures the same context, view and caller callback used here.
        bundleDialog = new ContentBox("", 0, context, ContentBox.ContentBoxKind.Regular, cCommon.getLanguageString(R.string.BUNDLE_SELECT), cCommon.getLanguageString(R.string.Cerrar), cancelButtonText, new PopupDialogResultHandler(context, innerView, callback))
                .setColor(psCommon.currentPragma.getContentBoxColor())
                .setCleanHeader(true)
                .setRemoveBodyPadding(true)
                .setRemoveHeaderPadding(true)
                .setInnerView(innerView)
                .setSize(ContentBox.ContentBoxSize.MaximizeHeight)
                .RunNoModal();
        // Picks the first bundle to show in priority order: the subscribed bundle, then the
        // wrapper's default bundle, then the first bundle. Through runPopup this runs only after
        // SyncCallbackHandler has confirmed that the bundle list is non-empty, which the
        // getFirstBundle branch relies on.
        if (pBasics.isNotNullAndEmpty(cBundlesWrapper.getSubscribedBundleId())) {
            selectedBundleId = cBundlesWrapper.getSubscribedBundleId();
            showBundle(context, innerView, selectedBundleId);
        } else if (cBundlesWrapper.getDefaultBundle() != null) {
            selectedBundleId = cBundlesWrapper.getDefaultBundle().id;
            showBundle(context, innerView, selectedBundleId);
        } else {
            selectedBundleId = cBundlesWrapper.getFirstBundle().id;
            showBundle(context, innerView, selectedBundleId);
        }
    }
    /**
     * Joins the selected bundle id with the add-ons checked in popupView; the result depends on
     * runPopup having set popupView and on the rows that fillAddOns last built.
     */
    public static cSubscription composeSubscription() {
       return cBundlesWrapper.composeSubscription(selectedBundleId, getSelectedAddOnIds(popupView));
    }
    /**
     * Runs checkActiveSubscription, then, unless it reports error, builds a confirmation text from
     * the union of properties of the chosen bundle and add-ons and asks the user. The answer goes
     * to SubscriptionStatusHandler, which in turn calls callback; an error result is passed
     * straight to callback with no question shown.
     */
    public static void computeCapabilities(Context context, String bundleId, String[] addOnIds, final IComputeCapabilitiesCallback callback) {
        checkActiveSubscription(context, bundleId, addOnIds, new IComputeCapabilitiesCallback() {
            @Override
            public void completed(CapabilityResult result) {
                if (result != CapabilityResult.error) {
                    // The text opens with the upgrade question when a bundle is already active and
                    // with the select question when none is; the checks below each append a bold
                    // warning line.
                    String title = cCore.INSTANCE.getMasterLanguageString("BUNDLE_UPGRADE_QUESTION");
                    if (cBundlesWrapper.getActiveSubscribedBundle() == null) title = cCore.INSTANCE.getMasterLanguageString("BUNDLE_SELECT_QUESTION");

                    String[] properties = collectProperties(bundleId, addOnIds);

                    // With the core server enabled, a selection whose properties lack
                    // "database_upgrade", or include "only_slave", adds the server-disabled
                    // warning. For example, properties [only_slave, database_upgrade] still
                    // trigger it because of only_slave.
                    if (cLicenseManager.isCoreServerEnabled()) {
                        if (!containsValue(properties,"database_upgrade") || containsValue(properties,"only_slave")) {
                            title += "\n<b>" + cCore.INSTANCE.getMasterLanguageString("BUNDLE_SERVER_WILL_BE_DISABLED") + "</b>";
                        }
                    }
                    // This warning is added only when the CAJA/TIPOINSTALACION config value is not
                    // "3" and the selection carries the "only_slave" property.
                    if (!pBasics.isEquals("3",fpConfigData.getConfig("CAJA","TIPOINSTALACION"))) {
                        if (containsValue(properties,"only_slave")) {
                            title += "\n<b>" + cCore.INSTANCE.getMasterLanguageString("BUNDLE_SLAVE_NOW_IS_MANDATORY") + "</b>";
                        }
                    }
                    // If the setup link is alive and no chosen bundle or add-on carries
                    // "SC_SETUP", the user is warned that the link will be disabled.
                    if (cCloudCommon.isSetupLinkAlive()) {
                        if (!containsValue(properties,"SC_SETUP")) {
                            title += "\n<b>" + cCore.INSTANCE.getMasterLanguageString("BUNDLE_SETUP_LINK_WILL_BE_DISABLED") + "</b>";
                        }
                    }

                    // The minimum-period notice depends on the current subscription's trial
                    // information, not on the new selection: it is added only when an active
                    // bundle exists and its remaining trial days are 0.
                    if (cBundlesWrapper.getActiveSubscribedBundle() != null) {
                        if (cBundlesWrapper.getEndOfTrialInformation(cBundlesWrapper.getCurrentSubscription()).remainingDays == 0) {
                            title += "\n<b>" + cCore.INSTANCE.getMasterLanguageString("SUBSCRIPTION_MIN_30_DAYS_NOTICE") + "</b>";
                        }
                    }


                    // Each warning is appended after a newline and wrapped in <b> tags, so the
                    // question gets one extra line per triggered warning.
                    pQuestion.RunNoModal(cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), title, context, new SubscriptionStatusHandler(context, callback));
                } else {
                    if (callback != null) callback.completed(result);
                }
            }
        });
    }
    /**
     * Returns the union of property names, without duplicates, with the bundle's properties first
     * and then each add-on's in array order. Unknown bundle or add-on ids are skipped. Example:
     * bundle groups give {A,B} and one add-on gives {B,C}; the result is [A,B,C].
     */
    public static String[] collectProperties(String bundleId, String[] addonIds) {

        ArrayList<String> properties = new ArrayList<>();
        cBundle bundle = cBundlesWrapper.getBundleById(bundleId);
        if (bundle != null) {
            addBundleProperties(properties, bundle.propertyGroups);
        }
        if (addonIds != null) {
            for (String addonId : addonIds) {
                cAddon addon = cBundlesWrapper.getAddonById(addonId);
                if (addon != null) {
                    addAddonProperties(properties, addon.propertyGroups);
                }
            }
        }
        return properties.toArray(new String[0]);

    }

    /**
     * Every branch completes synchronously with proceed when a callback is given, whatever the
     * trial state, so computeCapabilities always goes on to the question step from here.
     */
    public static void checkActiveSubscription(Context context, String bundleId, String[] addOnIds, IComputeCapabilitiesCallback callback) {
        if (cBundlesWrapper.getActiveSubscribedBundle() != null) {
            if (cBundlesWrapper.getEndOfTrialInformation(cBundlesWrapper.getCurrentSubscription()).remainingDays == 0) {
                if (callback != null) callback.completed(CapabilityResult.proceed);
            } else {
                if (callback != null) callback.completed(CapabilityResult.proceed);
            }
        } else {
            if (callback != null) callback.completed(CapabilityResult.proceed);
        }
    }
    /**
     * Exact-match linear search using pBasics.isEquals; a null or empty array returns false
     * without scanning.
     */
    public static boolean containsValue(String[] properties, String value) {
        if (properties == null) return false;
        if (properties.length == 0) return false;
        for (String s : properties) {
            if (pBasics.isEquals(s, value)) return true;
        }
        return false;
    }
    /**
     * Flattens each add-on property group into the shared list through addUniqueProperty; null
     * groups arrays or null property arrays are skipped rather than failing.
     */
    public static void addAddonProperties(ArrayList<String> properties, cAddon.PropertyGroup[] groups) {
        if (groups != null) {
            for (cAddon.PropertyGroup propertyGroup: groups) {
                String[] propertiesLevel1 = propertyGroup.properties;
                if (propertiesLevel1 != null) {
                    for (String s : propertiesLevel1) {
                        addUniqueProperty(properties, s);
                    }
                }
            }
        }
    }
    /**
     * Same flattening as addAddonProperties, applied to the bundle's own property group type.
     */
    public static void addBundleProperties(ArrayList<String> properties, cBundle.PropertyGroup[] groups) {
        if (groups != null) {
            for (cBundle.PropertyGroup propertyGroup: groups) {
                String[] propertiesLevel1 = propertyGroup.properties;
                if (propertiesLevel1 != null) {
                    for (String s : propertiesLevel1) {
                        addUniqueProperty(properties, s);
                    }
                }
            }
        }
    }

    /**
     * Scans the whole list and adds s only if no equal entry exists, so the first occurrence keeps
     * its position; a null list is ignored.
     */
    public static void addUniqueProperty(ArrayList<String> properties, String s) {
        if (properties != null) {
            for (String s2 : properties) {
                if (pBasics.isEquals(s2,s)) return;
            }
            properties.add(s);
        }
    }

    /**
     * Rebuilds the add-on rows for one bundle. The layout is cleared before the null-bundle check,
     * so switching bundles never leaves old rows, and a null bundle leaves the list empty. Only
     * add-ons whose status is "A" get a row, and each row is tagged with its add-on id so
     * getSelectedAddOnIds can map the checkbox back to it.
     */
    public static void fillAddOns(Context context, View innerView, cBundle bundle) {
        if (innerView == null) return;
        LinearLayout bundleAddonsLayout = innerView.findViewById(R.id.bundleAddonsLayout);
        bundleAddonsLayout.removeAllViews();
        if (bundle == null) return;

        // Create and add views to the layout based on the array
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (bundle.addOns != null) {
            for (cBundle.BundleAddOnDetail addonData : bundle.addOns) {
                if (pBasics.isEquals("A", addonData.status)) {

                    // The add-on's name and description are read below without a null check, so
                    // every shown add-on id must exist in the wrapper's add-on catalogue.
                    cAddon addon = cBundlesWrapper.getAddonById(addonData.addOnId);

                    View childView = inflater.inflate(R.layout.bundles_popup_addon_element, null);

                    // Builds text such as "(" + formatted price + " / " + recurrence label + ")";
                    // for price 9.5 with priceKind "R" and subscriptionPrice "M" it ends in the
                    // monthly payment label.
                    String addonPriceText = "(" + formatPrice(addonData.price, addonData.currency) + " / " + paymentRecurrenceLabel(addonData.priceKind, addonData.subscriptionPrice) + ")";
                    ((AppCompatCheckBox)childView.findViewById(R.id.bundleAddOnCheck)).setText(addon.getNameByIsoCodeWithFallback(psCommon.INSTANCE.getIsoForLanguage(psCommon.INSTANCE.getCURRENT_LANGUAGE()))+" " +addonPriceText);

                    // For the subscribed bundle the checkboxes restore exactly the add-ons already
                    // subscribed, and defaults and required locks are not applied. For any other
                    // bundle isDefault sets the initial state, and a required add-on is forced on
                    // and disabled so the user cannot untick it.
                    if (pBasics.isEquals(bundle.id, cBundlesWrapper.getSubscribedBundleId())) {
                        String[] subscribedAddOnsId = cBundlesWrapper.getSubscribedAddOnsId();
                        if (subscribedAddOnsId != null) {
                            for (String addonId: subscribedAddOnsId) {
                                if (pBasics.isEquals(addonId, addonData.addOnId)) {
                                    ((AppCompatCheckBox)childView.findViewById(R.id.bundleAddOnCheck)).setChecked(true);
                                }
                            }
                        }
                    } else {
                        ((AppCompatCheckBox)childView.findViewById(R.id.bundleAddOnCheck)).setChecked(addonData.isDefault);
                        if (addonData.required) {
                            ((AppCompatCheckBox)childView.findViewById(R.id.bundleAddOnCheck)).setChecked(true);
                            ((AppCompatCheckBox)childView.findViewById(R.id.bundleAddOnCheck)).setEnabled(false);
                        }
                    }
                    // Tints the checkbox with the colour list from CommonFunctions, which is
                    // called with a null argument here.
                    CompoundButtonCompat.setButtonTintList(
                            ((AppCompatCheckBox)childView.findViewById(R.id.bundleAddOnCheck)),
                            CommonFunctions.getColorStateList(null)
                    );
                    ((TextView)childView.findViewById(R.id.bundleAddOnDescription)).setText(HtmlCompat.fromHtml(addon.getDescriptionByIsoCodeWithFallback(psCommon.INSTANCE.getIsoForLanguage(psCommon.INSTANCE.getCURRENT_LANGUAGE())),HtmlCompat.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM));
                    // The tag is what getSelectedAddOnIds returns for a checked row, so it must be
                    // set on the row's root view and not on the checkbox.
                    childView.setTag(addonData.addOnId);
                    bundleAddonsLayout.addView(childView);
                }
            }
        }
    }

    /**
     * Draws one bundle into innerView: name, HTML description, price, navigation arrows,
     * "selected" badge, add-on rows and header image. An unknown id only disables both arrows and
     * hides the badge, leaving the previously drawn texts in place.
     */
    public static void showBundle(Context context, View innerView, String bundleId) {
        cBundle bundle = cBundlesWrapper.getBundleById(bundleId);
        if (bundle != null) {
            String name = bundle.getNameByIsoCodeWithFallback(psCommon.INSTANCE.getIsoForLanguage(psCommon.INSTANCE.getCURRENT_LANGUAGE()));
            String description = bundle.getDescriptionByIsoCodeWithFallback(psCommon.INSTANCE.getIsoForLanguage(psCommon.INSTANCE.getCURRENT_LANGUAGE()));
            // Newline characters are stripped from the description before HTML parsing; a null
            // description skips the replace and is passed on as it is.
            if (description != null) description = description.replace("\n","");
            ((TextView)innerView.findViewById(R.id.bundleName)).setText(name);
            ((TextView)innerView.findViewById(R.id.bundleDescription)).setText(HtmlCompat.fromHtml(description,HtmlCompat.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM));
            ((ScrollView)innerView.findViewById(R.id.scrollView)).scrollTo(0,0);
            String bundlePriceText = "(" + formatPrice(bundle.price, bundle.currency) + " / " + paymentRecurrenceLabel(bundle.priceKind, bundle.subscriptionPrice) +")";
            ((TextView)innerView.findViewById(R.id.bundlePrice)).setText(bundlePriceText);

            innerView.findViewById(R.id.bundleNavigationLeft).setEnabled(true);
            innerView.findViewById(R.id.bundleNavigationRight).setEnabled(true);
            int bundleIndex = cBundlesWrapper.getBundlePosition(bundleId);
            if (bundleIndex == -1) {
                innerView.findViewById(R.id.bundleNavigationLeft).setEnabled(false);
                innerView.findViewById(R.id.bundleNavigationRight).setEnabled(false);
            }
            // The first bundle, index 0, disables the left arrow and every other index enables it.
            if (bundleIndex == 0) {
                innerView.findViewById(R.id.bundleNavigationLeft).setEnabled(false);
            } else {
                innerView.findViewById(R.id.bundleNavigationLeft).setEnabled(true);
            }
            // The last index, length − 1, disables the right arrow; with three bundles and index
            // 2, left ends enabled and right disabled, and with a single bundle both end disabled.
            if (bundleIndex == cBundlesWrapper.getBundles().length-1) {
                innerView.findViewById(R.id.bundleNavigationRight).setEnabled(false);
            } else {
                innerView.findViewById(R.id.bundleNavigationRight).setEnabled(true);
            }
            // The "selected" badge appears only when the shown bundle is the one the wrapper
            // reports as subscribed.
            if (pBasics.isEquals(bundle.id, cBundlesWrapper.getSubscribedBundleId())) {
                innerView.findViewById(R.id.bundleHeaderSelected).setVisibility(View.VISIBLE);
            } else {
                innerView.findViewById(R.id.bundleHeaderSelected).setVisibility(View.GONE);
            }

            String imageUrl = bundle.getUrlByIsoCodeWithFallback(psCommon.INSTANCE.getIsoForLanguage(psCommon.INSTANCE.getCURRENT_LANGUAGE()));
            // The add-on rows are rebuilt for this bundle before the image loads, so checkbox
            // state always matches the bundle on screen.
            fillAddOns(context,innerView, bundle);
            ((ImageView)innerView.findViewById(R.id.bundleHeaderImage)).setImageResource(R.drawable.bundles_popup_image_loading);
            loadImageInto((ImageView)innerView.findViewById(R.id.bundleHeaderImage),imageUrl);
        } else {
            innerView.findViewById(R.id.bundleNavigationLeft).setEnabled(false);
            innerView.findViewById(R.id.bundleNavigationRight).setEnabled(false);
            innerView.findViewById(R.id.bundleHeaderSelected).setVisibility(View.GONE);
        }
    }

    /**
     * Maps the price codes to a localized label. Null or empty priceKind gives "". "O" and any
     * unrecognised kind give the one-shot label. "R" uses subscriptionPrice: "Y" yearly, "B"
     * semiannual, "Q" quarterly, "M" monthly, any other value yearly, and an empty value the
     * undefined-recurrence label.
     */
    public static String paymentRecurrenceLabel(String priceKind,String subscriptionPrice) {
        if (pBasics.isNotNullAndEmpty(priceKind)) {
            switch (priceKind) {
                case "O": return cCore.INSTANCE.getMasterLanguageString("BUNDLE_ONE_SHOT");
                case "R":
                    // Every path inside case "R" returns, so control never falls through into the
                    // default case.
                    if (pBasics.isNotNullAndEmpty(subscriptionPrice)) {
                        return switch (subscriptionPrice) {
                            case "Y" -> cCore.INSTANCE.getMasterLanguageString("BUNDLE_PAYMENT_YEARLY");
                            case "B" -> cCore.INSTANCE.getMasterLanguageString("BUNDLE_PAYMENT_SEMIANNUALLY");
                            case "Q" -> cCore.INSTANCE.getMasterLanguageString("BUNDLE_PAYMENT_QUARTERLY");
                            case "M" -> cCore.INSTANCE.getMasterLanguageString("BUNDLE_PAYMENT_MONTHLY");
                            default -> cCore.INSTANCE.getMasterLanguageString("BUNDLE_PAYMENT_YEARLY");
                        };
                    } else return cCore.INSTANCE.getMasterLanguageString("BUNDLE_UNDEFINED_PAYMENT_RECURRENCE");
                default:
                    return cCore.INSTANCE.getMasterLanguageString("BUNDLE_ONE_SHOT");

            }
        } else return "";
    }

    /**
     * Formats with the default locale's currency style, using the ISO code held in the wrapper's
     * currency entry; that code must be one Currency.getInstance accepts. An unknown currencyCode
     * falls back to the raw double, so 9.5 becomes "9.5".
     */
    public static String formatPrice(double price, String currencyCode) {
        cCurrency currency = cBundlesWrapper.getCurrency(currencyCode);
        if (currency != null) {
            NumberFormat format = NumberFormat.getCurrencyInstance();
            format.setCurrency(Currency.getInstance(currency.iso));
            return format.format(price);
        }
        return String.valueOf(price);
    }
    /**
     * Shows the image for url from the on-disk cache when possible and otherwise starts a
     * background download. A null view does nothing; an empty url clears the image, which also
     * removes the loading placeholder.
     */
    public static void loadImageInto(ImageView imageView, String url) {

        if (imageView == null) return;
        if (!pBasics.isNotNullAndEmpty(url)) {
            imageView.setImageDrawable(null);
            return;
        }
        // The cache path is derived from the URL, so the same URL always maps to the same file as
        // the one ImageWebDownloader writes.
        String fileName = pImageDir.getImageForUrl(url);
        Bitmap bitmap = null;
        try {
            // A missing file or a read error leaves bitmap null; exceptions are swallowed so a bad
            // cache file just leads to a fresh download.
            if (pBasics.isNotNullAndEmpty(fileName)) if (new File(fileName).exists()) bitmap = pImage.getImageFromFile(fileName);
        } catch (Exception ignore) {

        }

        // Only a cache miss starts an ImageWebDownloader; the view then keeps the placeholder
        // until the download finishes.
        if (bitmap == null) {
            ImageWebDownloaderParams p = new ImageWebDownloaderParams();
                p.url = url;
                p.image = imageView;

            ImageWebDownloader downloader = new ImageWebDownloader();
            downloader.execute(p);
        } else {
            try {
                imageView.setImageBitmap(bitmap);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Returns the tags of rows whose checkbox is checked, in row order. Only direct children that
     * are LinearLayouts are treated as rows, and inside each only AppCompatCheckBox children
     * count. Disabled required checkboxes are still checked, so required add-ons are included.
     * innerView must not be null.
     */
    public static String[] getSelectedAddOnIds(View innerView) {
        // Get a reference to the parent layout
        ArrayList<String> selectedAddonIds = new ArrayList<>();
        LinearLayout bundleAddonsLayout = innerView.findViewById(R.id.bundleAddonsLayout);
        if (bundleAddonsLayout != null) {
            // Iterate over all child views
            for (int i = 0; i < bundleAddonsLayout.getChildCount(); i++) {
                View childView = bundleAddonsLayout.getChildAt(i);

                if (childView instanceof LinearLayout) {
                    LinearLayout addonLayout = (LinearLayout) childView;
                    // The tag set by fillAddOns is the add-on id; a row without a tag would add a
                    // null entry when its box is checked.
                    String addonId = (String) addonLayout.getTag();

                    for (int j = 0; j < addonLayout.getChildCount(); j++) {
                        View grandChildView = addonLayout.getChildAt(j);

                        if (grandChildView instanceof AppCompatCheckBox) {
                            AppCompatCheckBox checkBox = (AppCompatCheckBox) grandChildView;
                            if (checkBox.isChecked()) selectedAddonIds.add(addonId);
                        }
                    }
                }
            }
        }

        return selectedAddonIds.toArray(new String[0]);
    }

    /**
     * Carries the URL and target view into the AsyncTask, which accepts a single params object.
     */
    public static class ImageWebDownloaderParams {
        public String url;
        public ImageView image;
    }

    /**
     * Downloads the image on a background thread into the same cache path loadImageInto checks,
     * then decodes and shows it on the UI thread in onPostExecute.
     */
    public static class ImageWebDownloader extends AsyncTask<ImageWebDownloaderParams, String, Boolean > {
        public ImageWebDownloaderParams p;
        public String fileName;

        @Override
        public Boolean doInBackground(ImageWebDownloaderParams... params) {
            this.p = params[0];

            fileName = pImageDir.getImageForUrl(p.url);
            // LargeDownloadFromUrl returns the saved file name or null; the task's Boolean result
            // is simply whether a name came back.
            fileName = pDownloader.LargeDownloadFromUrl(p.url,fileName, null,0);
            return fileName != null;
        }

        @Override
        public void onPostExecute(Boolean result) {
            // A failed download leaves the current image, usually the placeholder, untouched; a
            // download that cannot be decoded clears the view instead.
            if (result) {
                if (this.p.image != null) {
                    Bitmap bitmap = null;
                    try {
                        if (pBasics.isNotNullAndEmpty(fileName)) if (new File(fileName).exists()) bitmap = pImage.getImageFromFile(fileName);
                    } catch (Exception ignore) {
                    }
                    if (bitmap != null) {
                        try {
                            this.p.image.setImageBitmap(bitmap);
                        } catch (Exception e) {
                        }
                    } else {
                        this.p.image.setImageDrawable(null);
                    }
                }
            }
        }
    }

    /**
     * Final outcome for the popup's caller: true after a successful create or update, a
     * future-dated change, or when the popup is skipped for an active subscription; false for no
     * change, exit, cancellation or sync problems.
     */
    public interface IBundlesPopupCallback {
        void completed(boolean result);
    }
    public interface SubscriptionSyncCallback {
        void completed(boolean result);
    }
    /**
     * Delivers the result of the capability check and confirmation chain that runs before a
     * subscription is created or updated.
     */
    public interface IComputeCapabilitiesCallback {
        void completed(CapabilityResult result);
    }
    /**
     * proceed lets the OK handler send the create or update request; future closes the dialog
     * reporting true with no request; error stops the flow and leaves the dialog open.
     */
    public enum CapabilityResult {
        proceed,
        error,
        future;

        /**
         * Returns a freshly built array of all three constants on each call.
         */
        public static CapabilityResult[] all() {
            return new CapabilityResult[]{proceed, error, future};
        }
    }
    public interface ILicensePropertiesCallback {
        void completed();
    }
    /**
     * Shows a progress dialog, asks the license manager for license properties, and when that
     * returns posts twice to the main looper before LicensePropertiesRunnable dismisses the dialog
     * and calls callback. The nested post means the runnable runs only after messages already
     * queued on the main looper when the first post ran.
     */
    public static void loadLicenseProperties(Context context, ILicensePropertiesCallback callback) {
        ProgressDialog pd = ProgressDialogIndeterminate.newInstance(
                context,
                psCommon.INSTANCE.getMasterLanguageString("Procesando____"),
                psCommon.INSTANCE.getMasterLanguageString("PleaseWaitLicenseInfo___"),
                psCommon.currentPragma.indeterminateColor
        );
        cLicenseManager.getLicenseProperties(() -> {
            new Handler(Looper.getMainLooper()).post(() -> new Handler(Looper.getMainLooper()).post(new LicensePropertiesRunnable(pd, callback)));
        });
    }

    /**
     * Handles the dialog's three buttons. onResult always returns false; the dialog is closed
     * explicitly through bundleDialog.Close at the end of each path that finishes the popup.
     */
    public static class PopupDialogResultHandler implements ContentBox.OnDialogResult {
        private final Context context;
        private final View innerView;
        private final IBundlesPopupCallback callback;

        public PopupDialogResultHandler(Context context, View innerView, IBundlesPopupCallback callback) {
            this.context = context;
            this.innerView = innerView;
            this.callback = callback;
        }

        @Override
        public boolean onResult(View sender, ContentBox.DialogResult dialogResult) {
            boolean result = false;
            switch (dialogResult) {
                case Ok:
                    // For OK with a change, the capability check and question run from a
                    // main-looper post; an error result does nothing, so the dialog stays open for
                    // another choice.
                    if (cBundlesPopup.hasChanged()) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            computeCapabilities(context, selectedBundleId, getSelectedAddOnIds(innerView), new IComputeCapabilitiesCallback() {
                                @Override
                                public void completed(CapabilityResult result) {
                                    if (result == CapabilityResult.proceed) {
                                        // The subscription is composed after the user confirmed,
                                        // from the checkboxes as they are at that moment.
                                        cSubscription newSubscription = composeSubscription();
                                        // With no subscribed id the wrapper has no subscription to
                                        // change, so a create request is sent; otherwise an update
                                        // for the existing subscription id carries the new bundle
                                        // and add-ons.
                                        if (cBundlesWrapper.getSubscribedId() == null) {
                                            cRestfulCreateSubscription restfulCreateSubscription = new cRestfulCreateSubscription(newSubscription);
                                            restfulCreateSubscription.setRequestCallback(new CreateSubscriptionCallback(
                                                    PopupDialogResultHandler.this,
                                                    newSubscription,
                                                    context,
                                                    callback
                                            ));
                                            restfulCreateSubscription.run();
                                        } else {
                                            if (cMain.isExtendedLog) pMessage.AddErrorLog("Subscriptions", "Calling cRestfulUpdateSubscription with bundleId = " + cBundlesWrapper.getSubscribedId(), false);
                                            cRestfulUpdateSubscription restfulUpdateSubscription = new cRestfulUpdateSubscription(cBundlesWrapper.getSubscribedId(), newSubscription);
                                            restfulUpdateSubscription.setRequestCallback(new UpdateSubscriptionCallback(
                                                    PopupDialogResultHandler.this,
                                                    newSubscription,
                                                    context,
                                                    callback
                                            ));
                                            restfulUpdateSubscription.run();
                                        }
                                    }
                                    // A future-dated change has already been handled by
                                    // changeCurrentSubscription, so it only reports true and
                                    // closes, with no REST call.
                                    if (result == CapabilityResult.future) {
                                        new Handler(Looper.getMainLooper()).post(() -> {
                                            if (callback != null) callback.completed(true);
                                            bundleDialog.Close();
                                        });
                                    }
                                }
                            });

                        });
                    } else {
                        // Nothing differs from the stored subscription, so the dialog closes and
                        // the caller is told false.
                        if (cMain.isExtendedLog) pMessage.AddErrorLog("Subscriptions", "Subscription NOT changed because checkEquality true", false);
                        new Handler(Looper.getMainLooper()).post(() -> {
                            if (callback != null) callback.completed(false);
                            bundleDialog.Close();
                        });
                    }
                    break;
                case Cancel:
                    // A user with an active bundle can close freely; without one they must confirm
                    // leaving first, and answering anything other than OK keeps the dialog open.
                    if (cBundlesWrapper.getActiveSubscribedBundle() != null) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            if (callback != null) callback.completed(false);
                            bundleDialog.Close();
                        });
                    } else {
                        pQuestion.RunNoModal(
                                cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                                cCore.INSTANCE.getMasterLanguageString("BUNDLE_EXIT_SELECTION"),
                                context,
                                new pQuestion.OnDialogResult() {
                                    @Override
                                    public void onResult(Object sender, pQuestion.DialogResult dialogResult) {
                                        if (dialogResult == pQuestion.DialogResult.OK) {
                                            new Handler(Looper.getMainLooper()).post(() -> {
                                                if (callback != null) callback.completed(false);
                                                bundleDialog.Close();
                                            });
                                        }
                                    }
                                }

                        );
                    }
                    break;
                // The neutral button starts cancellation through CancelRunnable, which asks for
                // confirmation before any request is sent.
                case Neutral:
                    new Handler(Looper.getMainLooper()).post(new CancelRunnable(this));
                    break;
            }
            return result;
        }
    }
    /**
     * Turns the sync result into the next step on the main looper: failed sync, null bundle list,
     * empty list, missing license, or loading current subscriptions. Each stopping branch
     * dismisses the shared progress dialog before showing its message.
     */
    public static class SyncCallbackHandler implements SubscriptionSyncCallback {
        private final boolean openPopupRegardlessOfSubscriptionStatus;
        private final IBundlesPopupCallback callback;
        private final String projectCode;
        private final Context context;

        public SyncCallbackHandler(
                boolean openPopupRegardlessOfSubscriptionStatus,
                IBundlesPopupCallback callback, String projectCode,
                Context context) {

            this.openPopupRegardlessOfSubscriptionStatus = openPopupRegardlessOfSubscriptionStatus;
            this.callback = callback;
            this.projectCode = projectCode;
            this.context = context;
        }

        @Override
        public void completed(boolean result) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (result) {
                    if (cBundlesWrapper.getBundles() != null) {
                        if (cBundlesWrapper.getBundles().length > 0) {
                            // A license is needed to fetch current subscriptions; without one the
                            // NOT_LICENSED message is shown and, once it is dismissed,
                            // KillProcessCallback ends the app process.
                            if (pBasics.isNotNullAndEmpty(cLicenseManager.getLicense())) {

                                // BundlesLoadedCallback receives the same flag, caller callback,
                                // project code and context, so the decision to open the popup is
                                // made after the subscriptions arrive.
                                cBundlesWrapper.getCurrentSubscriptions(
                                        cLicenseManager.getLicense(),
                                        true,
                                        new BundlesLoadedCallback(
                                                this,
                                                openPopupRegardlessOfSubscriptionStatus,
                                                callback,
                                                projectCode,
                                                context
                                        )
                                );

                            } else {
                                if (progressDialog != null) progressDialog.dismiss();
                                pMessage.ShowMessage(
                                        context,
                                        cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                                        cCore.INSTANCE.getMasterLanguageString("NOT_LICENSED"),
                                        pEnum.MessageKind.Error,
                                        10,
                                        new KillProcessCallback(this)
                                );
                            }
                        } else {
                            if (progressDialog != null) progressDialog.dismiss();
                            pMessage.ShowMessage(
                                    context,
                                    cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                                    cCore.INSTANCE.getMasterLanguageString("BUNDLES_EMPTY"),
                                    pEnum.MessageKind.Alert,
                                    new EmptyBundlesCallback(this, callback)
                            );
                        }
                    } else {
                        if (progressDialog != null) progressDialog.dismiss();
                        pMessage.ShowMessage(
                                context,
                                cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                                cCore.INSTANCE.getMasterLanguageString("BUNDLES_EMPTY"),
                                pEnum.MessageKind.Alert,
                                new EmptyBundlesDismissCallback(this, callback)
                        );
                    }
                } else {
                    if (progressDialog != null) progressDialog.dismiss();
                    pMessage.ShowMessage(
                            context,
                            cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                            cCore.INSTANCE.getMasterLanguageString("BUNDLES_READ_ERROR"),
                            pEnum.MessageKind.Alert,
                            new ReadErrorCallback(this, callback)
                    );
                }
            });
        }
    }

    /**
     * Runs after current subscriptions load, whatever their result flag, and always dismisses the
     * progress dialog first. With an active bundle and no forced opening the caller gets true and
     * no dialog appears; otherwise the static popupView is shown through runPopupContentBox.
     */
    public static class BundlesLoadedCallback implements cBundlesWrapper.IBundlesCallback {
        private final SyncCallbackHandler owner;
        private final  boolean openPopupRegardlessOfSubscriptionStatus;
        private final  IBundlesPopupCallback callback;
        private final  String projectCode;
        private final  Context context;

        public BundlesLoadedCallback(
                final SyncCallbackHandler owner,
                final  boolean openPopupRegardlessOfSubscriptionStatus,
                final  IBundlesPopupCallback callback,
                final  String projectCode,
                final  Context context) {

            this.owner = owner;
            this.openPopupRegardlessOfSubscriptionStatus = openPopupRegardlessOfSubscriptionStatus;
            this.callback = callback;
            this.projectCode = projectCode;
            this.context = context;
        }

        @Override
        public void completed(boolean result) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (progressDialog != null) progressDialog.dismiss();
                if (cBundlesWrapper.getActiveSubscribedBundle() != null && !openPopupRegardlessOfSubscriptionStatus) {
                    if (callback != null) callback.completed(true);
                } else {
                    runPopupContentBox(projectCode, context, popupView, callback);
                }
            });
        }
    }

    /**
     * Handles the answer to the confirmation question. Any answer other than OK gives error. For
     * OK, a new subscription with remaining trial days above 0 proceeds at once; one with 0 days
     * is sent through changeCurrentSubscription, whose status decides the result.
     */
    public static class SubscriptionStatusHandler implements pQuestion.OnDialogResult {
        private final Context context;
        private final IComputeCapabilitiesCallback callback;
        public SubscriptionStatusHandler(Context context, IComputeCapabilitiesCallback callback) {
            this.context  = context;
            this.callback = callback;
        }

        @Override
        public void onResult(Object o, pQuestion.DialogResult dialogResult) {
            if (dialogResult == pQuestion.DialogResult.OK) {
                // composeSubscription is called again below for getActiveBundle; both calls read
                // the same checkbox state, so they describe the same selection.
                cSubscription subscription = composeSubscription();
                if (cBundlesWrapper.getEndOfTrialInformation(subscription).remainingDays == 0) {
                    cBundlesWrapper.changeCurrentSubscription(
                            context,
                            composeSubscription().getActiveBundle(),
                            (status, effectiveDate) -> {
                                new Handler(Looper.getMainLooper()).post(() -> {
                                    new Handler(Looper.getMainLooper()).post(() -> {
                                        // success proceeds directly; future, cancelled and error
                                        // first show a message and report future, error and error
                                        // respectively once it is dismissed.
                                        switch (status) {
                                            case success: {
                                                if (callback != null) callback.completed(CapabilityResult.proceed);
                                            } break;
                                            case future: {
                                                String effectiveDateString = "";
                                                // With a null effective date the %s placeholder in
                                                // the localized text is filled with an empty string.
                                                if (effectiveDate != null) effectiveDateString = pBasics.getShortStringFromDate(effectiveDate);
                                                pMessage.ShowMessage(context, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), String.format(cCore.INSTANCE.getMasterLanguageString("ACTUP_SUBSCRIPTION_FUTURE"), effectiveDateString), pEnum.MessageKind.Alert, new FutureNoticeCallback(this, callback));
                                            } break;
                                            case cancelled: {
                                                pMessage.ShowMessage(context, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("ACTUP_SUBSCRIPTION_CANCELLED"), pEnum.MessageKind.Alert, new CancelledNoticeCallback(this, callback));
                                            } break;
                                            case error: {
                                                pMessage.ShowMessage(context, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("ACTUP_SUBSCRIPTION_ERROR"), pEnum.MessageKind.Error, new ErrorNoticeCallback(this, callback));
                                            } break;
                                        }
                                    });
                                });
                            }
                    );
                } else {
                    if (callback != null) callback.completed(CapabilityResult.proceed);
                }
            } else {
                if (callback != null) callback.completed(CapabilityResult.error);
            }
        }
    }

    /**
     * Used when the bundle list is null: after the message is dismissed the caller is told false.
     */
    public static class EmptyBundlesDismissCallback implements OnMessageCallback {
        private final SyncCallbackHandler owner;
        private final IBundlesPopupCallback callback;
        public EmptyBundlesDismissCallback(
            final SyncCallbackHandler owner,
            final IBundlesPopupCallback callback) {

            this.owner = owner;
            this.callback = callback;
        }
        @Override
        public void MessageCallback() {
            if (callback != null) callback.completed(false);
        }
    }

    /**
     * Used when the sync itself failed: dismissing the read-error message reports false to the
     * caller.
     */
    public static class ReadErrorCallback implements OnMessageCallback {
        private final SyncCallbackHandler owner;
        private final IBundlesPopupCallback callback;
        public ReadErrorCallback(
                final SyncCallbackHandler owner,
                final IBundlesPopupCallback callback) {

            this.owner = owner;
            this.callback = callback;
        }

        @Override
        public void MessageCallback() {
            if (callback != null) callback.completed(false);
        }
    }

    /**
     * Dismissing the NOT_LICENSED message ends the app process through Process.killProcess, so the
     * caller's callback is never called on this path.
     */
    public static class KillProcessCallback implements OnMessageCallback {
        private final SyncCallbackHandler owner;

        public KillProcessCallback(final SyncCallbackHandler owner) {
            this.owner = owner;
        }

        @Override
        public void MessageCallback() {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Used when sync returned a bundle array of length 0: the caller gets false after the message
     * is dismissed.
     */
    public static class EmptyBundlesCallback implements OnMessageCallback {
        private final SyncCallbackHandler owner;
        private final IBundlesPopupCallback callback;
        public EmptyBundlesCallback(
                final SyncCallbackHandler owner,
                final IBundlesPopupCallback callback) {

            this.owner = owner;
            this.callback = callback;
        }
        @Override
        public void MessageCallback() {
            if (callback != null) callback.completed(false);
        }
    }

    /**
     * Runs on the main looper after license properties load; it dismisses the progress dialog
     * before handing control to the next step.
     */
    public static class LicensePropertiesRunnable implements Runnable {
        private final ProgressDialog dialog;
        private final ILicensePropertiesCallback callback;

        public LicensePropertiesRunnable(final ProgressDialog dialog, final ILicensePropertiesCallback callback) {
            this.dialog = dialog;
            this.callback = callback;
        }

        @Override
        public void run() {
            dialog.dismiss();
            if (callback != null) callback.completed();
        }
    }

    /**
     * Handles the create-subscription response. On success the subscription is stored as current
     * in the wrapper and its license properties are processed before license properties are
     * reloaded, so later steps read the new state. On failure an error message is shown, the
     * caller is not called and the dialog stays open.
     */
    public static class CreateSubscriptionCallback implements cRestfulBase.RequestCallback {
        private final PopupDialogResultHandler owner;
        private final cSubscription subscription;
        private final Context context;
        private final IBundlesPopupCallback callback;

        public CreateSubscriptionCallback(
                final PopupDialogResultHandler owner,
                final cSubscription subscription,
                final Context context,
                final IBundlesPopupCallback callback) {

            this.owner = owner;
            this.subscription = subscription;
            this.context = context;
            this.callback = callback;
        }
        @Override
        public void onStep(String s) {

        }

        @Override
        public void onFinished(Object o, cRestfulBase.RequestResultStatus requestResultStatus, Object o2) {
            if (requestResultStatus == cRestfulBase.RequestResultStatus.Successful) {
                cBundlesWrapper.setCurrentSubscription(this.subscription);
                cBundlesWrapper.processBundleLicenseProperties(this.subscription);
                loadLicenseProperties(context, new LicenseCreatedHandler(this));
            } else {
                pMessage.ShowMessage(context, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("BUNDLE_SELECTED_CREATED_ERROR"), pEnum.MessageKind.Error, new NoOpMessageCallback(this));
            }
        }
    }

    /**
     * Same flow as CreateSubscriptionCallback for an update request, ending in
     * LicenseUpdatedHandler on success and in an error message that leaves the dialog open on
     * failure.
     */
    public static class UpdateSubscriptionCallback implements cRestfulBase.RequestCallback {
        private final PopupDialogResultHandler owner;
        private final cSubscription subscription;
        private final Context context;
        private final IBundlesPopupCallback callback;

        public UpdateSubscriptionCallback(
                final PopupDialogResultHandler owner,
                final cSubscription subscription,
                final Context context,
                final IBundlesPopupCallback callback) {

            this.owner = owner;
            this.subscription = subscription;
            this.context = context;
            this.callback = callback;
        }
        @Override
        public void onStep(String s) {

        }

        @Override
        public void onFinished(Object o, cRestfulBase.RequestResultStatus requestResultStatus, Object o2) {
            if (requestResultStatus == cRestfulBase.RequestResultStatus.Successful) {
                cBundlesWrapper.setCurrentSubscription(this.subscription);
                cBundlesWrapper.processBundleLicenseProperties(this.subscription);
                loadLicenseProperties(context, new LicenseUpdatedHandler(this));
            } else {
                pMessage.ShowMessage(context, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("BUNDLE_SELECTED_UPDATED_ERROR"), pEnum.MessageKind.Error, new UpdateErrorMessageCallback(this));
            }
        }
    }


    /**
     * Once license properties have reloaded after a create, the created message is shown and its
     * dismissal continues in TrialStatusMessageHandler.
     */
    public static class LicenseCreatedHandler implements ILicensePropertiesCallback {
        private final CreateSubscriptionCallback owner;

        public LicenseCreatedHandler(final CreateSubscriptionCallback owner) {
            this.owner = owner;
        }

        @Override
        public void completed() {
            pMessage.ShowMessage(owner.context, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("BUNDLE_SELECTED_CREATED"), pEnum.MessageKind.Information, new TrialStatusMessageHandler(this));
        }
    }

    /**
     * After the created message: with 0 remaining trial days the caller gets true and the dialog
     * closes. Otherwise a trial message is shown first, as an Alert when 5 or fewer days remain
     * and as Information above that; 3 days gives Alert and 12 gives Information.
     */
    public static class TrialStatusMessageHandler implements OnMessageCallback {
        private final LicenseCreatedHandler owner;
        public TrialStatusMessageHandler(final LicenseCreatedHandler owner) {
            this.owner = owner;
        }

        @Override
        public void MessageCallback() {
            // owner.owner is the CreateSubscriptionCallback, so this reads the subscription that
            // was sent in the create request.
            int remainingDays = cBundlesWrapper.getEndOfTrialInformation(owner.owner.subscription).remainingDays;
            if (remainingDays == 0) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (owner.owner.callback != null) owner.owner.callback.completed(true);
                    bundleDialog.Close();
                });
            } else {
                pEnum.MessageKind kind = pEnum.MessageKind.Information;
                if (remainingDays <= 5) kind = pEnum.MessageKind.Alert;
                pMessage.ShowMessage(
                        owner.owner.context,
                        cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                        cBundlesWrapper.composeTrialMessage(cBundlesWrapper.getCurrentSubscription()),
                        kind,
                        10,
                        new TrialCloseCallback(this)
                );
            }
        }


    }

    /**
     * Walks the owner chain TrialStatusMessageHandler → LicenseCreatedHandler →
     * CreateSubscriptionCallback to reach the caller's callback, then reports true and closes the
     * dialog.
     */
    public static class TrialCloseCallback implements OnMessageCallback {
        private final TrialStatusMessageHandler owner;

        public TrialCloseCallback(final TrialStatusMessageHandler owner) {
            this.owner = owner;
        }
        @Override
        public void MessageCallback() {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (owner.owner.owner.callback != null) owner.owner.owner.callback.completed(true);
                bundleDialog.Close();
            });
        }
    }

    /**
     * Update counterpart of LicenseCreatedHandler: shows the updated message and continues in
     * UpdateTrialStatusHandler.
     */
    public static class LicenseUpdatedHandler implements ILicensePropertiesCallback {
        private final UpdateSubscriptionCallback owner;

        public LicenseUpdatedHandler(final UpdateSubscriptionCallback owner) {
            this.owner = owner;
        }

        @Override
        public void completed() {
            pMessage.ShowMessage(owner.context, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("BUNDLE_SELECTED_UPDATED"), pEnum.MessageKind.Information, new UpdateTrialStatusHandler(this));
        }
    }

    /**
     * Like TrialStatusMessageHandler but for updates; the trial message here is always shown as
     * Information, whatever the number of days left.
     */
    public static class UpdateTrialStatusHandler implements OnMessageCallback {
        private final LicenseUpdatedHandler owner;
        public UpdateTrialStatusHandler(final LicenseUpdatedHandler owner) {
            this.owner = owner;
        }

        @Override
        public void MessageCallback() {
            if (cBundlesWrapper.getEndOfTrialInformation(owner.owner.subscription).remainingDays == 0) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (owner.owner.callback != null) owner.owner.callback.completed(true);
                    bundleDialog.Close();
                });
            } else {
                pMessage.ShowMessage(
                        owner.owner.context,
                        cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                        cBundlesWrapper.composeTrialMessage(cBundlesWrapper.getCurrentSubscription()),
                        pEnum.MessageKind.Information,
                        10,
                        new UpdateCloseCallback(this)
                );
            }
        }

    }

    /**
     * Reaches the caller's callback through UpdateTrialStatusHandler → LicenseUpdatedHandler →
     * UpdateSubscriptionCallback, reports true and closes the dialog.
     */
    public static class UpdateCloseCallback implements OnMessageCallback {
        private final UpdateTrialStatusHandler owner;

        public UpdateCloseCallback(final UpdateTrialStatusHandler owner) {
            this.owner = owner;
        }
        @Override
        public void MessageCallback() {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (owner.owner.owner.callback != null) owner.owner.owner.callback.completed(true);
                bundleDialog.Close();
            });
        }
    }

    /**
     * Dismissing the update error message does nothing further, so the dialog stays open and the
     * caller is not called.
     */
    public static class UpdateErrorMessageCallback implements OnMessageCallback {
        private final UpdateSubscriptionCallback owner;
        public UpdateErrorMessageCallback(final UpdateSubscriptionCallback owner) {
            this.owner = owner;
        }
        @Override
        public void MessageCallback() {

        }
    }

    /**
     * On OK the current subscription is marked cancelled in the wrapper first and that same object
     * is then sent as an update for the subscribed id; building the request after the cancel is
     * what puts the cancellation in the payload. Any other answer does nothing.
     */
    public static class CancelConfirmHandler implements pQuestion.OnDialogResult {
        private final CancelRunnable owner;

        public CancelConfirmHandler(final CancelRunnable owner) {
            this.owner = owner;
        }

        @Override
        public void onResult(Object sender, pQuestion.DialogResult dialogResult) {
            if (dialogResult == pQuestion.DialogResult.OK) {
                cBundlesWrapper.cancelAllSubscriptions(cBundlesWrapper.getCurrentSubscription());
                if (cMain.isExtendedLog) pMessage.AddErrorLog("Subscriptions", "CANCEL ** Calling cRestfulUpdateSubscription with bundleId = " + cBundlesWrapper.getSubscribedId(), false);
                cRestfulUpdateSubscription restfulUpdateSubscription = new cRestfulUpdateSubscription(cBundlesWrapper.getSubscribedId(), cBundlesWrapper.getCurrentSubscription());
                restfulUpdateSubscription.setRequestCallback(new CancelSubscriptionCallback(this));
                restfulUpdateSubscription.run();
            }
        }
    }

    /**
     * A cancelled status from changeCurrentSubscription ends as error after the notice, so the OK
     * handler sends no request and the dialog stays open.
     */
    public static class CancelledNoticeCallback implements OnMessageCallback {
        private final SubscriptionStatusHandler owner;
        private final IComputeCapabilitiesCallback callback;
        public CancelledNoticeCallback(final SubscriptionStatusHandler owner, final IComputeCapabilitiesCallback callback) {
            this.owner = owner;
            this.callback = callback;
        }
        @Override
        public void MessageCallback() {
            if (callback != null) callback.completed(CapabilityResult.error);
        }
    }

    /**
     * An error status from changeCurrentSubscription likewise reports error once its message is
     * dismissed.
     */
    public static class ErrorNoticeCallback implements OnMessageCallback {
        private final SubscriptionStatusHandler owner;
        private final IComputeCapabilitiesCallback callback;
        public ErrorNoticeCallback(final SubscriptionStatusHandler owner, final IComputeCapabilitiesCallback callback) {
            this.owner = owner;
            this.callback = callback;
        }
        @Override
        public void MessageCallback() {
            if (callback != null) callback.completed(CapabilityResult.error);
        }
    }

    /**
     * Handles the cancellation response on the main looper. Context and caller callback come from
     * the owner chain CancelConfirmHandler → CancelRunnable → PopupDialogResultHandler. Success
     * refreshes the active bundle, clears bundle license properties and reloads license properties
     * before telling the user; failure only shows an error message.
     */
    public static class CancelSubscriptionCallback implements cRestfulBase.RequestCallback {
        private final CancelConfirmHandler owner;

        public CancelSubscriptionCallback(final CancelConfirmHandler owner) {
            this.owner = owner;
        }
        @Override
        public void onStep(String s) {

        }

        @Override
        public void onFinished(Object o, cRestfulBase.RequestResultStatus requestResultStatus, Object o2) {
            Handler handler = new Handler(Looper.getMainLooper());
            Context context = owner.owner.owner.context;
            IBundlesPopupCallback callback = owner.owner.owner.callback;
            handler.post(() -> {
                if (requestResultStatus == cRestfulBase.RequestResultStatus.Successful) {
                    cBundlesWrapper.updateActiveBundle();
                    cBundlesWrapper.clearBundleLicenseProperties();
                    loadLicenseProperties(context, new LicenseCancelledHandler(this, context, callback));
                } else {
                    pMessage.ShowMessage(
                            context,
                            cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                            cCore.INSTANCE.getMasterLanguageString("BUNDLE_SELECTED_CANCELLATION_ERROR"),
                            pEnum.MessageKind.Error,
                            new CancelErrorMessageCallback(this)
                    );
                }
            });
        }
    }

    /**
     * Dismissing the cancellation error does nothing further, leaving the dialog open and the
     * caller uncalled.
     */
    public static class CancelErrorMessageCallback implements OnMessageCallback {
        private final CancelSubscriptionCallback owner;
        public CancelErrorMessageCallback(final CancelSubscriptionCallback owner) {
            this.owner = owner;
        }
        @Override
        public void MessageCallback() {

        }

    }

    /**
     * After license properties reload following a cancellation, shows the cancelled message and
     * continues to CancelCloseCallback.
     */
    public static class LicenseCancelledHandler implements ILicensePropertiesCallback {
        private final CancelSubscriptionCallback owner;
        private final Context context;
        private final IBundlesPopupCallback callback;

        public LicenseCancelledHandler(
                final CancelSubscriptionCallback owner,
                final Context context,
                final IBundlesPopupCallback callback) {

            this.owner = owner;
            this.context = context;
            this.callback = callback;
        }

        @Override
        public void completed() {
            pMessage.ShowMessage(
                    context,
                    cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                    cCore.INSTANCE.getMasterLanguageString("BUNDLE_SELECTED_CANCELLED"),
                    pEnum.MessageKind.Information,
                    new CancelCloseCallback(this));
        }
    }

    /**
     * Ends the cancellation flow: the caller is told false, since no subscription remains
     * selected, and the dialog closes.
     */
    public static class CancelCloseCallback implements OnMessageCallback {
        private final LicenseCancelledHandler owner;

        public CancelCloseCallback(final LicenseCancelledHandler owner) {
            this.owner = owner;
        }

        @Override
        public void MessageCallback() {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (owner.callback != null) owner.callback.completed(false);
                bundleDialog.Close();
            });
        }

    }
    /**
     * Posted by the neutral button; asks the user to confirm the cancellation and hands the answer
     * to CancelConfirmHandler.
     */
    public static class CancelRunnable implements Runnable {
        private final PopupDialogResultHandler owner;

        public CancelRunnable(final PopupDialogResultHandler owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            pQuestion.RunNoModal(
                    cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                    cCore.INSTANCE.getMasterLanguageString("BUNDLE_SELECTED_CANCEL"),
                    owner.context,
                    new CancelConfirmHandler(this)
            );
        }
    }

    /**
     * Dismissing the create error message does nothing more; the dialog stays open for another
     * attempt.
     */
    public static class NoOpMessageCallback implements OnMessageCallback {
        private final CreateSubscriptionCallback owner;
        public NoOpMessageCallback(final CreateSubscriptionCallback owner) {
            this.owner = owner;
        }
        @Override
        public void MessageCallback() {

        }
    }

    /**
     * After the future-date notice, reports future, which makes the OK handler report true and
     * close the dialog without sending a request.
     */
    public static class FutureNoticeCallback implements OnMessageCallback {
        private final SubscriptionStatusHandler owner;
        private final IComputeCapabilitiesCallback callback;
        public FutureNoticeCallback(final SubscriptionStatusHandler owner, final IComputeCapabilitiesCallback callback) {
            this.owner = owner;
            this.callback = callback;
        }
        @Override
        public void MessageCallback() {
            if (callback != null) callback.completed(CapabilityResult.future);
        }
    }
}
