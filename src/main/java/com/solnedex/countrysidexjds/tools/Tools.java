package com.solnedex.countrysidexjds.tools;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class Tools {

    /**
     * The file path of a picked picture: a file: URI or one without scheme gives its path, a
     * content: URI gives MediaStore's DATA column; null if there is none.
     */
    public static String getRealFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A URI without a scheme is taken as a bare file path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        String data = null;
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor != null) {
                int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                // An empty result makes moveToFirst false, and a provider without the DATA column
                // gives index -1; either way data stays null.
                if (cursor.moveToFirst() && index > -1) {
                    data = cursor.getString(index);
                }
                cursor.close();
            }
        }
        return data;
    }
}
