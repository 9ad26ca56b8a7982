/*
 * Runs in two steps joined by the photo field. onCreate reserves a timestamped file in Pictures
 * and passes a FileProvider URI for it to the camera app. onActivityResult then decodes that file,
 * writes the upright re-encoded copy, deletes the original and finishes. The activity finishes
 * whatever result comes back, but it saves only on RESULT_OK.
 */
package renlalor.nathanhaze.com.renlalor.Views;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import renlalor.nathanhaze.com.renlalor.ImageUtil;
import renlalor.nathanhaze.com.renlalor.RenlalorApp;

/**
 * Has the phone's camera app take a photo, then saves a clean copy of it in Pictures/clean.
 */
public class CameraActivity extends AppCompatActivity {
    private static final int TAKE_PHOTO = 1;
    /**
     * Chosen in onCreate and read again after the camera returns.
     */
    private File photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // The current millisecond count keeps names from different runs apart.
        photo = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A content URI lets the camera app write the file, and the next line grants it write
        // access to that URI.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, ImageUtil.AUTHORITY, photo));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, TAKE_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == TAKE_PHOTO && resultCode == RESULT_OK) {
            saveCleanCopy();
            // Runs after the copy is written. It also runs when decoding failed and nothing was
            // saved.
            photo.delete();
        }
        finish();
    }

    /**
     * Saves the photo again as a JPEG at the settings' quality, upright and without its EXIF data.
     */
    private void saveCleanCopy() {
        Bitmap bitmap = BitmapFactory.decodeFile(photo.getAbsolutePath());
        // decodeFile gives null when the file is missing or is not an image. In that case there is
        // no copy and no scan broadcast.
        if (bitmap == null) {
            return;
        }
        // For example, Pictures/IMG_5.jpg becomes Pictures/clean/clean_IMG_5.jpg.
        File clean = new File(new File(photo.getParentFile(), "clean"), "clean_" + photo.getName());
        clean.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(clean)) {
            // The orientation is read from the original file. The decoded bitmap holds raw pixels,
            // and compress writes no EXIF, so any turn has to be applied to the pixels themselves.
            ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
            // When the tag is missing, the default of 1 (normal) leaves the bitmap unturned.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
            ImageUtil imgUtil = new ImageUtil(this);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                bitmap = imgUtil.rotateBitmap(bitmap, false);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                // A half turn is made of two clockwise quarter turns.
                bitmap = imgUtil.rotateBitmap(imgUtil.rotateBitmap(bitmap, false), false);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                // A 270 tag is undone by one counter-clockwise quarter turn.
                bitmap = imgUtil.rotateBitmap(bitmap, true);
            }
            // The quality comes from the settings, from 0 to 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, RenlalorApp.getInstance().getSize(), out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Asks the media scanner to index the new file, so gallery apps can list it.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(clean)));
    }
}
