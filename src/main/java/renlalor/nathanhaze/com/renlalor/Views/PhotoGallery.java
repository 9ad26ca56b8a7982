/*
 * Lists the image files found in Pictures/clean and hands them to a PhotoAdapter with every cell
 * marked cleaned. The RecyclerView is built in code and becomes the whole content view, without
 * any layout resource.
 */
package renlalor.nathanhaze.com.renlalor.Views;

import android.os.Bundle;
import android.os.Environment;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

import renlalor.nathanhaze.com.renlalor.Adapters.PhotoAdapter;
import renlalor.nathanhaze.com.renlalor.ImageUtil;

/**
 * Shows the cleaned photos of Pictures/clean in a two-column grid.
 */
public class PhotoGallery extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File cleanDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "clean");
        ArrayList<String> photos = ImageUtil.getPhotoPaths(cleanDir.getAbsolutePath());
        PhotoAdapter adapter = new PhotoAdapter();
        // getPhotoPaths gives null when the folder cannot be listed, for example before any
        // cleaning has created it. The empty list then keeps the grid at zero cells.
        adapter.setDataSet(photos != null ? photos : new ArrayList<>(), true);

        RecyclerView recyclerView = new RecyclerView(this);
        // The second argument is the span count: two cells per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(adapter);
        setContentView(recyclerView);
    }
}
