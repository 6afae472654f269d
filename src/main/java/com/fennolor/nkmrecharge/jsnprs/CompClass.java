/*
 * The DTH companies of the activation screens: {"operators":[{"id":"12","brand_name":"Tatasky",
 * "logo":"http://.."}]}.
 */
package com.fennolor.nkmrecharge.jsnprs;

import java.util.List;

/**
 * Nothing in the class assigns operators and it has no setters, so the object is read-only, and
 * the list stays null unless the parser fills it from the "operators" key.
 */
public class CompClass {

    private List<Operators> operators;

    public List<Operators> getOperators() {
        return operators;
    }

    /**
     * Every row field is raw text with no checks, so a null id, name or logo passes through as-is.
     */
    public static class Operators {
        private String id;
        private String brand_name;
        private String logo;

        public String getId() {
            return id;
        }

        public String getBrand_name() {
            return brand_name;
        }

        public String getLogo() {
            return logo;
        }
    }
}
