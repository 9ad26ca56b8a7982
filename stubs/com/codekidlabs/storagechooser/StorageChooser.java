// Stand-in for the StorageChooser library, which no registry here serves: a small folder chooser of
// this project's own, with only the members that the app calls.
package com.codekidlabs.storagechooser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.os.Environment;

import java.io.File;
import java.util.Arrays;

public class StorageChooser {
    public enum FileType { IMAGES }

    public interface OnSelectListener {
        void onSelect(String path);
    }

    private final Activity activity;
    private OnSelectListener listener;

    private StorageChooser(Activity activity) {
        this.activity = activity;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Lists the folders of external storage; a tap opens one, and Select hands its path on.
     */
    public void show() {
        show(Environment.getExternalStorageDirectory());
    }

    private void show(File dir) {
        File[] listed = dir.listFiles(File::isDirectory);
        final File[] folders = listed != null ? listed : new File[0];
        Arrays.sort(folders);
        String[] names = new String[folders.length];
        for (int i = 0; i < folders.length; i++) {
            names[i] = folders[i].getName();
        }
        new AlertDialog.Builder(activity)
                .setTitle(dir.getAbsolutePath())
                .setItems(names, (dialog, which) -> show(folders[which]))
                .setPositiveButton("Select", (dialog, which) -> listener.onSelect(dir.getAbsolutePath()))
                .setNegativeButton("Cancel", null)
                .show();
    }

    public static class Builder {
        private Activity activity;

        public Builder withActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        /**
         * This builder stores only the activity; the fragment manager, memory bar, custom path,
         * type and filter arguments are all ignored, whereas the library's builder applies them to
         * its chooser dialog, for example showing a memory bar.
         */
        public Builder withFragmentManager(FragmentManager fragmentManager) {
            return this;
        }

        public Builder withMemoryBar(boolean memoryBar) {
            return this;
        }

        public Builder allowCustomPath(boolean customPath) {
            return this;
        }

        public Builder setType(String type) {
            return this;
        }

        public Builder filter(FileType fileType) {
            return this;
        }

        public StorageChooser build() {
            return new StorageChooser(activity);
        }
    }
}
