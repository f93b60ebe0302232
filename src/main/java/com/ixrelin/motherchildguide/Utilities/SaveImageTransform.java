/*
 * A Picasso Transformation that shrinks a bitmap by a power-of-two factor when it exceeds the
 * given bounds and, when asked, writes the result to a file as PNG. Picasso calls transform with
 * the decoded bitmap and uses key, here the file path, to tell transformations apart in its cache.
 */
package com.ixrelin.motherchildguide.Utilities;

import android.graphics.Bitmap;
import android.util.Log;

import com.squareup.picasso.Transformation;

import java.io.FileOutputStream;
import java.io.IOException;

public class SaveImageTransform implements Transformation {
int maxWidth, maxHeight;
    String path;
    boolean save;

    public SaveImageTransform(int width, int height, String file, boolean save) {
        maxWidth = width;
        maxHeight = height;
        path = file;
        this.save = save;
    }

    @Override
    public Bitmap transform(Bitmap source) {

        Bitmap bm = source;

        int actualSourceHeight = source.getHeight();
        int actualSourceWidth = source.getWidth();

        int inSampleSize = 1;

        // Example: a 1000x800 source with 200x200 bounds has halves 500x400; factor 1 passes the
        // loop (500>200, 400>200), factor 2 fails (200 is not >200), so the result is 500x400.
        if (actualSourceHeight > maxHeight || actualSourceWidth > maxWidth) {

            final int halfHeight = actualSourceHeight / 2;
            final int halfWidth = actualSourceWidth / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > maxHeight
                    && (halfWidth / inSampleSize) > maxWidth) {
                inSampleSize *= 2;
            }

            int sampleHeight = actualSourceHeight / inSampleSize;
            int sampleWidth = actualSourceWidth / inSampleSize;

            bm = Bitmap.createScaledBitmap(source, sampleWidth, sampleHeight, false);
            // Picasso needs the input recycled when a new bitmap is returned, but
            // createScaledBitmap can hand back the same object, which must stay alive.
            if (bm != source) {
                source.recycle();
            }
        }

        // Saving happens after scaling, so the file holds the reduced bitmap, or the untouched
        // source when no scaling was needed.
        if (save) {
            saveToFile(bm);
        }

        return bm;
    }

    @Override
    public String key() {
        return path;
    }

    /**
     * Overwrites whatever is at path; failures are printed, not thrown, so transform still returns
     * its bitmap, and the stream is closed in finally either way.
     */
    public void saveToFile(Bitmap image) {
        FileOutputStream out = null;

        try {
            out = new FileOutputStream(path);
            image.compress(Bitmap.CompressFormat.PNG, 90, out);
            Log.d(Constants.LOG_TAG, "File was saved");
            // PNG is a lossless format, the compression factor (90) is ignored
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
