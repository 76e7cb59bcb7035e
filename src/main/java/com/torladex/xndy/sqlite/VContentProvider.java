/*
 * Maps provider URIs whose last path segment names the msg, msglist or user table onto direct
 * SQLite calls through the OpenHelper instance. Every operation passes the caller's selection,
 * arguments and values straight to the database.
 */
package com.torladex.xndy.sqlite;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Exposes the msg, msglist and user tables of the local database under DbTags.DB_PROVIDER.
 */
public class VContentProvider extends ContentProvider {

	@Override
	public boolean onCreate() {
		return true;
	}

	/**
	 * Only the last segment is checked, so a URI ending in a row id, like the one insert returns,
	 * is rejected with IllegalArgumentException.
	 */
	private String table(Uri uri) {
		String table = uri.getLastPathSegment();
		if (DbTags.TABLE_MSG.equals(table) || DbTags.TABLE_MSGLIST.equals(table)
				|| DbTags.TABLE_USER.equals(table)) {
			return table;
		}
		throw new IllegalArgumentException("Unknown URI " + uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		// No grouping or having clause is applied; the cursor covers all matching rows.
		return OpenHelper.getInstance(getContext()).getReadableDatabase()
				.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		// Every accepted URI reports a directory type, never a single-row type.
		return "vnd.android.cursor.dir/" + table(uri);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// SQLiteDatabase.insert returns -1 when the row cannot be inserted, and the returned URI
		// then ends in "-1".
		long id = OpenHelper.getInstance(getContext()).getWritableDatabase()
				.insert(table(uri), null, values);
		return Uri.withAppendedPath(uri, String.valueOf(id));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Returns the number of rows deleted.
		return OpenHelper.getInstance(getContext()).getWritableDatabase()
				.delete(table(uri), selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return OpenHelper.getInstance(getContext()).getWritableDatabase()
				.update(table(uri), values, selection, selectionArgs);
	}
}
