/*
 * Static file helpers for creating directories, copying files durably, locating app, pictures and
 * storage directories, and taking the last path segment. Class initialization first loads the
 * native library behind setFilePermissions and then reads externalStorage from the environment. If
 * the library cannot be loaded, initialization fails and no member of the class can be used.
 * getStorageDirectory picks a storage root by device type and falls back to the environment value.
 */
package com.zenvolio.service.util.io;

import android.os.Environment;

import com.zenvolio.service.FWController;
import com.zenvolio.service.adapter.implementations.AndroidAdapterService;
import com.galrenex.qcarlib.utils.StorageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    static {
        System.loadLibrary("native");
    }

    public static native int setFilePermissions(String path, String permissions);

    /**
     * Returns true for null or any existing path, even a regular file, and false only when mkdirs
     * fails to create the directory.
     */
    public static boolean ensureDirectory(String dirName) {
        if (dirName != null) {
            File file = new File(dirName);
            if (!file.exists()) {
                if (!file.mkdirs()) {
                    return false;
                }
            }
        }
        return true;
    }

    public static void copyFile(File src, File target) throws IOException {
        InputStream input = null;
        OutputStream output = null;

        try {
            input = new FileInputStream(src);
            // Opening the target truncates an existing file; if this open throws, the finally
            // block still closes the input.
            output = new FileOutputStream(target);

            byte[] buffer = new byte[1024];
            int length;

            while ((length = input.read(buffer)) > 0) {
                output.write(buffer, 0, length);
            }
            // After flush, the descriptor sync forces the copied bytes to the storage device
            // before the method returns.
            output.flush();
            ((FileOutputStream) output).getFD().sync();
        } finally {
            // Close failures are swallowed so they cannot replace an exception thrown during the
            // copy.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static File getAppFilesDirectory() {
        return FWController.getInstance().getFilesDir();
    }

    public static File getEfficioDirectory() {
        String path = Environment.getExternalStorageDirectory().getPath() + "/Efficio/";
        File file = new File(path);
        // The File is returned whether or not mkdirs succeeded.
        if(!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static File getPicturesDirectory(String albumName) {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static File getStorageDirectory() {
        // The checks run in order and the first match wins; only the last branch uses the value
        // read from EXTERNAL_STORAGE.
        if(AndroidAdapterService.onGarminFleet7x0Device()) {
            return findExternalSdCard();
        }
        if(AndroidAdapterService.onGarminDevice()) {
            return new File("/storage/sdcard1/");
        }
        if (FWController.getInstance().isGalrenexDevice()) {
            return new File(StorageUtil.getStoragePath(FWController.getInstance(), true));
        }
        return externalStorage;
    }


    private static final File externalStorage;

    /**
     * Returns the first entry under /storage whose name differs from the excluded one, in whatever
     * order listFiles gives. Returns null if /storage cannot be listed or holds no other entry.
     */
    private static File findExternalSdCard() {
        File dir =  new File("/storage");
        File storageDirs[] = dir.listFiles();
        if(storageDirs != null) {
            for(File file: storageDirs) {
                if(!("0000-0000-sdCam").equals(file.getName())) {
                    return file;
                }
            }
        }
        return null;
    }

    static {
        externalStorage = getEnvFileOrDefault("EXTERNAL_STORAGE", "/sdcard");
    }

    static File getEnvFileOrDefault(String name, String def) {
        String path = System.getenv(name);
        // Example: with EXTERNAL_STORAGE unset, externalStorage becomes /sdcard.
        if (path == null) {
            return new File(def);
        }
        return new File(path);
    }

    public static String getFileName(File file) {
        String fName = file.getAbsolutePath();
        return getBaseName(fName);
    }

    public static String getBaseName(String filePath) {
        // Example: /data/files/a.txt gives a.txt, a path ending in a separator gives an empty
        // string, and a name with no separator comes back unchanged.
        int lastPos = filePath.lastIndexOf(File.separator);
        if(lastPos != -1) {
            filePath = filePath.substring(lastPos+1);
        }
        return filePath;
    }

}
