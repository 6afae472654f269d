/*
 * A list of fund reversals (money taken back from a wallet), for the user's own reversal report
 * and a distributor's report of his dealers' reversals; every value is a String.
 */
package com.fennolor.nkmrecharge.jsnprs;

import java.util.List;

public class FundRefillRevDataClass
{
    private List<Refills> refills;

    public List<Refills> getRefills()
    {
        return refills;
    }

    public static class Refills
    {
        private String amount;
        private String reason;
        private String remark;
        private String wallet_type;
        private String created_at;
        private String status;
        private String firm_name;
        private String mobile1;

        public String getAmount()
        {
            return amount;
        }

        public String getReason()
        {
            return reason;
        }

        public String getRemark()
        {
            return remark;
        }

        public String getWallet_type()
        {
            return wallet_type;
        }

        public String getCreated_at()
        {
            return created_at;
        }

        public String getStatus()
        {
            return status;
        }

        public void setStatus(String status)
        {
            this.status = status;
        }

        public String getFirm_name()
        {
            return firm_name;
        }

        public String getMobile1()
        {
            return mobile1;
        }
    }
}
