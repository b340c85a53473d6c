package com.mivilix.moka.module;

import java.util.List;

/**
 * One entry of R.raw.cities, read with Gson.
 */
public class Province {

    private String name;
    private List<City> cities;

    public String getName() {
        return name;
    }

    public List<City> getCities() {
        return cities;
    }

    /**
     * The picker shows each item's text.
     */
    @Override
    public String toString() {
        return name;
    }
}
