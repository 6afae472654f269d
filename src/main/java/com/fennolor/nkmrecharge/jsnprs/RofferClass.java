/*
 * The offers of an operator for a number: {"records":[{"rs":"..","desc":".."}]}.
 */
package com.fennolor.nkmrecharge.jsnprs;

import java.util.List;

public class RofferClass {

    private List<Records> records;

    public List<Records> getRecords() {
        return records;
    }

    public static class Records {
        /**
         * Both fields are raw strings with no setters; the class does no parsing or validation of
         * either.
         */
        private String rs;
        private String desc;

        public String getRs() {
            return rs;
        }

        public String getDesc() {
            return desc;
        }
    }
}
