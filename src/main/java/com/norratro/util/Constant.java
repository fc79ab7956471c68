package com.norratro.util;

public class Constant {

    /** The pay server; the system property norratro.server points it elsewhere. */
    public static String IP = System.getProperty("norratro.server", "http://127.0.0.1:8090");

    public static final String PARTNER = "YOUR_PARTNER_ID";
    public static final String SELLER = "YOUR_SELLER_ID";

    public enum chargeType {
        GooglePay, PayssionPay, MOLWALLET, MOLPOINTCARD, BLUEPAY, MOBIAMO
    }
}
