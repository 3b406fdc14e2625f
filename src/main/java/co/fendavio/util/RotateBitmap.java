/*
 * Pairs a bitmap with a clockwise rotation in degrees and produces the rotated image, plus static
 * helpers that read a photo's rotation from EXIF data or the media store. getRotateMatrix,
 * getWidth and getHeight work together: for odd multiples of 90 the width and height are swapped,
 * and the matrix recentres the image inside those rotated bounds. The static helpers return 0 for
 * any orientation they cannot read.
 */
package co.fendavio.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class RotateBitmap {
    private Bitmap bitmap = null;
    private int rotation = 0;

    public static final String[] CONTENT_ORIENTATION = new String[] {
            MediaStore.Images.ImageColumns.ORIENTATION
    };

    public RotateBitmap(Bitmap bitmap, int rotation){
        this.bitmap = bitmap;
        // Java's remainder keeps the sign, so values land in -359..359; setRotation stores its
        // argument without this step.
        this.rotation = rotation % 360;
    }

    public void setRotation(int rotation){
        this.rotation = rotation;
    }

    public int getRotation(){
        return rotation;
    }

    public Bitmap getBitmap(){
        return bitmap;
    }

    /**
     * Applies getRotateMatrix over the whole source with filtering on for smoother edges. Returns
     * null when no bitmap is held.
     */
    public Bitmap getRotatedBitmap(){
        if(bitmap == null) return null;

        return Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), getRotateMatrix(), true);
    }

    public void setBitmap(Bitmap bitmap){
        this.bitmap = bitmap;
    }

    /**
     * Moves the bitmap centre to the origin, rotates, then moves it to the centre of the rotated
     * bounds. Example: a 200x100 bitmap at 90 degrees moves (100,50) to the origin, and since
     * getWidth and getHeight now report 100 and 200, it is placed at (50,100).
     */
    public Matrix getRotateMatrix(){
        Matrix matrix = new Matrix();

        if(bitmap != null && rotation != 0){
            int cx = bitmap.getWidth() / 2;
            int cy = bitmap.getHeight() / 2;
            matrix.preTranslate(-cx, -cy);
            matrix.postRotate(rotation);
            matrix.postTranslate(getWidth() / 2, getHeight() / 2);
        }

        return matrix;
    }

    public boolean isOrientationChanged(){
        // True for 90 and 270 (quotients 1 and 3), false for 0 and 180 (quotients 0 and 2); -90
        // gives -1, also true.
        return (rotation / 90) % 2 != 0;
    }

    public int getHeight(){
        if(bitmap == null) return 0;
        else if(isOrientationChanged()) return bitmap.getWidth();
        else return bitmap.getHeight();
    }

    public int getWidth(){
        if(bitmap == null) return 0;
        else if(isOrientationChanged()) return bitmap.getHeight();
        else return bitmap.getWidth();
    }

    public void recycle(){
        if(bitmap != null){
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * file URIs are read from the file's EXIF tag; other URIs are looked up in the media store
     * ORIENTATION column. For a document URI, the part of the ID after the first colon is used as
     * the image _ID. An ID with no colon throws an index exception, and the catch turns that into
     * 0.
     */
    public static int getExifOrientation(ContentResolver resolver, Uri uri, Context context){
        int degrees = 0;
        if(uri.getScheme().equals("file"))
            degrees = getExifRotation(new File(uri.getPath()));
        else {
            Cursor cursor = null;
            try{
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
                    String id = DocumentsContract.getDocumentId(uri).split(":")[1];

                    cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, CONTENT_ORIENTATION,
                            MediaStore.Images.Media._ID + " = ?", new String[]{ id }, null);
                } else {
                    cursor = resolver.query(uri, CONTENT_ORIENTATION, null, null, null);
                }

                if(cursor == null || !cursor.moveToFirst()) return 0;

                degrees = cursor.getInt(0);
            } catch(RuntimeException ignored){
                return 0;
            } finally {
                if(cursor != null) cursor.close();
            }
        }
        return degrees;
    }

    public static int getExifRotation(File file){
        if(file == null) return 0;

        try{
            //figure out the rotation
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            //get the Exif orientation constant
            int orientation
                    = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);

            // Only the three pure rotations are mapped; flipped, transposed or undefined
            // orientations fall through to 0.
            switch(orientation){
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }

        }catch(IOException ex){
            Log.e("OST_RotateBitmap", "Error getting Exif data", ex);
        }

        return 0;
    }
}
