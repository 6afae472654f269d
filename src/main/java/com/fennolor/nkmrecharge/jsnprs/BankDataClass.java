/*
 * The banks that a distributor can name in a balance request (SendFundReq's bank picker), as the
 * server sends them: {"banks":[{"bank_name":"..","account_no":".."}]}.
 */
package com.fennolor.nkmrecharge.jsnprs;

import java.util.List;

public class BankDataClass
{
    private List<Banks> banks;

    public List<Banks> getBanks()
    {
        return banks;
    }

    public static class Banks
    {
        private String bank_name;
        private String account_no;

        public String getBank_name()
        {
            return bank_name;
        }

        public String getAccount_no()
        {
            return account_no;
        }
    }
}
