/*
 * The reply of the start-up check: {"user":{"construct":"0"}}. "0" opens the app, "1" the
 * maintenance screen.
 */
package com.fennolor.nkmrecharge.jsnprs;

public class ConstructionDataClass {

    private User user;

    public User getUser() {
        return user;
    }

    public static class User {
        private String construct;

        public String getConstruct() {
            return construct;
        }
    }
}
