/*
 * Builds a ServiceInformationResponse from a raw connection response, then, only on success with a
 * body, parses that body into ServiceInformation using a Gson configured with
 * EvoTypeAdapterFactory.
 */
package com.lanritec.sdk.api.serviceinfo;

import com.lanritec.sdk.api.ApiResponse;
import com.lanritec.sdk.api.ConnectionResponse;
import com.lanritec.sdk.api.EvoTypeAdapterFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class ServiceInformationResponse extends ApiResponse {
    private ServiceInformation mServiceInformation;

    public ServiceInformation getServiceInformation() {
        return mServiceInformation;
    }

    public static ServiceInformationResponse create(ConnectionResponse response) {
        ServiceInformationResponse serviceResponse = create(response, ServiceInformationResponse.class);
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new EvoTypeAdapterFactory()).create();

        // On failure or a null body mServiceInformation stays null, so callers must check before
        // use.
        if (serviceResponse.isSuccessful() && response.getBody() != null)
            serviceResponse.mServiceInformation = gson.fromJson(response.getBody(), ServiceInformation.class);

        return serviceResponse;
    }
}
