package com.solrinix.genesis_core.model;

import java.io.Serializable;

/** Invoice or order header from the ERP. */
public class DOCHeader implements Serializable {
    public String DOCNO = "", TXTP = "", TRANDATE = "", TRANTIME = "", DETAILS = "";
    public int DETAILLINES;
    public double TOTALEXCL, TOTALINCL;
}
