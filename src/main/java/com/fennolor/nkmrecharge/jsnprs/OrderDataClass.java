/*
 * The user's orders: {"orders":[{"product_id","productname","brand_name","image","status":"f|p|s|d|r|c",
 * "created_at","delivered_date","price","product_code","quantity","dl_billingamnt","invoice",
 * "invoice_image"}]}.
 */
package com.fennolor.nkmrecharge.jsnprs;

import java.util.List;

public class OrderDataClass {

    private List<Orders> orders;

    public List<Orders> getOrders() {
        return orders;
    }

    public static class Orders {
        private String product_id;
        private String productname;
        private String brand_name;
        private String image;
        /**
         * One of f, p, s, d, r or c as a one-letter string; nothing here maps the letters to
         * meanings, so code that shows or filters by status needs its own table.
         */
        private String status;
        private String created_at;
        private String delivered_date;
        private String price;
        /**
         * quantity and price are strings; a total needs both parsed first, and Integer.parseInt on
         * an empty or non-numeric value throws NumberFormatException.
         */
        private String product_code;
        private String quantity;
        /**
         * dl_billingamnt is a separate amount from price, and the class does not relate the two.
         */
        private String dl_billingamnt;
        /**
         * invoice and invoice_image are separate strings that nothing here links or checks.
         */
        private String invoice;
        private String invoice_image;

        public String getProduct_id() {
            return product_id;
        }

        public String getProductname() {
            return productname;
        }

        public String getBrand_name() {
            return brand_name;
        }

        public String getImage() {
            return image;
        }

        public String getStatus() {
            return status;
        }

        /**
         * The only mutator; overwriting status changes what later getStatus calls return for this
         * row.
         */
        public void setStatus(String status) {
            this.status = status;
        }

        public String getCreated_at() {
            return created_at;
        }

        public String getDelivered_date() {
            return delivered_date;
        }

        public String getPrice() {
            return price;
        }

        public String getProduct_code() {
            return product_code;
        }

        public String getQuantity() {
            return quantity;
        }

        public String getDl_billingamnt() {
            return dl_billingamnt;
        }

        public String getInvoice() {
            return invoice;
        }

        public String getInvoice_image() {
            return invoice_image;
        }
    }
}
