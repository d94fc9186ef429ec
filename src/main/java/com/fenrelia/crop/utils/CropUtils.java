/*
 * Cuts a bitmap along a list of rectangles and writes the pieces as PNG files beside the source
 * path. split numbers the pieces by their list position, and save names each file by that number
 * and returns the paths in piece order.
 */
package com.fenrelia.crop.utils;

import android.graphics.Bitmap;

import com.fenrelia.crop.model.ImagePiece;
import com.fenrelia.crop.model.Rectangle;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class CropUtils {

    public static ArrayList<ImagePiece> split(Bitmap source, ArrayList<Rectangle> rects) {
        ArrayList<ImagePiece> pieces = new ArrayList<>();
        for (int i = 0; i < rects.size(); i++) {
            Rectangle rect = rects.get(i);
            // createBitmap throws when a rectangle reaches outside the source, which ends the
            // whole split and returns no pieces.
            pieces.add(new ImagePiece(i, Bitmap.createBitmap(source, rect.x, rect.y, rect.width, rect.height)));
        }
        return pieces;
    }

    /**
     * Writes each piece as PNG beside the source, named after it with the piece's index:
     * /d/map.jpg gives /d/map_0.png, /d/map_1.png and so on.
     */
    public static String[] save(String path, ArrayList<ImagePiece> pieces) throws IOException {
        int dot = path.lastIndexOf('.');
        // A dot counts as an extension only when it comes after the last slash, so /d.x/map keeps
        // its whole path as base and gives /d.x/map_0.png.
        String base = dot > path.lastIndexOf('/') ? path.substring(0, dot) : path;
        String[] paths = new String[pieces.size()];
        for (int i = 0; i < pieces.size(); i++) {
            ImagePiece piece = pieces.get(i);
            paths[i] = base + "_" + piece.index + ".png";
            // The stream is closed even when compress fails, and files already written for earlier
            // pieces stay on disk when a later piece throws.
            try (FileOutputStream out = new FileOutputStream(paths[i])) {
                if (!piece.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    throw new IOException("cannot write " + paths[i]);
                }
            }
        }
        return paths;
    }
}
