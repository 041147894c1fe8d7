/*
 * Stands in for the device's media store in tests. insert hands out increasing row ids, and the
 * other calls map a row's id to a file named after it in the app cache folder. A caller inserts
 * first, then opens the returned uri to write the bytes into that file. Later queries, reads and
 * deletes find the same file by the same id.
 */
package in.zalrabex.app;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

/** The host's part: the device's media provider, one file a row in the app's cache folder. */
public class HostMediaProvider extends ContentProvider {

    /**
     * Only grows, so ids start at 1 and are never reused within one provider instance.
     */
    private int rows = 0;

    File file(Uri uri) {
        return new File(getContext().getCacheDir(), "media-" + ContentUris.parseId(uri) + ".img");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The uri passed in is ignored; every row is returned under the external images uri.
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ++rows);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Any write mode becomes read-write with truncation, so rewriting a row leaves no bytes of
        // the old image.
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode.contains("w") ? "rwt" : mode));
    }

    /** Served as streams only: Robolectric's image decoder reads no file descriptors. */
    @Override
    public android.content.res.AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, android.os.Bundle opts) throws FileNotFoundException {
        throw new FileNotFoundException("streams only");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA});
        // The data column holds the file path, for callers that read the image through a path
        // rather than through the provider.
        cursor.addRow(new Object[]{ContentUris.parseId(uri), file(uri).getAbsolutePath()});
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Returns 1 only when a file existed and was removed.
        return file(uri).delete() ? 1 : 0;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }
}
