package com.mivilix.moka.module;

import java.util.List;

/**
 * One entry of R.raw.cities, read with Gson.
 */
public class City {

    private String name;
    private List<Area> areas;

    public String getName() {
        return name;
    }

    public List<Area> getAreas() {
        return areas;
    }

    /**
     * The picker shows each item's text.
     */
    @Override
    public String toString() {
        return name;
    }
}
