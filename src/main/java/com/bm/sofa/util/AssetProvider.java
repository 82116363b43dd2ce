/*
 * Serves each asset as a file descriptor, picked by the last path segment of the requested URI;
 * every other provider operation is a no-op that returns null or 0.
 */
package com.bm.sofa.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Lends the app's assets to other apps, read-only, as content://com.bm.sofa.assets/name: a viewer
 * that SoundAc starts reads assets/beep.ogg through the read grant on its intent.
 */
public class AssetProvider extends ContentProvider {

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
		try {
			// Only the last segment counts, so a URI ending in /x/beep.ogg opens the same asset as
			// one ending in /beep.ogg; the requested mode is not checked.
			return getContext().getAssets().openFd(uri.getLastPathSegment());
		} catch (IOException e) {
			// A missing asset becomes FileNotFoundException, the one checked exception
			// openAssetFile may throw.
			throw new FileNotFoundException(uri.toString());
		}
	}

	@Override
	public String getType(Uri uri) {
		// Returns null, so readers get no MIME type from this provider.
		return null;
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
