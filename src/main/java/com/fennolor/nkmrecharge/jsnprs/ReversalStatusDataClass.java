/*
 * The user's recharge reversal requests: {"reversal_status":[{"vc_id","wallet_type","product",
 * "request_date","status","amount"}]}; status is r, p, ra, f or d.
 */
package com.fennolor.nkmrecharge.jsnprs;

import java.util.List;

public class ReversalStatusDataClass {

    private List<Reversal_status> reversal_status;

    public List<Reversal_status> getReversal_status() {
        return reversal_status;
    }

    public static class Reversal_status {
        private String vc_id;
        private String wallet_type;
        private String product;
        /**
         * request_date is raw text and is not parsed or compared here.
         */
        private String request_date;
        /**
         * The codes are r, p, ra, f or d; "ra" is two letters, so a check on charAt(0) would
         * mistake it for "r", and comparisons must use whole strings.
         */
        private String status;
        private String amount;

        public String getVc_id() {
            return vc_id;
        }

        public String getWallet_type() {
            return wallet_type;
        }

        public String getProduct() {
            return product;
        }

        public String getRequest_date() {
            return request_date;
        }

        public String getStatus() {
            return status;
        }

        /**
         * Overwrites the code in place; later getStatus calls see the new value.
         */
        public void setStatus(String status) {
            this.status = status;
        }

        public String getAmount() {
            return amount;
        }
    }
}
