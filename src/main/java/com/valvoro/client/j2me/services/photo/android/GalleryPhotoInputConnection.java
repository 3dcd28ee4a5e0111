/*
 * Supplies the bytes of the photo last picked from the gallery as a J2ME InputConnection.
 * openInputStream reads the path that PhotoHandler keeps in its shared static field. Files above
 * the size limit are decoded at a reduced sample size and re-encoded as JPEG in memory; smaller
 * files are streamed straight from disk. The stream opened last is kept so close() can release it.
 * Both open methods return null while no path has been picked.
 */
package com.valvoro.client.j2me.services.photo.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.InputConnection;

public class GalleryPhotoInputConnection implements InputConnection
{
    private static final String TAG = "galleryInput";
    /**
     * Set by each openInputStream call so that close() has a stream to release.
     */
    private InputStream inputStream = null;

    private static final int MAX_HEIGHT = 1024;
    private static final int MAX_WIDTH = 1024;
    /**
     * Compared in bytes against File.length(); files at or below this size are passed through
     * unchanged.
     */
    private static final int MAX_FILE_SIZE = 2000000;

    /**
     * @see javax.microedition.io.InputConnection#close()
     */
    public void close() throws IOException
    {
        // Closes the stream that openInputStream() opened last.
        if (inputStream != null) {
            inputStream.close();
        }
    }

    /**
     * @see javax.microedition.io.InputConnection#openDataInputStream()
     */
    public DataInputStream openDataInputStream() throws IOException
    {
        InputStream stream = openInputStream();
        // A missing photo path gives null here rather than an exception, as it does from
        // openInputStream.
        return (stream != null) ? new DataInputStream(stream) : null;
    }

    /**
     * @see javax.microedition.io.InputConnection#openInputStream()
     */
    public InputStream openInputStream() throws IOException
    {
        InputStream stream = null;
        // With no picked path, the stream stays null and null is both stored and returned.
        if (PhotoHandler.imagePath != null) {
            File f = new File(PhotoHandler.imagePath);
            System.out.println(TAG + ": image size " + f.length());
            if (f.length() > MAX_FILE_SIZE) {
                // resize bitmap if it exceeds the size
                BitmapFactory.Options bmpOps = new BitmapFactory.Options();
                // With this flag set, decodeFile only fills outWidth and outHeight and returns no
                // bitmap, so the full image is not loaded just to measure it.
                bmpOps.inJustDecodeBounds = true;

                Bitmap bitmap = BitmapFactory.decodeFile(PhotoHandler.imagePath, bmpOps);
                System.out.println(TAG + ": width " + bmpOps.outWidth);
                System.out.println(TAG + ": height " + bmpOps.outHeight);

                bmpOps.inSampleSize = calculateInSampleSize(bmpOps, MAX_WIDTH, MAX_HEIGHT);
                System.out.println(TAG + ": inSampleSize " + bmpOps.inSampleSize);

                // The second decode loads the pixels for real, at the sample size computed above.
                bmpOps.inJustDecodeBounds = false;
                bmpOps.inPurgeable = true;
                bitmap = BitmapFactory.decodeFile(PhotoHandler.imagePath, bmpOps);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Re-encoding as JPEG at quality 85 into memory means large photos always reach
                // the caller as JPEG bytes, whatever the file's own format.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, baos);
                stream = new ByteArrayInputStream(baos.toByteArray());
            } else {
                // Small files skip decoding entirely, so their bytes are the original file
                // unchanged.
                stream = new FileInputStream(PhotoHandler.imagePath);
            }
        }
        inputStream = stream;
        return stream;
    }

    /**
     * The smallest power of two not below the ratio of photo size to the limit, since
     * BitmapFactory rounds other values down, e.g. 4000x3000 with 1024x1024 gives max(3.91, 2.93)
     * rounded up to 4. Images within the limit give 0, which BitmapFactory treats as 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
            int reqWidth, int reqHeight) {
        final int photoWidth = options.outWidth;
        final int photoHeight = options.outHeight;
        // Subtracting one before highestOneBit makes exact powers of two stay as they are while
        // other values go up, e.g. a ceiling of 5 gives highestOneBit(4) = 4, shifted to 8.
        return Integer.highestOneBit((int)Math.ceil(Math.max((float)photoWidth / reqWidth, (float)photoHeight / reqHeight)) - 1) << 1;
    }
}
