package com.mironex.youlouk.base;

/** One gold-to-cash exchange option. */
public class CashExchange {
    private int gold;
    private String cash;
}
