/*
 * Declares an empty public class with no fields or methods.
 */
package com.cynerex.steinsgate.purchase;

public class PurchaseBase {
}
