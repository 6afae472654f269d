/*
 * A page of shop products: {"page":"1","page_limit":"2","products":[{"id","name","brand_name","image",
 * "images":[{"image":".."}],"product_code","short_description","price","dl_price","company_id",
 * "favprod":"yes|no","subcatAssign"}]}; the favourites reply holds products alone.
 */
package com.fennolor.nkmrecharge.jsnprs;

import java.util.List;

/**
 * A plain holder with no logic. Every field starts as null and each getter returns what was
 * stored, so callers must handle missing keys and parse the numeric strings themselves.
 */
public class AllproductDataClass {

    /**
     * page and page_limit are kept as the strings sent, such as "1" and "2", and must be converted
     * before any counting.
     */
    private String page;
    private String page_limit;
    /**
     * This list is null, not empty, when nothing fills it. The favourites reply fills only this
     * list, so page and page_limit stay null for it.
     */
    private List<Products> products;

    public String getPage() {
        return page;
    }

    public String getPage_limit() {
        return page_limit;
    }

    public List<Products> getProducts() {
        return products;
    }

    /**
     * One product. Unlike the outer class it has a setter for every field, so any value, favprod
     * included, can be changed on an entry in place.
     */
    public static class Products {
        private String id;
        private String name;
        private String brand_name;
        private String image;
        /**
         * image holds a single picture string, while images holds a list of Images entries with
         * one string each. The two are filled and set independently.
         */
        private List<Images> images;
        private String product_code;
        private String short_description;
        /**
         * price and dl_price are strings, so any arithmetic on them needs parsing first.
         */
        private String price;
        private String dl_price;
        private String company_id;
        /**
         * Holds the text yes or no, as sent, rather than a boolean.
         */
        private String favprod;
        private String subcatAssign;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getBrand_name() {
            return brand_name;
        }

        public void setBrand_name(String brand_name) {
            this.brand_name = brand_name;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public List<Images> getImages() {
            return images;
        }

        public void setImages(List<Images> images) {
            this.images = images;
        }

        public String getProduct_code() {
            return product_code;
        }

        public void setProduct_code(String product_code) {
            this.product_code = product_code;
        }

        public String getShort_description() {
            return short_description;
        }

        public void setShort_description(String short_description) {
            this.short_description = short_description;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getDl_price() {
            return dl_price;
        }

        public void setDl_price(String dl_price) {
            this.dl_price = dl_price;
        }

        public String getCompany_id() {
            return company_id;
        }

        public void setCompany_id(String company_id) {
            this.company_id = company_id;
        }

        public String getFavprod() {
            return favprod;
        }

        public void setFavprod(String favprod) {
            this.favprod = favprod;
        }

        public String getSubcatAssign() {
            return subcatAssign;
        }

        public void setSubcatAssign(String subcatAssign) {
            this.subcatAssign = subcatAssign;
        }
    }

    /**
     * One entry of images, with a getter only, so it is read as filled and never changed through
     * this class.
     */
    public static class Images {
        private String image;

        public String getImage() {
            return image;
        }
    }
}
