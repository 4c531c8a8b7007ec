package com.google.common.base;

import android.content.res.loader.ResourcesLoader;
import android.view.ViewStructure;
import android.view.autofill.AutofillId;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.navigation.NavigationBarItemView;
import com.google.android.material.search.SearchBar;
import com.google.android.material.textfield.TextInputLayout;

/**
 * No method checks the API level, so callers must guard each call. Several of them reach recent
 * platform features such as handwriting and resource loaders.
 */
public final class Internal$$ExternalSyntheticApiModelOutline0 {
    public static ResourcesLoader m() {
        return new ResourcesLoader();
    }

    public static AutofillId m(TextInputLayout textInputLayout) {
        return textInputLayout.getAutofillId();
    }

    /**
     * A null function throws NullPointerException here; the result may be null.
     */
    public static Object m(java.util.function.Function function, Object obj) {
        return function.apply(obj);
    }

    /**
     * Empty; calling it has no effect.
     */
    public static void m_2() {
    }

    public static void m(BottomAppBar bottomAppBar, int i) {
        bottomAppBar.setOutlineAmbientShadowColor(i);
    }

    public static void m(NavigationBarItemView navigationBarItemView, boolean z) {
        navigationBarItemView.setDefaultFocusHighlightEnabled(z);
    }

    public static void m(SearchBar searchBar, float f, float f2, float f3, float f4) {
        searchBar.setHandwritingBoundsOffsets(f, f2, f3, f4);
    }

    public static void m(SearchBar searchBar, Runnable runnable) {
        searchBar.setHandwritingDelegatorCallback(runnable);
    }

    public static void m(TextInputLayout textInputLayout, ViewStructure viewStructure, int i) {
        textInputLayout.onProvideAutofillStructure(viewStructure, i);
    }

    /**
     * m sets the ambient shadow colour and m$1 the spot shadow colour. With the same signature,
     * only the name tells them apart.
     */
    public static void m$1(BottomAppBar bottomAppBar, int i) {
        bottomAppBar.setOutlineSpotShadowColor(i);
    }

    /**
     * m$1 fills the virtual structure; m fills the plain one.
     */
    public static void m$1(TextInputLayout textInputLayout, ViewStructure viewStructure, int i) {
        textInputLayout.onProvideAutofillVirtualStructure(viewStructure, i);
    }
}
