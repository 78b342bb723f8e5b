/*
 * Checks search and clipboard search end to end with Robolectric: suggestions in SearchActivity,
 * results in SearchResultActivity, and the keyword offer that MainActivity shows for copied text,
 * all answered by StubServer. setUp pauses the choreographer, so frames and delayed work only
 * advance through Screens.pass and Screens.passUntil. open() builds SearchResultActivity from an
 * intent and waits for its first deals. reloaded() waits for a condition and then gives the
 * refresh header 2000 ms. count() and item() read deals from the grid adapter, whose deal cells
 * come before the cells with a null item.
 */
package com.norvonix.partner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norvonix.core.prefs.SharedPreferencesHelper;
import com.norvonix.partner.R;
import com.norvonix.partner.Screens;
import com.norvonix.partner.TestSupport;
import com.norvonix.partner.activity.prefs.PrefKeys;
import com.norvonix.partner.bean.SearchResultBean.ResultsBean;
import com.norvonix.partner.main.MainActivity;
import com.norvonix.partner.share.ConfirmDialog;
import com.norvonix.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** J8 (search and its results) and J9 (clipboard search) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() {
        TestSupport.newProcess();
        StubServer.start();
        // Frames come only as time passes (Screens.passUntil); by default every idle lets the clock run on with them.
        ShadowChoreographer.setPaused(true);
    }

    /** J8: typing shows suggestions; a tapped suggestion is saved as history and its results show. */
    @Test
    public void typingSuggestsAndATappedSuggestionShowsItsResults() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.edt)).setText("卫");
        ListView suggestions = search.findViewById(R.id.list_view);
        // The adapter only appears once the suggestion answer has arrived, so the check covers
        // both a null adapter and an empty one.
        Screens.passUntil(() -> suggestions.getAdapter() != null && suggestions.getAdapter().getCount() > 0);
        assertEquals("卫衣", suggestions.getAdapter().getItem(0));

        // The click passes no view; the listener only has the position to go on.
        suggestions.performItemClick(null, 0, 0);
        // The history is checked before any time passes, so it must be written as the tap is
        // handled.
        assertTrue(SharedPreferencesHelper.getSharedInstance(search)
                .getString(PrefKeys.SEARCH_HISTORY, "").contains("卫衣"));
        // The results screen is built from the exact intent the suggestion tap started.
        SearchResultActivity results = open(shadowOf(search).getNextStartedActivity());
        assertEquals(2, count(results));
        for (int i = 0; i < 2; i++) {
            assertTrue(item(results, i).getTitle().contains("卫衣"));
        }
        assertEquals("共2条结果", ((TextView) results.findViewById(R.id.search_result_nums)).getText().toString());
    }

    /** J9: a copied text's keyword is offered on resume; accepting opens the results for it. */
    @Test
    public void copiedTextIsOfferedAndAcceptingOpensItsResults() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip carries extra text around the product words. The dialog is expected to offer
        // only the keyword, not the whole clip.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "【限时】韩版宽松连衣裙 领券再减30"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A one-element array lets the lambda below hand the dialog out.
        ConfirmDialog[] dialog = new ConfirmDialog[1];
        Screens.passUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Scans every shown dialog, because other dialogs may be up as well. It keeps a
                // ConfirmDialog only while it is still showing.
                if (d instanceof ConfirmDialog && d.isShowing()) dialog[0] = (ConfirmDialog) d;
            }
            return dialog[0] != null;
        });
        assertEquals("韩版宽松连衣裙", ((TextView) dialog[0].findViewById(R.id.confirm_content)).getText().toString());

        dialog[0].findViewById(R.id.confirm_right).performClick();
        Intent started;
        // Drains the started intents until one targets SearchResultActivity, since other screens
        // may start first. assertNotNull fails the test if the queue runs out before that.
        do {
            started = shadowOf(main).getNextStartedActivity();
            assertNotNull(started);
        } while (started.getComponent() == null
                || !SearchResultActivity.class.getName().equals(started.getComponent().getClassName()));
        SearchResultActivity results = open(started);
        // The search field of the results screen is prefilled with the accepted keyword.
        assertEquals("韩版宽松连衣裙", ((TextView) results.findViewById(R.id.search_result_edt)).getText().toString());
        assertEquals(1, count(results));
    }

    /** J9: a keyword that comes after its screen has finished is not offered on it. */
    @Test
    public void aFinishedScreenOffersNoKeyword() {
        ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("", "【限时】韩版宽松连衣裙 领券再减30"));
        int before = StubServer.requests("search/v1/search_key").size();
        // The screen finishes straight after setup, before the search_key answer can come back.
        Robolectric.buildActivity(MainActivity.class).setup().get().finish();
        // Waits for the keyword request to go out. The extra 1000 ms lets its answer be handled,
        // and even then no ConfirmDialog may be shown.
        Screens.passUntil(() -> StubServer.requests("search/v1/search_key").size() > before);
        Screens.pass(1000);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof ConfirmDialog);
        }
    }

    /** The sort tabs and the only-Tmall toggle go into the request: its answer comes back in that order and filter. */
    @Test
    public void sortAndOnlyTmallReachTheRequest() {
        // The query goes in under the "q" extra, as the suggestion path does.
        SearchResultActivity results = open(new Intent().putExtra("q", "女装"));
        results.findViewById(R.id.view_commonsort_xiaoliang).performClick();
        // Sorting by the xiaoliang tab must give 20 deals whose volumes never rise from one cell
        // to the next.
        reloaded(results, () -> {
            if (count(results) != 20) return false;
            for (int i = 1; i < 20; i++) {
                if (volume(results, i - 1) < volume(results, i)) return false;
            }
            return true;
        });
        results.findViewById(R.id.view_commonsort_onlytmail).performClick();
        // Turning on the view_commonsort_onlytmail toggle reloads to 15 deals, each of which must
        // have user_type 1.
        reloaded(results, () -> count(results) == 15);
        for (int i = 0; i < 15; i++) {
            assertEquals(1, item(results, i).getUser_type());
        }
    }

    /** An only-Tmall search with no result ends its refresh: turning only-Tmall off brings the results back. */
    @Test
    public void anEmptyAnswerLetsTheNextSearchRun() {
        SearchResultActivity results = open(new Intent().putExtra("q", "纯棉"));
        results.findViewById(R.id.view_commonsort_onlytmail).performClick();
        // contentEquals is used because getText returns a CharSequence that need not be a String.
        reloaded(results, () -> "共0条结果".contentEquals(((TextView) results.findViewById(R.id.search_result_nums)).getText()));
        // An empty answer hides the pull frame that holds the grid.
        assertEquals(View.GONE, results.findViewById(R.id.message_ptr_frame).getVisibility());
        results.findViewById(R.id.view_commonsort_onlytmail).performClick();
        // A second tap turns the toggle off. The next search must run and show the frame again,
        // this time with 4 results.
        reloaded(results, () -> results.findViewById(R.id.message_ptr_frame).getVisibility() == View.VISIBLE);
        assertEquals("共4条结果", ((TextView) results.findViewById(R.id.search_result_nums)).getText().toString());
    }

    /** Page 2 is appended at the footer's tap; after has_next false the footer asks for no more. */
    @Test
    public void pagingStopsAtHasNextFalse() {
        SearchResultActivity results = open(new Intent().putExtra("q", "女装"));
        assertEquals(20, count(results));
        GridView grid = results.findViewById(R.id.message_list_view);
        ListAdapter cells = grid.getAdapter();
        // The cell second from the end holds the footer, and its first child is the view that
        // takes the click.
        ViewGroup footer = (ViewGroup) ((ViewGroup) cells.getView(cells.getCount() - 2, null, grid)).getChildAt(0);
        TextView footerText = footer.findViewById(R.id.common_load_more_tv);
        footer.performClick();
        // 22 means the first 20 deals plus a second page of 2.
        Screens.passUntil(() -> count(results) == 22);
        assertEquals("没有更多了", footerText.getText().toString());
        // A second tap after the last page leaves the footer text unchanged.
        footer.performClick();
        assertEquals("没有更多了", footerText.getText().toString());
    }

    private static SearchResultActivity open(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), SearchResultActivity.class);
        // setup() takes the activity through create, start and resume, so its first search is
        // already queued.
        SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        reloaded(results, () -> count(results) > 0);
        return results;
    }

    /** Lets the delayed refresh run until its answer shows, then lets the refresh header close. */
    private static void reloaded(SearchResultActivity results, Callable<Boolean> shown) {
        Screens.passUntil(shown);
        // The 2000 ms let the refresh header close, so the next tap starts from a settled screen.
        Screens.pass(2000);
    }

    /** The grid's deals, without the spacer and footer cells. */
    private static int count(Activity results) {
        ListAdapter cells = ((GridView) results.findViewById(R.id.message_list_view)).getAdapter();
        int count = 0;
        while (count < cells.getCount() && cells.getItem(count) != null) count++;
        return count;
    }

    private static ResultsBean item(Activity results, int i) {
        return (ResultsBean) ((GridView) results.findViewById(R.id.message_list_view)).getAdapter().getItem(i);
    }

    private static double volume(Activity results, int i) {
        // Goes through String.valueOf so the parse works whatever type getVolume returns.
        return Double.parseDouble(String.valueOf(item(results, i).getVolume()));
    }
}
