/*
 * Holds an account statement as a mutable bean: four summary strings for the opening and closing
 * heads and the debit and credit amounts, plus a list of Account rows, one per entry. Every field
 * is a String and no getter parses or validates anything, so amounts come back exactly as they
 * were set and any arithmetic or date handling happens in callers. Fields stay null until a setter
 * or a reflective mapper fills them.
 */
package com.fennolor.nkmrecharge.jsnprs;

import java.util.List;

public class AccountDataClass
{

    private String openingBalanceHead;
    private String closingBalanceHead;
    private String debitAmount;
    private String creditAmount;
    /**
     * Statement rows in the order supplied; the setter stores the given list reference as is, and
     * the field is null when nothing set it.
     */
    private List<Account> account;

    public List<Account> getAccount()
    {
        return account;
    }

    public void setAccount(List<Account> account)
    {
        this.account = account;
    }

    public String getOpeningBalanceHead()
    {
        return openingBalanceHead;
    }

    public void setOpeningBalanceHead(String openingBalanceHead)
    {
        this.openingBalanceHead = openingBalanceHead;
    }

    public String getClosingBalanceHead()
    {
        return closingBalanceHead;
    }

    public void setClosingBalanceHead(String closingBalanceHead)
    {
        this.closingBalanceHead = closingBalanceHead;
    }

    public String getDebitAmount()
    {
        return debitAmount;
    }

    public void setDebitAmount(String debitAmount)
    {
        this.debitAmount = debitAmount;
    }

    public String getCreditAmount()
    {
        return creditAmount;
    }

    public void setCreditAmount(String creditAmount)
    {
        this.creditAmount = creditAmount;
    }

    /**
     * One statement line holding particulars, opening balance, debit and credit amounts, closing
     * balance and creation time, all as unparsed strings. Field names keep their underscore
     * spelling, which matters if a mapper matches them to keys by name.
     */
    public static class Account
    {
        private String particulars;
        private String openingBalance;
        private String amount_debit;
        private String amount_credit;
        private String closing_balance;
        private String created_at;

        public String getOpeningBalance()
        {
            return openingBalance;
        }

        public void setOpeningBalance(String openingBalance)
        {
            this.openingBalance = openingBalance;
        }

        public String getParticulars()
        {
            return particulars;
        }

        public void setParticulars(String particulars)
        {
            this.particulars = particulars;
        }

        public String getAmount_debit()
        {
            return amount_debit;
        }

        public void setAmount_debit(String amount_debit)
        {
            this.amount_debit = amount_debit;
        }

        public String getAmount_credit()
        {
            return amount_credit;
        }

        public void setAmount_credit(String amount_credit)
        {
            this.amount_credit = amount_credit;
        }


        public String getClosing_balance()
        {
            return closing_balance;
        }

        public void setClosing_balance(String closing_balance)
        {
            this.closing_balance = closing_balance;
        }

        public String getCreated_at()
        {
            return created_at;
        }

        public void setCreated_at(String created_at)
        {
            this.created_at = created_at;
        }


    }
}
