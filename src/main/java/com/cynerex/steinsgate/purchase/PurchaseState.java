/*
 * Lists purchase outcomes; PurchaseStore saves each value's ordinal, so reordering changes stored
 * meaning.
 */
package com.cynerex.steinsgate.purchase;

public enum PurchaseState {	
    PURCHASED,
    CANCELED,
    REFUNDED
}
