package com.mironex.youlouk.base;

/** EventBus event. */
public class UpdateUser {
}
