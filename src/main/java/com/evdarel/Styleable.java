package com.evdarel;

import com.triz.vidhyadeepcampus.R;

/**
 * Attribute arrays of the app's custom views, in the index order their readers use.
 */
public class Styleable {
    /** speed, textColor, shadowColor, textSize, shadowDx, shadowDy, shadowRadius, spacing. */
    public static final int[] MarqueeView = R.styleable.MarqueeView;
}
