/* Stand-in for the BluePay SDK's init callback (see com.bluepay.pay.Client). */
package com.bluepay.interfaceClass;

public interface BlueInitCallback {
    void initComplete(String loginResult, String resultDesc);
}
