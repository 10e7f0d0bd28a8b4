/*
 * Wraps an fpEditSwitch. The stored values and display texts for the off and on states, plus the
 * translation flag, live in fields and are copied onto the switch during CreateVisualComponent
 * before it builds itself. The setters change only these fields, so they affect a switch only when
 * called before creation.
 */
package com.selvorix.base.gateway;

import com.selvorix.base.components.fpEditSwitch;

public class fpGatewayEditSwitch extends fpGatewayEditBaseControl {
    /**
     * Both start null and are passed to the switch as null when never set.
     */
    public String valueNo, valueYes;

    public String textNo="Inactivo";
    public String textYes="Activo";

    /**
     * Copied to the switch's IsTranslationEnabled; defaults to true, with the texts "Inactivo" and
     * "Activo" as the default labels.
     */
    public boolean translationEnabled=true;

    public void CreateVisualComponent() {
        setComponent(new fpEditSwitch(this.getContext()));
        AssignEvents();
        SetCommonProperties();
        ((fpEditSwitch) getComponent()).IsTranslationEnabled = translationEnabled;
        ((fpEditSwitch) getComponent()).setValueNo(valueNo);
        ((fpEditSwitch) getComponent()).setValueYes(valueYes);
        ((fpEditSwitch) getComponent()).setTextNo(textNo);
        ((fpEditSwitch) getComponent()).setTextYes(textYes);
        ((fpEditSwitch) getComponent()).CreateVisualComponent();
    }

    @Override
    public void Dispose() {
        super.Dispose();
    }

    public String getTextNo() {
        return textNo;
    }
    public String getTextYes() {
        return textYes;
    }
    public String getValueNo() {
        return valueNo;
    }
    public String getValueYes() {
        return valueYes;
    }

    public void setIsTranslationEnabled(boolean i) {
        translationEnabled = i;
    }
    public void setTextNo(String i) {
        textNo = i;
    }
    public void setTextYes(String i) {
        textYes = i;
    }
    public void setValueNo(String i) {
        valueNo = i;
    }
    public void setValueYes(String i) {
        valueYes = i;
    }
}
