package com.tellalin.sdk.enums;

/** Store a purchase was made in; the names are the Unity contract. */
public enum IAPStoreType {
    GOOGLE, AMAZON
}
