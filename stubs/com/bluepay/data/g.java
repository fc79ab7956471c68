/*
 * Stand-in for the BluePay SDK's string table (a billing service, not served here). The
 * vendor's wording is not known: each index gives a neutral placeholder built from it.
 */
package com.bluepay.data;

public class g {
    public static String a(byte index) {
        return "[BluePay text " + index + "]";
    }
}
