/*
 * Plain data holders with public fields and matching getters and setters, used to describe UI
 * controls. They cover a parameter control whose kind comes from ParameterButtonKind, an entry for
 * a combo box list, and a button standing for a device. Nothing here validates values or keeps
 * fields consistent with each other. Fields can be read or written directly or through the
 * accessors with the same effect.
 */
package com.selvorix.base.common;

public class pCommonClases {

    /**
     * Selects which kind of control a ParameterButton is. A new ParameterButton starts as Switch.
     */
    public enum ParameterButtonKind {
        Switch,
        ComboBox,
        Edit,
        Time,
        Button
    }

    /**
     * Holds the settings for one parameter control. Each field keeps its initializer until a
     * setter or direct assignment changes it. A new instance is therefore an enabled, writable,
     * optional Switch with clase "CLNT", valueYes "S", valueNo "N" and valueDefault "S", and all
     * other strings null.
     */
    public static class ParameterButton {

        /**
         * Callback a control's owner can register. It receives the ParameterButton itself, so one
         * listener can serve many buttons and tell them apart by their fields.
         */
        public interface OnControlClickListener {
            void onClick(ParameterButton button);
        }

        public String codigo = null;
        public String clase = "CLNT";
        public String clave = null;
        public String domain = null;
        public String labelText = null;
        public String labelYes = null;
        public String labelNo = null;
        /**
         * originalValue and currentValue are stored independently. Nothing here copies one into
         * the other, so setting one leaves the other unchanged.
         */
        public String originalValue = null;
        public String currentValue = null;
        public String valueYes = "S";
        public String valueNo = "N";
        public String valueDefault = "S";
        public boolean readOnly = false;
        public boolean mandatory = false;
        public boolean enabled = true;

        public ParameterButtonKind kind = ParameterButtonKind.Switch;
        /**
         * Null until setOnControlClickListener is called, so code that fires it must check for
         * null first.
         */
        public OnControlClickListener onControlClickListener = null;

        public String getClase() {
            return clase;
        }

        public String getClave() {
            return clave;
        }

        public String getCodigo() {
            return codigo;
        }

        public String getCurrentValue() {
            return currentValue;
        }

        public String getDomain() {
            return domain;
        }

        public ParameterButtonKind getKind() {
            return kind;
        }

        public String getLabelNo() {
            return labelNo;
        }

        public String getLabelText() {
            return labelText;
        }

        public String getLabelYes() {
            return labelYes;
        }

        public boolean getMandatory() {
            return mandatory;
        }

        public String getOriginalValue() {
            return originalValue;
        }

        public boolean getReadOnly() {
            return readOnly;
        }

        public String getValueDefault() {
            return valueDefault;
        }

        public String getValueNo() {
            return valueNo;
        }

        public String getValueYes() {
            return valueYes;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setClase(String clase) {
            this.clase = clase;
        }

        public void setClave(String clave) {
            this.clave = clave;
        }

        public void setCodigo(String codigo) {
            this.codigo = codigo;
        }

        public void setCurrentValue(String currentValue) {
            this.currentValue = currentValue;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void setKind(ParameterButtonKind kind) {
            this.kind = kind;
        }

        public void setLabelNo(String labelNo) {
            this.labelNo = labelNo;
        }

        public void setLabelText(String labelText) {
            this.labelText = labelText;
        }

        public void setLabelYes(String labelYes) {
            this.labelYes = labelYes;
        }

        public void setMandatory(boolean mandatory) {
            this.mandatory = mandatory;
        }

        public void setOnControlClickListener(OnControlClickListener onControlClickListener) {
            this.onControlClickListener = onControlClickListener;
        }

        public void setOriginalValue(String originalValue) {
            this.originalValue = originalValue;
        }

        public void setReadOnly(boolean readOnly) {
            this.readOnly = readOnly;
        }

        public void setValueDefault(String valueDefault) {
            this.valueDefault = valueDefault;
        }

        public void setValueNo(String valueNo) {
            this.valueNo = valueNo;
        }

        public void setValueYes(String valueYes) {
            this.valueYes = valueYes;
        }
    }

    /**
     * One list entry: a code, display text and an optional attached object of any type.
     */
    public static class ComboBoxData {
        public String itemCodigo;
        public String itemText;
        public Object itemObject;

        /**
         * Boxed Boolean that defaults to true. setIsEnabled accepts null, and getIsEnabled then
         * returns null, which throws NullPointerException if a caller unboxes it to boolean.
         */
        public Boolean enabled = true;

        public Boolean getIsEnabled() {
            return enabled;
        }

        public String getItemCodigo() {
            return itemCodigo;
        }

        public Object getItemObject() {
            return itemObject;
        }

        public String getItemText() {
            return itemText;
        }

        public void setIsEnabled(Boolean enabled) {
            this.enabled = enabled;
        }

        public void setItemCodigo(String itemCodigo) {
            this.itemCodigo = itemCodigo;
        }

        public void setItemObject(Object itemObject) {
            this.itemObject = itemObject;
        }

        public void setItemText(String itemText) {
            this.itemText = itemText;
        }

        /**
         * Leaves itemCodigo, itemText and itemObject null, with enabled true.
         */
        public ComboBoxData() {
        }

        /**
         * Assigns through the setters and leaves itemObject null.
         */
        public ComboBoxData(String c, String t) {
            setItemCodigo(c);
            setItemText(t);
        }

        /**
         * Same as the two-argument form, but also attaches d through setItemObject.
         */
        public ComboBoxData(String c, String t, Object d) {
            setItemCodigo(c);
            setItemText(t);
            setItemObject(d);
        }
    }

    /**
     * One device entry: code and text, a kind from pEnum.DeviceKindEnum, and two free-text
     * configuration lines. The device itself is an untyped Object that callers must cast.
     */
    public static class DeviceButton {
        public String itemCodigo;
        public String itemText;
        public pEnum.DeviceKindEnum deviceKind;
        public String configLine1;
        public String configLine2;
        public Object device;
        /**
         * Both flags are boxed Boolean, defaulting to true and false. Like ComboBoxData.enabled
         * they can be set to null, and unboxing a null one throws NullPointerException.
         */
        public Boolean enabled = true;
        public Boolean filled = false;

        public String getConfigLine1() {
            return configLine1;
        }

        public String getConfigLine2() {
            return configLine2;
        }

        public Object getDevice() {
            return device;
        }

        public pEnum.DeviceKindEnum getDeviceKind() {
            return deviceKind;
        }

        public Boolean getIsEnabled() {
            return enabled;
        }

        public Boolean getIsFilled() {
            return filled;
        }

        public String getItemCodigo() {
            return itemCodigo;
        }

        public String getItemText() {
            return itemText;
        }

        public void setConfigLine1(String configLine1) {
            this.configLine1 = configLine1;
        }

        public void setConfigLine2(String configLine2) {
            this.configLine2 = configLine2;
        }

        public void setDevice(Object device) {
            this.device = device;
        }

        public void setDeviceKind(pEnum.DeviceKindEnum deviceKind) {
            this.deviceKind = deviceKind;
        }

        public void setIsEnabled(Boolean enabled) {
            this.enabled = enabled;
        }

        public void setIsFilled(Boolean filled) {
            this.filled = filled;
        }

        public void setItemCodigo(String itemCodigo) {
            this.itemCodigo = itemCodigo;
        }

        public void setItemText(String itemText) {
            this.itemText = itemText;
        }
    }
}
