package com.fennolor.nkmrecharge.mdl;

/** One operator of the local operators table, as the recharge screens' pickers show it. */
public class MyOperators {
    private final String id, brand_name, logo;

    public MyOperators(String id, String brand_name, String logo) {
        this.id = id;
        this.brand_name = brand_name;
        this.logo = logo;
    }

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
