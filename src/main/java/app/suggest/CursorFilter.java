package app.suggest;

import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.Filter;

import java.util.Objects;

/**
 * The client must be a SuggestionsAdapter, because the casts below fail on any other
 * FilterClient.
 */
public final class CursorFilter extends Filter {
    public FilterClient client;

    public interface FilterClient
    {
    }

    public CursorFilter(FilterClient filterclient)
    {
        client = filterclient;
    }

    @Override
    public final Filter.FilterResults performFiltering(CharSequence charsequence)
    {
        SuggestionsAdapter suggestionsadapter = (SuggestionsAdapter)client;
        Objects.requireNonNull(suggestionsadapter);
        String s;
        Cursor cursor;
        // A null constraint is still queried, as the empty string.
        if(charsequence == null)
        {
            s = "";
        } else
        {
            s = charsequence.toString();
        }
        // Only query while the view and its window are both VISIBLE; otherwise the result is
        // empty with a count of 0.
        if(suggestionsadapter.searchView.getVisibility() == View.VISIBLE && suggestionsadapter.searchView.getWindowVisibility() == View.VISIBLE)
        {
            try
            {
                cursor = suggestionsadapter.getSearchManagerSuggestions(suggestionsadapter.searchable, s);
                if(cursor != null)
                {
                    // Touch the cursor so the query runs on the filtering thread
                    cursor.getCount();
                } else
                {
                    cursor = null;
                }
            }
            catch(RuntimeException e)
            {
                Log.w("SuggestionsAdapter", "Search suggestions query threw an exception.", e);
                cursor = null;
            }
        } else
        {
            cursor = null;
        }
        Filter.FilterResults filterresults = new Filter.FilterResults();
        if(cursor != null)
        {
            filterresults.count = cursor.getCount();
            filterresults.values = cursor;
        } else
        {
            filterresults.count = 0;
            filterresults.values = null;
        }
        return filterresults;
    }

    @Override
    public final void publishResults(CharSequence charsequence, Filter.FilterResults filterresults)
    {
        FilterClient filterclient = client;
        Cursor cursor = ((CursorBackedAdapter)filterclient).cursor;
        Object values = filterresults.values;
        // If the values are null or are the cursor already held, the adapter is left unchanged;
        // only a different cursor is passed to changeCursor.
        if(values != null && values != cursor)
        {
            Cursor newCursor = (Cursor)values;
            ((SuggestionsAdapter)filterclient).changeCursor(newCursor);
        }
    }

    @Override
    public final CharSequence convertResultToString(Object obj)
    {
        FilterClient filterclient = client;
        Cursor cursor = (Cursor)obj;
        return ((SuggestionsAdapter)filterclient).convertToString(cursor);
    }
}
