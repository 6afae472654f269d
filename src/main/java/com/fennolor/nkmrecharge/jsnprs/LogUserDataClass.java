/*
 * The login reply: {"user":{"status":"1","message":"..","mobile1":"..","usertype":"..","token":"..",
 * "name":"..","allow_fos":"1","adminallow_fos":"1","allow_utilitybill":"1"}}. status "1" is a
 * successful login; otherwise message says why it was refused. dealer_setting's password check
 * reads id and message from the same shape; the sign-up reply, {"user":{"id":"..","message":".."}},
 * gives the inquiry's id ("0" where it was refused).
 */
package com.fennolor.nkmrecharge.jsnprs;

public class LogUserDataClass {

    private User user;

    public User getUser() {
        return user;
    }

    public static class User {
        private String id;
        private String status;
        private String message;
        private String mobile1;
        private String usertype;
        private String token;
        private String name;
        private String allow_fos;
        private String adminallow_fos;
        private String allow_utilitybill;

        public String getId() {
            return id;
        }

        public String getStatus() {
            return status;
        }

        public String getMessage() {
            return message;
        }

        public String getMobile1() {
            return mobile1;
        }

        public String getUsertype() {
            return usertype;
        }

        public String getToken() {
            return token;
        }

        public String getName() {
            return name;
        }

        public String getAllow_fos() {
            return allow_fos;
        }

        public String getAdminallow_fos() {
            return adminallow_fos;
        }

        public String getAllow_utilitybill() {
            return allow_utilitybill;
        }
    }
}
