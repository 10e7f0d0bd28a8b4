/*
 * Base for configurable exporters. Subclasses supply a field header and declare their
 * configuration fields through addField. The inherited methods load, edit and store each field's
 * value in fpConfigData under the header followed by the field's variable name. The field list is
 * created by the first addField, so getField, loadParameters, saveFieldValue and saveParameters
 * fail on the null list if called before any field is added. Ticket export goes through
 * convertTicketToXML, which returns null unless a subclass overrides it.
 */
package com.selvorix.pos.exporters;

import android.graphics.drawable.Drawable;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.commons.persistence.sdTicket;

import java.util.ArrayList;

abstract public class cExporterSkeleton {

    public enum ExporterKindEnum { PrePayment,PostPayment,Payment }

    public enum variableClassEnum { All, Terminal }

    /**
     * Exporters count as Payment unless a subclass assigns another kind.
     */
    protected ExporterKindEnum mExporterKind = ExporterKindEnum.Payment;

    abstract public String getFieldHeader();
    abstract public void defineFields();
    abstract public String getConfigurationCaption ();

    protected ArrayList<FieldDefinition> fields = null;

    public enum ExporterConfigurableEnum { Enabled,Disabled };

    /**
     * variableClass All is stored as "CLNT" and any other value, Terminal or null, as "CAJA"; this
     * is the class later passed to fpConfigData. value stays unset until loadParameters or a save
     * assigns it, and the returned field allows chaining the setters below.
     */
    public FieldDefinition addField (String fieldName, pEnum.EditorKindEnum editorKind, int editorYPos, int editorWidth, String editorLabel, String editorDomain, boolean editorReadOnly, String variableName, variableClassEnum variableClass, String defaultValue, boolean mandatory) {
        FieldDefinition f = new FieldDefinition();
        f.fieldName = fieldName;
        f.editorKind = editorKind;
        f.editorYPos = editorYPos;
        f.editorWidth = editorWidth;
        f.editorLabel = editorLabel;
        f.editorDomain = editorDomain;
        f.editorReadOnly = editorReadOnly;
        f.variableName = variableName;
        if (variableClass == cExporterSkeleton.variableClassEnum.All)
            f.variableClass = "CLNT";
        else
            f.variableClass = "CAJA";
        f.defaultValue = defaultValue;
        f.mandatory=mandatory;
        f.oldValue="";
        if (fields==null) fields=new ArrayList<>();
        fields.add(f);
        return (f);
    }

    public ExporterKindEnum getExporterKind () {
        return mExporterKind;
    }

    /**
     * Linear search that returns the first field with a matching name, so with duplicate names
     * later entries are never found; it returns null when nothing matches.
     */
    public FieldDefinition getField (String fieldName) {
        for (FieldDefinition field:fields) {
            if (pBasics.isEquals(fieldName, field.fieldName)) return field;
        }
        return null;
    }

    public ArrayList<FieldDefinition> getFields () { return this.fields;    }

    /**
     * Fields without a variableName are skipped and keep their current value. A stored value that
     * is null or empty falls back to defaultValue. For a header "H" and variableName "Port", the
     * key read is "HPort".
     */
    public void loadParameters(){
        for (FieldDefinition field:fields) {
            if (pBasics.isNotNullAndEmpty(field.variableName)) {
                String defValue = fpConfigData.getConfig(field.variableClass,this.getFieldHeader()+field.variableName);
                if (!pBasics.isNotNullAndEmpty(defValue)) defValue=field.defaultValue;
                field.value=defValue;
            }
        }
    }

    /**
     * Every field with the matching name is updated and written at once. Unlike saveParameters,
     * the variableName is not checked here.
     */
    public void saveFieldValue(String fieldName, String fieldValue){
        for (FieldDefinition field:fields) {
            if (pBasics.isEquals(fieldName, field.fieldName)) {
                field.value=fieldValue;
                fpConfigData.setConfig(field.variableClass,this.getFieldHeader()+field.variableName, field.value);
            }
        }
    }

    /**
     * Writes the current value of each field that has a variableName, including a value that is
     * still null.
     */
    public void saveParameters(){
        for (FieldDefinition field:fields) {
            if (pBasics.isNotNullAndEmpty(field.variableName)) {
                fpConfigData.setConfig(field.variableClass,this.getFieldHeader()+field.variableName, field.value);
            }
        }
    }

    /**
     * Delegates to convertTicketToXML, so overriding that method changes this result too.
     */
    public String ParseTicketToXML(sdTicket currentTicket) {
        return(convertTicketToXML(currentTicket));
    }

    public String convertTicketToXML(sdTicket ticket) {
        return null;
    }

    static public class FieldDefinition {
        public String fieldName;
        public pEnum.EditorKindEnum editorKind;
        public int editorYPos;
        public int editorWidth;
        public String editorLabel;
        public String editorDomain;
        /**
         * Stored boxed, although addField always fills it from a primitive boolean.
         */
        public Boolean editorReadOnly;
        public String variableName;
        public String variableClass;
        public String defaultValue;
        public String value;
        public String oldValue;
        public boolean mandatory = false;
        public boolean isEnabled = true;
        public boolean isVisible = true;
        /**
         * Default editor height of 70 unless changed through setEditorHeight; the setters return
         * this so they can be chained after addField.
         */
        public int editorHeight = 70;
        public Drawable drawable;
        public String editorLabelClass="";
        public boolean twoLinesCaption=false;
        public boolean isImageTextButton=false;
        public int drawableResource=0;

        public FieldDefinition setDrawable(Drawable drawable) {
            this.drawable=drawable;
            return this;
        }

        public FieldDefinition setDrawableResource(int resource) {
            this.drawableResource=resource;
            return this;
        }

        public FieldDefinition setEditorHeight(int resource) {
            this.editorHeight=resource;
            return this;
        }

        public FieldDefinition setIsImageTextButton(boolean value) {
            this.isImageTextButton=value;
            return this;
        }

        public FieldDefinition setTwoLinesCaption(boolean value) {
            this.twoLinesCaption=value;
            return this;
        }
    }
}
