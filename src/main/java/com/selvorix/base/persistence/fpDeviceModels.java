/*
 * Lists the models of one device kind. fpCore keeps one instance per kind, and GetModelByCode
 * finds a model in it by code.
 */
package com.selvorix.base.persistence;

import com.selvorix.base.common.pEnum;

import java.util.ArrayList;

public class fpDeviceModels {

    public pEnum.DeviceKindEnum deviceKind;
    public ArrayList<fpDeviceModel> models;
    protected Object modelsSource;

    public fpDeviceModels(pEnum.DeviceKindEnum deviceKind) {
        this.deviceKind = deviceKind;
        this.models = new ArrayList<fpDeviceModel>();
    }

    /**
     * Scans the list and returns the first model whose code equals deviceCode, or null when none
     * does. Every model scanned needs a non-null code, or equals throws.
     */
    public fpDeviceModel GetModelByCode(String deviceCode) {
        int d;
        for (d = 0; d < this.getModels().size(); d++) {
            if (this.getModels().get(d).getDeviceCode().equals(deviceCode))
                return this.getModels().get(d);
        }
        return null;
    }

    public pEnum.DeviceKindEnum getDeviceKind() {
        return deviceKind;
    }

    public void setDeviceKind(pEnum.DeviceKindEnum deviceKind) {
        this.deviceKind = deviceKind;
    }

    public ArrayList<fpDeviceModel> getModels() {
        return models;
    }

    public void setModels(ArrayList<fpDeviceModel> models) {
        this.models = models;
    }

    public Object getModelsSource() {
        return this.modelsSource;
    }

    public void setModelsSource(Object modelsSource) {
        this.modelsSource = modelsSource;
    }
}
