package com.evdarel.Menu;

import android.app.Activity;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;

/**
 * The toolbar's menu button that opens and closes the home screen's drawer.
 */
public class DrawerToggle extends ActionBarDrawerToggle {

    public DrawerToggle(Activity activity, DuoDrawerLayout drawerLayout, Toolbar toolbar,
                        int openDescription, int closeDescription) {
        super(activity, drawerLayout, toolbar, openDescription, closeDescription);
    }
}
