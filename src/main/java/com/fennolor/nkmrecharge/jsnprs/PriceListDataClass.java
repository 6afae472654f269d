/*
 * The price list (plist): the effective date and one list a segment, {"effective_from":"..",
 * "mobileprepaid":[{"name":"..","discountType":"..","discount_dealer":".."}],"dth":[..], ..}; each
 * row is a product with the user's discount on it and the discount's type.
 */
package com.fennolor.nkmrecharge.jsnprs;

import java.util.List;

public class PriceListDataClass {

    /**
     * effective_from is raw date text and is not parsed here.
     */
    private String effective_from;
    /**
     * Each segment is its own field named exactly after its JSON key; a segment absent from the
     * reply leaves that list null, so each needs its own null check.
     */
    private List<Mobileprepaid> mobileprepaid;
    private List<Dth> dth;
    private List<Dthactivation> dthactivation;
    private List<Landline> landline;
    private List<Gas> gas;
    private List<Electricity> electricity;
    private List<Insurance> insurance;
    private List<Mobilepostpaid> mobilepostpaid;
    /**
     * Adding a segment takes a new field named after its key, an empty subclass and a getter;
     * without the field, Gson skips the unknown key and the segment never appears.
     */
    private List<Moneytransfer> moneytransfer;

    public String getEffective_from() {
        return effective_from;
    }

    public List<Mobileprepaid> getMobileprepaid() {
        return mobileprepaid;
    }

    public List<Dth> getDth() {
        return dth;
    }

    public List<Dthactivation> getDthactivation() {
        return dthactivation;
    }

    public List<Landline> getLandline() {
        return landline;
    }

    public List<Gas> getGas() {
        return gas;
    }

    public List<Electricity> getElectricity() {
        return electricity;
    }

    public List<Insurance> getInsurance() {
        return insurance;
    }

    public List<Mobilepostpaid> getMobilepostpaid() {
        return mobilepostpaid;
    }

    public List<Moneytransfer> getMoneytransfer() {
        return moneytransfer;
    }

    /** One row of a segment: the product's name and the discount on it. */
    public static class Product {
        private String name;
        /**
         * discountType and discount_dealer are both raw strings; the class never combines them, so
         * reading the discount right depends on the caller interpreting the type string.
         */
        private String discountType;
        private String discount_dealer;

        public String getName() {
            return name;
        }

        public String getDiscountType() {
            return discountType;
        }

        public String getDiscount_dealer() {
            return discount_dealer;
        }
    }

    /**
     * The empty subclasses only give each segment its own element type; every row has Product's
     * three fields, so code can read any segment through a List<? extends Product>.
     */
    public static class Mobileprepaid extends Product {
    }

    public static class Dth extends Product {
    }

    public static class Dthactivation extends Product {
    }

    public static class Landline extends Product {
    }

    public static class Gas extends Product {
    }

    public static class Electricity extends Product {
    }

    public static class Insurance extends Product {
    }

    public static class Mobilepostpaid extends Product {
    }

    public static class Moneytransfer extends Product {
    }
}
