/*
 * Holds the display fields of one listed transaction as a plain value object, read through
 * getters.
 */
package app.billing;

/**
 * One row of a transaction or request list. The reference and the fee are not kept: no screen
 * reads them.
 */
public class TransactionItem {
    String name;
    /**
     * The fields are boxed, but the constructor takes primitives, so amount, status and type are
     * never null when set from it. The fields are package-private, so same-package code can still
     * change them.
     */
    Double amount;
    String serviceName;
    String date;
    String code;
    Integer status;
    Integer type;
    String note;

    /**
     * reference and fee are accepted but never stored, so no getter can return them.
     */
    public TransactionItem(String reference, String name, double amount, double fee, String serviceName, String date, String code, int status, int type, String note) {
        this.name = name;
        this.amount = amount;
        this.serviceName = serviceName;
        this.date = date;
        this.code = code;
        this.status = status;
        this.type = type;
        this.note = note;
    }

    public String getName() {
        return name;
    }

    public Double getAmount() {
        return amount;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getDate() {
        return date;
    }

    public String getCode() {
        return code;
    }

    public Integer getStatus() {
        return status;
    }

    public Integer getType() {
        return type;
    }

    public String getNote() {
        return note;
    }
}
