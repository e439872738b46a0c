package com.mironex.youlouk.base;

import java.util.List;

/** A country of the location picker, with its provinces and their cities. */
public class Country {
    private String name;
    /**
     * FiltersDialogFragment picks these by position, so this order is the order shown.
     */
    private List<Province> provinces;

    public String getName() {
        return name;
    }

    public List<Province> getProvinces() {
        return provinces;
    }

    /**
     * Its cities are also picked by position, in this list's order.
     */
    public static class Province {
        private String name;
        private List<String> cities;

        public String getName() {
            return name;
        }

        public List<String> getCities() {
            return cities;
        }
    }
}
