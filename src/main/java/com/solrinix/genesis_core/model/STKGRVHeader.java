package com.solrinix.genesis_core.model;

import java.io.Serializable;

/** Goods received voucher header from the ERP. */
public class STKGRVHeader implements Serializable {
    public String TXTP = "", GRVno = "", DOCREFERENCE = "", DocNo = "", DOCDate = "", DRIVER = "", TRUCKREGNO = "",
            GRVDATE = "", NAME = "";
    public int ORDERNO;
}
