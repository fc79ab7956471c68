/*
 * Abstract base class whose subclasses implement a setup step taking an Activity, and a payment
 * request that takes a callback.
 */
package com.norratro.module.pay;

import android.app.Activity;

import com.norratro.BaseOperation;
import com.norratro.dao.PayData;
import com.norratro.module.PayOperation;

public abstract class IPay {

    public abstract void doPay(PayData payData, BaseOperation.PayCallback payCallback, Object payType);

    public abstract void initPay(Activity act, PayOperation pay);
}
