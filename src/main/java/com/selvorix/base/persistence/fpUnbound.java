/*
 * Resolves a result value for an unbound field by looking up a find value in an fpDataDomain.
 * Setting a find value that differs from the current one runs FindValueNow. For the Domain kind,
 * FindValueNow asks the domain to resolve the value and stores the answer. Domain and kind must be
 * set before the find value, because resolution runs inside setFindValue.
 */
package com.selvorix.base.persistence;

import com.selvorix.base.common.pEnum;

public class fpUnbound {

	public fpUnbound() {
		
	};
	public void FindValueNow() {
		// Switching on a null kind throws NullPointerException; kinds other than Domain leave
		// resultValue unchanged.
		switch (getKind()) {
		case Domain:
			resolveFromDomain();
		}
	}
	public final void resolveFromDomain() {
		// A missing domain or a null find value gives a null result.
		if (getDomain()!=null) {
			if (this.getFindValue()!=null) {
				this.setResultValue(this.getDomain().ResolveValue(this.findValue));
			} else {
				this.resultValue=null;
			}
		} else {
			this.setResultValue(null);
		}
	};
	public fpDataDomain domain;
	public fpDataDomain getDomain() {
		return this.domain;
	};
	public void setDomain(fpDataDomain value) {
		this.domain=value;
	};
	public Object resultValue;
	public Object getResultValue() {
		return resultValue;
	};
	public void setResultValue(Object value) {
		this.resultValue=value;
	};
	public String originField;
	public String getOriginField() {
		return this.originField;
	};
	public void setOriginField(String value) {
		this.originField=value;
	};
	public pEnum.gsUnboundKindEnum kind;
	public pEnum.gsUnboundKindEnum getKind() {
		return this.kind;
	};
	public void setKind(pEnum.gsUnboundKindEnum value) {
		this.kind=value;
	};
	public Object findValue;
	public Object getFindValue() {
		return this.findValue;
	};
	/**
	 * Example: going from 5 to 5 skips resolution, while 5 to 6 or 5 to null resolves. The first
	 * call from null always resolves, even when the new value is null.
	 */
	public void setFindValue(Object value) {
		if (this.findValue!=null) {
			if (!(this.findValue.equals(value))) {
				this.findValue=value;
				this.FindValueNow();
			}
		} else {
			this.findValue=value;
			this.FindValueNow();
		}
	};

}
