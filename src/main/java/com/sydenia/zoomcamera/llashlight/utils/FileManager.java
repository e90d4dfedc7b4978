package com.sydenia.zoomcamera.llashlight.utils;

import android.os.Environment;

import com.sydenia.zoomcamera.llashlight.NVApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The app's photos and videos: every file in its own pictures folder, newest first. The camera
 * screen and the edit screen save into that folder through savePhoto.
 */
public class FileManager {
    private static FileManager instance;

    private final List<File> files = new ArrayList<>();

    /**
     * Set when the list loses or gains a file under the gallery. GalleryActivity clears it when it
     * refreshes.
     */
    public boolean fileDeleted;

    public static FileManager getInstance() {
        if (instance == null) {
            instance = new FileManager();
        }
        return instance;
    }

    private File getFolder() {
        return NVApplication.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    }

    /**
     * Rebuilds the list from the folder, sorted by last-modified time, newest first.
     */
    public void initPhotosPaths() {
        files.clear();
        File[] list = getFolder().listFiles();
        if (list != null) {
            files.addAll(Arrays.asList(list));
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
    }

    public int getFilesCount() {
        return files.size();
    }

    /**
     * Null when pos is outside the list.
     */
    public String getPath(int pos) {
        if (pos < 0 || pos >= files.size()) {
            return null;
        }
        return files.get(pos).getPath();
    }

    /**
     * The file as a file:// URI, which ImageLoader and Uri.parse both take.
     */
    public String getUriForPosition(int pos) {
        return "file://" + getPath(pos);
    }

    /**
     * Drops the entry; the caller has already deleted the file.
     */
    public void deleteFile(int pos) {
        files.remove(pos);
        fileDeleted = true;
    }

    /**
     * Writes a JPEG as a new file in the folder, so it is the newest, and rebuilds the list.
     */
    public void savePhoto(byte[] jpeg) throws IOException {
        File file = new File(getFolder(), "IMG_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(jpeg);
        } finally {
            out.close();
        }
        initPhotosPaths();
    }
}
