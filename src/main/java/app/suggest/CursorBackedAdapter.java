/*
 * Base for CursorAdapters filtered through CursorFilter: swapCursor keeps the public cursor field
 * in step with the adapter, and every getFilter call makes a new CursorFilter over this adapter.
 */
package app.suggest;

import android.content.Context;
import android.database.Cursor;
import android.widget.CursorAdapter;
import android.widget.Filter;

/**
 * A CursorAdapter filtered by CursorFilter; cursor always holds the adapter's current cursor.
 */
public abstract class CursorBackedAdapter extends CursorAdapter implements CursorFilter.FilterClient {
    public Cursor cursor;

    public CursorBackedAdapter(Context context) {
        // Starts with no cursor, so cursor stays null until the first swapCursor.
        super(context, null, 0);
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        Cursor old = super.swapCursor(newCursor);
        cursor = newCursor;
        return old;
    }

    @Override
    public Filter getFilter() {
        return new CursorFilter(this);
    }
}
