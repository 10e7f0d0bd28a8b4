/*
 * Wraps an advCursor so several parts of the program can share one current row: the move methods
 * delegate to the wrapped cursor, record the row reached in internalPosition and then tell every
 * OnCursorPositionChange listener. Column getters read the current row by name or by index and
 * return zero, null, or true for isNull when no cursor is set. When pendingrefresh is set, the
 * next move first asks the OnRefreshCursor listeners to refresh without moving, then clears the
 * flag. The other listener lists fire only through explicit calls such as ColumnChange or
 * UpdateRecord, and setCursor closes a replaced cursor.
 */
package com.selvorix.base.common;

import android.content.ContentValues;

import java.util.ArrayList;

public class pCursor {
    public advCursor cursor;
    /**
     * Holds -2 until the first move made through this wrapper and -1 when before the first row;
     * mustReposition treats -2 as always needing a move.
     */
    public int internalPosition=-2;
    /**
     * Counts every setCursor call, including the constructor's and calls that pass the same cursor
     * or null.
     */
    public int nCursores = 0;
    public int nCloses = 0;
    /**
     * Only the move methods read and reset this flag, so setting it has no effect until the next
     * move.
     */
    public boolean pendingrefresh=false;    // Indica si hay que refrescar el cursor en el siguiente movimiento

    public interface OnCursorPositionChange {
        public void onPositionChange(pCursor cursor);
    }
    public interface OnCursorChanged {
        public void onChanged(pCursor cursor);
    }
    public interface OnCursorRefreshed {
        public void onRefreshed(pCursor cursor);
    }
    public interface OnColumnChange {
        public void onColumnChange(pCursor cursor, android.content.ContentValues newVal);
    }
    public interface OnUpdateRecord {
        public void onUpdate(android.content.ContentValues originalData, android.content.ContentValues newData);
    }
    public interface OnRefreshCursor {
        public void onRefresh();
        public void onRefreshNoMove();
    }

    /**
     * Listeners run in the order they were added; adding the same callback twice makes it run
     * twice, and remove drops only its first entry.
     */
    public ArrayList<OnColumnChange> onColumnChange = new ArrayList<OnColumnChange>();
    public ArrayList<OnCursorPositionChange> onCursorPositionChange = new ArrayList<OnCursorPositionChange>();
    public ArrayList<OnCursorRefreshed> onCursorRefreshed = new ArrayList<OnCursorRefreshed>();
    public ArrayList<OnCursorChanged> onCursorChanged = new ArrayList<OnCursorChanged>();
    public ArrayList<OnUpdateRecord> onUpdateRecord = new ArrayList<OnUpdateRecord>();
    public ArrayList<OnRefreshCursor> onRefreshCursor = new ArrayList<OnRefreshCursor>();

    /**
     * Goes through setCursor, so nCursores starts at 1 and a non-null cursor is rewound to before
     * the first row.
     */
    public pCursor(advCursor Cursor) {
        setCursor(Cursor);
    }

    public void clearOnCursorPositionChange() {
        onCursorPositionChange.clear();
    }
    public void clearOnRefreshCursor() {onRefreshCursor.clear();}
    public void addOnCursorPositionChange(OnCursorPositionChange callback) {
        onCursorPositionChange.add(callback);
    }

    public void removeOnCursorPositionChange(OnCursorPositionChange callback) {
        onCursorPositionChange.remove(callback);
    }
    public void addOnRefreshCursor(OnRefreshCursor callback) {onRefreshCursor.add(callback);}
    public void removeOnRefreshCursor(OnRefreshCursor callback) {onRefreshCursor.remove(callback);}
    public void clearOnColumnChange() {onColumnChange.clear();}
    public void addOnColumnChange(OnColumnChange callback) {onColumnChange.add(callback);}
    public void removeOnColumnChange(OnColumnChange callback) {onColumnChange.remove(callback);}
    public void clearOnCursorRefreshed() {onCursorRefreshed.clear();}
    public void addOnCursorRefreshed(OnCursorRefreshed callback) {onCursorRefreshed.add(callback);}
    public void removeOnCursorRefreshed(OnCursorRefreshed callback) {onCursorRefreshed.remove(callback);}
    public void clearOnCursorChanged() {onCursorChanged.clear();}
    public void addOnCursorChanged(OnCursorChanged callback) {onCursorChanged.add(callback);}
    public void removeOnCursorChanged(OnCursorChanged callback) {onCursorChanged.remove(callback);}
    public void clearOnUpdateRecord() {onUpdateRecord.clear();}
    public void addOnUpdateRecord(OnUpdateRecord callback) {onUpdateRecord.add(callback);}
    public void removeOnUpdateRecord(OnUpdateRecord callback) {onUpdateRecord.remove(callback);}

    /**
     * Listeners receive the pCursor passed in, which need not be this instance.
     */
    public void ColumnChange(pCursor _cursor,android.content.ContentValues newVal){
        for (OnColumnChange item : onColumnChange) {
            item.onColumnChange(_cursor, newVal);
        }
    }
    public void RefreshCursor()  {
        for (OnRefreshCursor item : onRefreshCursor) {
            item.onRefresh();
        }
    }
    /**
     * The move methods call this rather than RefreshCursor, so the move that follows still chooses
     * the row.
     */
    public void RefreshCursorNoMove()  {
        for (OnRefreshCursor item : onRefreshCursor) {
            item.onRefreshNoMove();
        }
    }
    public void NotifyCursorRefreshed()  {
        for (OnCursorRefreshed item : onCursorRefreshed) {
            item.onRefreshed(this);
        }
    }
    public void NotifyCursorChanged()  {
        for (OnCursorChanged item : onCursorChanged) {
            item.onChanged(this);
        }
    }
    public void UpdateRecord(android.content.ContentValues originalData, android.content.ContentValues newData){
        for (OnUpdateRecord item : onUpdateRecord) {
            item.onUpdate(originalData, newData);
        }
    }

    public final void notifyPositionChanged() {
        for (OnCursorPositionChange item : onCursorPositionChange) {
            item.onPositionChange(this);
        }
    }

    /**
     * Returns true when nothing has been positioned yet, when the wrapped cursor's own position
     * has drifted from internalPosition, or when the target differs; for example, internalPosition
     * 3, wrapped cursor at 3 and newposition 3 gives false.
     */
    public Boolean mustReposition(int newposition) {
        if (getCursor()==null)
            return false;
        else {
            if (internalPosition==-2)
                return true;
            else
            if (internalPosition!=getCursor().getPosition())
                return true;
            else
            if (internalPosition!=newposition)
                return true;
            else
                return false;
        }
    }


    /**
     * Any exception while counting is swallowed and reported as 0, the same as having no cursor.
     */
    public int getCount() {
        if (cursor != null) {
            try {
                return cursor.getCount();
            } catch (Exception ignore) {
                return 0;
            }
        } else
            return 0;
    }

    /**
     * The name is resolved to an index through the wrapped cursor on every call; with no cursor
     * the column reads as null.
     */
    public boolean isNull(String columnName) {
        if (cursor != null)
            return cursor.isNull(cursor.getColumnIndex(columnName));
        else
            return true;
    }

    public int getInt(String columnName) {
        if (cursor != null)
            return cursor.getInt(cursor.getColumnIndex(columnName));
        else
            return 0;
    }

    public short getShort(String columnName) {
        if (cursor != null)
            return cursor.getShort(cursor.getColumnIndex(columnName));
        else
            return 0;
    }

    public float getFloat(String columnName) {
        if (cursor != null)
            return cursor.getFloat(cursor.getColumnIndex(columnName));
        else
            return (float) 0.0;
    }

    public double getDouble(String columnName) {
        if (cursor != null)
            return cursor.getDouble(cursor.getColumnIndex(columnName));
        else
            return 0.0;
    }

    public String getString(String columnName) {
        if (cursor != null)
            return cursor.getString(cursor.getColumnIndex(columnName));
        else
            return null;
    }

    public byte[] getBlob(String columnName) {
        if (cursor != null)
            return cursor.getBlob(cursor.getColumnIndex(columnName));
        else
            return null;
    }



    /**
     * The index overloads skip the name lookup and pass the index straight to the wrapped cursor.
     */
    public boolean isNull(int columnName) {
        if (cursor != null)
            return cursor.isNull(columnName);
        else
            return true;
    }

    public short getShort(int columnIndex) {
        if (cursor != null)
            return cursor.getShort(columnIndex);
        else
            return 0;
    }

    public int getInt(int columnIndex) {
        if (cursor != null)
            return cursor.getInt(columnIndex);
        else
            return 0;
    }


    public float getFloat(int columnIndex) {
        if (cursor != null)
            return cursor.getFloat(columnIndex);
        else
            return (float) 0.0;
    }

    public double getDouble(int columnIndex) {
        if (cursor != null)
            return cursor.getDouble(columnIndex);
        else
            return 0.0;
    }

    public String getString(int columnIndex) {
        if (cursor != null)
            return cursor.getString(columnIndex);
        else
            return null;
    }

    public byte[] getBlob(int columnIndex) {
        if (cursor != null)
            return cursor.getBlob(columnIndex);
        else
            return null;
    }



    /**
     * The pending refresh runs before the move, so the move lands on the refreshed data.
     */
    public boolean moveToFirst() {
        if (getCursor()!=null) {
            if (pendingrefresh) {
                RefreshCursorNoMove();
                pendingrefresh=false;
            }
            boolean retval = getCursor().moveToFirst();
            // On an empty result, both the wrapped cursor and internalPosition are forced to -1,
            // the before-first row, and listeners are still notified.
            if (!retval) {
                getCursor().moveToPosition(-1);
                internalPosition = -1;
            } else
                internalPosition=getCursor().getPosition();
            notifyPositionChanged();
            return retval;
        } else
            return false;
    }

    /**
     * Unlike moveToFirst, a failed move keeps whatever position the wrapped cursor reports, and
     * listeners are still notified.
     */
    public boolean moveToLast() {
        if (getCursor()!=null) {
            if (pendingrefresh) {
                RefreshCursorNoMove();
                pendingrefresh=false;
            }
            boolean retval = getCursor().moveToLast();
            internalPosition=getCursor().getPosition();
            notifyPositionChanged();
            return retval;
        } else
            return false;
    }

    /**
     * Listeners are notified even when the move fails, for example when stepping past the last
     * row.
     */
    public boolean moveToNext() {
        if (getCursor()!=null) {
            if (pendingrefresh) {
                RefreshCursorNoMove();
                pendingrefresh=false;
            }
            boolean retval = getCursor().moveToNext();
            internalPosition=getCursor().getPosition();
            notifyPositionChanged();
            return retval;
        } else
            return false;
    }

    public boolean moveToPrevious() {
        if (getCursor()!=null) {
            if (pendingrefresh) {
                RefreshCursorNoMove();
                pendingrefresh=false;
            }
            boolean retval = getCursor().moveToPrevious();
            internalPosition=getCursor().getPosition();
            notifyPositionChanged();
            return retval;
        } else
            return false;
    }

    public boolean moveToPosition(int newposition) {
        // With no cursor, mustReposition is false and the else branch returns false, so getCursor
        // is never called on null here.
        if (mustReposition(newposition)) {
            if (pendingrefresh) {
                RefreshCursorNoMove();
                pendingrefresh=false;
            }
            getCursor().getPosition();
            boolean retval=getCursor().moveToPosition(newposition);
            // Listeners hear only about real changes: for example, with internalPosition 4, asking
            // for 4 while the wrapped cursor has drifted to 2 moves it back without any
            // notification.
            if (internalPosition!=getCursor().getPosition()) {
                internalPosition=getCursor().getPosition();
                notifyPositionChanged();
            }
            // A request for -1 counts as success even if the wrapped cursor reports false.
            if (newposition==-1)
                return true;
            else
                return retval;
        } else
            return getCursor()!=null && newposition < getCount();
    }

    /**
     * When the row is already the recorded one, this only re-syncs the wrapped cursor with no
     * refresh or notification; this branch assumes a cursor is set.
     */
    public void reconcilePosition(int newpos) {
        if (newpos==internalPosition)
            getCursor().moveToPosition(newpos);
        else
            moveToPosition(newpos);
    }



    public advCursor getCursor() {
        return cursor;
    }

    /**
     * Does not reset internalPosition, so the first move on the new cursor relies on
     * mustReposition seeing that the wrapped position differs.
     */
    public void setCursor(advCursor newCursor) {
        nCursores++;

        // Passing the same instance again leaves it open and only rewinds it, while a different
        // instance replaces the old one, which is closed.
        if (newCursor!=cursor && cursor!=null) {
            cursor.close();
        }
        cursor=newCursor;
        if (cursor!=null)
            cursor.moveToPosition(-1);
    }


    /**
     * internalPosition is left as it was; afterwards the getters return their defaults and
     * moveToFirst, moveToLast, moveToNext and moveToPrevious return false.
     */
    public void Destroy() {
        if (cursor!=null) {
            cursor.close();
        }
        cursor=null;
    }

}
