/* Stand-in for the Payssion SDK's pay request (see PayssionActivity): the values the SDK sets. */
package com.payssion.android.sdk.model;

import java.io.Serializable;

public class PayRequest implements Serializable {
    private boolean liveMode;
    private String apiKey;
    private double amount;
    private String currency;
    private String pmId;
    private String description;
    private String orderId;
    private String secretKey;
    private String payerEmail;
    private String orderExtra;
    private String payerName;

    public PayRequest setLiveMode(boolean liveMode) {
        this.liveMode = liveMode;
        return this;
    }

    public PayRequest setAPIKey(String apiKey) {
        this.apiKey = apiKey;
        return this;
    }

    public PayRequest setAmount(double amount) {
        this.amount = amount;
        return this;
    }

    public PayRequest setCurrency(String currency) {
        this.currency = currency;
        return this;
    }

    public PayRequest setPMId(String pmId) {
        this.pmId = pmId;
        return this;
    }

    public PayRequest setDescription(String description) {
        this.description = description;
        return this;
    }

    public PayRequest setOrderId(String orderId) {
        this.orderId = orderId;
        return this;
    }

    public PayRequest setSecretKey(String secretKey) {
        this.secretKey = secretKey;
        return this;
    }

    public PayRequest setPayerEmail(String payerEmail) {
        this.payerEmail = payerEmail;
        return this;
    }

    public PayRequest setOrderExtra(String orderExtra) {
        this.orderExtra = orderExtra;
        return this;
    }

    public PayRequest setPayerName(String payerName) {
        this.payerName = payerName;
        return this;
    }

    public String getAPIKey() {
        return apiKey;
    }

    public double getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getPMId() {
        return pmId;
    }

    public String getDescription() {
        return description;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getPayerEmail() {
        return payerEmail;
    }
}
