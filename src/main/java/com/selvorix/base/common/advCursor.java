/*
 * Wraps a database Cursor and appends the computed columns of a pCalcColumns join after the
 * wrapped cursor's own columns. Getters send indices below the wrapped column count to the wrapped
 * cursor and map higher ones to join column names, reading a ContentValues row that getJoin builds
 * and rowCache keeps under getCacheKey. Each instance joins the static CURSORES list when built
 * and leaves it on close.
 */
package com.selvorix.base.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class advCursor extends CursorWrapper
{
	/**
	 * Column name and declared SQL type text, consulted by getType when pBasics.isPlus30() is
	 * false.
	 */
	public class FieldType
	{
		public String field;
		public String type;
	}
	public static ArrayList<advCursor> CURSORES = new ArrayList<advCursor>();
	
	public pCalcColumns join = null;

	public String QUERY = "";
	
	/**
	 * Access-ordered map (third constructor argument true), so the eldest entry is the least
	 * recently read row.
	 */
	public class RowCache extends LinkedHashMap<String, ContentValues>
	{
		public int maxSize;
		public RowCache(int maxSize)
		{
			super(maxSize + 1, 1.1f, true);

			this.maxSize = maxSize;
		}

		@Override
		public boolean removeEldestEntry(Map.Entry<String, ContentValues> eldest)
		{
			// Checked by put after each insert; with maxSize 100, a 101st key evicts the least
			// recently read row.
			return size() > maxSize;
		}

		public ContentValues getOrLoad(String key)
		{
			ContentValues contentValues = super.get(key);

			// A miss builds the row at the cursor's current position, so the key must name that
			// row; a null row reads as a miss and is rebuilt.
			if (contentValues == null)
			{
				contentValues = getJoinOf(advCursor.this).getJoin(advCursor.this);
				put(key, contentValues);
			}

			return contentValues;
		}
	}

	public RowCache rowCache = new RowCache(100);


	public ArrayList<FieldType> fieldTypes = new ArrayList<FieldType>();
	public boolean closed = false;
	public Throwable closeStack;
	
	
	
	public advCursor(Cursor cursor, pCalcColumns join)
	{
		super(cursor);

		this.join = join;
		this.closeStack = new Throwable("Explicit termination method 'close()' not called");
		
		synchronized (CURSORES) {
			if (psCommon.INSTANCE.isExtendedLog()) {
				if (CURSORES.size() > 0) {
					String q = CURSORES.get(CURSORES.size()-1).QUERY;
				}
			}
			CURSORES.add(this);

			if (psCommon.INSTANCE.isExtendedLog()) {
				for (int i=CURSORES.size()-1; i>=0; i--) {
					String q = CURSORES.get(i).QUERY;
				}
			}
		}
	}

	public static pCalcColumns getJoinOf(advCursor advCursor)
	{
		return advCursor.join;
	}
	
	/**
	 * Swapping the join leaves rowCache intact, so rows built by the previous join remain until
	 * evicted or cleared by requery.
	 */
	public void addJoin(pCalcColumns join) {
		this.join=join;
	}
	
	@Override
	public void close()
	{
		// Set first so finalize will not close again; the wrapped cursor is closed only while
		// present and open, so a second close stops short of super.close.
		closed = true;

		synchronized (CURSORES) {
			CURSORES.remove(this);
		}
		
		if ((getWrappedCursor() != null) && (!isClosed()))
			super.close();
	}

	@Override
	public void finalize() throws Throwable
	{
		try
		{
			// Runs only for a cursor never closed; the leak is logged with closeStack only when
			// extended logging is on.
			if (!closed)
			{
				close();
				if (psCommon.INSTANCE.isExtendedLog()) Log.e("advCursor", "Cursor leaks", closeStack);
			}
		}
		finally
		{
			super.finalize();
		}
	}
	

	@Override
	public byte[] getBlob(int columnIndex)
	{
		// With 5 wrapped columns and join names {a, b}, index 6 reads key b (6 - 5 = 1) from the
		// cached row; the other getters map indices the same way.
		if (join == null || (columnIndex < super.getColumnCount()))
		{
			return super.getBlob(columnIndex);
		}
		else
		{
			ContentValues contentValues = rowCache.getOrLoad(join.getCacheKey(this));
			columnIndex -= super.getColumnCount();

			return contentValues.getAsByteArray(join.getColumnNames()[columnIndex]);
		}
	}

	@Override
	public int getColumnCount()
	{
		return (join == null) ?
				super.getColumnCount() :
				super.getColumnCount() + join.getColumnNames().length;
	}

	@Override
	public int getColumnIndex(String columnName)
	{
		// Join names are searched first, so a join column named like a wrapped column hides it;
		// with 5 wrapped columns, join name b at position 1 maps to 6.
		if (join != null) {
			String [] columnNames = join.getColumnNames();

			for (int i = 0; i < columnNames.length; i++)
			{
				if (columnName.equals(columnNames[i]))
				{
					return super.getColumnCount() + i;
				}
			}

		}

		return super.getColumnIndex(columnName);
	}

	@Override
	public int getColumnIndexOrThrow(String columnName)
	{
		if (join != null) {
			String[] columnNames = join.getColumnNames();

			for (int i = 0; i < columnNames.length; i++) {
				if (columnName.equals(columnNames[i])) {
					return super.getColumnCount() + i;
				}
			}
		}
		return super.getColumnIndexOrThrow(columnName);
	}

	@Override
	public String getColumnName(int columnIndex)
	{
		return (join!= null) && (columnIndex >= super.getColumnCount()) ?
				join.getColumnNames()[columnIndex - super.getColumnCount()] :
				super.getColumnName(columnIndex);
	}

	@Override
	public double getDouble(int columnIndex)
	{
		if (join == null || (columnIndex < super.getColumnCount()))
		{
			return super.getDouble(columnIndex);
		}
		else
		{
			ContentValues contentValues = rowCache.getOrLoad(join.getCacheKey(this));
			columnIndex -= super.getColumnCount();

			// getAsDouble returns null for a missing or unconvertible value, and unboxing it into
			// the primitive result throws NullPointerException; getFloat, getInt, getLong and
			// getShort behave alike.
			return contentValues.getAsDouble(join.getColumnNames()[columnIndex]);
		}
	}

	@Override
	public float getFloat(int columnIndex)
	{
		if (join == null || (columnIndex < super.getColumnCount()))
		{
			return super.getFloat(columnIndex);
		}
		else
		{
			ContentValues contentValues = rowCache.getOrLoad(join.getCacheKey(this));
			columnIndex -= super.getColumnCount();

			return contentValues.getAsFloat(join.getColumnNames()[columnIndex]);
		}
	}

	@Override
	public int getInt(int columnIndex)
	{
		if (join == null || (columnIndex < super.getColumnCount()))
		{
			return super.getInt(columnIndex);
		}
		else
		{
			ContentValues contentValues = rowCache.getOrLoad(join.getCacheKey(this));
			columnIndex -= super.getColumnCount();

			return contentValues.getAsInteger(join.getColumnNames()[columnIndex]);
		}
	}

	@Override
	public long getLong(int columnIndex)
	{
		if (join == null || (columnIndex < super.getColumnCount()))
		{
			return super.getLong(columnIndex);
		}
		else
		{
			ContentValues contentValues = rowCache.getOrLoad(join.getCacheKey(this));
			columnIndex -= super.getColumnCount();

			return contentValues.getAsLong(join.getColumnNames()[columnIndex]);
		}
	}

	@Override
	public short getShort(int columnIndex)
	{
		if (join == null || (columnIndex < super.getColumnCount()))
		{
			return super.getShort(columnIndex);
		}
		else
		{
			ContentValues contentValues = rowCache.getOrLoad(join.getCacheKey(this));
			columnIndex -= super.getColumnCount();

			return contentValues.getAsShort(join.getColumnNames()[columnIndex]);
		}
	}

	@Override
	public String getString(int columnIndex)
	{
		if (join == null || (columnIndex < super.getColumnCount()))
		{
			return super.getString(columnIndex);
		}
		else
		{
      ContentValues contentValues = rowCache.getOrLoad(join.getCacheKey(this));
      columnIndex -= super.getColumnCount();

      return contentValues.getAsString(join.getColumnNames()[columnIndex]);
    }
	}

	@Override
	public int getType(int columnIndex)
	{
		if (join == null || (columnIndex < super.getColumnCount()))
		{
			// When pBasics.isPlus30() is false, the first fieldTypes entry with this column's name
			// decides by lower-case substring, checked as varchar, numeric, int, image: "BIGINT"
			// gives FIELD_TYPE_INTEGER, and an unlisted column gives FIELD_TYPE_STRING.
			if (pBasics.isPlus30()) return super.getType(columnIndex);
      else {
        // Derive the type from the declared field types of the query
        String columnName = this.getColumnName(columnIndex);

        for (FieldType field : fieldTypes) {
          if (pBasics.isEquals(columnName, field.field)) {
            if (field.type.toLowerCase().contains("varchar")) return FIELD_TYPE_STRING;
            else  if (field.type.toLowerCase().contains("numeric")) return FIELD_TYPE_FLOAT;
            else  if (field.type.toLowerCase().contains("int")) return FIELD_TYPE_INTEGER;
            else  if (field.type.toLowerCase().contains("image")) return FIELD_TYPE_BLOB;
            else return FIELD_TYPE_NULL;
          }
        }
        return FIELD_TYPE_STRING;
      }
		}
		else
		{
			// Join columns load and cache their row but always report FIELD_TYPE_STRING, whatever
			// the stored value.
			rowCache.getOrLoad(join.getCacheKey(this));
			return FIELD_TYPE_STRING;
		}
	}

	@Override
	public boolean isNull(int columnIndex)
	{
		if (join == null || (columnIndex < super.getColumnCount()))
		{
			return super.isNull(columnIndex);
		}
		else
		{
			ContentValues contentValues = rowCache.getOrLoad(join.getCacheKey(this));
			columnIndex -= super.getColumnCount();

			return contentValues.get(join.getColumnNames()[columnIndex]) == null;
		}
	}

	@Override
	public boolean requery()
	{
		// Cached join rows are dropped so values are rebuilt from the reloaded data.
		if (rowCache != null) {
			rowCache.clear();
		}

		return super.requery();
	}
	
}
