/*
 * Registers a content provider on the media store authority, so code that saves media gets back a
 * content URI with a fresh numeric id and can open it as a file in the cache directory. install
 * must run before the code under test inserts anything. Queries return null, updates report one
 * row and deletes report none. The nested shadow supplies FileChooserParams.parseResult for the
 * web view's file chooser.
 */
package testsupport;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.webkit.WebChromeClient;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The device's media store, which Robolectric lacks: inserted images get a media id and a file.
 */
public class DeviceMediaStore extends ContentProvider {
    /**
     * Ids start at 1 and rise by one on every insert, whatever the URI; the counter belongs to
     * this provider instance.
     */
    private long nextId = 1;

    public static void install() {
        Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Appends the id to the given URI, so the first insert into an images URI returns that URI
        // followed by /1.
        return ContentUris.withAppendedId(uri, nextId++);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The last path segment, the id, names the file, so id 1 opens media-1. The same URI
        // always opens the same file.
        File file = new File(getContext().getCacheDir(), "media-" + uri.getLastPathSegment());
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Reports one changed row without storing anything.
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        // The type is chosen from the path alone: any path containing /video/ is mp4, and
        // everything else is jpeg.
        return uri.getPath().contains("/video/") ? "video/mp4" : "image/jpeg";
    }

    /**
     * The platform's file chooser result parsing, which Robolectric's web view lacks.
     */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class ShadowFileChooserParams {
        @Implementation
        protected static Uri[] parseResult(int resultCode, android.content.Intent data) {
            // Returns null for a result that is not RESULT_OK or that has no data URI; otherwise
            // it returns a one-element array holding the picked URI.
            if (resultCode != android.app.Activity.RESULT_OK || data == null || data.getData() == null) {
                return null;
            }
            return new Uri[]{data.getData()};
        }
    }
}
