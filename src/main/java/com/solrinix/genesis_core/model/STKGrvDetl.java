package com.solrinix.genesis_core.model;

/** Goods received voucher line from the ERP. */
public class STKGrvDetl {
    public int LINENO;
    public String STOCKCODE = "", LINKCODE = "", BARCODE = "", DESCRIPTION = "", SerialTrack = "";
    public float QTY;
}
