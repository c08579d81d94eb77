/*
 * Plain data holder for one account entry: key, label, number and name are read through getters,
 * and key is the only field with a setter here.
 */
package com.zaltezo.murisimobile;

public class AccountItem {
    private String key;
    private String label;
    private String accountNumber;
    private String accountName;

    /**
     * Public and preset to "0", so callers read or overwrite it directly without accessors.
     */
    public String status = "0";

    public String getKey() {
        return key;
    }
    public String getStatus() {
        return status;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLabel() {
        return label;
    }

    public String getAccountName() {
        return accountName;
    }
}
