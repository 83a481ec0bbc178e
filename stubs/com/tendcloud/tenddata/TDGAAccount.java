// Small replacement for TalkingData's account (com.tendcloud.tenddata is not served): the current
// account with its type, name and level.
package com.tendcloud.tenddata;

public class TDGAAccount {
    public enum AccountType { ANONYMOUS, REGISTERED, SINA_WEIBO, QQ, QQ_WEIBO, ND91, TYPE1 }

    private static TDGAAccount sCurrent;

    private final String accountId;
    private AccountType accountType = AccountType.ANONYMOUS;
    private String accountName;
    private int level;

    private TDGAAccount(String accountId) {
        this.accountId = accountId;
    }

    public static synchronized TDGAAccount setAccount(String accountId) {
        if (sCurrent == null || !sCurrent.accountId.equals(accountId)) {
            sCurrent = new TDGAAccount(accountId);
        }
        return sCurrent;
    }

    public static synchronized TDGAAccount getCurrent() { return sCurrent; }

    public void setAccountType(AccountType type) { this.accountType = type; }
    public void setAccountName(String name) { this.accountName = name; }
    public void setLevel(int level) { this.level = level; }

    public String getAccountId() { return accountId; }
    public AccountType getAccountType() { return accountType; }
    public String getAccountName() { return accountName; }
    public int getLevel() { return level; }
}
