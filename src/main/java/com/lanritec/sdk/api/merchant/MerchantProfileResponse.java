/*
 * Turns a raw connection response into a response object whose list holds the merchant profiles
 * parsed from the body.
 */
package com.lanritec.sdk.api.merchant;

import com.lanritec.sdk.api.ApiResponse;
import com.lanritec.sdk.api.ConnectionResponse;
import com.lanritec.sdk.api.EvoTypeAdapterFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class MerchantProfileResponse extends ApiResponse
{
    private MerchantProfile[] mMerchantProfileList;

    public MerchantProfileResponse()
    {

    }

    public MerchantProfile[] getList()
    {
        return mMerchantProfileList;
    }

    public static MerchantProfileResponse create(ConnectionResponse response)
    {
        // The inherited factory builds the base response; the list is filled below only when that
        // result reports success and the body is non-null, and otherwise stays null.
        MerchantProfileResponse result = create(response, MerchantProfileResponse.class);

        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new EvoTypeAdapterFactory())
                .create();

        if (result.isSuccessful() && response.getBody() != null)
        {
            // The body is either a JSON array of profiles or a single profile object
            if (response.getBody().trim().startsWith("["))
            {
                Type listType = new TypeToken<MerchantProfile[]>() {}.getType();

                result.mMerchantProfileList = gson.fromJson(response.getBody(), listType);
            }
            else
            {
                // A single object is wrapped in a one-element array so callers can index getList()
                // the same way in both cases; for example, one object gives length 1, while an
                // array of two gives length 2.
                result.mMerchantProfileList = new MerchantProfile[1];
                result.mMerchantProfileList[0] = gson.fromJson(response.getBody(), MerchantProfile.class);
            }
        }

        return result;
    }
}
