package com.renlaria.android.photopicker.model;

import android.graphics.RectF;

/**
 * Edits of one image: filter, crop (fractions of the rotated image), text, enhance and rotation
 * in degrees clockwise.
 */
public class StyleEntry {
    public int filterId;
    public RectF crop;
    public String text;
    public boolean enhanced;
    public int rotation;

    public boolean isFilter() {
        return filterId != 0;
    }

    public boolean isCrop() {
        return crop != null;
    }

    public boolean isText() {
        return text != null && text.length() > 0;
    }

    public boolean isEnhanced() {
        return enhanced;
    }

    public boolean isRotate() {
        return rotation % 360 != 0;
    }

    public boolean isStyled() {
        return isFilter() || isCrop() || isText() || isEnhanced() || isRotate();
    }

    public String getKey() {
        return filterId + "|" + crop + "|" + text + "|" + enhanced + "|" + rotation;
    }
}
