/*
 * Holds one account row as the account parsers build it from a server JSON entry: raw and masked
 * account numbers, account id, currency code, symbol and description, holder name, balance and
 * status. The fields are package-private and are set only through the all-arguments constructor.
 * Read-only getters expose them, except userName, which has no getter.
 */
package app.billing;

public class AccountInfo {
    String accountNo;

    String accountNoMasked;

    String accountId;

    Integer curCode;

    String curSymbol;

    /**
     * The account parsers fill this from the accountNo_curCode key, or with "0" or "1" to mark the
     * source array in PaymentHelper.parseAccountsWithExtra.
     */
    String accountNoCurCode;

    String userName;

    /**
     * The parsers always pass a Double here, from JSONObject.getDouble.
     */
    Number balance;

    String status;

    String curDesc;

    public AccountInfo() {
    }

    public AccountInfo(String accountNo, String accountNoMasked, String accountId, Integer curCode, String curSymbol, String accountNoCurCode, String userName, Number balance, String status, String curDesc) {
        this.accountNo = accountNo;
        this.accountNoMasked = accountNoMasked;
        this.accountId = accountId;
        this.curCode = curCode;
        this.curSymbol = curSymbol;
        this.accountNoCurCode = accountNoCurCode;
        this.userName = userName;
        this.balance = balance;
        this.status = status;
        this.curDesc = curDesc;
    }

    public String getCurSymbol() {
        return curSymbol;
    }

    public Integer getCurCode() {
        return curCode;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public String getAccountNoCurCode() {
        return accountNoCurCode;
    }

    public String getCurDesc() {
        return curDesc;
    }

    public String getAccountNoMasked() {
        return accountNoMasked;
    }

    public String getAccountId() {
        return accountId;
    }

    public Number getBalance() {
        return balance;
    }

    public String getStatus() {
        return status;
    }
}
