package com.solrinix.genesis_core.model;

import java.util.Objects;

/** A promotion offered to an app; equal when PROMOTION and APP match (List.indexOf looks it up so). */
public class SysAppPromo {
    public String PROMOTION = "", CPR_DESCRIPTION = "", APP = "";

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SysAppPromo)) return false;
        SysAppPromo p = (SysAppPromo) o;
        return Objects.equals(PROMOTION, p.PROMOTION) && Objects.equals(APP, p.APP);
    }

    @Override
    public int hashCode() {
        return Objects.hash(PROMOTION, APP);
    }

    /** The spinner's text. */
    @Override
    public String toString() {
        return PROMOTION + " - " + CPR_DESCRIPTION;
    }
}
