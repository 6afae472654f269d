/*
 * The distributor's dealers: {"dealers":[{"id":"..","is_active":"1"|"0","firm_name":"..",
 * "contact_person_first_name":"..","contact_person_last_name":"..","balance":"..",
 * "express_balance":"..","mobile1":".."}]}.
 */
package com.fennolor.nkmrecharge.jsnprs;

import java.util.List;

public class MyDealersDataClass {

    /**
     * Here "dealers" is an array, while DealerDataClass reads the same key as one object; the
     * classes serve different replies.
     */
    private List<Dealers> dealers;

    public List<Dealers> getDealers() {
        return dealers;
    }

    public static class Dealers {
        private String id;
        /**
         * is_active is "1" or "0" as text, and it is the only field with a setter.
         */
        private String is_active;
        private String firm_name;
        private String contact_person_first_name;
        private String contact_person_last_name;
        /**
         * balance and express_balance are two separate wallet amounts kept as strings; this class
         * neither adds nor formats them.
         */
        private String balance;
        private String express_balance;
        private String mobile1;

        public String getId() {
            return id;
        }

        public String getIs_active() {
            return is_active;
        }

        /**
         * Changes a row's active flag in place after parsing; the new value lives only in this
         * object until the list is fetched again.
         */
        public void setIs_active(String is_active) {
            this.is_active = is_active;
        }

        public String getFirm_name() {
            return firm_name;
        }

        public String getContact_person_first_name() {
            return contact_person_first_name;
        }

        public String getContact_person_last_name() {
            return contact_person_last_name;
        }

        public String getBalance() {
            return balance;
        }

        public String getExpress_balance() {
            return express_balance;
        }

        public String getMobile1() {
            return mobile1;
        }
    }
}
