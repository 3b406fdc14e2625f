/*
 * Supplies one shared Ion transform that keeps a bitmap's centred square and paints it as an
 * anti-aliased circle on a new ARGB_8888 bitmap, under the key "circle".
 */
package co.fendavio.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.koushikdutta.ion.bitmap.Transform;

/**
 * Ion image transforms.
 */
public class IonTransform {

    private static final Transform CIRCLE_TRANSFORM = new Transform() {
        /**
         * Crops the largest centred square and masks it to a circle.
         */
        @Override
        public Bitmap transform(Bitmap source) {
            int size = Math.min(source.getWidth(), source.getHeight());
            // For a 300x200 source, size is 200, x is 50 and y is 0, so the middle 200x200 is
            // kept.
            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;

            Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
            Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            // The radius is half the side, so the circle touches all four edges and the corners
            // stay transparent.
            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);

            // createBitmap may return the source itself when the crop covers all of it, so only a
            // separate copy is recycled.
            if (squared != source) {
                squared.recycle();
            }
            return result;
        }

        @Override
        public String key() {
            return "circle";
        }
    };

    public static Transform getCircleTransform() {
        return CIRCLE_TRANSFORM;
    }
}
