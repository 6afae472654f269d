/*
 * The user's FOS accounts and whether FOS are allowed: {"allow_fos":"1","admin_allow_fos":"1",
 * "fos_emps":[{"id":"..","username":"..","contact_person_title":"..","contact_person_first_name":"..",
 * "contact_person_last_name":"..","mobile1":"..","created_at":"..","is_active":"1"|"0",
 * "allow_bal_transfer":"1"|"0"}]}.
 */
package com.fennolor.nkmrecharge.jsnprs;

import java.util.List;

public class FOSDataList {

    /**
     * Both permission flags are "1"/"0" strings at the top level, beside the list; the class never
     * combines them, so a caller wanting both must compare each.
     */
    private String allow_fos;
    private String admin_allow_fos;
    /**
     * Null unless the parser fills it from "fos_emps"; the flags above are read on their own, so a
     * reply with flags but no list still leaves this null.
     */
    private List<Fos_emps> fos_emps;

    public String getAllow_fos() {
        return allow_fos;
    }

    public String getAdmin_allow_fos() {
        return admin_allow_fos;
    }

    public List<Fos_emps> getFos_emps() {
        return fos_emps;
    }

    public static class Fos_emps {
        private String id;
        private String username;
        private String contact_person_title;
        private String contact_person_first_name;
        private String contact_person_last_name;
        private String mobile1;
        /**
         * created_at is raw text, and no date parsing happens here.
         */
        private String created_at;
        /**
         * is_active and allow_bal_transfer are "1"/"0" strings with no setters, so a changed flag
         * needs a fresh reply rather than an edit to this row.
         */
        private String is_active;
        private String allow_bal_transfer;

        public String getId() {
            return id;
        }

        public String getUsername() {
            return username;
        }

        public String getContact_person_title() {
            return contact_person_title;
        }

        public String getContact_person_first_name() {
            return contact_person_first_name;
        }

        public String getContact_person_last_name() {
            return contact_person_last_name;
        }

        public String getMobile1() {
            return mobile1;
        }

        public String getCreated_at() {
            return created_at;
        }

        public String getIs_active() {
            return is_active;
        }

        public String getAllow_bal_transfer() {
            return allow_bal_transfer;
        }
    }
}
