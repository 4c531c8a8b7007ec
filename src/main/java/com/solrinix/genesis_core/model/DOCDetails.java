package com.solrinix.genesis_core.model;

/** Invoice or order line from the ERP. */
public class DOCDetails {
    public int LINENO;
    public String STOCKCODE = "", LINKCODE = "", BARCODE = "", DESCRIPTION = "", SERIALTRACK = "";
    public float QTY;
}
