package com.mironex.youlouk.base;

/** One gold-to-cash exchange option. */
public class CashExchange {
    private int gold;
    /**
     * Kept as text, so the amount shows exactly as the backend sends it.
     */
    private String cash;

    public int getGold() {
        return gold;
    }

    public String getCash() {
        return cash;
    }
}
