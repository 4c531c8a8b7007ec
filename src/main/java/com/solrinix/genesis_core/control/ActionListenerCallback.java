package com.solrinix.genesis_core.control;

import android.util.SparseArray;

/**
 * Result of a session action such as GLOBAL_SESSION.SignOut: the result pair on success, the error
 * otherwise.
 */
public interface ActionListenerCallback {
    void onActionComplete(SparseArray<String> result);

    void onActionError(Throwable e);
}
