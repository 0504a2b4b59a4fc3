/*
 * Immutable description of one colour filter: a string resource for its name, a preview drawable
 * resource, and the ColorMatrix applied when drawing.
 */
package com.renlaria.android.photopicker.imageeditor;

import android.graphics.ColorMatrix;

public class Filter {
    public final int filterName;
    public final int previewResId;
    public final ColorMatrix colorMatrix;

    public Filter(int filterName, int previewResId, ColorMatrix colorMatrix) {
        this.filterName = filterName;
        this.previewResId = previewResId;
        this.colorMatrix = colorMatrix;
    }
}
