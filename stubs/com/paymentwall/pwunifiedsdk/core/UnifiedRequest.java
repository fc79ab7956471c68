/* Stand-in for the Paymentwall unified SDK's request (see PaymentSelectionActivity): the values the SDK sets. */
package com.paymentwall.pwunifiedsdk.core;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class UnifiedRequest implements Serializable {
    private String pwProjectKey;
    private String pwSecretKey;
    private double amount;
    private String currency;
    private String itemName;
    private String itemId;
    private String userId;
    private int signVersion;
    private int timeout;
    private boolean pwLocal;
    private final HashMap<String, String> customParams = new HashMap<>();
    private final HashMap<String, String> pwlocalParams = new HashMap<>();

    public void setPwProjectKey(String pwProjectKey) {
        this.pwProjectKey = pwProjectKey;
    }

    public void setPwSecretKey(String pwSecretKey) {
        this.pwSecretKey = pwSecretKey;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setSignVersion(int signVersion) {
        this.signVersion = signVersion;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void addCustomParam(String key, String value) {
        customParams.put(key, value);
    }

    /** Offers Paymentwall's local payments; addPwlocalParams tunes them. */
    public void addPwLocal() {
        pwLocal = true;
    }

    public void addPwlocalParams(String key, String value) {
        pwlocalParams.put(key, value);
    }

    public String getPwProjectKey() {
        return pwProjectKey;
    }

    public String getPwSecretKey() {
        return pwSecretKey;
    }

    public double getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getUserId() {
        return userId;
    }

    public Map<String, String> getCustomParams() {
        return customParams;
    }

    public Map<String, String> getPwlocalParams() {
        return pwlocalParams;
    }
}
