/*
 * Holds one nested Forgotpassword object that carries status, passwordChange, dealerId and success
 * strings. Nothing is interpreted here: what a status such as "sent" or a passwordChange of "0"
 * means is decided by whatever reads these values.
 */
package com.fennolor.nkmrecharge.jsnprs;

public class ForgotPassMnoDataClass {

    /**
     * forgotpassword : {"status":"sent","passwordChange":"0","dealerId":"H11"}
     */

    private Forgotpassword forgotpassword;

    public Forgotpassword getForgotpassword() {
        return forgotpassword;
    }

    public void setForgotpassword(Forgotpassword forgotpassword) {
        this.forgotpassword = forgotpassword;
    }

    public static class Forgotpassword {
        /**
         * status : sent
         * passwordChange : 0
         * dealerId : H11
         */

        private String status;
        private String passwordChange;
        private String dealerId;
        /**
         * success is absent from the sample above, so for payloads like that one it stays null
         * unless it is set.
         */
        private String success;

        public String getDealerId() {
            return dealerId;
        }

        public void setDealerId(String dealerId) {
            this.dealerId = dealerId;
        }

        public String getPasswordChange() {
            return passwordChange;
        }

        public void setPasswordChange(String passwordChange) {
            this.passwordChange = passwordChange;
        }
        public String getSuccess() {
            return success;
        }

        public void setSuccess(String success) {
            this.success = success;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
