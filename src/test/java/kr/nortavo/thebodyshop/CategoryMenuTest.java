/*
 * Drives the category menu on a running main screen: opening it through the bridge, walking its
 * list levels with row clicks, the back button and the back key, and checking the URL the web view
 * loads for leaves and bottom buttons. The helpers find the menu as the main layout's child
 * holding the close button, and the shown level as the last visible ListView in its container.
 * Rows are read straight from the adapter. The menu is reopened after every action that closes it,
 * and the login flag set before opening decides which rows it holds.
 */
package kr.nortavo.thebodyshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import kr.nortavo.thebodyshop.eventbus.BusGarage;
import kr.nortavo.thebodyshop.eventbus.event.LogoutEvent;
import kr.nortavo.thebodyshop.manager.LoginStatusCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The category menu, opened by the page. */
@RunWith(RobolectricTestRunner.class)
public class CategoryMenuTest extends AppTestBase {
    /**
     * Set by the LogoutEvent subscriber once the test registers itself on the bus; nothing resets
     * it within a test.
     */
    private boolean loggedOut;

    @Subscribe
    public void onLogout(LogoutEvent event) {
        loggedOut = true;
    }

    /**
     * Takes the first child of the main layout that holds the close button, and fails the test
     * when none does.
     */
    static View menuOf(MainActivity main) {
        for (int i = 0; i < main.parentLayout.getChildCount(); i++) {
            View child = main.parentLayout.getChildAt(i);
            if (child.findViewById(R.id.category_menu_btn_close) != null) {
                return child;
            }
        }
        throw new AssertionError("no category menu");
    }

    /** Opens the menu as the page does, through the bridge on a thread of its own. */
    static View open(MainActivity main) throws InterruptedException {
        // The bridge is called off the main thread, as a page would call it, and joined before the
        // menu is looked up.
        Thread page = new Thread(() -> new CrowBridge().openCategory());
        page.start();
        page.join();
        View menu = menuOf(main);
        // Waits for both visibility and an adapter on the shown list, so callers can read rows
        // right after this returns.
        waitFor(() -> menu.getVisibility() == View.VISIBLE && visibleList(menu).getAdapter() != null);
        return menu;
    }

    static ListView visibleList(View menu) {
        ViewGroup container = menu.findViewById(R.id.category_menu_fragment_container);
        // Scans from the last child back, so when levels are stacked the topmost visible one is
        // taken.
        for (int i = container.getChildCount() - 1; i >= 0; i--) {
            if (container.getChildAt(i).getVisibility() == View.VISIBLE) {
                return (ListView) container.getChildAt(i);
            }
        }
        throw new AssertionError("no list shown");
    }

    static void clickRow(View menu, int position) {
        ListView list = visibleList(menu);
        // Builds a row view from the adapter and clicks it through the list, then runs the main
        // looper for tasks already due, so work posted by the click lands.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        idleFor(0);
    }

    private static String title(View menu) {
        return ((TextView) menu.findViewById(R.id.category_menu_title)).getText().toString();
    }

    private static boolean backKey(MainActivity main) {
        // Returns whether the activity took the back key; the test expects true both at a sub
        // level and at the top level.
        return main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void rowsOpenLevelsWithTitlesBackPopsThenClosesAndALeafLoadsItsUrl() throws Exception {
        MainActivity main = openMainScreen();
        View menu = open(main);
        // Logged out, the top level has nine rows: the login row first, SETTING last, the
        // categories between.
        assertEquals(9, visibleList(menu).getCount());
        assertEquals("로그인해주세요", rowText(menu, 0));
        assertEquals("SETTING", rowText(menu, 8));

        clickRow(menu, 1);
        assertEquals("스킨케어", title(menu));
        // At a sub level the logo gives way to the title, and the back button shows.
        assertEquals(View.GONE, menu.findViewById(R.id.category_menu_logo).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.category_menu_btn_back).getVisibility());
        assertEquals(2, visibleList(menu).getCount());
        // Row 1 of the second level opens a third level with a single row.
        clickRow(menu, 1);
        assertEquals("토너", title(menu));
        assertEquals(1, visibleList(menu).getCount());

        // The back button pops one level, bringing back the second-level title and its two rows.
        menu.findViewById(R.id.category_menu_btn_back).performClick();
        idleFor(0);
        assertEquals("스킨케어", title(menu));
        assertEquals(2, visibleList(menu).getCount());
        // The back key pops to the top, where the title hides and the logo returns; a second back
        // key closes the menu, which ends INVISIBLE, not GONE.
        assertTrue(backKey(main));
        idleFor(0);
        assertEquals(View.GONE, menu.findViewById(R.id.category_menu_title).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.category_menu_logo).getVisibility());
        assertEquals(9, visibleList(menu).getCount());
        assertTrue(backKey(main));
        waitFor(() -> menu.getVisibility() == View.INVISIBLE);

        open(main);
        clickRow(menu, 2);
        // Row 2 at the top is a leaf whose path is joined to the base URL, while row 3 holds a
        // full address that is loaded as given.
        assertEquals(baseUrl() + "/category/body", shadowOf(main.webView).getLastLoadedUrl());
        waitFor(() -> menu.getVisibility() == View.INVISIBLE);
        open(main);
        clickRow(menu, 3);
        assertEquals("https://www.store.example/new", shadowOf(main.webView).getLastLoadedUrl());
    }

    @Test
    public void aFailedCategoryFetchStillShowsTheLoginAndSettingCellsWithTheSpinnerHidden() throws Exception {
        // Makes the server fail the category request, so only the fixed rows can remain.
        startServer().failing.add("/app/display/navigator");
        View menu = open(openMainScreen());
        // With no categories the list is just the login and SETTING rows, and the spinner is left
        // INVISIBLE.
        assertEquals(2, visibleList(menu).getCount());
        assertEquals("로그인해주세요", rowText(menu, 0));
        assertEquals("SETTING", rowText(menu, 1));
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.category_progress).getVisibility());
    }

    private static String rowText(View menu, int position) {
        ListView list = visibleList(menu);
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.list_row_title)).getText().toString();
    }

    @Test
    public void bottomButtonsAndLoginLoadTheMenuPathsLogoutRunsThePagesLogoutAndCloseCloses() throws Exception {
        BusGarage.getBus().register(this);
        MainActivity main = openMainScreen();
        View menu = open(main);
        menu.findViewById(R.id.category_menu_btn_cart).performClick();
        assertEquals(baseUrl() + "/cart", shadowOf(main.webView).getLastLoadedUrl());
        waitFor(() -> menu.getVisibility() == View.INVISIBLE);

        open(main);
        ListView list = visibleList(menu);
        // Clicks the button inside the login row rather than the row itself, which loads the login
        // path.
        list.getAdapter().getView(0, null, list).findViewById(R.id.list_row_button).performClick();
        assertEquals(baseUrl() + "/member/login", shadowOf(main.webView).getLastLoadedUrl());
        waitFor(() -> menu.getVisibility() == View.INVISIBLE);

        // Set before opening, so the menu is built for a logged-in user: no login row, categories
        // from row 0, and LOGOUT at row 7.
        LoginStatusCache.getInstance().setLogin(true);
        open(main);
        assertEquals(9, visibleList(menu).getCount());
        assertEquals("스킨케어", rowText(menu, 0));
        assertEquals("LOGOUT", rowText(menu, 7));
        clickRow(menu, 7);
        // The LOGOUT row loads the page's logout script into the web view and also posts a
        // LogoutEvent, which this test's subscriber records.
        assertEquals("javascript:cl.common.goLogout()", shadowOf(main.webView).getLastLoadedUrl());
        assertTrue(loggedOut);
        waitFor(() -> menu.getVisibility() == View.INVISIBLE);

        open(main);
        menu.findViewById(R.id.category_menu_btn_close).performClick();
        waitFor(() -> menu.getVisibility() == View.INVISIBLE);
    }
}
