/*
 * Groups named sources that feed one destination object. AddSource builds an fpSubscriberSource,
 * hooks its origin-changed event back to notifySubscriptorDestinoBind and stores it. AttachBinding
 * then asks each source to attach its binding. When a source reports a change, the subscriber
 * hands its destination and itself to its bind listener, which the constructor sets to relay to
 * the static fpSubscriberWrapper listeners. The destination is read at notification time, so it
 * must be set before changes arrive.
 */
package com.selvorix.base.persistence;

import java.util.ArrayList;

public class fpSubscriber {	
	public interface OnSubscriptorDestinoBindListener {
		public void onSubscriptorDestinoBind(Object src, fpSubscriber subscriber);
	};
	
	/**
	 * Default listener sends destination binds to every handler registered in fpSubscriberWrapper;
	 * setOnSubscriptorDestinoBindListener can replace it.
	 */
	public fpSubscriber() {
		setOnSubscriptorDestinoBindListener(new OnSubscriptorDestinoBindListener() {
			@Override
			public void onSubscriptorDestinoBind(Object src, fpSubscriber subscriber) {
				fpSubscriberWrapper.SubscriptorDestinoBind(src, subscriber);
			}
		});
	};
	
	public fpSubscriberSource AddSource(String sourceName, Object subscriberOrigin) {
		fpSubscriberSource n = new fpSubscriberSource();
		n.setSourceName(sourceName);
		n.setSubscriberOrigin(subscriberOrigin);
		n.addOnSubscriberOriginChangedListener(new fpSubscriberSource.OnSubscriberOriginChangedListener() {
			@Override
			public void onSubscriberOriginChanged(Object src, ArrayList<fpSubscriberFieldMap> fieldMaps) {
				notifySubscriptorDestinoBind(src,fieldMaps);
			}
		});
		this.sourceCollection.add(n);
		return n;
	};
	
	/**
	 * Each call makes every source with an origin register one more bind listener, so calling this
	 * twice makes each later bind event reach fpSubscriberWrapper twice.
	 */
	public void AttachBinding() {
		for (fpSubscriberSource ss : getSourceCollection()) {
			ss.attachBinding();
		}
	};
	
	/**
	 * src and fieldMaps are not forwarded; the listener receives the destination object and this
	 * subscriber instead.
	 */
	public void notifySubscriptorDestinoBind(Object src, ArrayList<fpSubscriberFieldMap> fieldMaps) {
		if (onSubscriptorDestinoBindListener!=null) {
			onSubscriptorDestinoBindListener.onSubscriptorDestinoBind(this.subscriptorDestination,this);
		}
	};
	
	public ArrayList<fpSubscriberSource> sourceCollection = new ArrayList<fpSubscriberSource>();
	
	public ArrayList<fpSubscriberSource> getSourceCollection() {
		return this.sourceCollection;
	};
	public void setSourceCollection(ArrayList<fpSubscriberSource> val) {
		this.sourceCollection=val;
	};
	public Object subscriptorDestination;
	public Object getSubscriptorDestination() {
		return subscriptorDestination;
	};
	public void setSubscriptorDestination(Object subscriptorDestination) {
		this.subscriptorDestination = subscriptorDestination;
	};
	public String subscriptorName;
	public String getSubscriptorName() {
		return subscriptorName;
	};
	public void setSubscriptorName(String subscriptorName) {
		this.subscriptorName = subscriptorName;
	};
	
	public OnSubscriptorDestinoBindListener onSubscriptorDestinoBindListener;
	public void setOnSubscriptorDestinoBindListener(OnSubscriptorDestinoBindListener onSubscriptorDestinoBindListener) {
		this.onSubscriptorDestinoBindListener = onSubscriptorDestinoBindListener;
	};

}
