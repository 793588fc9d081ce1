/*
 * Turns a Uri picked from the system into an absolute file path, or null when none can be found.
 * getPath checks the Uri's kind. A file Uri gives its own path, a document Uri goes to
 * getDocumentPath, which handles the external storage, downloads and media providers by authority,
 * and any other content Uri queries the provider's DATA column. When no path is found for a
 * content Uri, its bytes are copied into the app's cache folder and the copy's path is returned.
 * Query and copy errors are logged and become null.
 */
package com.zalrelor.closeapp.other;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class PathUtil {

    private static final String TAG = PathUtil.class.getSimpleName();

    //Absolute path of the file behind a file://, content:// or document Uri, null when it can't be found
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }

        String path = null;
        // A file Uri returns at once and never reaches the cache copy below.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        } else if (DocumentsContract.isDocumentUri(context, uri)) {
            path = getDocumentPath(context, uri);
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            path = getDataColumn(context, uri, null, null);
        }

        // This also catches document Uris whose provider is not recognised or whose DATA value is
        // null; those are copied as well.
        if (path == null && "content".equalsIgnoreCase(uri.getScheme())) {
            // No file path is given out (scoped storage): work on a copy in the cache folder
            path = copyToCache(context, uri);
        }
        return path;
    }

    private static String getDocumentPath(Context context, Uri uri) {
        String docId = DocumentsContract.getDocumentId(uri);

        if (isExternalStorageDocument(uri)) {
            // For example, "primary:DCIM/a.jpg" splits into "primary" and "DCIM/a.jpg", which
            // gives the external storage root plus "/DCIM/a.jpg". Any other volume name returns
            // null here, and getPath falls back to copying.
            String[] split = docId.split(":");
            // The length check guards an id such as "primary:", whose split returns only one
            // element.
            if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
        } else if (isDownloadsDocument(uri)) {
            if (docId.startsWith("raw:")) {
                // The text after the four-character "raw:" prefix is already a path; for example,
                // "raw:/sdcard/Download/a.pdf" gives "/sdcard/Download/a.pdf".
                return docId.substring(4);
            }
            try {
                Uri contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                String path = getDataColumn(context, contentUri, null, null);
                if (path != null) {
                    return path;
                }
            } catch (NumberFormatException e) {
                // not a numeric id, e.g. "msf:12"
            }
            // When the id is not numeric, or the lookup gives no path, the document Uri itself is
            // queried.
            return getDataColumn(context, uri, null, null);
        } else if (isMediaDocument(uri)) {
            // For example, "image:42" gives the type "image" and row id "42", which is looked up
            // as _id=? in the images table. A type other than image, video or audio is looked up
            // in the Files table.
            String[] split = docId.split(":");
            String type = split[0];

            Uri contentUri = null;
            if ("image".equals(type)) {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if ("video".equals(type)) {
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if ("audio".equals(type)) {
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            } else {
                contentUri = MediaStore.Files.getContentUri("external");
            }

            // An id without a colon has no row id, so the method returns null.
            if (split.length > 1) {
                return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String column = MediaStore.MediaColumns.DATA;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null);
            // An empty result, a missing column or a null DATA value all lead to a null result.
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Path error: " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri) {
        String name = getDisplayName(context, uri);
        // When the provider gives no display name, the last segment of the Uri's path is used
        // instead; if both are blank, nothing is copied.
        if (name == null || name.trim().isEmpty()) {
            name = uri.getLastPathSegment();
        }
        if (name == null || name.trim().isEmpty()) {
            return null;
        }
        // Slashes and backslashes become underscores so the name cannot add folder levels; for
        // example, "a/b.jpg" becomes "a_b.jpg".
        name = name.replaceAll("[/\\\\]", "_");

        InputStream input = null;
        OutputStream output = null;
        try {
            input = context.getContentResolver().openInputStream(uri);
            if (input == null) {
                return null;
            }
            // Two Uris with the same display name write to the same cache file, and the later copy
            // overwrites the earlier one.
            File file = new File(context.getCacheDir(), name);
            output = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int length;
            while ((length = input.read(buffer)) > 0) {
                output.write(buffer, 0, length);
            }
            // The finally block closes the output stream before the caller receives this path.
            return file.getAbsolutePath();
        } catch (Exception e) {
            Log.e(TAG, "Copy error: " + e.toString());
            return null;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (Exception e) {
                // ignore
            }
        }
    }

    private static String getDisplayName(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            // OpenableColumns.DISPLAY_NAME is the user-facing file name that the provider exposes
            // for a content Uri.
            cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Name error: " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static boolean isExternalStorageDocument(Uri uri) {
        // Providers are matched by exact authority string, so a Uri from any other provider
        // matches none of these checks.
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }
}
