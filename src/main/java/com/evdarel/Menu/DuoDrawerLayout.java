package com.evdarel.Menu;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * The home screen's drawer: the content and one DuoMenuView that slides in from the start edge.
 */
public class DuoDrawerLayout extends DrawerLayout {

    public DuoDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DuoMenuView getMenuView() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof DuoMenuView) {
                return (DuoMenuView) getChildAt(i);
            }
        }
        return null;
    }

    public void closeDrawer() {
        closeDrawer(GravityCompat.START);
    }
}
