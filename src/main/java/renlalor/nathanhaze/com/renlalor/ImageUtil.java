package renlalor.nathanhaze.com.renlalor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

public class ImageUtil {
    public static final String AUTHORITY = "renlalor.nathanhaze.com.renlalor.fileprovider";
    public ImageUtil(Context context) {
    }

    /**
     * Turns the bitmap by 90 degrees: clockwise, or counter-clockwise when left is true.
     */
    public Bitmap rotateBitmap(Bitmap bitmap, boolean left) {
        Matrix matrix = new Matrix();
        matrix.postRotate(left ? -90 : 90);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * The image files directly in the folder, or null when it can't be listed.
     */
    public static ArrayList<String> getPhotoPaths(String path) {
        File[] files = new File(path).listFiles();
        if (files == null) {
            return null;
        }
        ArrayList<String> photos = new ArrayList<>();
        for (File file : files) {
            if (file.isFile() && file.getName().toLowerCase().matches(".*\\.(jpe?g|png)")) {
                photos.add(file.getAbsolutePath());
            }
        }
        return photos;
    }

    /**
     * A view intent for the folder, as a content URI that the photo app may read.
     */
    public static Intent getImageIntent(String path, Context context) {
        Uri uri = FileProvider.getUriForFile(context, AUTHORITY, new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
