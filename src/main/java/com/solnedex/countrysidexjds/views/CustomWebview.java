package com.solnedex.countrysidexjds.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView of login_main; JavaScript is on for the "wst" bridge and the javascript: calls.
 */
public class CustomWebview extends WebView {
    @SuppressLint("SetJavaScriptEnabled")
    public CustomWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This is set in the constructor so that the view inflated from the layout has JavaScript
        // on before its first load.
        getSettings().setJavaScriptEnabled(true);
    }
}
