/*
 * One dealer's details for the edit form: {"dealers":{"firm_name":"..","contact_person_first_name":"..",
 * "contact_person_last_name":"..","upfront_discount":"..","mobile2":"..","address1":"..","pincode":"..",
 * "pincode_id":"..","village_post_id":"..","village_post":".."}}.
 */
package com.fennolor.nkmrecharge.jsnprs;

public class DealerDataClass {

    /**
     * A single object, not a list: here "dealers" holds one dealer's record, while
     * MyDealersDataClass reads the same key as an array, so the two classes cannot be swapped.
     */
    private Dealers dealers;

    public Dealers getDealers() {
        return dealers;
    }

    /**
     * Every field is read-only with no setter, so edited form values cannot be written back
     * through this object.
     */
    public static class Dealers {
        private String firm_name;
        private String contact_person_first_name;
        private String contact_person_last_name;
        /**
         * upfront_discount is kept as text; a caller needing a number must parse it and handle an
         * empty or non-numeric value.
         */
        private String upfront_discount;
        private String mobile2;
        private String address1;
        /**
         * pincode and pincode_id are two separate strings, and the class never checks that they
         * agree.
         */
        private String pincode;
        private String pincode_id;
        /**
         * village_post_id and village_post likewise arrive separately, with no check linking the
         * id to the name.
         */
        private String village_post_id;
        private String village_post;

        public String getFirm_name() {
            return firm_name;
        }

        public String getContact_person_first_name() {
            return contact_person_first_name;
        }

        public String getContact_person_last_name() {
            return contact_person_last_name;
        }

        public String getUpfront_discount() {
            return upfront_discount;
        }

        public String getMobile2() {
            return mobile2;
        }

        public String getAddress1() {
            return address1;
        }

        public String getPincode() {
            return pincode;
        }

        public String getPincode_id() {
            return pincode_id;
        }

        public String getVillage_post_id() {
            return village_post_id;
        }

        public String getVillage_post() {
            return village_post;
        }
    }
}
