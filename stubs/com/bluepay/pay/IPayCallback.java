/* Stand-in for the BluePay SDK's pay callback (see BluePay). */
package com.bluepay.pay;

public abstract class IPayCallback {
    /** The caller's transaction id for the payment. */
    public abstract String onPrepared();

    public abstract void onFinished(BlueMessage message);
}
