/*
 * Holds, in one lazily made instance, the charge type last passed to setPayType.
 */
package com.norratro.util;

public class SuperTool {

    private static SuperTool instance = null;
    private Constant.chargeType payType;

    public static SuperTool getInstance() {
        if (instance == null) {
            instance = new SuperTool();
        }
        return instance;
    }

    public void setPayType(Constant.chargeType payType) {
        this.payType = payType;
    }
}
