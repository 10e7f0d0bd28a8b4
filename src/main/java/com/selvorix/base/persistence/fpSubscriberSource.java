/*
 * Links one origin object to a list of field maps and dispatches bind and change events for it.
 * attachBinding registers a listener that relays each of the three bind kinds to the static
 * methods of fpSubscriberWrapper. It then picks the bind to fire from the origin's exact runtime
 * class name: data, abstract or component bind. Origins of other classes get the listener but no
 * bind call. New origin values arrive through subscriberOriginChanged, which updates the matching
 * maps and then tells the change listeners, such as the one fpSubscriber adds.
 */
package com.selvorix.base.persistence;

import java.util.ArrayList;

public class fpSubscriberSource {
	public String sourceName;
	public Object subscriberOrigin;
	
	/**
	 * Duplicate origin names are allowed; subscriberOriginChanged then updates every map sharing
	 * that name.
	 */
	public fpSubscriberFieldMap AddFieldMap(String origen, String destino) {
		fpSubscriberFieldMap n = new fpSubscriberFieldMap();
		n.setFieldOrigen(origen);
		n.setFieldDestino(destino);
		this.fieldMaps.add(n);
		return n;
	};
	public final void attachAbstractBind() {
		subscriberOriginAbstractBind(this,this.getFieldMaps());
	};
	public interface OnSubscriberOriginChangedListener {
		public void onSubscriberOriginChanged(Object src, ArrayList<fpSubscriberFieldMap>fieldMaps);
	};
	public void addOnSubscriberOriginChangedListener(OnSubscriberOriginChangedListener onSubscriberOriginChangedListener) {
		this.onSubscriberOriginChangedListener.add(onSubscriberOriginChangedListener);
	};
	public interface OnSubscriberOriginBindListener {
		public void onSubscriberOriginDataBind(Object src, ArrayList<fpSubscriberFieldMap>fieldMaps);
		public void onSubscriberOriginComponentBind(Object src, ArrayList<fpSubscriberFieldMap>fieldMaps);
		public void onSubscriberOriginAbstractBind(Object src, ArrayList<fpSubscriberFieldMap>fieldMaps);
	};
	public void addOnSubscriptorOriginBindListener(OnSubscriberOriginBindListener onSubscriptorOriginBindListener) {
		this.onSubscriptorOriginBindListener.add(onSubscriptorOriginBindListener);
	};
	public void attachBinding() {
	
		// With no origin set nothing happens, not even listener registration.
		if (this.subscriberOrigin != null) {
			/// vinculamos notificadores
			addOnSubscriptorOriginBindListener(new OnSubscriberOriginBindListener() {

				@Override
				public void onSubscriberOriginDataBind(Object src,ArrayList<fpSubscriberFieldMap> fieldMaps) {
					fpSubscriberWrapper.SubscriptorOriginDataBind(src, fieldMaps);
				}

				@Override
				public void onSubscriberOriginComponentBind(Object src,ArrayList<fpSubscriberFieldMap> fieldMaps) {
					fpSubscriberWrapper.SubscriptorOriginComponentBind(src, fieldMaps);
				}

				@Override
				public void onSubscriberOriginAbstractBind(Object src,ArrayList<fpSubscriberFieldMap> fieldMaps) {
					fpSubscriberWrapper.SubscriptorOriginAbstractBind(src, fieldMaps);
				}});
			// getName returns the fully qualified name and the comparison is exact, so subclasses
			// never match, and "CollectionViewSource" matches only a class of that name in the
			// default package.
			if ( (this.subscriberOrigin.getClass().getName().equals("CollectionViewSource")) ||
				 (this.subscriberOrigin.getClass().getName().equals("com.selvorix.base.data.database.fpGenericDataSource")) ) {
				attachDataBind();
			} else {
				if ( (this.subscriberOrigin.getClass().getName().equals("com.selvorix.base.gateway.fpGatewayEditGridView")) ||
					 (this.subscriberOrigin.getClass().getName().equals("com.selvorix.base.gateway.fpGatewayEditComboBox")) ) {
					attachAbstractBind();
				} else {
					if (this.subscriberOrigin.getClass().getName().equals("com.selvorix.base.components.fpEditComboBox")) {
						attachComponentBind();
					}
				}
			}
		}
	};
	
	public final void attachComponentBind() {
		subscriberOriginComponentBind(this,this.getFieldMaps());
	};

	
	public final void attachDataBind() {
		subscriberOriginDataBind(this,this.getFieldMaps());
	}
	
	/**
	 * Example: incoming maps [{origen "id", value 7}] against this source's maps [{origen "id",
	 * destino "clientId"}, {origen "name"}] set valueOrigen 7 on the first only. A map in this
	 * source with a null origin name makes equals throw NullPointerException.
	 */
	public void subscriberOriginChanged(Object src,ArrayList<fpSubscriberFieldMap> fieldMaps) {
		// actualizamos el array de mapeo a la parte destino
		for (fpSubscriberFieldMap fmThis : fieldMaps) {
			for(fpSubscriberFieldMap fmRefresh : this.fieldMaps) {
				if (fmRefresh.getFieldOrigen().equals(fmThis.getFieldOrigen())) {
					fmRefresh.setValueOrigen(fmThis.getValueOrigen());
				}
			}
		};
		
		// Listeners get the caller's list, not this source's refreshed maps.
		for (OnSubscriberOriginChangedListener o : onSubscriberOriginChangedListener) {
			o.onSubscriberOriginChanged(src,fieldMaps);
		}
	};
	/**
	 * Each bind method passes this source as src, via the attach methods, to every bind listener
	 * in insertion order.
	 */
	public void subscriberOriginAbstractBind(Object src, ArrayList<fpSubscriberFieldMap> fieldMaps) {
		//AbstractBind
		for (OnSubscriberOriginBindListener o : onSubscriptorOriginBindListener) {
			o.onSubscriberOriginAbstractBind(src,fieldMaps);
		}
	};
	public void subscriberOriginComponentBind(Object src, ArrayList<fpSubscriberFieldMap> fieldMaps) {
		//ComponentBind
		for (OnSubscriberOriginBindListener o : onSubscriptorOriginBindListener) {
			o.onSubscriberOriginComponentBind(src,fieldMaps);
		}
	};
	public void subscriberOriginDataBind(Object src, ArrayList<fpSubscriberFieldMap> fieldMaps) {
		//DataBind
		for (OnSubscriberOriginBindListener o : onSubscriptorOriginBindListener) {
			o.onSubscriberOriginDataBind(src,fieldMaps);
		}
	};
	/**
	 * Filled by attachBinding, one entry per call with a non-null origin.
	 */
	public ArrayList<OnSubscriberOriginBindListener> onSubscriptorOriginBindListener = new ArrayList<OnSubscriberOriginBindListener>();
	/**
	 * fpSubscriber adds one entry per AddSource.
	 */
	public ArrayList<OnSubscriberOriginChangedListener> onSubscriberOriginChangedListener = new ArrayList<OnSubscriberOriginChangedListener>();
	public ArrayList<fpSubscriberFieldMap> fieldMaps = new ArrayList<fpSubscriberFieldMap>();
	
	public ArrayList<fpSubscriberFieldMap>getFieldMaps() {
		return this.fieldMaps;
	};
	public void setFieldMaps(ArrayList<fpSubscriberFieldMap> value) {
		this.fieldMaps=value;
	};
	public String getSourceName() {
		return this.sourceName;
	};
	public void setSourceName(String value) {
		this.sourceName = value;
	};
	public Object getSubscriberOrigin() {
		return this.subscriberOrigin;
	};
	public void setSubscriberOrigin(Object value) {
		this.subscriberOrigin=value;
	};
	
	public void removeOnSubscriberOriginChangedListener(OnSubscriberOriginChangedListener listener) {
		this.onSubscriberOriginChangedListener.remove(listener);
	};
	public void removeOnSubscriptorOriginBindListener(OnSubscriberOriginBindListener listener) {
		this.onSubscriptorOriginBindListener.remove(listener);
	};
}
