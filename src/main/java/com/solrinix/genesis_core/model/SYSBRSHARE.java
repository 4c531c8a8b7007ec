package com.solrinix.genesis_core.model;

/** Branch-share settings of a company branch (GLOBAL_SESSION.SHARE_BRANCH). */
public class SYSBRSHARE {
    public String CO = "", BRANCH = "", SHSTK = "";
}
