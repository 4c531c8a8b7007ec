package com.solrinix.genesis_core.model;

/** A row of one of the simple record screens. */
public class AppRecord {
    public int RECID;
    public String CODE = "", DESCRIPTION = "", VALUE = "";
}
