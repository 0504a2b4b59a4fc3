/*
 * Maps the payment type strings "balance" and "inapp" to enum constants.
 */
package com.renlaria.android.api.models;

import android.support.annotation.Nullable;

public enum PaymentType {
    Balance,
    Inapp;

    /**
     * Matching is case-sensitive, and null or any other string yields null, so callers must handle
     * an unknown type.
     */
    @Nullable static public PaymentType parse(@Nullable String s){
        if(s!=null)
            switch (s){
                case "balance":
                    return Balance;
                case "inapp":
                    return Inapp;
                default:
                    return null;
            }
        else
            return null;
    }
}
