/*
 * Holds one field's metadata (domain, kind, size, required, read-only and code flags, unbound
 * info) together with its current value, and tells every registered change listener when setValue
 * stores a value that differs from the old one. Change listeners sit in a list and are called in
 * the order they were added by fieldValueChanged. A separate single listener supplies a next value
 * on demand through fieldNextValueExternalLaunch. The listener list is public and can be swapped
 * out whole, so code holding the old list no longer sees new registrations.
 */
package com.selvorix.base.persistence;

import com.selvorix.base.common.pEnum;

import java.util.ArrayList;

public class fpField {
	public Object dataSource;
	public Object fieldDefaultValue;
	public Object getDataSource() {
		return dataSource;
	};
	public void setDataSource(Object value) {
		dataSource=value;
	};
	public Object getFieldDefaultValue() {
		return fieldDefaultValue;
	};
	public void setFieldDefaultValue(Object value) {
		fieldDefaultValue=value;
	};
	
	/**
	 * Called only after setValue has stored a different value, with the field itself, so the new
	 * value is read back through getValue.
	 */
	public interface OnFieldValueChangedListener {
		public void onFieldValueChanged(fpField src);
	};
	
	public String fieldDomain;
	public String fieldDomainNext;
	public String fieldName;
	public pEnum.FieldKindEnum fieldKind;
	/**
	 * Boxed flag with no initializer, so it is null until set, as is fieldReadOnly; unboxing
	 * either into a boolean before then throws NullPointerException.
	 */
	public Boolean fieldRequired;
	public int fieldSize;
	public Boolean fieldReadOnly;
	public Boolean isUnbound=false;
	public Object value;
	public Object fieldDomainObject;
	public Boolean fieldIsCode=false;
	public fpUnbound unboundInfo;
	/**
	 * Order of this list is the order of notification; ArrayList.add does not reject duplicates,
	 * so a listener added twice is called twice per change.
	 */
	public ArrayList<OnFieldValueChangedListener> onFieldValueChangedListener = new ArrayList<OnFieldValueChangedListener>();
	
	public fpField() {
		
	};
		
	public void addOnFieldValueChangedListener(OnFieldValueChangedListener onFieldValueChangedListener) {
		this.onFieldValueChangedListener.add(onFieldValueChangedListener);
	};
	
	public interface OnFieldNextValueExternalListener {
		String onNextValue(fpField src);
	};
	
	public OnFieldNextValueExternalListener onFieldNextValueExternalListener=null;
	
	/**
	 * Returns an empty string when no listener is set, which looks the same as a listener
	 * answering ""; isNextValueExternalListener tells the two apart.
	 */
	public String fieldNextValueExternalLaunch() {
		if (onFieldNextValueExternalListener!=null) {
			return onFieldNextValueExternalListener.onNextValue(this);
		} else {
			return "";
		}
	};
	
	/**
	 * A listener that adds or removes listeners on this field during the callback makes the
	 * ArrayList iterator throw ConcurrentModificationException.
	 */
	public void fieldValueChanged() {
		for (OnFieldValueChangedListener f : onFieldValueChangedListener)
			f.onFieldValueChanged(this);
		
	};

	public String getFieldDomain() {
		return fieldDomain;
	};
	public void setFieldDomain(String value) {
		fieldDomain=value;
	};
	public String getFieldDomainNext() {
		return fieldDomainNext;
	};
	public void setFieldDomainNext(String value) {
		fieldDomainNext=value;
	};
	public String getFieldName() {
		return fieldName;
	};
	public void setFieldName(String value) {
		fieldName=value;
	};
	public pEnum.FieldKindEnum getFieldKind() {
		return fieldKind;
	};
	public void setFieldKind(pEnum.FieldKindEnum value) {
		fieldKind=value;
	};
	public Boolean getFieldRequired() {
		return fieldRequired;
	};
	
	public boolean isNextValueExternalListener() {
		return (onFieldNextValueExternalListener!=null);
	};
	
	public void setOnFieldNextValueExternalListener(OnFieldNextValueExternalListener namedListener ) {
		this.onFieldNextValueExternalListener = namedListener;
	};
	
	/**
	 * Replaces the list reference itself; a null list makes the next fieldValueChanged throw
	 * NullPointerException.
	 */
	public void setOnFieldValueChangedListener(ArrayList<OnFieldValueChangedListener> _onFieldValueChangedListener) {
		this.onFieldValueChangedListener=_onFieldValueChangedListener;
	};
	public void setFieldRequired(Boolean value) {
		fieldRequired=value;
	};
	public int getFieldSize() {
		return fieldSize;
	};
	public void setFieldSize(int value) {
		fieldSize=value;
	};
	public Boolean getFieldReadOnly() {
		return fieldReadOnly;
	};
	public void setFieldReadOnly(Boolean value) {
		fieldReadOnly=value;
	};
	public Boolean getIsUnbound() {
		return isUnbound;
	};
	public void setIsUnbound(Boolean value) {
		isUnbound=value;
	};
	public Object getValue() {
		return this.value;
	};
	/**
	 * Compares with equals on the old value: old "A" and new "A" returns with no event, null to
	 * null returns, null to "A" stores and notifies, and "A" to null stores null and notifies
	 * because "A".equals(null) is false.
	 */
	public void setValue(Object value) {
		
		if (this.value!=null) {
			if (this.value.equals(value)) {
					return;
			}
		} else {
			if (value==null) {
					return;
			}
		}
		this.value=value;
		
		// Runs after the assignment, so listeners see the new value.
		fieldValueChanged();
		
		
	};
	public Object getFieldDomainObject() {
		return this.fieldDomainObject;
	};
	public void setFieldDomainObject(Object value) {
		this.fieldDomainObject=value;
	};
	/**
	 * Ignores its argument and clears whichever listener is currently set.
	 */
	public void removeOnFieldNextValueExternalListener(fpField.OnFieldNextValueExternalListener listener) {
		this.onFieldNextValueExternalListener = null;
	};
	/**
	 * ArrayList.remove(Object) drops only the first equal entry, so a listener added twice still
	 * gets one call per change.
	 */
	public void removeOnFieldValueChangedListener(OnFieldValueChangedListener listener) {
		this.onFieldValueChangedListener.remove(listener);
	};
	public Boolean getFieldIsCode() {
		return fieldIsCode;
	};
	public void setFieldIsCode(Boolean value) {
		fieldIsCode=value;
	};
	public fpUnbound getUnboundInfo() {
		return this.unboundInfo;
	}
	public void setUnboundInfo(fpUnbound value) {
		this.unboundInfo=value;
	}
	public ArrayList<OnFieldValueChangedListener> getOnFieldValueChangedListener() {
		return this.onFieldValueChangedListener;
	}
}
