/*
 * Stand-in for the GuoPan channel SDK (com.flamingo.sdk.access): what buy is asked to charge.
 */
package com.flamingo.sdk.access;

import android.app.Activity;

public class GPSDKGamePayment {
    public String mItemName;
    public String mPaymentDes;
    public float mItemPrice;
    public Activity mCurrentActivity;
    public String mSerialNumber;
    public String mItemId;
}
