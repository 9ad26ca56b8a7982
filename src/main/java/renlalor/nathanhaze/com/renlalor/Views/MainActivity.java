/*
 * Lets the user pick photos, either several through the system picker or those ImageUtil finds in
 * a chosen folder, and writes a re-encoded JPEG copy of each into Pictures/clean, which carries
 * none of the source EXIF tags. A selection lands in imagePaths and loadPhotos shows it in the
 * two-column grid. removeData then starts one of two AsyncTasks once write permission is held,
 * chosen by the app's beta flag. Both tasks save through saveBitmap and getOutputMediaFile,
 * collect output paths in removedExifPaths, point the grid at them and switch the screen to its
 * cleaned state. Read, write and camera permissions are requested on demand, and
 * onRequestPermissionsResult resumes the interrupted step by request code, while billing receives
 * the activity's lifecycle and result callbacks.
 */
package renlalor.nathanhaze.com.renlalor.Views;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.codekidlabs.storagechooser.StorageChooser;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;

import renlalor.nathanhaze.com.renlalor.Adapters.PhotoAdapter;
import renlalor.nathanhaze.com.renlalor.RenlalorApp;
import renlalor.nathanhaze.com.renlalor.ImageUtil;
import renlalor.nathanhaze.com.renlalor.R;
import renlalor.nathanhaze.com.renlalor.billing.MyBilling;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    /**
     * Permission request code used by the folder button, so that a grant in
     * onRequestPermissionsResult continues with the folder chooser rather than the photo picker.
     */
    private static final int REQUEST_CODE = 5;
    /**
     * Used both as the folder name under Pictures and as the file name prefix, so every copy is
     * written as Pictures/clean/clean_<name>.jpg.
     */
    private static final String CLEAN = "clean";
    private static final int PERMISSION_MULTI_PHOTO = 11;
    private static final int PERMISSION_CAMERA_PHOTO = 12;
    private static final int PERMISSION_WRITE = 13;
    /**
     * Returned by saveBitmap and the tasks to mean nothing was produced; callers compare against
     * it before using a path.
     */
    private static final String BLANK = "";
    private static final int MEDIA_TYPE_IMAGE = 1;
    private CoordinatorLayout cl;
    static final int OPEN_MEDIA_PICKER = 1;  // The request code
    static final int SELECT_IMAGE_REQUEST = 2;  // The request code
    static final int SELECT_IMAGE_REQUEST_GALLERY = 2;
    private final int PICK_IMAGE_MULTIPLE = 1;
    private Button removeExifFolder;
    private Button actionButton;
    private TextView photosCleaned;
    private ImageUtil imgUtil;
    /**
     * Source file paths of the current selection. The chooser and picker results replace it, and
     * both cleaning tasks read it.
     */
    private ArrayList<String> imagePaths;
    /**
     * Output paths of the saved copies. Each task creates a new list per run, and the grid is
     * pointed at it once cleaning starts or ends.
     */
    private ArrayList<String> removedExifPaths;
    private Tracker mTracker;
    private PhotoAdapter adapter;
    private RecyclerView recyclerView;
    private Snackbar snackbar;
    private ProgressDialog pd;
    private ScrollView scrollView;
    private String removedExifPath;
    private MenuItem folderMenu;
    private MenuItem galleryMenu;
    /**
     * Set only by hasFiles, and only after the read permission check passes, so it can still be
     * null when the menu first asks for the folder.
     */
    private File mediaStorageDir;
    private MenuItem proMenu;
    private RenlalorApp application;

    private TextView removeAds;
    private AdView adView;
    private MyBilling billing;
    private boolean exifRemoved;


    static {
        // Runs in a static block so AppCompat can load vector drawables from resources before any
        // layout of this activity is inflated.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        cl = findViewById(R.id.coordinator);

        application = (RenlalorApp) getApplication();
        removeAds = findViewById(R.id.tv_remove_ads);
        adView = findViewById(R.id.adView);

        actionButton = findViewById(R.id.btn_action);
        photosCleaned = findViewById(R.id.tv_details);
        scrollView = findViewById(R.id.scrollView);

        removeExifFolder = findViewById(R.id.remove_folder);
        // Opens the folder chooser once read permission is held. Otherwise the request goes out
        // with REQUEST_CODE and the grant callback opens the chooser instead.
        removeExifFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getPermission(REQUEST_CODE)) {
                    removeExifDir();
                }
            }
        });


        // Each tap refreshes the ad area and logs the event. Without read permission the picker
        // waits for the PERMISSION_MULTI_PHOTO grant callback.
        actionButton.setOnClickListener(view -> {
            displayAd();
            mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("MultiImage").build());
            if (getPermission(PERMISSION_MULTI_PHOTO)) {
                multiPhotoImport();
            }
        });

        // Billing is created here and released in onDestroy, and it also receives every activity
        // result at the end of onActivityResult.
        this.billing = new MyBilling(this);
        billing.onCreate();

        // One progress dialog is shared by both cleaning tasks, which configure and show it in
        // onPreExecute and dismiss it in onPostExecute.
        pd = new ProgressDialog(this);
        imgUtil = new ImageUtil(this);
        mTracker = application.getDefaultTracker();


        // The adapter stays the same for the activity's life; refreshAdapter swaps the list it
        // shows between the source paths and the cleaned paths.
        adapter = new PhotoAdapter();
        recyclerView = findViewById(R.id.rv_clean_photos);
        recyclerView.setAdapter(adapter);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(gridLayoutManager);

        // Scrolls the page to the top after the first layout and then unregisters itself, so later
        // layouts, such as when cleaned items are added, do not jump back to the top.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

    }

    private void removeExifDir() {
        // Directory mode with an image filter and custom paths allowed; the chosen folder path
        // arrives in the select listener below.
        final StorageChooser chooser = new StorageChooser.Builder()
                .withActivity(MainActivity.this)
                .withFragmentManager(getFragmentManager())
                .withMemoryBar(true)
                .allowCustomPath(true)
                .setType("dir")
                .filter(StorageChooser.FileType.IMAGES)
                .build();
        chooser.setOnSelectListener(path -> {
            // A null or empty result leaves the previous selection untouched and only shows a
            // toast. Otherwise the folder's photos replace imagePaths and go through the same load
            // and clean flow as picked photos.
            ArrayList<String> photoPaths = ImageUtil.getPhotoPaths(path);
            if (photoPaths != null && !photoPaths.isEmpty()) {
                imagePaths = photoPaths;
                loadPhotos(imagePaths);
            } else {
                Toast.makeText(removeExifFolder.getContext(), "No photos was found", Toast.LENGTH_LONG).show();
            }
        });
        chooser.show();
    }

    private void removeData() {
        // Saving needs write access to Pictures/clean. Without it the request goes out with
        // PERMISSION_WRITE, and the grant callback starts the same task choice as below.
        if (getPermissionWrite()) {
            if (RenlalorApp.getInstance().getBeta()) {
                new RemoveExifTaskGlide().execute();
            } else {
                new RemoveExifTask().execute();
            }
        }
    }


    @Override
    public void onDestroy() {
        billing.onDestroy();
        // The failure snackbar is indefinite, so it is dismissed here explicitly.
        if (snackbar != null) {
            snackbar.dismiss();
        }
        super.onDestroy();
    }

    private void multiPhotoImport() {
        // Clears any earlier failure snackbar before a new selection starts.
        if (snackbar != null) {
            snackbar.dismiss();
        }
        Intent intent = new Intent();
        intent.setType("image/*");
        // With EXTRA_ALLOW_MULTIPLE a multi-select comes back as ClipData and a single pick in
        // getData; onActivityResult handles both under OPEN_MEDIA_PICKER.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, OPEN_MEDIA_PICKER);
    }


    private void loadPhotos(ArrayList<String> imagePaths) {

        // The parameter is used only for the logged count. The grid reads the field, and both
        // callers pass the field itself, so the two are the same list.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Got Result " + imagePaths.size())
                .build());


        // The grid first shows the source photos with the clean flag false; the task later points
        // it at the cleaned copies with the flag true.
        refreshAdapter(this.imagePaths, false);
        recyclerView.setVisibility(View.VISIBLE);
        actionButton.setVisibility(View.VISIBLE);
        photosCleaned.setText(getResources().getString(R.string.add_more_photos_button));
        exifRemoved = true;
        // Cleaning starts right after the selection is shown, so the progress dialog appears on
        // top of the source grid.
        removeData();
        if (cl != null) {
            cl.setBackgroundColor(getResources().getColor(R.color.WHITE));
        }

    }

    private void displayAd() {
        // For non-pro users every call makes the ad area visible, sets the remove-ads listener
        // again and loads a new ad request. Pro users get both views hidden.
        if (!application.getPro()) {
            removeAds.setVisibility(View.VISIBLE);
            adView.setVisibility(View.VISIBLE);
            removeAds.setOnClickListener(view -> {
                mTracker.send(new HitBuilders.EventBuilder().setCategory("Ads").setAction("Remove ads text was clicked").build());
                billing.purchaseRemoveAds();
            });
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);
        } else {
            removeAds.setVisibility(View.GONE);
            adView.setVisibility(View.GONE);
        }
    }

    private void viewFolder() {
        // The event is logged even when the folder cannot be opened because read permission is
        // missing or no folder exists.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("ViewFolder")
                .build());

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // hasFiles sets mediaStorageDir; it stays null while read permission is missing.
        hasFiles();
        if (mediaStorageDir == null) {
            return;
        }
        String path = mediaStorageDir.getAbsolutePath();
        Toast.makeText(this, "Depending on default photo app, this may not open the folder. Click on image instead or go to your Clean folder", Toast.LENGTH_LONG).show();
        // ImageUtil builds the viewing intent from the folder path; the toast warns that some
        // gallery apps will not open a folder.
        startActivity(ImageUtil.getImageIntent(path, this));
    }


    private void showMenuItem() {
        // Both items follow whether Pictures/clean already holds at least one file, so they stay
        // hidden before the first clean or without read permission.
        if (hasFiles()) {
            folderMenu.setVisible(true);
            galleryMenu.setVisible(true);
        } else {
            folderMenu.setVisible(false);
            galleryMenu.setVisible(false);
        }
    }

    private void forceShowMenuItem() {
        // Used after a successful clean, when the output folder has just been written, without
        // checking the folder again.
        folderMenu.setVisible(true);
        galleryMenu.setVisible(true);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // The item references are kept for showMenuItem, forceShowMenuItem and showInventory;
        // before this method runs they are null.
        folderMenu = menu.findItem(R.id.directory);
        galleryMenu = menu.findItem(R.id.gallery);
        proMenu = menu.findItem(R.id.pro);
        if (RenlalorApp.getInstance().getPro()) {
            proMenu.setVisible(false);
        }

        showMenuItem();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.directory:
                viewFolder();
                break;
            case R.id.gallery:
                startActivity(new Intent(this, PhotoGallery.class));
                break;
            case R.id.camera:
                // Camera needs both camera and write access. If either is missing it is requested,
                // and the activity starts from the PERMISSION_CAMERA_PHOTO grant callback instead.
                if (getCameraPermission()) {
                    startActivity(new Intent(this, CameraActivity.class));
                }
                break;
            case R.id.settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.pro:
                mTracker.send(new HitBuilders.EventBuilder().setCategory("Ads").setAction("Remove ads icon was clicked").build());
                billing.purchaseRemoveAds();
                break;
        }

        // Every item, handled or not, also goes to the superclass and its result is returned.
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled or failed picker result changes nothing here, but the result is still passed
        // to billing below.
        if (resultCode == RESULT_OK) {
            if (requestCode == PERMISSION_MULTI_PHOTO) {
                removeExifDir();

            } else if (requestCode == OPEN_MEDIA_PICKER) {

                if (intent != null) {
                    // A new list replaces any earlier selection, and getImageFilePath appends the
                    // paths it can resolve. A picker result without ClipData or data still reaches
                    // loadPhotos with an empty list.
                    imagePaths = new ArrayList<>();
                    if (intent.getClipData() != null) {
                        int count = intent.getClipData().getItemCount();
                        for (int i = 0; i < count; i++) {
                            getImageFilePath(intent.getClipData().getItemAt(i).getUri());
                        }
                    } else if (intent.getData() != null) {
                        Uri imagePath = intent.getData();
                        getImageFilePath(imagePath);
                    }
                    loadPhotos(imagePaths);
                }
            }

        }
        super.onActivityResult(requestCode, resultCode, intent);
        billing.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Takes the text after the last ":" in the URI path's last segment as a MediaStore image id. For
     * example, ".../document/image:42" and ".../images/media/42" give "42". The file path is then
     * read from the DATA column. When no row matches, nothing is added, so imagePaths can be
     * shorter than the selection.
     */
    public void getImageFilePath(Uri uri) {
        File file = new File(uri.getPath());//create path from uri
        final String[] split = file.getName().split(":");//split the last segment.
        String mediaId = split[split.length - 1];//the last part is the media id
        Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // The id is bound as a selection argument for the "?" placeholder. A match gives one row,
        // whose DATA column holds the file path.
        Cursor cursor = getContentResolver().query(imagesUri, null, MediaStore.Images.Media._ID + " = ? ", new String[]{mediaId}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int colIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);

                String imagePath = cursor.getString(colIndex);
                imagePaths.add(imagePath);
            }
            cursor.close();
        }
    }

    private void updateUICleaned() {
        // The layout lookup can return null, and then the screen is left in its pre-clean state.
        if (cl == null) {
            return;
        }
        cl.setBackgroundColor(getResources().getColor(R.color.primary_light));
        actionButton.setVisibility(View.GONE);
        photosCleaned.setTextColor(getResources().getColor(R.color.WHITE));
        photosCleaned.setText(getResources().getString(R.string.photo_cleaned));
    }

    private void updateView() {
        // Called after updateUICleaned by both tasks, so its text colour replaces the white set
        // there.
        scrollView.setBackgroundColor(getResources().getColor(R.color.primary_light));
        actionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.broom_hack, 0, 0, 0);
        actionButton.setText(getResources().getText(R.string.add_more_photos_button));
        photosCleaned.setTextColor(getResources().getColor(R.color.primary_text));
        photosCleaned.setText(getResources().getString(R.string.photo_cleaned));
    }

    private void resetView() {
        scrollView.setBackgroundColor(getResources().getColor(R.color.WHITE));
        actionButton.setCompoundDrawables(getResources().getDrawable(R.drawable.ic_add), null, null, null);
        actionButton.setText(getResources().getText(R.string.add_photos_button));
        photosCleaned.setTextColor(getResources().getColor(R.color.primary_light));
        photosCleaned.setText(getResources().getString(R.string.add_photos));

    }


    private void refreshAdapter(ArrayList<String> removedExifPaths, boolean clean) {
        // The adapter gets the list reference itself, so later adds to removedExifPaths appear
        // after a notify call without another setDataSet.
        adapter.setDataSet(removedExifPaths, clean);
        adapter.notifyDataSetChanged();
    }

    private void cleanPhotoGlide(String filePath) {

        // Glide is bound to the application context, so loads are not tied to this activity's
        // lifecycle, and each bitmap is requested at the 512 by 384 target size rather than full
        // resolution.
        Glide.with(getApplicationContext()).asBitmap().load(filePath)
                .into(new SimpleTarget<Bitmap>(512, 384) {
                    @Override
                    public void onResourceReady(Bitmap resource,
                                                Transition<? super Bitmap> transition) {
                        // Runs on the main thread once per loaded image. Images that fail to load
                        // or save are left out, so the list can end up shorter than imagePaths.
                        String cleanPath = saveBitmap(CLEAN, resource, filePath);
                        if (!cleanPath.equals(BLANK)) {
                            removedExifPaths.add(cleanPath);
                            adapter.notifyItemInserted(removedExifPaths.size() - 1);
                        }
                    }
                });
    }


    /**
     * Writes the bitmap as JPEG at the quality from getSize(), which compress takes as 0 to 100.
     * Returns the output path, or "" when the file cannot be opened or written. The callers add
     * only a non-empty path to the result list.
     */
    private String saveBitmap(String cleaned, Bitmap resource, String filePath) {
        // clean holds the path as soon as it is known, while result is set only after compress has
        // been called. Any exception in between, including a null file from getOutputMediaFile,
        // leaves result empty.
        String clean = BLANK;
        String result = BLANK;

        File mediaFile = getOutputMediaFile(MEDIA_TYPE_IMAGE, cleaned, filePath);
        // The quality setting from the app is passed to compress unchanged.
        int quality = RenlalorApp.getInstance().getSize();

        FileOutputStream out = null;
        try {
            clean = mediaFile.getAbsolutePath();
            out = new FileOutputStream(clean);
            resource.compress(Bitmap.CompressFormat.JPEG, quality, out);
            result = clean;
            // The media scanner broadcast makes the new file appear in gallery apps and the
            // MediaStore.
            scanMedia(clean);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // a failed close still reports the output path
                    return clean;
                }
            }
        }
        return result;
    }


    /**
     * Builds Pictures/clean/clean_<name>.jpg from the source file name. For example,
     * "/sdcard/DCIM/IMG_1.jpg" gives idx 12 and idy 18, so the name is "IMG_1" and the output is
     * "clean_IMG_1.jpg". A name with no "." after its last "/" is kept whole. Two
     * sources with the same base name in different folders map to one output, so the later save
     * replaces the earlier.
     */
    private File getOutputMediaFile(int type, String cleaned, String filePath) {

        int idx = filePath.lastIndexOf("/");
        int idy = filePath.lastIndexOf(".");
        // The output folder is always public Pictures/clean, whatever folder the source came from.
        File appDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), CLEAN);

        if (!appDir.exists()) {
            // If the folder cannot be created, null is returned and saveBitmap ends up returning
            // an empty path.
            if (!appDir.mkdirs()) {
                return null;
            }
        }
        // For "/sdcard/a.b/photo", idx is 11 and idy is 9, so idy is not past idx and the whole
        // name "photo" is used instead of a cut at the folder's dot.
        String substring = filePath.substring(idx + 1, idy > idx ? idy : filePath.length());

        File mediaFile = null;
        // Any type other than MEDIA_TYPE_IMAGE gives null.
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(appDir.getPath() + File.separator + CLEAN + "_" + substring + ".jpg");
        }
        return mediaFile;
    }

    private void scanMedia(String path) {
        File file = new File(path);
        Uri uri = Uri.fromFile(file);
        // The scan broadcast takes a file Uri for the one saved copy.
        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        sendBroadcast(scanFileIntent);
    }

    private void showProDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The positive button logs the event and starts the remove-ads purchase. The negative
        // button's empty listener only lets the dialog close.
        builder.setMessage("Only for Pro users. Select a full folder and get ad free")
                .setTitle("Go Pro");

        builder.setPositiveButton("Go Pro", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                mTracker.send(new HitBuilders.EventBuilder().setCategory("Ads").setAction("Remove ads icon was clicked, with popup").build());
                billing.purchaseRemoveAds();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showPermissionDialog(int requestType) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("To use this app, it must be able to read your images. Would like to grant permission");

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Asks again with the same request code, so a grant is routed back to the same
                // case in onRequestPermissionsResult. A refusal shows this dialog again.
                getPermission(requestType);
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // A grant continues with the folder chooser when the folder button asked for the
            // permission, and with the photo picker otherwise.
            case REQUEST_CODE:
            case PERMISSION_MULTI_PHOTO:
                // Only the first result is checked, since these codes request a single permission
                // each.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (requestCode == REQUEST_CODE) {
                        removeExifDir();
                    } else {
                        multiPhotoImport();
                    }
                } else {
                    showPermissionDialog(requestCode);
                }
                break;
            case PERMISSION_CAMERA_PHOTO:
                // The camera request can carry one or two permissions, and only the first result
                // is checked. When both are missing, that is the camera result, so a write denial
                // does not stop the camera activity from starting.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(this, CameraActivity.class));
                }
                break;
            case PERMISSION_WRITE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Same task choice as removeData, so a grant continues the clean that was
                    // waiting for write access.
                    if (RenlalorApp.getInstance().getBeta()) {
                        new RemoveExifTaskGlide().execute();
                    } else {
                        new RemoveExifTask().execute();
                    }
                }
                break;
        }
    }

    private boolean getPermission(int requestType) {
        // Below Android M permissions are granted at install, so true is returned without a check.
        // A false return means a request is pending and the caller's action continues, if at all,
        // in onRequestPermissionsResult.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, requestType);
                return false;
            }
        }
        return true;
    }

    private boolean getPermissionWrite() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_WRITE);
                return false;
            }
        }
        return true;
    }

    private boolean getCameraPermission() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // Only the missing permissions are requested together, under one request code.
            List<String> permissions = new ArrayList<>();
            if (checkSelfPermission(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);

            }

            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            }

            if (!permissions.isEmpty()) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), PERMISSION_CAMERA_PHOTO);
                return false;
            }
        }
        return true;
    }

    private boolean hasFiles() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        // Sets the shared folder field as a side effect; viewFolder relies on this call to fill
        // it.
        mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), CLEAN);
        if (!mediaStorageDir.exists()) {
            return false;
        }

        // True only when the folder exists and lists at least one entry.
        return mediaStorageDir.listFiles().length > 0;
    }

    /**
     * Starts the Glide path. Decoding happens on the main thread through Glide, not in
     * doInBackground. Each path is only published, and onProgressUpdate hands it to
     * cleanPhotoGlide. The task can return "ok" and reach onPostExecute before any save has
     * finished, and the grid fills in later as each bitmap arrives.
     */
    private class RemoveExifTaskGlide extends AsyncTask<Void, String, String> {

        @Override
        protected void onPreExecute() {
            if (imagePaths != null) {
                int size = imagePaths.size();
                pd.setMessage("Cleaning Photos");
                pd.setIndeterminate(false);
                // The max is the selection size, but this task never advances the bar, so the
                // dialog stays at zero until it is dismissed.
                pd.setMax(size);
                pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pd.show();
                removedExifPaths = new ArrayList<>();
                // Binds the adapter to the still-empty list so that the later adds in
                // cleanPhotoGlide, with notifyItemInserted, show up without another refresh.
                refreshAdapter(removedExifPaths, true);
            }
        }

        @Override
        protected String doInBackground(Void... arg0) {
            String success = BLANK;
            if (imagePaths != null && imagePaths.size() > 0) {
                for (String filePath : imagePaths) {
                    // Each path goes to the main thread through onProgressUpdate, which starts one
                    // Glide load per path.
                    publishProgress(filePath);
                }
                // "ok" means only that paths were handed on, not that any copy was saved, so a run
                // where every load fails still shows the cleaned state.
                success = "ok";
            }
            return success;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            cleanPhotoGlide(progress[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            pd.dismiss();
            removedExifPath = result;
            if (!result.equals(BLANK)) {
                forceShowMenuItem();
                updateUICleaned();
                updateView();
            } else {
                try {
                    // The snackbar is indefinite and stays until a new selection or onDestroy
                    // dismisses it.
                    snackbar = Snackbar
                            .make(cl, getResources().getString(R.string.clean_issue), Snackbar.LENGTH_INDEFINITE);
                    snackbar.show();
                } catch (Exception e) {
                }
            }
        }
    }

    private class RemoveExifTask extends AsyncTask<Void, Integer, String> {
        /**
         * Shows a dialog on the UI to notify the user that file are cleaning
         */
        @Override
        protected void onPreExecute() {
            if (imagePaths != null) {
                int size = imagePaths.size();
                pd.setMessage("Cleaning Photos");
                pd.setIndeterminate(false);
                // The bar counts images, matching the 1-based progress values published from
                // doInBackground.
                pd.setMax(size);
                pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pd.show();
            }
        }

        /**
         * Runs on a different thread to save resources on the UI thread.
         * Each selected image is decoded and saved again without its exif data,
         * turned upright first when it is rotated by 90, 180 or 270 degrees.
         *
         * @return "ok" when at least one image was saved, otherwise an empty string
         */
        @Override
        protected String doInBackground(Void... arg0) {
            String success = "";
            if (imagePaths != null && imagePaths.size() > 0) {
                // Created on the background thread and filled there, and the adapter is not
                // pointed at it until onPostExecute, so the grid never sees the list while it is
                // still being filled.
                removedExifPaths = new ArrayList<>();
                int photoNumber = 0;

                // Progress is posted before each image, counting from 1. With 3 images the
                // dialog shows 1, 2 and 3 against a max of 3. Files that do not decode or save are
                // skipped without an entry in removedExifPaths.
                for (String fileName : imagePaths) {
                    publishProgress(++photoNumber);

                    // A file that does not decode gives a null bitmap and is skipped with no EXIF
                    // read and no save.
                    Bitmap bitmap = BitmapFactory.decodeFile(fileName);
                    File image = new File(fileName);

                    ExifInterface exif = null;
                    if (bitmap != null) {
                        try {
                            // When the EXIF read fails, exif stays null and the image is saved as
                            // decoded without any rotation.
                            exif = new ExifInterface(image.getAbsolutePath());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        if (exif != null) {
                            int orientation = exif.getAttributeInt(
                                    ExifInterface.TAG_ORIENTATION, 1);
                            // A 90, 180 or 270 degree EXIF rotation is turned upright. Every other
                            // orientation is saved as decoded, and the saved JPEG carries none of
                            // the source tags.
                            switch (orientation) {
                                case ExifInterface.ORIENTATION_ROTATE_90:
                                    bitmap = imgUtil.rotateBitmap(bitmap, false);
                                    break;
                                case ExifInterface.ORIENTATION_ROTATE_180:
                                    // A 180 degree rotation is done as two calls with the same
                                    // flag used for 90 degrees.
                                    bitmap = imgUtil.rotateBitmap(imgUtil.rotateBitmap(bitmap, false), false);
                                    break;
                                case ExifInterface.ORIENTATION_ROTATE_270:
                                    bitmap = imgUtil.rotateBitmap(bitmap, true);
                                    break;
                                default:
                                    break;
                            }
                        }


                        String cleanPath = saveBitmap(CLEAN, bitmap, fileName);
                        if (!cleanPath.equals("")) {
                            removedExifPaths.add(cleanPath);
                        }
                        // Frees the pixel memory before the next image is decoded, which matters
                        // when many full-size photos are processed in a row.
                        bitmap.recycle();
                    }


                }
                success = removedExifPaths.isEmpty() ? "" : "ok";
            }
            return success;
        }

        /**
         * Update the progress counter
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {
            pd.setTitle("Cleaning photo " + progress[0]);
            pd.setProgress(progress[0]);
        }

        /**
         * Update the UI
         * Once it's done it removes the dialog from the UI
         * If issues happen it should alert the user and set the snackbar view
         */
        @Override
        protected void onPostExecute(String result) {
            pd.dismiss();
            removedExifPath = result;
            if (!result.equals("")) {
                // Points the grid at the finished list on the main thread, replacing the source
                // paths shown since loadPhotos.
                refreshAdapter(removedExifPaths, true);
                forceShowMenuItem();
                updateUICleaned();
                updateView();
            } else {
                // Shown when no image could be decoded and saved, or when the selection was empty.
                snackbar = Snackbar
                        .make(cl, getResources().getString(R.string.clean_issue), Snackbar.LENGTH_INDEFINITE);
                snackbar.show();
            }
        }
    }

    public void showInventory(boolean isPremium) {
        // Only a true value changes anything, and false leaves the ad and pro views as they are.
        // Each view is checked for null because proMenu exists only after onCreateOptionsMenu has
        // run.
        if (isPremium) {
            if (removeAds != null) {
                removeAds.setVisibility(View.GONE);
            }
            if (adView != null) {
                try {
                    adView.setVisibility(View.GONE);
                } catch (Exception ignored) {
                }
            }
            if (proMenu != null) {
                proMenu.setVisible(false);
            }
        }
    }
}
