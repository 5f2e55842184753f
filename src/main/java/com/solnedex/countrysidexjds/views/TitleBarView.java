/*
 * A bare View subclass that adds nothing to View.
 */
package com.solnedex.countrysidexjds.views;

import android.content.Context;
import android.view.View;

public class TitleBarView extends View {
    public TitleBarView(Context context) {
        super(context);
    }
}
