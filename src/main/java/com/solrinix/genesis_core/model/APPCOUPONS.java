/*
 * Plain coupon record; its strings start empty and its numbers at zero.
 */
package com.solrinix.genesis_core.model;

/** An app coupon. */
public class APPCOUPONS {
    public int RecID;
    public String CODE = "", DESCRIPTION = "", FROMDATE = "", TODATE = "";
    public float AMOUNT;
}
