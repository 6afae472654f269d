/*
 * The recharges found for a VC id or mobile number: {"recharges":[{"transaction_id","product",
 * "amount","created_at","wallet_type","status"}]}; status is s, p, f, r or a.
 */
package com.fennolor.nkmrecharge.jsnprs;

import java.util.List;

public class RechargeStatusDataClass {

    private List<Recharges> recharges;

    public List<Recharges> getRecharges() {
        return recharges;
    }

    public static class Recharges {
        /**
         * transaction_id takes the place of the history rows' vc_id; the searched VC id or mobile
         * number is not echoed back in each row.
         */
        private String transaction_id;
        private String product;
        /**
         * amount is text, so callers parse it before any arithmetic.
         */
        private String amount;
        private String created_at;
        private String wallet_type;
        /**
         * One of s, p, f, r or a, kept as raw text and never validated here.
         */
        private String status;

        public String getTransaction_id() {
            return transaction_id;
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
         * Replaces the code in place; after this call, getStatus no longer returns the server's
         * letter.
         */
        public void setStatus(String status) {
            this.status = status;
        }
    }
}
