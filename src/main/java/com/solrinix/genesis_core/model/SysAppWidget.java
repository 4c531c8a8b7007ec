package com.solrinix.genesis_core.model;

/** One widget line of an app page. */
public class SysAppWidget {
    public int RECID, LINE, MAX_ITEMS;
    public String TYPE = "", APP = "", PAGE = "", LAYOUT = "", DESCRIPTION = "", PARAM = "", DISPLAY = "", VIEW_MORE = "";
}
