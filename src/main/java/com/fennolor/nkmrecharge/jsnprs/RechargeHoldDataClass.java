/*
 * The user's recharges on hold: {"recharges":[{"id","vc_id","product_name","amount","created_at",
 * "wallet_type"}]}.
 */
package com.fennolor.nkmrecharge.jsnprs;

import java.util.List;

/**
 * There are no setters at all, so a held row is read-only after parsing.
 */
public class RechargeHoldDataClass {

    private List<Recharges> recharges;

    public List<Recharges> getRecharges() {
        return recharges;
    }

    public static class Recharges {
        /**
         * Unlike the history and status rows, these carry an id and no status; the id alone tells
         * apart two held recharges with the same number, product and amount.
         */
        private String id;
        private String vc_id;
        private String product_name;
        private String amount;
        private String created_at;
        private String wallet_type;

        public String getId() {
            return id;
        }

        public String getVc_id() {
            return vc_id;
        }

        public String getProduct_name() {
            return product_name;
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
    }
}
