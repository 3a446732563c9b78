/*
 * Helpers for file and resource access: reading assets and streams into strings, copying a raw
 * resource into a directory, and making a FileProvider content URI for a file. Streams are closed
 * through closeQuietly, which ignores any IOException raised on close.
 */
package com.velvalio.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Objects;

public class FileUtils {

    public static Uri getUriForFile(Context context, File file) {
        // The authority string must match a FileProvider declared in the app manifest, and the
        // file must lie in one of that provider's configured paths.
        return FileProvider.getUriForFile(context, "nl.fenterex.versterkjeenkel.fileprovider", file);
    }

    /**
     * Opens the asset named file + "." + ext. It returns null when the asset cannot be opened or
     * read, after printing the stack trace.
     */
    public static String readAssetsFile(Context context, String file, String ext) {
        AssetManager assets = context.getResources().getAssets();
        String result = null;
        try {
            InputStream stream = assets.open(file + "." + ext);
            if (stream != null) {
                result = FileUtils.readStreamToString(stream);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Decodes with the platform default charset, 2048 chars at a time. The finally block closes
     * the wrappers, which also closes the passed stream.
     */
    public static String readStreamToString(InputStream stream) throws IOException {
        BufferedInputStream fis = null;
        InputStreamReader isr = null;
        try {
            fis = new BufferedInputStream(stream);
            isr = new InputStreamReader(fis);
            char[] input = new char[2048];
            StringBuilder builder = new StringBuilder();
            int l;
            while ((l = isr.read(input)) != -1) {
                builder.append(input, 0, l);
            }
            return builder.toString();
        } finally {
            closeQuietly(fis);
            closeQuietly(isr);
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignore) {
                // ignored
            }
        }
    }

    /**
     * Copies raw resource resource to destDirectory as its entry name plus extension, creating the
     * directory if needed. If the read or write fails, the error is logged and the File is still
     * returned, so the return value alone does not show whether the copy succeeded.
     */
    public static File copyResourceToDirectory(Resources res, int resource, String extension, File destDirectory, boolean overwrite) {
        // Verify if writable directory
        if (destDirectory == null) throw new IllegalArgumentException("Destination must not be null");
        // The result of mkdirs is not used. The exists check that follows decides whether to go
        // on.
        if (!destDirectory.exists()) destDirectory.mkdirs();
        if (!destDirectory.exists()) {
            throw new IllegalStateException("Destination doesn't exist and no write access");
        }
        if (!destDirectory.isDirectory()) {
            throw new IllegalArgumentException("Destination '" + destDirectory + "' is not a directory");
        }
        if (resource == 0) throw new IllegalArgumentException("Invalid resource id");

        // extension is appended as given, so it must include the dot: for example "logo" + ".png".
        String imageName = res.getResourceEntryName(resource) + extension;
        File destFile = new File(destDirectory, imageName);
        // An existing file is reused unchanged unless overwrite is true.
        if (destFile.exists() && !overwrite) return destFile;

        try {
            InputStream inputStream = res.openRawResource(resource);
            copyFile(inputStream, destFile);
        } catch (IOException exception) {
            Log.e("FileUtils", "Error opening resource: " + imageName, exception);
        }
        return destFile;
    }

    /**
     * Writes source into destination, replacing any existing file. Both the source and the output
     * stream are closed on every path, including when the copy throws.
     */
    public static void copyFile(InputStream source, File destination) throws IOException {
        Objects.requireNonNull(source,"input must not be null");
        if (destination.exists() && destination.isDirectory()) {
            throw new IOException("Destination '" + destination + "' exists but is a directory");
        }
        try {
            FileOutputStream outputStream = new FileOutputStream(destination);
            try {
                ENKIOUtils.copy(source, outputStream);
            } finally {
                closeQuietly(outputStream);
            }
        } finally {
            closeQuietly(source);
        }
    }
}
