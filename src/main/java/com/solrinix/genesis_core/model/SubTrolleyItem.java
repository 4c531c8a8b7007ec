package com.solrinix.genesis_core.model;

import java.io.Serializable;

/** One serial number captured against a trolley line (PARENT = TrolleyItem.LINENO). */
public class SubTrolleyItem implements Serializable {
    public int recID, PARENT;
    public String Code = "", Title = "", StockCode = "", LinkCode = "", Barcode = "";
    public String TEXT1 = "", TEXT2 = "", TEXT3 = "", TEXT4 = "", TEXT5 = "";
    public float NUM1, NUM2, NUM3, NUM4, NUM5;
}
