/*
 * The complaint history: {"complains":[{"subject":"..","description":"..","reply":"..",
 * "status":"p|r","request_date":"..","close_date":".."}]}; status "p" is pending, "r" resolved.
 */
package com.fennolor.nkmrecharge.jsnprs;

import java.util.List;

public class ComplainHistoryDataClass {

    /**
     * Nothing here assigns this list, so it is null unless the parser fills it from "complains";
     * callers must null-check before iterating.
     */
    private List<Complains> complains;

    public List<Complains> getComplains() {
        return complains;
    }

    public static class Complains {
        private String subject;
        private String description;
        private String reply;
        /**
         * status stays the raw code, so checks must compare the whole strings "p" and "r"; any
         * other code is kept unchanged because nothing here validates it.
         */
        private String status;
        private String request_date;
        private String close_date;

        public String getSubject() {
            return subject;
        }

        public String getDescription() {
            return description;
        }

        public String getReply() {
            return reply;
        }

        public String getStatus() {
            return status;
        }

        /**
         * Overwrites the parsed code in place; after a call, getStatus returns the new value
         * instead of the server's letter.
         */
        public void setStatus(String status) {
            this.status = status;
        }

        public String getRequest_date() {
            return request_date;
        }

        public String getClose_date() {
            return close_date;
        }
    }
}
