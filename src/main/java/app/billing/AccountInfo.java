package app.billing;

/**
 * Holder filled by the PaymentHelper parsers. Fields are package-private with no setters, so only
 * code in app.billing can change them after construction.
 */
public class AccountInfo {
    String accountNo;

    String accountNoMasked;

    String accountId;

    Integer curCode;

    String curSymbol;

    /**
     * In lists built by parseAccountsWithExtra, this holds "0" or "1" to mark own versus
     * additional accounts.
     */
    String accountNoCurCode;

    String userName;

    /**
     * The parsers pass a double from getDouble here.
     */
    Number balance;

    String status;

    String curDesc;

    public AccountInfo() {
    }

    public AccountInfo(String account_no, String account_no_masked, String account_id, Integer cur_code, String curSymbol, String accountNoCurCode, String user_name, Number balance, String status, String curDesc) {
        this.accountNo = account_no;
        this.accountNoMasked = account_no_masked;
        this.accountId = account_id;
        this.curCode = cur_code;
        this.curSymbol = curSymbol;
        this.accountNoCurCode = accountNoCurCode;
        this.userName = user_name;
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
