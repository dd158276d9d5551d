/*
 * Plain holder pairing an account string with a level string, with a toString that quotes both
 * values for logging.
 */
package com.brilavan.extensions.login.bean;

public class AccountLevel {

    private String account   ;

    private String level     ;

    public String getAccount() {
        return account;
    }

    public String getLevel() {
        return level;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    @Override
    public String toString() {
        return "AccountLevel{" +
                "account='" + account + '\'' +
                ", level='" + level + '\'' +
                '}';
    }
}
