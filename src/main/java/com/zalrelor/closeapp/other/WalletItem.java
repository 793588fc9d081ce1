/*
 * Holds one wallet entry's description, date, amount and time as strings, set only by the
 * constructor and read back through getters, with no parsing or checking here.
 */
package com.zalrelor.closeapp.other;

public class WalletItem {
    private String desc;
    private String date;
    private String amount;
    private String time;

    public WalletItem(String desc, String date, String amount, String time) {
        this.desc = desc;
        this.date = date;
        this.amount = amount;
        this.time = time;
    }

    public String getDesc() {
        return desc;
    }

    public String getDate() {
        return date;
    }

    public String getAmount() {
        return amount;
    }

    public String getTime() {
        return time;
    }
}
