package com.mironex.youlouk.base;

/** An interest tag. */
public class Tags {
    /**
     * Integer, not int, so a missing id stays null rather than becoming 0.
     */
    private Integer id;
    private String name;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
