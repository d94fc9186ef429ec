/*
 * Pairs a cut bitmap with its place in the cut order, which CropUtils.save uses as the file-name
 * suffix.
 */
package com.fenrelia.crop.model;

import android.graphics.Bitmap;

public class ImagePiece {
    public final int index;
    public final Bitmap bitmap;

    public ImagePiece(int index, Bitmap bitmap) {
        this.index = index;
        this.bitmap = bitmap;
    }
}
