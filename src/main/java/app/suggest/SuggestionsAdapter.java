/*
 * Feeds a SearchView's suggestion list from the searchable's suggestions content provider:
 * getSearchManagerSuggestions builds the provider URI and queries it through the SearchView's
 * context, newView inflates the platform one-line list item, bindView fills it with
 * SUGGEST_COLUMN_TEXT_1, and convertToString turns a row into text.
 */
package app.suggest;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;

/**
 * The suggestions adapter of a SearchView: asks the searchable's suggestions provider and shows
 * each row's first text line.
 */
public final class SuggestionsAdapter extends CursorBackedAdapter {
    public final SearchView searchView;
    public final SearchableInfo searchable;

    public SuggestionsAdapter(Context context, SearchView searchView, SearchableInfo searchable) {
        super(context);
        this.searchView = searchView;
        this.searchable = searchable;
    }

    /**
     * Queries content://AUTHORITY/PATH/search_suggest_query; the query goes in the selection's
     * argument when the searchable gives a selection, else in the last path segment.
     */
    public Cursor getSearchManagerSuggestions(SearchableInfo searchable, String query) {
        // Without a searchable or a suggest authority there is no provider to ask, so null is
        // returned instead of a cursor.
        if (searchable == null || searchable.getSuggestAuthority() == null) {
            return null;
        }
        Uri.Builder builder = new Uri.Builder().scheme("content").authority(searchable.getSuggestAuthority());
        if (searchable.getSuggestPath() != null) {
            // The path is appended as already encoded, so slashes in it stay segment separators.
            builder.appendEncodedPath(searchable.getSuggestPath());
        }
        builder.appendPath(SearchManager.SUGGEST_URI_PATH_QUERY);
        String selection = searchable.getSuggestSelection();
        String[] selectionArgs = null;
        if (selection != null) {
            selectionArgs = new String[] {query};
        } else {
            // appendPath encodes the query, so spaces or slashes in it stay inside this one
            // segment.
            builder.appendPath(query);
        }
        return searchView.getContext().getContentResolver().query(builder.build(), null, selection, selectionArgs, null);
    }

    /** The row's query text, else its first text line. */
    @Override
    public CharSequence convertToString(Cursor row) {
        String query = column(row, SearchManager.SUGGEST_COLUMN_QUERY);
        return query != null ? query : column(row, SearchManager.SUGGEST_COLUMN_TEXT_1);
    }

    /**
     * A null row and a missing column both give null, so callers fall back or show nothing instead
     * of reading index -1.
     */
    private static String column(Cursor row, String name) {
        int index = row == null ? -1 : row.getColumnIndex(name);
        return index < 0 ? null : row.getString(index);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(android.R.id.text1)).setText(column(cursor, SearchManager.SUGGEST_COLUMN_TEXT_1));
    }
}
