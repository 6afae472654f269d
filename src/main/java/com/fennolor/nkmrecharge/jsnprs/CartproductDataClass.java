/*
 * The cart: {"upcommission":"2","products":[{"cartid","id","name","brand_name","image","price",
 * "dl_price","product_code","quantity"}]}; upcommission is a percentage added to each total.
 */
package com.fennolor.nkmrecharge.jsnprs;

import java.util.List;

/**
 * The cart is held as read, with getters only, so nothing can be changed through this class. Any
 * field not filled stays null.
 */
public class CartproductDataClass {

    /**
     * A string such as "2", read as a percentage, which callers must parse before use.
     */
    private String upcommission;
    private List<Products> products;

    public String getUpcommission() {
        return upcommission;
    }

    public List<Products> getProducts() {
        return products;
    }

    /**
     * One cart line. Every value, including quantity and both prices, is a string, so a quantity
     * of "3" and a price of "120" must both be parsed before they can be multiplied.
     */
    public static class Products {
        private String cartid;
        private String id;
        private String name;
        private String brand_name;
        private String image;
        private String price;
        private String dl_price;
        private String product_code;
        private String quantity;

        public String getCartid() {
            return cartid;
        }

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
    }
}
