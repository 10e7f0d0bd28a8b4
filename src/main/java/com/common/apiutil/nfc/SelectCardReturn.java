/*
 * Holds the card type text and card number bytes that NfcUtil copies from the service's own result
 * object; setCardNum stores the array reference without copying.
 */
package com.common.apiutil.nfc;

@Deprecated()
public class SelectCardReturn
{
    public String cardType;
    public byte[] cardNum;

    public SelectCardReturn()
    {
    }

    public byte[] getCardNum()
    {
        return cardNum;
    }

    public String getCardType()
    {
        return cardType;
    }

    public void setCardNum(byte[] cardNum1)
    {
        cardNum = cardNum1;
    }

    public void setCardType(String s)
    {
        cardType = s;
    }
}
