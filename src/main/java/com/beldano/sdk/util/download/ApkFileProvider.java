package com.beldano.sdk.util.download;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Hands a downloaded APK to the system installer as a content:// URI: Android 7 and later refuse file:// ones.
 * Serves the files of the download folder only, read-only.
 */
public class ApkFileProvider extends ContentProvider {
    public static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    /** The folder the update dialog downloads APKs into. */
    public static File downloadDir() {
        // getUri keeps only the file's name, so an APK saved outside this folder can't be opened
        // through its URI.
        return new File(Environment.getExternalStorageDirectory(), "awsdk/download");
    }

    public static Uri getUri(Context context, File apk) {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(context.getPackageName() + ".aw.apk").appendPath(apk.getName()).build();
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File dir = downloadDir();
        // String.valueOf turns a URI with no path segment into the name "null", which then fails
        // the check below instead of throwing a NullPointerException.
        File apk = new File(dir, String.valueOf(uri.getLastPathSegment()));
        // Only an existing regular file whose parent is exactly the download folder passes;
        // anything else ends in FileNotFoundException.
        if (!apk.isFile() || !dir.equals(apk.getParentFile())) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(apk, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return APK_MIME_TYPE;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
