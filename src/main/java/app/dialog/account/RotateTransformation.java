/*
 * Glide transformation that rotates landscape bitmaps (wider than tall) by the angle given at
 * construction and returns portrait or square bitmaps unchanged; the rotation is applied by a
 * Matrix while copying the source into a new bitmap.
 */
package app.dialog.account;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.rendara.utils.MLog;

import java.security.MessageDigest;

public class RotateTransformation extends BitmapTransformation {

    public float rotationDegrees = 0;

    public RotateTransformation(float rotateRotationAngle) {
        super();
        rotationDegrees = rotateRotationAngle;
    }

    @Override
    public Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int toWidth = toTransform.getWidth();
        int toHeight = toTransform.getHeight();
        MLog.d("n", String.format("toTransform bitmap %dx%d", toWidth, toHeight));
        // For a 1920x1080 input with 90 degrees, the result is a 1080x1920 bitmap; a 1080x1920
        // input is returned as it is.
        if (toWidth > toHeight) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotationDegrees);
            // The final true requests bilinear filtering, which smooths angles that are not
            // multiples of 90.
            return Bitmap.createBitmap(toTransform, 0, 0, toWidth, toHeight, matrix, true);
        }
        return toTransform;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {

    }
}
