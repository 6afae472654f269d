package com.fennolor.nkmrecharge.mdl;

/** One state of the local states table, for the electricity operators' state picker. */
public class MyState {
    private final String id, name;

    public MyState(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
