/*
 * The shipping address: {"user":{"address1","pincode","pincode_id","villageName","village_post_id",
 * "district","state"}}.
 */
package com.fennolor.nkmrecharge.jsnprs;

/**
 * The values sit under a nested user object, so callers go through getUser() first. It returns
 * null until the field is filled.
 */
public class AddressDataClass {

    private User user;

    public User getUser() {
        return user;
    }

    /**
     * The fields have getters only and no initial values. Each getter returns what was filled in,
     * or null for a key that was not, and pincode is kept as text beside its own pincode_id.
     */
    public static class User {
        private String address1;
        private String pincode;
        private String pincode_id;
        private String villageName;
        private String village_post_id;
        private String district;
        private String state;

        public String getAddress1() {
            return address1;
        }

        public String getPincode() {
            return pincode;
        }

        public String getPincode_id() {
            return pincode_id;
        }

        public String getVillageName() {
            return villageName;
        }

        public String getVillage_post_id() {
            return village_post_id;
        }

        public String getDistrict() {
            return district;
        }

        public String getState() {
            return state;
        }
    }
}
