/*
 * The reply to a recharge and to the other recharge actions (heavy refresh, hold accept/cancel, the
 * default state): {"recharge":{"status":"..","message":".."}}.
 */
package com.fennolor.nkmrecharge.jsnprs;

public class DTHRechargDataClassFirst {

    private Recharge recharge;

    public Recharge getRecharge() {
        return recharge;
    }

    public static class Recharge {
        private String status;
        private String message;

        public String getStatus() {
            return status;
        }

        public String getMessage() {
            return message;
        }
    }
}
