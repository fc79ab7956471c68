package com.norratro.dao;

/**
 * The item that the game sells; itemPrice is in cents.
 */
public class PayData {
    public String itemID;
    public String itemName;
    public String itemDescription;
    public String itemPrice;
    public String extraParamet;
    public String payssionPMID;
    public String payssionPayerName;
    public String payssionKey;
    public String payssionSecret;
    public String payssionCurrency;
    public String payssionEmail;
    public boolean payssionPayMode;
}
