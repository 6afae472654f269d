/*
 * The reply of the forgot-password steps (Fchng): {"changepassword":{"status":"1","success":"..",
 * "dealerId":"..","utype":".."}}. status "1" is a checked OTP (step1) or a reset password (step2);
 * success is the server's message.
 */
package com.fennolor.nkmrecharge.jsnprs;

public class OTPDataClass {

    private Changepassword changepassword;

    public Changepassword getChangepassword() {
        return changepassword;
    }

    public static class Changepassword {
        private String status;
        private String success;
        private String dealerId;
        private String utype;

        public String getStatus() {
            return status;
        }

        public String getSuccess() {
            return success;
        }

        public String getDealerId() {
            return dealerId;
        }

        public String getUtype() {
            return utype;
        }
    }
}
