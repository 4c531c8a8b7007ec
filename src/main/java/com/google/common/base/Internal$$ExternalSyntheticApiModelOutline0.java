/*
 * Static helpers that each create one platform object, read one value, or forward one call with
 * its arguments unchanged to the object passed in. Nothing is stored, so calls do not depend on
 * order.
 */
package com.google.common.base;

import android.content.res.loader.ResourcesLoader;
import android.view.ViewStructure;
import android.view.autofill.AutofillId;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.navigation.NavigationBarItemView;
import com.google.android.material.search.SearchBar;
import com.google.android.material.textfield.TextInputLayout;

public final class Internal$$ExternalSyntheticApiModelOutline0 {
    public static ResourcesLoader m() {
        return new ResourcesLoader();
    }

    public static AutofillId m(TextInputLayout textInputLayout) {
        return textInputLayout.getAutofillId();
    }

    /**
     * Returns whatever function yields for obj, passing obj through without any null check.
     */
    public static Object m(java.util.function.Function function, Object obj) {
        return function.apply(obj);
    }

    public static void m_2() {
    }

    /**
     * Sets the ambient shadow color; m$1 with the same parameters sets the spot shadow color
     * instead.
     */
    public static void m(BottomAppBar bottomAppBar, int color) {
        bottomAppBar.setOutlineAmbientShadowColor(color);
    }

    public static void m(NavigationBarItemView navigationBarItemView, boolean enabled) {
        navigationBarItemView.setDefaultFocusHighlightEnabled(enabled);
    }

    /**
     * Offsets are forwarded in left, top, right, bottom order, matching the target method's
     * parameters.
     */
    public static void m(SearchBar searchBar, float offsetLeft, float offsetTop, float offsetRight, float offsetBottom) {
        searchBar.setHandwritingBoundsOffsets(offsetLeft, offsetTop, offsetRight, offsetBottom);
    }

    public static void m(SearchBar searchBar, Runnable runnable) {
        searchBar.setHandwritingDelegatorCallback(runnable);
    }

    /**
     * Forwards to onProvideAutofillStructure; m$1 with the same parameters calls
     * onProvideAutofillVirtualStructure instead.
     */
    public static void m(TextInputLayout textInputLayout, ViewStructure viewStructure, int flags) {
        textInputLayout.onProvideAutofillStructure(viewStructure, flags);
    }

    public static void m$1(BottomAppBar bottomAppBar, int color) {
        bottomAppBar.setOutlineSpotShadowColor(color);
    }

    public static void m$1(TextInputLayout textInputLayout, ViewStructure viewStructure, int flags) {
        textInputLayout.onProvideAutofillVirtualStructure(viewStructure, flags);
    }
}
