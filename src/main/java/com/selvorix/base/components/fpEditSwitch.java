/*
 * Wraps an FposSwitch as an editor control whose value is one of two configured strings, valueYes
 * or valueNo. CreateVisualComponent builds the switch, sets its caption and on/off texts,
 * optionally translated, then loads the stored value from the data cursor or the field default. A
 * user toggle goes through the checked listener to SetValue, which stores the string, syncs the
 * switch and notifies the change listener, and then to the click listener and the cursor's
 * ColumnChange. valueYes must be set before any value is applied, since SetValue and toggleValue
 * call equals on it.
 */
package com.selvorix.base.components;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.components.ui.FposSwitch;

import org.jetbrains.annotations.NotNull;

public class fpEditSwitch extends fpEditBaseControl {
	 
	 public String textNo="Inactivo";
	 public String textYes="Activo";
	 public String valueNo;
	 public String valueYes;

	 /**
	  * Current value string; stays null until SetValue runs after the switch exists.
	  */
	 public String value=null;
	 public FposSwitch switchView;
	 public boolean IsTranslationEnabled = true;
	 /**
	  * Lets the anonymous listener below pass this control, since inside it this refers to the
	  * listener.
	  */
	 public fpEditSwitch self=this;
	 /**
	  * While true, the checked listener returns at once, so loading the stored value calls neither
	  * the click listener nor ColumnChange.
	  */
	 private boolean loadingInitialValue = false;
	
	 public fpEditSwitch (Context c){
		 super(c);
	 }
	 
    @Override
    public void CreateVisualComponent() {
    	super.CreateVisualComponent();
    	
    	switchView = new FposSwitch(context);
    	switchView.setTextColor(Color.BLACK);


		ViewGroup.MarginLayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		lp.setMargins(3, 3, 3, 6);
		switchView.setLayoutParams(lp);

		// Smaller text on screens up to 5.5 inches.
		if ((pBasics.screenInches<=5.5))
			switchView.setTextSize(12f);

    		switchView.setText(getCaption());

			if (IsTranslationEnabled)
				switchView.setTextOn(cComponentsCommon.INSTANCE.getMasterLanguageString(getTextYes()));
			else
				switchView.setTextOn(getTextYes());

			if (IsTranslationEnabled)
				switchView.setTextOff(cComponentsCommon.INSTANCE.getMasterLanguageString(getTextNo()));
			else
				switchView.setTextOff(getTextNo());

    		contentView.addView(switchView);
        
	    	switchView.setOnCheckedValueListener(new FposSwitch.ICheckedValueListener() {
				@Override
				public void onCheckedChanged(@NotNull FposSwitch buttonView, boolean isChecked) {
					if (loadingInitialValue) return;
					if (isChecked)
						SetValue(getValueYes());
					else
						SetValue(getValueNo());
					if (onControlClickListener!=null) onControlClickListener.onClick(self,getEditor());
					if (getDataCursor()!=null) getDataCursor().ColumnChange(getDataCursor(),null);
				}
	    	});
	    	
	    	// Existing record on a row: read the field's column as a string; no row (position
	    	// below 0 or empty cursor): use the field default; new record: use the field default.
	    	// With no cursor or no editor nothing is loaded and value stays as it was.
	    	loadingInitialValue = true;
	    	if (getDataCursor()!=null) 
	    		if (getEditor()!=null) {
	    			if (getEditor().getNewRecord()==false) {
	    				if (getEditor().getEditorField()!=null) {
	    					if ((getDataCursor().getCursor().getPosition()>=0)&&(getDataCursor().getCursor().getCount()>0)) {
	    						SetValue(getDataCursor().getCursor().getString(getDataCursor().getCursor().getColumnIndex(getEditor().getEditorField().getFieldName())));
	    					} else {
	    						if (getEditor().getEditorField()!=null) {
	    							SetValue((String) getEditor().getEditorField().getFieldDefaultValue());
	    						} else {
	    							SetValue(GetValue());
	    						}
	    					}
		    			} 
	    		} else {
	    					if (getEditor().getEditorField()!=null) SetValue((String) getEditor().getEditorField().getFieldDefaultValue());
	    			}
	    		}
	    	
	    	loadingInitialValue = false;
	    	InitializeEnabledStatus();
    }

    @Override
    public Object GetValue() {
    	return value;
    }

    /**
     * Reapplies caption and texts after they change; needs CreateVisualComponent to have run, as
     * switchView is used without a null check.
     */
    public void RefreshContent() {
    	switchView.setText(getCaption());

		if (IsTranslationEnabled)
			switchView.setTextOn(cComponentsCommon.INSTANCE.getMasterLanguageString(getTextYes()));
		else
			switchView.setTextOn(getTextYes());

		if (IsTranslationEnabled)
			switchView.setTextOff(cComponentsCommon.INSTANCE.getMasterLanguageString(getTextNo()));
		else
			switchView.setTextOff(getTextNo());
    }
    
    @Override
    public void SetValue(Object value) {
    	// Before the switch exists the call is ignored and the value is not stored. Any value
    	// other than valueYes, including null or an unknown string, unchecks the switch; the
    	// change listener fires on every call, including the initial load.
    	if (switchView!=null) {
    		this.value=(String) value;
    		if (this.getValueYes().equals(this.value)) {
        		switchView.setChecked(true);
        	} else {
        		switchView.setChecked(false);
        	} 
		    if (onControlChangeValueListener!=null) {
		    	onControlChangeValueListener.onChangeValue(this, GetValue());
		    }
    	}
    }
    
    @Override
    public void _EnableDisable(Boolean status) {
    	super._EnableDisable(status);
    	if (switchView!=null) {
    		switchView.setEnabled(status);
			switchView.setEnabledComponent(status);
    	}
    }

    /**
     * A null or unrecognised value toggles to valueYes.
     */
    public final void toggleValue() {
        if (this.getValueYes().equals(this.value)) {
            SetValue(getValueNo());
        } else {
            SetValue(getValueYes());
        }
    }
    
    public static fpEditSwitch getSelf(fpEditSwitch fes) {
    	return fes.self;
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

	public void setTextNo(String value) {
		textNo = value;
	}

	public void setTextYes(String value) {
		textYes = value;
	}

	public void setValueNo(String value) {
		valueNo = value;
	}

	public String getValueYes() {
		return valueYes;
	}

	public void setValueYes(String value) {
		this.valueYes = value;
	}
}
