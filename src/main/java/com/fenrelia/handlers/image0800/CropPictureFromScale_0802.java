/*
 * Cuts an image file into a grid of pieces. The cut positions are given as fractions of the width
 * and height, saves the pieces, and reports their paths. tick reads "path", "scaleX" and "scaleY"
 * from the JSON params and turns the scales into lists of doubles. It makes sure each list ends at
 * 1.0, then hands the work to a platform thread and returns success at once. The worker decodes
 * the bitmap and builds one rectangle per row/column pair. CropUtils splits and saves the pieces,
 * and the outcome arrives later through callback, built by buildCallback.
 */
package com.fenrelia.handlers.image0800;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fenrelia.KYPlatform;
import com.fenrelia.crop.model.ImagePiece;
import com.fenrelia.crop.model.Rectangle;
import com.fenrelia.crop.utils.CropUtils;
import com.fenrelia.handlers.H0000;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CropPictureFromScale_0802 extends H0000 {

    @Override
    protected String tick(final String params) {
        final JSONObject json = str2Json(params);
        final String path = getJValue(json, "path", "");
        final JSONArray scaleX = getJArray(json, "scaleX", new JSONArray());
        final JSONArray scaleY = getJArray(json, "scaleY", new JSONArray());
        // The error callback only fires when both arrays are empty. If just one is empty, that
        // list becomes [1.0] below, so that axis is left as a single full-length span.
        if (scaleX.length() == 0 && scaleY.length() == 0) {
            callback(buildCallback(0, "没有切割", path));
            return error();
        }
        final ArrayList<Double> xs = parseJSONArray(scaleX);
        final ArrayList<Double> ys = parseJSONArray(scaleY);
        // the last scale must always reach the image edge
        if (xs.size() == 0 || xs.get(xs.size() - 1) != 1.0) {
            xs.add(1.0);
        }
        if (ys.size() == 0 || ys.get(ys.size() - 1) != 1.0) {
            ys.add(1.0);
        }
        // Decoding, splitting and saving run off the calling thread. The success returned by tick
        // only means the job was scheduled.
        KYPlatform.getInstance().runOnThread(new Runnable() {
            @Override
            public void run() {
                Bitmap bm = null;
                try {
                    // BitmapFactory.decodeFile returns null when the file can't be decoded.
                    // getWidth then throws, and the catch sends an error callback carrying the
                    // path.
                    bm = BitmapFactory.decodeFile(path);
                    int bitmapWidth = bm.getWidth();
                    int bitmapHeight = bm.getHeight();
                    ArrayList<Rectangle> rects = new ArrayList<>();
                    print("width:" + bitmapWidth + "\t height:" + bitmapHeight);
                    // Rectangles are added row by row: the outer loop walks ys and the inner loop
                    // walks xs. This gives ys.size() * xs.size() pieces in reading order.
                    for (int i = 0; i < ys.size(); i++) {
                        for (int j = 0; j < xs.size(); j++) {
                            double startX = 0;
                            double startY = 0;
                            if(j != 0){
                                startX = xs.get(j-1);
                            }
                            if(i != 0){
                                startY = ys.get(i-1);
                            }

                            startX = startX * bitmapWidth;
                            double endX = xs.get(j) * bitmapWidth;
                            startY = startY * bitmapHeight;
                            double endY =ys.get(i) * bitmapHeight;
                            // The end values become sizes here. Example: width 200 and xs [0.5,
                            // 1.0] gives column 1 with startX 100, endX 200 and width 100.
                            endX = endX - startX;
                            endY = endY - startY;
                            Rectangle rect = Rectangle.buildRectangle(startX, startY, endX, endY);
                            rects.add(rect);
                            print(String.format("startX = %s , startY = %s ,endX = %s ,endY = %s", startX, startY, endX, endY));
                        }
                    }
                    ArrayList<ImagePiece> split = CropUtils.split(bm, rects);
                    String[] strings = CropUtils.save(path, split);
                    callback(buildCallback(1, "success", strings));
                } catch (Exception e) {
                    e.printStackTrace();
                    callback(buildCallback(0, e.getLocalizedMessage(), path));
                } finally {
                    // Recycling in finally frees the bitmap's pixels on both the success and the
                    // failure path, once the pieces have been saved.
                    if (bm != null) {
                        bm.recycle();
                    }
                }
            }
        });
        return success();
    }

    /**
     * "result" is 1 for success and 0 for failure. The varargs paths are serialised to a JSON
     * array string, so "filePaths" holds text rather than a nested array.
     */
    private JSONObject buildCallback(int result, String msg, String... path) {
        JSONObject json = new JSONObject();
        try {
            json.put("result", result);
            json.put("filePaths", new JSONArray(path).toString());
            json.put("msg", msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Each entry is read with getDouble. If an entry can't be read, the exception ends the loop,
     * and the values parsed up to that point are returned.
     */
    public ArrayList<Double> parseJSONArray(JSONArray jsonArray) {
        ArrayList<Double> array = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                array.add(jsonArray.getDouble(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array;
    }
}
