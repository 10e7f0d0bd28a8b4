package com.lanritec.sdk.api.transaction.management;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritec.sdk.api.transaction.TransactionState;
import com.lanritec.sdk.utils.iM3ParcelHelper;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

/**
 * This object provides all the information concerning a transaction family. 
 *
 */
public class TransactionFamilyInformation implements Parcelable {

	/*********************************************************************
	 *****               	 Member Variables                         *****
	 *********************************************************************/
	
	@SerializedName("FamilyId")
	private String mFamilyId;
	
	@SerializedName("FamilySequenceCount")
	private int mFamilySequenceCount;
	
	@SerializedName("FamilySequenceNumber")
	private int mFamilySequenceNumber;
	
	@SerializedName("FamilyState")
	private TransactionState mFamilyState;
	
	@SerializedName("NetAmount")
	private BigDecimal mNetAmount;

	
	/*********************************************************************
	 *****               	 Accessors and Mutators By Field          *****
	**********************************************************************/
	
	/**
	 * The ID of the transaction family
	 * @return the ID of the transaction family
	 */
	public String getFamilyId() {
		return mFamilyId;
	}

	/**
	 * The ID of the transaction family
	 * @param familyId
	 */
	public void setFamilyId(String familyId) {
		this.mFamilyId = familyId;
	}

	/**
	 * The number of transactions in the family
	 * @return the number of transactions in the family
	 */
	public int getFamilySequenceCount() {
		return mFamilySequenceCount;
	}

	/**
	 * The number of transactions in the family
	 * @param familySequenceCount
	 */
	public void setFamilySequenceCount(int familySequenceCount) {
		this.mFamilySequenceCount = familySequenceCount;
	}

	/**
	 * The sequence number for this transaction
	 * @return The sequence number for this transaction
	 */
	public int getFamilySequenceNumber() {
		return mFamilySequenceNumber;
	}

	/**
	 * The sequence number for this transaction
	 * @param familySequenceNumber
	 */
	public void setFamilySequenceNumber(int familySequenceNumber) {
		this.mFamilySequenceNumber = familySequenceNumber;
	}

	/**
	 * The state of the transaction family. 
	 * @see TransactionState
	 * @return The state of the transaction family.
	 */
	public TransactionState getFamilyState() {
		return mFamilyState;
	}

	/**
	 * The state of the transaction family. 
	 * @see TransactionState
	 * @param familyState
	 */
	public void setFamilyState(TransactionState familyState) {
		this.mFamilyState = familyState;
	}

	/**
	 * The net amount for the transaction family.
	 * @return The net amount for the transaction family.
	 */
	public BigDecimal getNetAmount() {
		return mNetAmount;
	}

	/**
	 * The net amount for the transaction family.
	 * @param netAmount
	 */
	public void setNetAmount(BigDecimal netAmount) {
		this.mNetAmount = netAmount;
	}

	
	/*********************************************************************
	 *****                       Constructors                        *****
	 ********************************************************************/
	
	/*
	 * Default constructor
	 */
	public TransactionFamilyInformation() {
		super();
	}
	
	   /*
     * Build the object from the parcel
     */
    private TransactionFamilyInformation(Parcel source) {
        // Fields are read in exactly the order writeToParcel writes them: id, count, sequence
        // number, state, net amount. Changing one side without the other shifts every later field.
        mFamilyId = source.readString();
        mFamilySequenceCount = source.readInt();
        mFamilySequenceNumber = source.readInt();
        // The enum and BigDecimal go through iM3ParcelHelper here and in writeToParcel. Both sides
        // must use the same helper calls, since the parcel holds no field names.
        mFamilyState = iM3ParcelHelper.readEnum(source, TransactionState.class);
        mNetAmount = iM3ParcelHelper.readBigDecimal(source);
    }
    
	
    /**
     * Android needs this public static CREATOR field to rebuild the object from a Parcel. It hands
     * each parcel to the private constructor.
     */
    public static final Parcelable.Creator<TransactionFamilyInformation> CREATOR
            = new Parcelable.Creator<TransactionFamilyInformation>() {
        
        
    
        public TransactionFamilyInformation createFromParcel(Parcel in) {
            return new TransactionFamilyInformation(in);
        }
    
        public TransactionFamilyInformation[] newArray(int size) {
            return new TransactionFamilyInformation[size];
        }
    };

    /*********************************************************************
     *****                     Utility Methods                       *****
     ********************************************************************/
    @Override
    public int describeContents() {
    	return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The writes must stay in the same order and use the same types as the reads in the parcel
        // constructor.
        dest.writeString(mFamilyId);
        dest.writeInt(mFamilySequenceCount);
        dest.writeInt(mFamilySequenceNumber);
        iM3ParcelHelper.writeEnum(dest, mFamilyState);
        iM3ParcelHelper.writeBigDecimal(dest, mNetAmount);
    }
}
