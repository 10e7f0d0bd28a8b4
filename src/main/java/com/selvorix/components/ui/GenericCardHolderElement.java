/*
 * Plain record for one card: class and name strings, an optional built card, a view type, a
 * full-span flag and free-form parameters. Both constructors set type 0 and full span off;
 * SetParams returns the same object so calls can be chained.
 */
package com.selvorix.components.ui;

import com.selvorix.components.ui.dateselector.Card_Generic;

public class GenericCardHolderElement {
	
		public String mCardName;
		public String mCardClass;
		public int mType;
		public Card_Generic mCardObject;
		public boolean mFullSpan;
		public Object mCardParams = null;
		public boolean mCreationDelayed = false;
		
		public GenericCardHolderElement(String theCardClass,String theCardName)
		{
			mCardClass = theCardClass;
			mCardName = theCardName;
			mCardObject = null;
			mType = 0;
			mFullSpan = false;
		}
		public GenericCardHolderElement(String theCardClass,String theCardName,Card_Generic theCard)
		{
			mCardClass = theCardClass;
			mCardName = theCardName;
			mCardObject = theCard;
			mType = 0;
			mFullSpan = false;
		}
		public GenericCardHolderElement SetParams(Object theCardParams)
		{
			mCardParams = theCardParams;
			return this;
		}
}
