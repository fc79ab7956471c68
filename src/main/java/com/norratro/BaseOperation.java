/*
 * Declares PayCallback, through which a payment reports success or failure.
 */
package com.norratro;

public class BaseOperation {

    public interface PayCallback {
        void paySuccess(String result);

        void payFailed(String result);
    }
}
