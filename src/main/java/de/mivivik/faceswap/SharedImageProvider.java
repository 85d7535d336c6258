package de.mivivik.faceswap;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;

/**
 * Hands a file from the app's private files, such as the image that share() writes, to the app
 * that a share intent grants read access. The manifest keeps it unexported, so no other app reads
 * it without that grant.
 */
public class SharedImageProvider extends ContentProvider {
	static final String AUTHORITY = "de.mivivik.faceswap.share";

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// getFileStreamPath refuses a name with a path separator, so only the app's own files are served.
		return ParcelFileDescriptor.open(getContext().getFileStreamPath(uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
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
