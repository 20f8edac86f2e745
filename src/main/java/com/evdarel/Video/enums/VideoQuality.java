/*
 * Enumerates six named video quality levels, from small up to highres.
 */
package com.evdarel.Video.enums;

public enum  VideoQuality {

    small,
    medium,
    large,
    hd720,
    hd1080,
    highres
}
