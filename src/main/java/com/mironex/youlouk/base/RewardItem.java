package com.mironex.youlouk.base;

/** A slot of the prize wheel, or the prize a spin won (then with the token that confirms it). */
public class RewardItem {
    private int id;
    private String type;
    private int num;
    private String token;

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public int getNum() {
        return num;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        // token is left out, so a logged prize never shows the token that confirms it.
        return "RewardItem{id=" + id + ", type='" + type + "', num=" + num + "}";
    }
}
