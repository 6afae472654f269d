/*
 * Carries one customer record, wrapped in a public customer field that also has accessors. The
 * record combines identifiers, a first name, a mobile number, a recharge amount, and last and next
 * recharge dates with a message and a package name. All are strings stored as given, with no
 * parsing of the amount or the dates.
 */
package com.fennolor.nkmrecharge.jsnprs;

public class CustomerInfoRechDataClass {

    /**
     * customer : {}
     */

    public Customer customer;

    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    /**
     * A static nested bean; comparing or computing with the recharge dates means callers must
     * parse the strings, since the class holds no date logic.
     */
    public static class Customer {
        /**
         * vc_id :
         * first_name :
         * rech_amount :
         * mobile1 :
         * last_rech_date :
         * nxt_rech_date :
         */

        private String vc_id;
        private String first_name;
        /**
         * The amount is kept as text, so a value such as "200" needs parsing before it can be
         * summed or compared.
         */
        private String rech_amount;
        private String mobile1;
        private String last_rech_date;
        private String nxt_rech_date;
        /**
         * message and npackage are not in the key list above; they stay null unless something sets
         * them.
         */
        private String message;
        private String npackage;

        public String getNpackage() {
            return npackage;
        }

        public void setNpackage(String npackage) {
            this.npackage = npackage;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getFirst_name() {
            return first_name;
        }

        public void setFirst_name(String first_name) {
            this.first_name = first_name;
        }

        public String getVc_id() {
            return vc_id;
        }

        public void setVc_id(String vc_id) {
            this.vc_id = vc_id;
        }

        public String getNxt_rech_date() {
            return nxt_rech_date;
        }

        public void setNxt_rech_date(String nxt_rech_date) {
            this.nxt_rech_date = nxt_rech_date;
        }

        public String getRech_amount() {
            return rech_amount;
        }

        public void setRech_amount(String rech_amount) {
            this.rech_amount = rech_amount;
        }

        public String getMobile1() {
            return mobile1;
        }

        public void setMobile1(String mobile1) {
            this.mobile1 = mobile1;
        }

        public String getLast_rech_date() {
            return last_rech_date;
        }

        public void setLast_rech_date(String last_rech_date) {
            this.last_rech_date = last_rech_date;
        }
    }
}
