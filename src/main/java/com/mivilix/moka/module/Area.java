package com.mivilix.moka.module;

/**
 * One entry of R.raw.cities, read with Gson.
 */
public class Area {

    private String name;

    public String getName() {
        return name;
    }

    /**
     * The picker shows each item's text.
     */
    @Override
    public String toString() {
        return name;
    }
}
