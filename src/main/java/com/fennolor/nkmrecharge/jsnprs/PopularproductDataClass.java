/*
 * One product for its details or its checkout: {"balance","upcommission","products":[{"id","name",
 * "brand_name","image","short_description","price","dl_price","product_code","quantity","min_order",
 * "max_order","bundle_size","product_available":"1|0"}]}; quantity is the one in the user's cart.
 */
package com.fennolor.nkmrecharge.jsnprs;

import java.util.List;

public class PopularproductDataClass {

    /**
     * balance and upcommission sit at the top level, beside the product list, so they belong to
     * the whole reply rather than to any one product.
     */
    private String balance;
    private String upcommission;
    /**
     * A list even when one product is wanted; callers must handle a null or empty list before
     * reading element zero.
     */
    private List<Products> products;

    public String getBalance() {
        return balance;
    }

    public String getUpcommission() {
        return upcommission;
    }

    public List<Products> getProducts() {
        return products;
    }

    public static class Products {
        private String id;
        private String name;
        private String brand_name;
        private String image;
        private String short_description;
        /**
         * price and dl_price are two prices kept as text; no discount or difference between them
         * is computed here.
         */
        private String price;
        private String dl_price;
        private String product_code;
        private String quantity;
        /**
         * min_order, max_order and bundle_size arrive as text and are never checked against each
         * other or against quantity; any limit on an order is the caller's to parse and enforce.
         */
        private String min_order;
        private String max_order;
        private String bundle_size;
        /**
         * Availability is "1" or "0" as text, so a test like "1".equals(getProduct_available())
         * also treats a missing value (null) as unavailable.
         */
        private String product_available;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getBrand_name() {
            return brand_name;
        }

        public String getImage() {
            return image;
        }

        public String getShort_description() {
            return short_description;
        }

        public String getPrice() {
            return price;
        }

        public String getDl_price() {
            return dl_price;
        }

        public String getProduct_code() {
            return product_code;
        }

        public String getQuantity() {
            return quantity;
        }

        public String getMin_order() {
            return min_order;
        }

        public String getMax_order() {
            return max_order;
        }

        public String getBundle_size() {
            return bundle_size;
        }

        public String getProduct_available() {
            return product_available;
        }
    }
}
