/* Stand-in for the BluePay SDK's payment outcome (see BluePay). */
package com.bluepay.pay;

public class BlueMessage {
    private final int code;
    private final String desc;
    private final String price;
    private final String propsName;
    private final String publisher;

    public BlueMessage(int code, String desc, String price, String propsName, String publisher) {
        this.code = code;
        this.desc = desc;
        this.price = price;
        this.propsName = propsName;
        this.publisher = publisher;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getPrice() {
        return price;
    }

    public String getPropsName() {
        return propsName;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getOfflinePaymentCode() {
        return null;
    }
}
