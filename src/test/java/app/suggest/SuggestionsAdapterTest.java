/*
 * Robolectric test of SuggestionsAdapter's filter: a stub content provider answers a fixed query,
 * and a hand-built SearchableInfo points the adapter at it. The test checks that filtering on the
 * filter's worker thread publishes the provider's rows into the adapter's cursor. It also checks
 * how rows convert to strings, and that the shown cursor is kept while the SearchView is gone.
 */
package app.suggest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchableInfo;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.Filter;
import android.widget.SearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SuggestionsAdapterTest {
    /** A suggestions provider answering "ab" with two rows. */
    public static class WordsProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "suggest_text_1", "suggest_intent_query"});
            // Rows come back only for "ab" as the first selection argument on the path
            // /words/search_suggest_query. A count of 2 therefore proves the adapter built that
            // path from the searchable's "words" and passed the typed text as the argument.
            if ("ab".equals(args[0]) && uri.getPath().equals("/words/search_suggest_query")) {
                // A null suggest_intent_query makes conversion fall back to suggest_text_1, as the
                // "abc" assertion shows.
                cursor.addRow(new Object[] {1, "abc", null});
                cursor.addRow(new Object[] {2, "abd", "abd query"});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A SearchableInfo naming the provider, its path and a selection, in its parcel's order. */
    private static SearchableInfo searchable() {
        Parcel parcel = Parcel.obtain();
        // The writes must follow the order in which SearchableInfo's parcel constructor reads on
        // the SDK under test. A shift would put the authority, path and selection into other
        // fields.
        parcel.writeInt(0);
        parcel.writeString(null);
        for (int i = 0; i < 10; i++) {
            parcel.writeInt(0);
        }
        parcel.writeString("test.words");
        parcel.writeString("words");
        parcel.writeString("word MATCH ?");
        parcel.writeString(null);
        parcel.writeString(null);
        parcel.writeInt(0);
        parcel.writeInt(0);
        parcel.writeString(null);
        for (int i = 0; i < 5; i++) {
            parcel.writeInt(0);
        }
        // Rewinds so createFromParcel reads from the first value.
        parcel.setDataPosition(0);
        SearchableInfo info = SearchableInfo.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return info;
    }

    /** Filters on the filter's own thread and waits until the results are published. */
    private static void filter(Filter filter, String text) throws InterruptedException {
        boolean[] published = {false};
        // The listener only flips a flag; the one-element array lets the lambda write to it.
        filter.filter(text, count -> published[0] = true);
        for (int i = 0; i < 1000 && !published[0]; i++) {
            Thread.sleep(10);
            // Robolectric's paused main looper runs the posted publish step only when idled; the
            // loop gives up after 1000 rounds of 10 ms, about 10 seconds.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(published[0]);
    }

    @Test
    public void filterQueriesPublishesAndConverts() throws InterruptedException {
        // Registers the stub under the authority the searchable names.
        Robolectric.setupContentProvider(WordsProvider.class, "test.words");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SearchView searchView = new SearchView(activity);
        activity.setContentView(searchView);
        shadowOf(Looper.getMainLooper()).idle();
        // The window manager's part: Robolectric's window session never reports the app visible.
        ReflectionHelpers.callInstanceMethod(searchView.getViewRootImpl(), "handleAppVisibility",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        shadowOf(Looper.getMainLooper()).idle();
        SuggestionsAdapter adapter = new SuggestionsAdapter(activity, searchView, searchable());
        Filter filter = adapter.getFilter();

        filter(filter, "ab");
        assertEquals(2, adapter.getCount());
        // The adapter's cursor field is the same object getCursor returns.
        assertSame(adapter.getCursor(), adapter.cursor);
        adapter.cursor.moveToFirst();
        assertEquals("abc", filter.convertResultToString(adapter.cursor));
        adapter.cursor.moveToNext();
        assertEquals("abd query", filter.convertResultToString(adapter.cursor));

        Cursor shown = adapter.cursor;
        // With the view gone, filtering still publishes, but the adapter keeps the earlier cursor.
        searchView.setVisibility(View.GONE);
        filter(filter, "ab");
        assertSame(shown, adapter.cursor);
    }
}
