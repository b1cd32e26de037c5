/*
 * Turns a database Cursor into a T; the static default projection is empty.
 */
package com.bramerel.gallery.hd.videoplayer.data;

import android.database.Cursor;

import java.sql.SQLException;

public interface CursorHandler<T> {
	T handle(Cursor cursor) throws SQLException;

	static String[] getProjection() {
		return new String[0];
	}
}
