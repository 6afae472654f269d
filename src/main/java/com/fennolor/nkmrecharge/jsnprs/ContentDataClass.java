/*
 * The balance reply: {"notification":"..","blocked":"0","balance":"..","exbalance":".."}; balance
 * is the normal wallet, exbalance the express wallet.
 */
package com.fennolor.nkmrecharge.jsnprs;

public class ContentDataClass {

    private String notification;
    private String blocked;
    private String balance;
    private String exbalance;

    public String getNotification() {
        return notification;
    }

    public String getBlocked() {
        return blocked;
    }

    public String getBalance() {
        return balance;
    }

    public String getExbalance() {
        return exbalance;
    }
}
