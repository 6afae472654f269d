/*
 * A list of DTH activation products, found by filter or popular: {"products":[{"id","product_name",
 * "description","price","final_dealer_price","wallet_type","cname","bname","month","logo"}]};
 * cname is the company, bname the box type, month the duration.
 */
package com.fennolor.nkmrecharge.jsnprs;

import java.util.List;

public class ProductListDataClass {

    /**
     * Null unless filled from "products"; PopularproductDataClass uses the same key with a
     * different row shape, so the two classes cannot be interchanged.
     */
    private List<Products> products;

    public List<Products> getProducts() {
        return products;
    }

    /**
     * There are no setters, so rows are read-only after parsing.
     */
    public static class Products {
        private String id;
        private String product_name;
        private String description;
        private String price;
        /**
         * price and final_dealer_price are separate strings; no margin between them is computed
         * here.
         */
        private String final_dealer_price;
        private String wallet_type;
        /**
         * cname, bname and month are text with no ids beside them, so any filtering has to match
         * on these strings.
         */
        private String cname;
        private String bname;
        private String month;
        /**
         * logo is a string that nothing here loads or checks.
         */
        private String logo;

        public String getId() {
            return id;
        }

        public String getProduct_name() {
            return product_name;
        }

        public String getDescription() {
            return description;
        }

        public String getPrice() {
            return price;
        }

        public String getFinal_dealer_price() {
            return final_dealer_price;
        }

        public String getWallet_type() {
            return wallet_type;
        }

        public String getCname() {
            return cname;
        }

        public String getBname() {
            return bname;
        }

        public String getMonth() {
            return month;
        }

        public String getLogo() {
            return logo;
        }
    }
}
