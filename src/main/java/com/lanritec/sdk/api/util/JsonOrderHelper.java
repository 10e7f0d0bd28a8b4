/*
 * Builds Gson instances that write request objects with their JSON members sorted by serialized
 * name. A caller picks a RequestType and gets that request's classes from
 * getCustomTypesForSerialization. It then passes the list to getOrderedGsonSerializer, which adds
 * a CustomFieldOrderSerializer for each class on top of an EvoTypeAdapterFactory. During
 * serialization each listed object becomes a JsonObject with its named members in case-insensitive
 * alphabetical order. Nested values go back through the Gson context, so nested listed classes are
 * ordered the same way.
 */
package com.lanritec.sdk.api.util;

import com.lanritec.sdk.api.BaseRequestComponent;
import com.lanritec.sdk.api.EvoTypeAdapterFactory;
import com.lanritec.sdk.api.config.ApplicationConfigurationData;
import com.lanritec.sdk.api.transaction.Addendum;
import com.lanritec.sdk.api.transaction.BankCardCapture;
import com.lanritec.sdk.api.transaction.CardData;
import com.lanritec.sdk.api.transaction.CardSecurityData;
import com.lanritec.sdk.api.transaction.ItemizedTax;
import com.lanritec.sdk.api.transaction.Level2Data;
import com.lanritec.sdk.api.transaction.LineItem;
import com.lanritec.sdk.api.transaction.Tax;
import com.lanritec.sdk.api.transaction.TaxExempt;
import com.lanritec.sdk.api.transaction.TenderData;
import com.lanritec.sdk.api.transaction.TransactionData;
import com.lanritec.sdk.api.transaction.auth.BankCardTransaction;
import com.lanritec.sdk.api.transaction.auth.BankCardTransactionRequest;
import com.lanritec.sdk.api.transaction.capture.BankCardCaptureRequest;
import com.lanritec.sdk.api.transaction.management.CancelTransactionRequest;
import com.lanritec.sdk.api.transaction.management.CustomerData;
import com.lanritec.sdk.api.transaction.management.CustomerInfo;
import com.lanritec.sdk.api.transaction.management.DateRange;
import com.lanritec.sdk.api.transaction.management.NameInfo;
import com.lanritec.sdk.api.transaction.management.PagingParameters;
import com.lanritec.sdk.api.transaction.management.QueryTransactionsParameters;
import com.lanritec.sdk.api.transaction.management.ReportingData;
import com.lanritec.sdk.api.transaction.management.ReturnByIdRequest;
import com.lanritec.sdk.api.transaction.management.TransactionDetailsRequest;
import com.lanritec.sdk.api.transaction.management.TransactionsFamilyRequest;
import com.lanritec.sdk.api.user.ChangePasswordRequest;
import com.lanritec.sdk.utils.iM3Logger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class JsonOrderHelper {
    /**
     * Names the request kinds; getCustomTypesForSerialization maps each of the seven values to its
     * own list of classes.
     */
    public enum RequestType {
        TRANSACTION_AUTHORIZATION,
        TRANSACTION_CAPTURE,
        TRANSACTION_CANCEL,
        TRANSACTIONS_FAMILY_QUERY,
        TRANSACTION_DETAILS_QUERY,
        RETURN_UNLINKED,
        UPDATE_USER_CREDENTIALS
    }

    /**
     * Each class gets a fresh CustomFieldOrderSerializer registered for that exact type, so only
     * listed classes are reordered. The list is iterated directly, so it must not be null; an
     * empty list yields a Gson with only the factory registered.
     */
    public static Gson getOrderedGsonSerializer(List<Class<?>> customTypes) {
        GsonBuilder gsonBuilder = new GsonBuilder().registerTypeAdapterFactory(new EvoTypeAdapterFactory());
        for (Class<?> clazz : customTypes) {
            gsonBuilder.registerTypeAdapter(clazz, new CustomFieldOrderSerializer());
        }
        return gsonBuilder.create();
    }

    /**
     * Every enum value has a branch, so null comes back only when requestType itself is null. Each
     * call builds a new list, so a caller may change it without affecting later calls.
     */
    public static List<Class<?>> getCustomTypesForSerialization(RequestType requestType) {
        if (requestType == RequestType.TRANSACTION_AUTHORIZATION) {
            return getCustomTransactionAuthRequestTypes();
        }
        else if (requestType == RequestType.TRANSACTION_CAPTURE) {
            return getCustomTransactionCaptureRequestTypes();
        }
        else if (requestType == RequestType.TRANSACTIONS_FAMILY_QUERY) {
            return getCustomTransactionHistoryRequestTypes();
        }
        else if (requestType == RequestType.TRANSACTION_DETAILS_QUERY) {
            return getCustomTransactionDetailsRequestTypes();
        }
        else if (requestType == RequestType.TRANSACTION_CANCEL) {
            return getCustomTransactionCancellationRequestTypes();
        }
        else if (requestType == RequestType.UPDATE_USER_CREDENTIALS) {
            return getCustomUpdateUserInfoRequestTypes();
        }
        else if (requestType == RequestType.RETURN_UNLINKED) {
            return getCustomTransactionReturnRequestTypes();
        }
        return null;
    }

    /**
     * Lists the authorization request and its transaction, plus the nested tender, card, tax,
     * line-item, customer and reporting classes.
     */
    private static List<Class<?>> getCustomTransactionAuthRequestTypes() {
        List<Class<?>> customTypes = new ArrayList<Class<?>>();
        customTypes.add(BankCardTransactionRequest.class);
        customTypes.add(BankCardTransaction.class);
        customTypes.add(TenderData.class);
        customTypes.add(TransactionData.class);
        customTypes.add(CardData.class);
        customTypes.add(Level2Data.class);
        customTypes.add(TaxExempt.class);
        customTypes.add(Tax.class);
        customTypes.add(ItemizedTax.class);
        customTypes.add(LineItem.class);
        customTypes.add(ApplicationConfigurationData.class);
        customTypes.add(CardSecurityData.class);
        customTypes.add(CustomerData.class);
        customTypes.add(CustomerInfo.class);
        customTypes.add(NameInfo.class);
        customTypes.add(ReportingData.class);
        return customTypes;
    }

    /**
     * Same as the authorization list minus BankCardTransactionRequest, so that class is not
     * reordered by a Gson built from this list.
     */
    private static List<Class<?>> getCustomTransactionReturnRequestTypes() {
        List<Class<?>> customTypes = new ArrayList<Class<?>>();
        customTypes.add(BankCardTransaction.class);
        customTypes.add(TenderData.class);
        customTypes.add(TransactionData.class);
        customTypes.add(CardData.class);
        customTypes.add(Level2Data.class);
        customTypes.add(TaxExempt.class);
        customTypes.add(Tax.class);
        customTypes.add(ItemizedTax.class);
        customTypes.add(LineItem.class);
        customTypes.add(ApplicationConfigurationData.class);
        customTypes.add(CardSecurityData.class);
        customTypes.add(CustomerData.class);
        customTypes.add(CustomerInfo.class);
        customTypes.add(NameInfo.class);
        customTypes.add(ReportingData.class);
        return customTypes;
    }

    /**
     * Capture needs only the request, the capture and its addendum classes ordered.
     */
    private static List<Class<?>> getCustomTransactionCaptureRequestTypes() {
        List<Class<?>> customTypes = new ArrayList<Class<?>>();
        customTypes.add(BankCardCaptureRequest.class);
        customTypes.add(BankCardCapture.class);
        customTypes.add(Addendum.class);
        return customTypes;
    }

    private static List<Class<?>> getCustomTransactionHistoryRequestTypes() {
        List<Class<?>> customTypes = new ArrayList<Class<?>>();
        customTypes.add(TransactionsFamilyRequest.class);
        customTypes.add(PagingParameters.class);
        customTypes.add(QueryTransactionsParameters.class);
        customTypes.add(DateRange.class);
        return customTypes;
    }

    /**
     * Matches the history list, except that the root class is TransactionDetailsRequest instead of
     * TransactionsFamilyRequest.
     */
    private static List<Class<?>> getCustomTransactionDetailsRequestTypes() {
        List<Class<?>> customTypes = new ArrayList<Class<?>>();
        customTypes.add(TransactionDetailsRequest.class);
        customTypes.add(PagingParameters.class);
        customTypes.add(QueryTransactionsParameters.class);
        customTypes.add(DateRange.class);
        return customTypes;
    }

    /**
     * Also registers ReturnByIdRequest, so one Gson built from this list orders both request kinds
     * along with the capture and addendum classes.
     */
    private static List<Class<?>> getCustomTransactionCancellationRequestTypes() {
        List<Class<?>> customTypes = new ArrayList<Class<?>>();
        customTypes.add(CancelTransactionRequest.class);
        customTypes.add(ReturnByIdRequest.class);
        customTypes.add(BankCardCapture.class);
        customTypes.add(Addendum.class);
        return customTypes;
    }

    /**
     * Only the password-change request is ordered; all its fields are strings, so nothing nested
     * goes through the context.
     */
    private static List<Class<?>> getCustomUpdateUserInfoRequestTypes() {
        List<Class<?>> customTypes = new ArrayList<Class<?>>();
        customTypes.add(ChangePasswordRequest.class);
        return customTypes;
    }

    public static class CustomFieldOrderSerializer implements JsonSerializer<BaseRequestComponent> {
        @Override
        public JsonElement serialize(BaseRequestComponent requestComponent, Type typeOfSrc,
                JsonSerializationContext context) {
            // get all declared fields from object
            Map<String, Field> annotatedFields = new TreeMap<String, Field>(String.CASE_INSENSITIVE_ORDER);
            // Collects fields that have no @SerializedName or an empty one; only the latter are
            // written later.
            List<Field> unannotatedFields = new ArrayList<Field>();
            // getDeclaredFields returns only the runtime class's own fields, so fields declared in
            // BaseRequestComponent or any other superclass never reach the output.
            Field[] declaredFields = requestComponent.getClass().getDeclaredFields();
            for (Field field : declaredFields) {
                // Needed because the model fields are private; without it, get would throw
                // IllegalAccessException, and each member would be logged and skipped.
                field.setAccessible(true);
                SerializedName annotation = field.getAnnotation(SerializedName.class);

                if ((annotation != null) && !annotation.value().isEmpty()) {
                    // The TreeMap sorts keys alphabetically, ignoring case. For
                    // ChangePasswordRequest the keys come out as Email, Password, UserName, and a
                    // key "amount" would sort before "Email". Two names that differ only in case
                    // count as one key, so the later field takes the earlier one's slot.
                    annotatedFields.put(annotation.value(), field);
                }
                else {
                    unannotatedFields.add(field);
                }
            }

            JsonObject jsonObject = new JsonObject();
            // Populate json object with variables of requestComponent
            for (Map.Entry<String, Field> annotatedField : annotatedFields.entrySet()) {
                String serializedName = annotatedField.getKey();
                try {
                    Object rootProperty = annotatedField.getValue().get(requestComponent);

                    if ((rootProperty instanceof String) && (rootProperty == null)) {
                        continue;
                    }
                    // Serialize simple types as-is
                    if (rootProperty instanceof String) {
                        // Strings are added directly as JSON primitives, without going through
                        // Gson's adapters.
                        jsonObject.addProperty(serializedName, (String) rootProperty);
                    }
                    // Null values are written as JSON null
                    else if (rootProperty == null) {
                        jsonObject.add(serializedName, null);
                    }
                    // For complex types, we have to use the supplied context
                    else {
                        // Passing the runtime class rather than the declared type lets Gson pick
                        // the ordering serializer for a nested value whose class is listed. For
                        // example, a nested CardData is ordered by its own
                        // CustomFieldOrderSerializer. Numbers and other non-string values also
                        // take this path.
                        jsonObject.add(serializedName, context.serialize(rootProperty, rootProperty.getClass()));
                    }
                }
                catch (IllegalAccessException e) {
                    // A failed read is logged, and only that member is left out; the loop
                    // continues with the next name.
                    iM3Logger.e(e);
                }
                catch (IllegalArgumentException e) {
                    iM3Logger.e(e);
                }
            }

            // Fields with an empty serialized name are added at the end
            for (Field unannotatedField : unannotatedFields) {
                // Fields with no annotation are dropped here, such as ChangePasswordRequest's
                // transient old password. Only fields whose annotation value is empty are written.
                SerializedName annotation = unannotatedField.getAnnotation(SerializedName.class);
                if (annotation != null) {
                    try {
                        // The value is read as a String, and these members are added after every
                        // sorted one, so they come at the end of the object.
                        String fieldValue = (String) unannotatedField.get(requestComponent);
                        jsonObject.addProperty(annotation.value(), fieldValue);
                    }
                    catch (IllegalAccessException e) {
                        iM3Logger.e(e);
                    }
                    catch (IllegalArgumentException e) {
                        iM3Logger.e(e);
                    }
                }
            }
            // Gson writes this tree in place of its reflective output for the object.
            return jsonObject;
        }
    }
}
