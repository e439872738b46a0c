package com.mironex.youlouk.base;

/** A treasure-chest or countdown reward; token is sent back to confirm it. */
public class RewardData {
    private int num;
    private String type;
    private String token;

    public int getNum() {
        return num;
    }

    public String getType() {
        return type;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        // token is left out of the text, so logging this object does not print it.
        return "RewardData{num=" + num + ", type='" + type + "'}";
    }
}
