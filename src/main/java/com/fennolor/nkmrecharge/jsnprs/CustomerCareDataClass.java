/*
 * Wraps a single Customercare object that holds support contact details: an email, a mobile number
 * and a landline, each a plain string with no format checks. The outer field is public and also
 * has accessors, so callers can read or replace it either way.
 */
package com.fennolor.nkmrecharge.jsnprs;

public class CustomerCareDataClass {

    /**
     * customercare : {}
     */

    public Customercare customercare;

    public Customercare getCustomercare() {
        return customercare;
    }

    public void setCustomercare(Customercare customercare) {
        this.customercare = customercare;
    }

    /**
     * A static nested class, so instances exist without an outer CustomerCareDataClass; the sample
     * keys in its comment match the field names exactly.
     */
    public static class Customercare {
        /**
         * customer_care_email :
         * customer_call_center_mobile :
         * customer_call_center_landline :
         */

        private String customer_care_email;
        private String customer_call_center_mobile;
        private String customer_call_center_landline;

        public String getCustomer_care_email() {
            return customer_care_email;
        }

        public void setCustomer_care_email(String customer_care_email) {
            this.customer_care_email = customer_care_email;
        }

        public String getCustomer_call_center_mobile() {
            return customer_call_center_mobile;
        }

        public void setCustomer_call_center_mobile(String customer_call_center_mobile) {
            this.customer_call_center_mobile = customer_call_center_mobile;
        }

        public String getCustomer_call_center_landline() {
            return customer_call_center_landline;
        }

        public void setCustomer_call_center_landline(String customer_call_center_landline) {
            this.customer_call_center_landline = customer_call_center_landline;
        }
    }
}
