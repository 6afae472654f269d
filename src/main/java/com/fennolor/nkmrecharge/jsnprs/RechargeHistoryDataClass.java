/*
 * The user's recharges: {"recharges":[{"vc_id","product","amount","created_at","wallet_type",
 * "status"}]}; status is s, f, p, r or a.
 */
package com.fennolor.nkmrecharge.jsnprs;

import java.util.List;

public class RechargeHistoryDataClass {

    private List<Recharges> recharges;

    public List<Recharges> getRecharges() {
        return recharges;
    }

    public static class Recharges {
        /**
         * vc_id stays text, so leading zeros survive; parsing it as a number would drop them.
         */
        private String vc_id;
        private String product;
        /**
         * amount is text, so sums need parsing by the caller.
         */
        private String amount;
        private String created_at;
        private String wallet_type;
        /**
         * One of s, f, p, r or a as a one-letter string; nothing here maps it to a label.
         */
        private String status;

        public String getVc_id() {
            return vc_id;
        }

        public String getProduct() {
            return product;
        }

        public String getAmount() {
            return amount;
        }

        public String getCreated_at() {
            return created_at;
        }

        public String getWallet_type() {
            return wallet_type;
        }

        public String getStatus() {
            return status;
        }

        /**
         * Overwrites the letter in place; later getStatus calls return the new value.
         */
        public void setStatus(String status) {
            this.status = status;
        }
    }
}
