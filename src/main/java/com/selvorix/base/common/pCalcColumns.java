/*
 * Contract by which advCursor appends computed columns: their names, a per-row cache key, and the
 * row values.
 */
package com.selvorix.base.common;

import android.content.ContentValues;
import android.database.Cursor;

public interface pCalcColumns
{
	String[] getColumnNames();
	String getCacheKey(Cursor c);
	ContentValues getJoin(Cursor c);
}
