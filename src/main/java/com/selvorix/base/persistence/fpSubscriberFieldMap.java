/*
 * Pairs an origin field name with a destination field name and carries the latest origin value,
 * which fpSubscriberSource.subscriberOriginChanged copies in by matching origin names.
 */
package com.selvorix.base.persistence;

public class fpSubscriberFieldMap {
	public String fieldOrigen;
	public String getFieldOrigen() {
		return fieldOrigen;
	};
	public void setFieldOrigen(String variable) {
		fieldOrigen = variable;
	};
	public String fieldDestino;
	public String getFieldDestino() {
		return fieldDestino;
	};
	public void setFieldDestino(String val) {
		fieldDestino=val;
	};
	public Object valueOrigen;
	public Object getValueOrigen() {
		return valueOrigen;
	};
	public void setValueOrigen(Object variable) {
		valueOrigen=variable;
	}; 
	
}
