/*
 * Stand-in for a view-property compat helper: hands on to the View's own setters.
 */
package com.compat.view;

import android.view.View;

public class ViewPropertyHelper {

    public static void setTranslationX(View view, float translationX) {
        view.setTranslationX(translationX);
    }

    public static void setAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }
}
