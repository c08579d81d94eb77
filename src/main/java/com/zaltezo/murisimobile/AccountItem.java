package com.zaltezo.murisimobile;

public class AccountItem {
    private String currency;
    private String label;
    private String accountNumber;
    private String accountName;

    /**
     * Starts as "0". Being public, it can also be written directly, bypassing any setter.
     */
    public String status = "0";

    public String getCurrency() {
        return currency;
    }
    public String getStatus() {
        return status;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getLabel() {
        return label;
    }

    public String getAccountName() {
        return accountName;
    }
}
