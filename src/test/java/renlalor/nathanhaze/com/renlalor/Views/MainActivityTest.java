/*
 * Runs MainActivity and the camera, gallery and settings screens under Robolectric. A
 * ContentProvider registered under the media authority answers image ids from a map. Test JPEGs
 * are written to disk carrying known EXIF tags. Each test grants or answers permissions, then
 * feeds picker, chooser or camera results through the shadow activity. It then idles the main
 * looper until cleaning ends and checks Pictures/clean for missing tags, turned pixels, width and
 * file size, along with the visibility of views and menu items. setUp resets the provider rows and
 * FileProvider's cache, so no state carries from one test to the next.
 */
package renlalor.nathanhaze.com.renlalor.Views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import renlalor.nathanhaze.com.renlalor.R;
import renlalor.nathanhaze.com.renlalor.RenlalorApp;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Pictures in the test's external storage. Every cleaned copy is expected in its clean
     * subfolder.
     */
    private File pictures;
    private File clean;

    /** The phone's MediaStore: answers an image id with its file path. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static, so a test can fill it before the activity queries; setUp clears it. It maps an
         * id string such as "1" to an absolute file path.
         */
        static final Map<String, String> ROWS = new HashMap<>();

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The DATA column carries the file path that the caller reads for the id.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
            // Only the first selection argument is read as the id. An unknown id returns a cursor
            // with no rows, which is what the id 99 test relies on.
            if (ROWS.containsKey(args[0])) {
                cursor.addRow(new Object[]{args[0], ROWS.get(args[0])});
            }
            return cursor;
        }

        /**
         * Returning true tells the framework the provider loaded.
         */
        public boolean onCreate() { return true; }

        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        MediaProvider.ROWS.clear();
        pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        clean = new File(pictures, "clean");
        // Created up front, so photo() and the camera test can write straight into Pictures.
        pictures.mkdirs();
        // On a phone Pictures lies in external storage; Robolectric keeps the two apart unless told.
        ShadowEnvironment.setExternalStorageDirectory(pictures.getParentFile().toPath());
        // FileProvider keeps its roots across tests, each of which has storage of its own.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    private static void grant(String... permissions) {
        // Granted on the application, so the activity's own permission checks see it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    private static MainActivity start() {
        // setupActivity takes the activity through create, start, resume and visible. The idle
        // afterwards runs the work those steps posted.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        idle();
        return activity;
    }

    private static void idle() {
        // Advances the paused main looper's clock by 100 ms, running every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Idles the main looper until the condition holds: the cleaning tasks run on other threads. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 300 rounds of 100 ms looper time plus 20 ms real sleep, about 6 s of real
        // waiting, before the final assertion fails.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Waits for the cleaning task to end, when the screen takes its cleaned look. */
    private static void waitForCleaning(MainActivity activity) throws InterruptedException {
        TextView details = activity.findViewById(R.id.tv_details);
        // The details text switching to photo_cleaned marks the end of cleaning.
        waitFor(() -> activity.getString(R.string.photo_cleaned).equals(details.getText().toString()));
    }

    private static Menu menu(Activity activity) {
        // The menu belongs to the toolbar found in the decor view, so items are read from it.
        Toolbar bar = activity.getWindow().getDecorView().findViewById(R.id.action_bar);
        return bar.getMenu();
    }

    /** A JPEG, red in its top-left quarter and blue elsewhere, with GPS, Make, a date and the orientation. */
    private static File photo(File dir, String name, int width, int height, int orientation) throws IOException {
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        // For an 80x60 photo, red covers x 0 to 39 and y 0 to 29.
        for (int x = 0; x < width / 2; x++) {
            for (int y = 0; y < height / 2; y++) {
                bitmap.setPixel(x, y, Color.RED);
            }
        }
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The tags are added after the pixels are written, because compress writes none.
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "48/1,51/1,0/1");
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
        exif.setAttribute(ExifInterface.TAG_MAKE, "Camera maker");
        exif.setAttribute(ExifInterface.TAG_DATETIME, "2020:01:02 03:04:05");
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        // Confirms the tags were saved, so a null later in assertNoExif comes from cleaning, not
        // from a failed write.
        assertEquals("Camera maker", new ExifInterface(file.getAbsolutePath()).getAttribute(ExifInterface.TAG_MAKE));
        return file;
    }

    private static void assertNoExif(File file) throws IOException {
        // The size check comes first, because a missing or empty file would also read as having no
        // tags.
        assertTrue(file.getName(), file.length() > 0);
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        assertNull(exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
        assertNull(exif.getAttribute(ExifInterface.TAG_MAKE));
        assertNull(exif.getAttribute(ExifInterface.TAG_DATETIME));
        // The default of 0 is ORIENTATION_UNDEFINED, so only a missing tag passes. Any orientation
        // left in the file fails.
        assertEquals(ExifInterface.ORIENTATION_UNDEFINED, exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
    }

    /** Presses the action button and answers the photo picker with the documents of these MediaStore ids. */
    private static void pick(MainActivity activity, String... ids) {
        activity.findViewById(R.id.btn_action).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        ClipData clip = null;
        for (String id : ids) {
            ClipData.Item item = new ClipData.Item(Uri.parse("content://com.android.providers.media.documents/document/image:" + id));
            // The first id creates the ClipData with a JPEG type, and later ids are appended. With
            // no ids, the clip stays null.
            if (clip == null) {
                clip = new ClipData("photos", new String[]{"image/jpeg"}, item);
            } else {
                clip.addItem(item);
            }
        }
        Intent result = new Intent();
        result.setClipData(clip);
        // Delivers RESULT_OK for the picker request to the activity's onActivityResult.
        shadow.receiveResult(picker, Activity.RESULT_OK, result);
    }

    /** Answers the oldest open permission request as the phone's dialog does, granting or refusing all. */
    private static void answerPermissions(Activity activity, boolean granted) {
        // Robolectric records a runtime permission request as an activity started for a result.
        // Its names extra lists the permissions asked for.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // A new int array is all zeros, which equals PERMISSION_GRANTED, so granting only needs
        // grant(names). Refusing fills it with PERMISSION_DENIED.
        int[] results = new int[names.length];
        if (granted) {
            grant(names);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        Intent data = new Intent();
        data.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names);
        data.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
        // Lets the activity react, for example with a dialog or the next request, before the test
        // goes on.
        idle();
    }

    private static int gridCount(MainActivity activity) {
        // Reads the adapter's item count, not the cells laid out on screen.
        return ((RecyclerView) activity.findViewById(R.id.rv_clean_photos)).getAdapter().getItemCount();
    }

    @Test
    public void startShowsTheEmptyScreenAndMenu() {
        MainActivity activity = start();
        assertEquals(activity.getString(R.string.add_photos), ((TextView) activity.findViewById(R.id.tv_details)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.remove_folder).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rv_clean_photos).getVisibility());
        // Both items stay hidden until something has been cleaned.
        assertFalse(menu(activity).findItem(R.id.directory).isVisible());
        assertFalse(menu(activity).findItem(R.id.gallery).isVisible());
    }

    @Test
    public void pickedPhotosAreSavedAgainUprightWithoutExif() throws Exception {
        grant(READ, WRITE);
        // Both photos sit in Pictures/DCIM and differ only in their orientation tag.
        MediaProvider.ROWS.put("1", photo(new File(pictures, "DCIM"), "flat.jpg", 80, 60, ExifInterface.ORIENTATION_NORMAL).getAbsolutePath());
        MediaProvider.ROWS.put("2", photo(new File(pictures, "DCIM"), "turned.jpg", 80, 60, ExifInterface.ORIENTATION_ROTATE_90).getAbsolutePath());
        MainActivity activity = start();
        pick(activity, "1", "2");
        waitForCleaning(activity);
        assertEquals(2, gridCount(activity));

        // The last dialog shown is titled for the second of the two photos.
        assertEquals("Cleaning photo 2", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
        assertNoExif(new File(clean, "clean_flat.jpg"));
        assertNoExif(new File(clean, "clean_turned.jpg"));
        // The normal photo keeps its 80 px width; the turned one comes out 60 wide.
        assertEquals(80, BitmapFactory.decodeFile(new File(clean, "clean_flat.jpg").getAbsolutePath()).getWidth());
        Bitmap turned = BitmapFactory.decodeFile(new File(clean, "clean_turned.jpg").getAbsolutePath());
        assertEquals(60, turned.getWidth());
        // Turned clockwise: the red top-left quarter now stands at the top right.
        assertTrue(Color.red(turned.getPixel(55, 5)) > 200 && Color.blue(turned.getPixel(5, 5)) > 200);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rv_clean_photos).getVisibility());
        assertTrue(menu(activity).findItem(R.id.directory).isVisible());
        assertTrue(menu(activity).findItem(R.id.gallery).isVisible());
    }

    @Test
    public void betaCleansThroughGlide() throws Exception {
        grant(READ, WRITE);
        // commit writes synchronously, so the activity reads beta as true when it starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("beta", true).commit();
        MediaProvider.ROWS.put("1", photo(pictures, "large.jpg", 1024, 768, ExifInterface.ORIENTATION_NORMAL).getAbsolutePath());
        MainActivity activity = start();
        pick(activity, "1");
        File cleaned = new File(clean, "clean_large.jpg");
        // This test waits for the grid entry and a non-empty file rather than for the details
        // text.
        waitFor(() -> gridCount(activity) == 1 && cleaned.length() > 0);

        assertNoExif(cleaned);
        // The 1024 px source comes back at half width.
        assertEquals(512, BitmapFactory.decodeFile(cleaned.getAbsolutePath()).getWidth());
    }

    @Test
    public void pickThatMediaStoreDoesNotKnowShowsCleanIssue() throws Exception {
        grant(READ, WRITE);
        MainActivity activity = start();
        pick(activity, "99");
        // Polls until a Snackbar text view exists.
        waitFor(() -> activity.findViewById(com.google.android.material.R.id.snackbar_text) != null);

        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.clean_issue), text.getText().toString());
    }

    @Test
    public void refusedReadBringsExplanationAndMissingWriteIsAskedBeforeCleaning() throws Exception {
        MediaProvider.ROWS.put("1", photo(pictures, "a.jpg", 80, 60, ExifInterface.ORIENTATION_NORMAL).getAbsolutePath());
        MainActivity activity = start();
        activity.findViewById(R.id.btn_action).performClick();
        // Refusing READ brings an explanation dialog. Its positive button leads to a second
        // request, which is granted below.
        answerPermissions(activity, false);
        AlertDialog explanation = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(explanation).getMessage().toString().startsWith("To use this app"));
        explanation.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        answerPermissions(activity, true);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        Intent result = new Intent();
        // A plain MediaStore URI, as some pickers return: its path holds no ':'.
        result.setData(Uri.parse("content://media/external/images/media/1"));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, result);
        // After the pick, only WRITE is requested, and no clean folder exists yet.
        assertArrayEquals(new String[]{WRITE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertFalse(clean.exists());

        answerPermissions(activity, true);
        waitForCleaning(activity);
        assertNoExif(new File(clean, "clean_a.jpg"));
    }

    /** Opens the folder in the chooser's dialogs, one tap a folder from external storage, and selects it. */
    private static void choose(File folder) {
        String storage = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The path is taken relative to storage and split into folder names, for example
        // storage/Trip gives "Trip". Each tap opens the next dialog.
        for (String name : folder.getAbsolutePath().substring(storage.length() + 1).split("/")) {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            shadowOf(dialog).clickOnItem(Arrays.asList(shadowOf(dialog).getItems()).indexOf(name));
            idle();
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The last dialog's title shows the full path of the folder that will be selected.
        assertEquals(folder.getAbsolutePath(), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void folderButtonAsksReadThenCleansTheChosenFolder() throws Exception {
        // Only WRITE is granted, so pressing the folder button has to ask for READ.
        grant(WRITE);
        File trip = new File(Environment.getExternalStorageDirectory(), "Trip");
        photo(trip, "a.jpg", 80, 60, ExifInterface.ORIENTATION_NORMAL);
        photo(trip, "b.JPEG", 80, 60, ExifInterface.ORIENTATION_NORMAL);
        new File(trip, "notes.txt").createNewFile();
        MainActivity activity = start();
        activity.findViewById(R.id.remove_folder).performClick();
        assertArrayEquals(new String[]{READ}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        answerPermissions(activity, true);
        // No activity is started after the grant; the chooser is shown as dialogs.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        choose(trip);
        waitForCleaning(activity);

        assertNoExif(new File(clean, "clean_a.jpg"));
        assertNoExif(new File(clean, "clean_b.jpg"));
        // b.JPEG yields clean_b.jpg and notes.txt is skipped, so exactly two files appear.
        assertEquals(2, clean.list().length);
    }

    @Test
    public void folderWithoutPhotosShowsToast() throws Exception {
        grant(READ, WRITE);
        File empty = new File(Environment.getExternalStorageDirectory(), "Empty");
        empty.mkdirs();
        new File(empty, "notes.txt").createNewFile();
        MainActivity activity = start();
        activity.findViewById(R.id.remove_folder).performClick();
        choose(empty);

        assertEquals("No photos was found", ShadowToast.getTextOfLatestToast());
        // Nothing is cleaned, so the clean folder is never created.
        assertFalse(clean.exists());
    }

    @Test
    public void directoryItemViewsCleanFolderAfterFirstCleanOnNewInstall() throws Exception {
        MediaProvider.ROWS.put("1", photo(pictures, "a.jpg", 8, 6, ExifInterface.ORIENTATION_NORMAL).getAbsolutePath());
        MainActivity activity = start();
        // Permissions are granted only after start, so the activity first runs without them.
        grant(READ, WRITE);
        pick(activity, "1");
        waitForCleaning(activity);
        menu(activity).performIdentifierAction(R.id.directory, 0);

        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        // The folder reaches the viewer as a FileProvider URI whose path is pictures/clean.
        assertEquals("content://renlalor.nathanhaze.com.renlalor.fileprovider/pictures/clean", view.getData().toString());
    }

    @Test
    public void galleryShowsOneCellPerCleanFile() throws Exception {
        grant(READ);
        // The files are written straight into clean; no cleaning runs in this test.
        photo(clean, "clean_a.jpg", 8, 6, ExifInterface.ORIENTATION_NORMAL);
        photo(clean, "clean_b.jpg", 8, 6, ExifInterface.ORIENTATION_NORMAL);
        MainActivity activity = start();
        menu(activity).performIdentifierAction(R.id.gallery, 0);

        PhotoGallery gallery = Robolectric.buildActivity(PhotoGallery.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        idle();
        // PhotoGallery sets its RecyclerView as the content view, so the grid is the content
        // frame's first child.
        RecyclerView grid = (RecyclerView) ((android.view.ViewGroup) gallery.findViewById(android.R.id.content)).getChildAt(0);
        // getChildCount counts the cells laid out after idling: one per file.
        assertEquals(2, grid.getChildCount());
    }

    @Test
    public void cameraPhotoIsSavedCleanAndItsOwnFileRemoved() throws Exception {
        grant(Manifest.permission.CAMERA, WRITE);
        MainActivity activity = start();
        menu(activity).performIdentifierAction(R.id.camera, 0);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();

        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Plays the camera app by writing a photo under the name the camera activity reserved,
        // taken from the last segment of the output URI.
        File taken = photo(pictures, output.getLastPathSegment(), 80, 60, ExifInterface.ORIENTATION_NORMAL);
        // Null data, because the camera's output goes to the EXTRA_OUTPUT file.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);

        assertNoExif(new File(clean, "clean_" + taken.getName()));
        assertFalse(taken.exists());
        assertTrue(camera.isFinishing());
    }

    @Test
    public void qualityChosenInSettingsIsUsedByTheNextCleaning() throws Exception {
        grant(READ, WRITE);
        File source = photo(pictures, "a.jpg", 80, 60, ExifInterface.ORIENTATION_NORMAL);
        MediaProvider.ROWS.put("1", source.getAbsolutePath());
        MainActivity activity = start();
        menu(activity).performIdentifierAction(R.id.settings, 0);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ((ListPreference) settings.findPreference("size")).setValue("50");
        // setValue stores "50" in the default preferences, which getSize parses at the next
        // cleaning.
        settings.finish();

        pick(activity, "1");
        waitForCleaning(activity);
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        // The source has normal orientation, so compressing the same decoded pixels at 50 should
        // give exactly the cleaned file's length.
        BitmapFactory.decodeFile(source.getAbsolutePath()).compress(Bitmap.CompressFormat.JPEG, 50, expected);
        assertEquals(expected.size(), new File(clean, "clean_a.jpg").length());
    }

    @Test
    public void billingLeavesTheAppUnpaidWithAdsAndProStateHidesThem() throws Exception {
        grant(READ);
        // Set to true before start, so the wait below can see billing turn the flag off.
        RenlalorApp.getInstance().setPro(true);
        MainActivity activity = start();
        waitFor(() -> !RenlalorApp.getInstance().getPro());
        assertTrue(menu(activity).findItem(R.id.pro).isVisible());
        activity.findViewById(R.id.btn_action).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_remove_ads).getVisibility());
        // Tapping the pro item leaves the flag false, as the next assertion checks.
        menu(activity).performIdentifierAction(R.id.pro, 0);
        idle();
        assertFalse(RenlalorApp.getInstance().getPro());

        RenlalorApp.getInstance().setPro(true);
        // The flag is set directly and the menu is rebuilt to check the ad-free state.
        activity.invalidateOptionsMenu();
        idle();
        activity.findViewById(R.id.btn_action).performClick();
        assertFalse(menu(activity).findItem(R.id.pro).isVisible());
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_remove_ads).getVisibility());
    }
}
