/*
 * Process-wide static registry that links subscriber sources and subscribers to the code doing the
 * actual binding. The per-instance listeners installed by fpSubscriberSource.attachBinding and the
 * fpSubscriber constructor call the static Subscriptor methods here. Each of those calls every
 * listener registered in its list, in the order added. Because both lists are static,
 * registrations last until they are removed or cleared, and every subscriber in the process
 * reaches the same handlers. Nothing here synchronizes access to the lists.
 */
package com.selvorix.base.persistence;

import java.util.ArrayList;

public class fpSubscriberWrapper {
	
	public interface OnSubscriptorOriginBindListener {
		public void onSubscriptorOriginDataBind(Object src,ArrayList<fpSubscriberFieldMap> fieldMaps);
		public void onSubscriptorOriginComponentBind(Object src,ArrayList<fpSubscriberFieldMap> fieldMaps);
		public void onSubscriptorOriginAbstractBind(Object src,ArrayList<fpSubscriberFieldMap> fieldMaps);		
	};
	public interface OnSubscriptorDestinoBindListener {
		public void onSubscriptorDestinoBind(Object src, fpSubscriber subscriber);
	};
	
	/**
	 * Shared by all sources; receives data, component and abstract bind events alike.
	 */
	public static ArrayList<OnSubscriptorOriginBindListener>onSubscriptorOriginBindListener=new ArrayList<OnSubscriptorOriginBindListener>();
	public static ArrayList<OnSubscriptorDestinoBindListener>onSubscriptorDestinoBindListener=new ArrayList<OnSubscriptorDestinoBindListener>();
	
	public static void addOnSubscriptorDestinoBindListener(OnSubscriptorDestinoBindListener subscriptorDestinoBindListener) {
		onSubscriptorDestinoBindListener.add(subscriptorDestinoBindListener);
	};

	public static void removeOnSubscriptorDestinoBindListener(OnSubscriptorDestinoBindListener subscriptorDestinoBindListener) {
		onSubscriptorDestinoBindListener.remove(subscriptorDestinoBindListener);
	};
	
	/**
	 * Drops every destination handler at once, so later SubscriptorDestinoBind calls reach no one
	 * until new listeners are added.
	 */
	public static void clearOnSubscriptorDestinoBindListener() {
		if (onSubscriptorDestinoBindListener!=null)
			onSubscriptorDestinoBindListener.clear();
	};
	
	public static void addOnSubscriptorOriginBindListener(OnSubscriptorOriginBindListener subscriptorOriginBindListener) {
		onSubscriptorOriginBindListener.add(subscriptorOriginBindListener);
	};
	
	public static void removeOnSubscriptorOriginBindListener(OnSubscriptorOriginBindListener subscriptorOriginBindListener) {
		onSubscriptorOriginBindListener.remove(subscriptorOriginBindListener);
	};

	public static void clearOnSubscriptorOriginBindListener() {
		if (onSubscriptorOriginBindListener!=null)
			onSubscriptorOriginBindListener.clear();
	};
	
	/**
	 * Adding or removing a listener from inside a callback makes the iterator throw
	 * ConcurrentModificationException.
	 */
	public static void SubscriptorDestinoBind(Object src, fpSubscriber subscriber) {
		for (OnSubscriptorDestinoBindListener ld : onSubscriptorDestinoBindListener) {
			ld.onSubscriptorDestinoBind(src,subscriber);
		};
	};

	public static void SubscriptorOriginDataBind(Object src,ArrayList<fpSubscriberFieldMap> fieldMaps) {
		for (OnSubscriptorOriginBindListener ld : onSubscriptorOriginBindListener) {
			ld.onSubscriptorOriginDataBind(src,fieldMaps);
		};
	};

	public static void SubscriptorOriginComponentBind(Object src,ArrayList<fpSubscriberFieldMap> fieldMaps) {
		for (OnSubscriptorOriginBindListener ld : onSubscriptorOriginBindListener) {
			ld.onSubscriptorOriginComponentBind(src,fieldMaps);
		};

	};
	
	public static void SubscriptorOriginAbstractBind(Object src,ArrayList<fpSubscriberFieldMap> fieldMaps) {
		for (OnSubscriptorOriginBindListener ld : onSubscriptorOriginBindListener) {
			ld.onSubscriptorOriginAbstractBind(src,fieldMaps);
		};
	};
	
}
