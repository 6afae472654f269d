/*
 * The user's DTH activation requests: {"activationslist":[{"status","wallet_type","vc_id",
 * "first_name","last_name","price","product_name","cname","created_at"}]}; status is s, p, r or f
 * (completed, processing, rejected, fresh).
 */
package com.fennolor.nkmrecharge.jsnprs;

import java.util.List;

public class MyActivationDataClass {

    /**
     * The JSON key matched is this field's name, "activationslist", not the nested class name
     * ActivationsList; only the field name must equal the reply's key.
     */
    private List<ActivationsList> activationslist;

    public List<ActivationsList> getActivationslist() {
        return activationslist;
    }

    public static class ActivationsList {
        /**
         * One of s, p, r or f; any other code is kept as given, because nothing here checks it.
         */
        private String status;
        private String wallet_type;
        private String vc_id;
        private String first_name;
        private String last_name;
        /**
         * price is text, so any sum or comparison needs parsing by the caller.
         */
        private String price;
        private String product_name;
        private String cname;
        private String created_at;

        public String getStatus() {
            return status;
        }

        /**
         * Replaces the letter in place; after this call, getStatus returns the new value instead
         * of the server's code.
         */
        public void setStatus(String status) {
            this.status = status;
        }

        public String getWallet_type() {
            return wallet_type;
        }

        public String getVc_id() {
            return vc_id;
        }

        public String getFirst_name() {
            return first_name;
        }

        public String getLast_name() {
            return last_name;
        }

        public String getPrice() {
            return price;
        }

        public String getProduct_name() {
            return product_name;
        }

        public String getCname() {
            return cname;
        }

        public String getCreated_at() {
            return created_at;
        }
    }
}
