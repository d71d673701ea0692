/*
 * Drives MainActivity through Robolectric as a user would, over the PhoneProvider content provider
 * filled with pipe-separated rows. Each test calls start first: it registers a fresh provider,
 * clears the static MainActivity.contactCard and keeps the built activity's controller in a static
 * field that later helpers and RulesTest reuse. The view helpers idle the main looper, reach a
 * tab's ListView through the ViewPager adapter, and build rows with the list adapter's getView.
 * Intents the app starts are read back one at a time from the activity's shadow, so nextStarted
 * calls must follow the order of the taps.
 */
package com.dorderia.contacts.egypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.nio.file.Files;
import java.time.Duration;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import dorderia.contactsforegypt.R;
import phone.PhoneProvider;

/** One test for each job in JOBS.md, each started where the user starts it. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    /**
     * Rows are in PhoneProvider.add's form. A contact row holds its id, display name and
     * last_time_contacted. A phone row holds an empty _id, the contact id, the mimetype suffix,
     * the number, its type (2 mobile, 3 work, 0 custom with the label in data3) and an empty
     * data4. Each number lands in one tab: Ahmed's 010 in VODAFONE; Karim and Sara in MOBINIL;
     * Omar's 011, Laila and Hany in ETISALAT. Omar's 02, Cairo Office, Giza Club and Alex Port
     * make the four of OTHERS.
     */
    static final String[] CONTACTS = {
            "contacts|1|Ahmed Hassan|0", "data||1|phone_v2|010-1234 5678|2||",
            "contacts|2|Karim Adel|0", "data||2|phone_v2|0122 345 6789|2||",
            "contacts|3|Omar Farouk|0", "data||3|phone_v2|011-5555-1234|2||", "data||3|phone_v2|02 2735 0000|3||",
            "contacts|4|Cairo Office|0", "data||4|phone_v2|02-2391-1111|0|Office|",
            "contacts|5|Sara Nabil|0", "data||5|phone_v2|0020 122 987 6543|2||",
            "contacts|6|Laila Samir|0", "data||6|phone_v2|+20 11 4444 3333|2||",
            "contacts|7|Hany Fathy|0", "data||7|phone_v2|0111 222 3333|2||",
            "contacts|8|Giza Club|0", "data||8|phone_v2|0150 555 5555|2||",
            "contacts|9|Alex Port|0", "data||9|phone_v2|+20 3 480 0000|2||"};

    /**
     * Set by each start and used by tests that send new intents to the activity or pause it, so it
     * always belongs to the most recently started activity.
     */
    static ActivityController<MainActivity> controller;

    /**
     * The provider is registered before the activity is built because the contact lists are
     * already filled once setup returns. contactCard is static and outlives an activity, so it is
     * cleared to keep one test's card from reaching the next.
     */
    static MainActivity start(String... rows) {
        PhoneProvider.register(Arrays.asList(rows));
        MainActivity.contactCard = null;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    static ListView list(MainActivity activity, int tab) {
        // Idling first lets posted fragment and adapter work finish before the page is read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // The page's fragment is taken from the pager's adapter, and its root view is cast to
        // ListView, so this fails if a page ever wraps its list in another view.
        return (ListView) ((Fragment) pager.getAdapter().instantiateItem(pager, tab)).getView();
    }

    static View row(MainActivity activity, int tab, int position) {
        ListView list = list(activity, tab);
        // A null convertView makes the adapter build a new row on every call, so the returned view
        // is not the one on screen.
        return list.getAdapter().getView(position, null, list);
    }

    /** The name and number of each row of a tab's page, as the rows show them. */
    static List<String> rows(MainActivity activity, int tab) {
        List<String> rows = new ArrayList<>();
        ListView list = list(activity, tab);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Name and number are joined by one space, so Ahmed's stored "010-1234 5678" reads
            // "Ahmed Hassan 01012345678".
            rows.add(text(row, R.id.name) + " " + text(row, R.id.number));
        }
        return rows;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static List<String> tabs(MainActivity activity) {
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < activity.getSupportActionBar().getTabCount(); i++) {
            // The texts as shown, so the selected tab carries its row count, as in "VODAFONE (1)".
            tabs.add(activity.getSupportActionBar().getTabAt(i).getText().toString());
        }
        return tabs;
    }

    static Toolbar toolbar(MainActivity activity) {
        // Found by appcompat's action_bar id, the toolbar that backs the support action bar.
        return (Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
    }

    /** Taps the action bar's home button, with the logo or search_back icon beside it. */
    static void tapHome(MainActivity activity) {
        Toolbar toolbar = toolbar(activity);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // Every ImageButton child is clicked, so any other ImageButton added to the toolbar
            // would be tapped along with the navigation button.
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
    }

    static Intent nextStarted(MainActivity activity) {
        // Each call takes the intent it returns off the queue, so the next call gives the
        // following intent, or null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The caller card as the window manager holds it, or null. */
    static View card(Context context) {
        // The card lives in the window manager rather than the activity's layout, so it is sought
        // among the shadow window manager's views; the first view holding caller_data is returned.
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) shadowOf(manager)).getViews()) {
            if (view.findViewById(R.id.caller_data) != null) {
                return view;
            }
        }
        return null;
    }

    static void tap(MainActivity activity, int tab, int position) {
        ListView list = list(activity, tab);
        // A fresh row from row stands in for the clicked view, and the position is passed as the
        // id as well.
        list.performItemClick(row(activity, tab, position), position, position);
    }

    static void assertCursorsClosed() {
        // Covers every cursor handed out since the last start, because register clears the list.
        for (Cursor cursor : PhoneProvider.CURSORS) {
            assertTrue(cursor.isClosed());
        }
    }

    static int lastCallColor(View card) {
        Spanned info = (Spanned) ((TextView) card.findViewById(R.id.caller_data)).getText();
        ForegroundColorSpan[] spans = info.getSpans(0, info.length(), ForegroundColorSpan.class);
        // Exactly one coloured span is allowed. It must begin at the newline before "Last call:",
        // and its colour is returned for the caller to compare.
        assertEquals(1, spans.length);
        assertTrue(info.subSequence(info.getSpanStart(spans[0]), info.length()).toString().startsWith("\nLast call:"));
        return spans[0].getForegroundColor();
    }

    @Test
    public void startSortsTheContactsIntoFourTabsAndCountsTheSelectedOne() {
        MainActivity activity = start(CONTACTS);

        // Only Ahmed's 010 number belongs to VODAFONE, hence the count of 1 on the tab selected at
        // start. The title strip is strip_red while that tab is selected.
        assertEquals(Arrays.asList("VODAFONE (1)", "MOBINIL", "ETISALAT", "OTHERS"), tabs(activity));
        assertEquals(Arrays.asList("Ahmed Hassan 01012345678"), rows(activity, 0));
        View strip = activity.findViewById(R.id.pager_title_strip);
        assertEquals(activity.getResources().getColor(R.color.strip_red), ((ColorDrawable) strip.getBackground()).getColor());
    }

    @Test
    public void selectingOrPagingATabShowsItsListAndCount() {
        MainActivity activity = start(CONTACTS);
        ActionBar bar = activity.getSupportActionBar();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);

        // A short drag turns the pages through ZoomOutPageTransformer; a long one turns to the next.
        list(activity, 0);
        // The list call above idles the looper before dragging. A scale of 0.95 puts page 0 at
        // position -0.05, so the 16 px drag is a twentieth of a 320 px page, and the alpha is 0.5
        // + 0.5 × 0.1 / 0.15 ≈ 0.83.
        pager.beginFakeDrag();
        pager.fakeDragBy(-16);
        assertEquals(0.95f, list(activity, 0).getScaleX(), 0.001f);
        assertEquals(0.5f + 0.5f * 0.1f / 0.15f, list(activity, 0).getAlpha(), 0.001f);
        // The 216 px in all is over half that page width, so the drag settles on page 1, where
        // MOBINIL counts Karim's and Sara's rows.
        pager.fakeDragBy(-200);
        pager.endFakeDrag();
        assertEquals(Arrays.asList("VODAFONE", "MOBINIL (2)", "ETISALAT", "OTHERS"), tabs(activity));

        // Selecting a tab moves the pager to the same index. Rows within a tab come in name order,
        // and Laila's number keeps its + once the spaces are dropped.
        bar.selectTab(bar.getTabAt(2));
        assertEquals(Arrays.asList("VODAFONE", "MOBINIL", "ETISALAT (3)", "OTHERS"), tabs(activity));
        assertEquals(2, pager.getCurrentItem());
        assertEquals(Arrays.asList("Hany Fathy 01112223333", "Laila Samir +201144443333", "Omar Farouk 01155551234"),
                rows(activity, 2));
        bar.selectTab(bar.getTabAt(3));
        assertEquals(Arrays.asList("VODAFONE", "MOBINIL", "ETISALAT", "OTHERS (4)"), tabs(activity));
    }

    @Test
    public void rowsShowTheNetworksLookAndTheDefaultTextSize() {
        MainActivity activity = start(CONTACTS);
        // Row 0 of MOBINIL is Karim's; the test expects the orange colours and the m icons for
        // that tab.
        View row = row(activity, 1, 0);
        TextView name = (TextView) row.findViewById(R.id.name);

        assertEquals("Karim Adel", name.getText().toString());
        assertEquals("01223456789", text(row, R.id.number));
        assertEquals(activity.getResources().getColor(R.color.orange_name), name.getCurrentTextColor());
        assertEquals(activity.getResources().getColor(R.color.orange_number),
                ((TextView) row.findViewById(R.id.number)).getCurrentTextColor());
        assertEquals(R.drawable.m_name_icon, shadowOf(row.findViewById(R.id.icon).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.ic_call_m, shadowOf(row.findViewById(R.id.call).getBackground()).getCreatedFromResId());
        // The size is read in pixels and divided by scaledDensity, giving 15 sp when no size has
        // been saved.
        assertEquals(15f, name.getTextSize() / activity.getResources().getDisplayMetrics().scaledDensity, 0.01f);

        // Sara's 0020 number has no network look, also in a row recycled from Karim's.
        row = list(activity, 1).getAdapter().getView(1, row, list(activity, 1));
        // Karim's row is passed as convertView and name still points into it. The black colour
        // check therefore also requires the adapter to reuse that row and reset the orange look
        // and both backgrounds.
        assertEquals("00201229876543", text(row, R.id.number));
        assertNull(row.findViewById(R.id.icon).getBackground());
        assertNull(row.findViewById(R.id.call).getBackground());
        assertEquals(0xFF000000, name.getCurrentTextColor());
    }

    @Test
    public void theRowsCallButtonCallsItsNumber() {
        MainActivity activity = start(CONTACTS);

        row(activity, 0, 0).findViewById(R.id.call).performClick();

        Intent call = nextStarted(activity);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The data is "tel: " with a space, then the number as the row shows it. The suggestion
        // path below keeps the stored spaces and dashes instead.
        assertEquals("tel: 01012345678", call.getDataString());
    }

    @Test
    public void tappingRowsShowsAndRefillsTheCallerCardThatDragsAndCloses() throws Exception {
        // The seed rows are read from stubs/seed.txt relative to the working directory, so the
        // test must run from the directory that holds stubs.
        MainActivity activity = start(Files.readAllLines(Paths.get("stubs/seed.txt")).toArray(new String[0]));

        tap(activity, 0, 0);
        View card = card(activity);
        assertEquals("Ahmed Hassan", text(card, R.id.caller_name));
        // The number appears as the row strips it, joined to a location by " - ".
        assertEquals("01012345678 - Cairo", text(card, R.id.caller_number));
        String info = text(card, R.id.caller_data);
        assertEquals("Met at the Cairo book fair\n\nNickname: Hamo\nJob: Engineer (Nile Bank)"
                + "\nAddress: 12 Tahrir Square, Cairo\nGroups: Friends\n\nLast call: "
                + new Date(1765800000000L).toLocaleString(), info);
        // Red is the colour RulesTest expects for a missed call.
        assertEquals(0xFFFF0000, lastCallColor(card));

        tap(activity, 0, 1);
        // A second tap refills the same card view rather than adding another window.
        assertSame(card, card(activity));
        assertEquals("Mona Ali", text(card, R.id.caller_name));
        assertEquals("+201023456789", text(card, R.id.caller_number));
        // A contact with no further details gets empty info. By now every cursor that the two
        // fills opened must be closed.
        assertEquals("", text(card, R.id.caller_data));
        assertCursorsClosed();

        // Dragged by its text, below the logo.
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 70, 0));
        // Moving the finger 20 right and 5 down gives the card x 30 and y 105. The later move to
        // -500,-500 leaves both at 0, so the card stops at the top and left edges.
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 40, 75, 0));
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) card.getLayoutParams();
        assertEquals(30, params.x);
        assertEquals(105, params.y);
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, -500, -500, 0));
        assertEquals(0, params.x);
        assertEquals(0, params.y);

        // The card goes away three ways: its logo button, back (which the activity consumes
        // instead of finishing), and pausing. Each is preceded by a tap that shows the card again.
        card.findViewById(R.id.btn_logo).performClick();
        assertNull(card(activity));
        tap(activity, 0, 0);
        activity.onBackPressed();
        assertNull(card(activity));
        assertFalse(activity.isFinishing());
        tap(activity, 0, 0);
        controller.pause();
        assertNull(card(activity));
    }

    @Test
    public void aLongPressEditsTheChosenContact() {
        MainActivity activity = start(CONTACTS);
        ListView list = list(activity, 0);

        // The listener is called directly with row 0's view. The dialog offers Ahmed, and choosing
        // him edits contact 1, his id in CONTACTS.
        list.getOnItemLongClickListener().onItemLongClick(list, row(activity, 0, 0), 0, 0);

        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Arrays.asList("Ahmed Hassan"), Arrays.asList(shadowOf(choice).getItems()));
        shadowOf(choice).clickOnItem(0);
        Intent edit = nextStarted(activity);
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals("content://com.android.contacts/contacts/1", edit.getDataString());
    }

    @Test
    public void searchingNamesFiltersTheListsUntilHomeOrBack() {
        MainActivity activity = start(CONTACTS);
        ActionBar bar = activity.getSupportActionBar();
        SearchView search = (SearchView) activity.findViewById(R.id.search);

        // Changing the query text alone filters every tab by name. "ar" occurs in Karim, Sara and
        // Omar Farouk but not in Ahmed Hassan, so VODAFONE empties, and the title becomes a "Back
        // to" / "All contacts" link.
        search.setQuery("ar", false);
        assertEquals("Back to", bar.getTitle());
        assertEquals("All contacts", bar.getSubtitle());
        assertEquals(Arrays.asList(), rows(activity, 0));
        assertEquals(Arrays.asList("Karim Adel 01223456789", "Sara Nabil 00201229876543"), rows(activity, 1));

        // During a search the home button ends it; without a search it opens about, as
        // homeOpensAboutWithItsThreeLinks shows.
        tapHome(activity);
        assertEquals("Contacts for Egypt", bar.getTitle());
        assertNull(bar.getSubtitle());
        assertEquals(Arrays.asList("Ahmed Hassan 01012345678"), rows(activity, 0));

        search.setQuery("Ahmed", false);
        assertEquals(Arrays.asList(), rows(activity, 1));
        // Back also ends the search and is consumed, so the activity does not finish.
        activity.onBackPressed();
        assertEquals("Contacts for Egypt", bar.getTitle());
        assertEquals(2, rows(activity, 1).size());
        assertFalse(activity.isFinishing());
    }

    static Intent suggestionClicked(String contactId) {
        // The lookup key segment is fixed; only the last path segment, the contact id, changes
        // between tests.
        return new Intent("android.provider.Contacts.SEARCH_SUGGESTION_CLICKED",
                Uri.parse("content://com.android.contacts/contacts/lookup/key/" + contactId));
    }

    @Test
    public void aSuggestionCallsTheContactsOnlyNumber() {
        MainActivity activity = start(CONTACTS);

        // newIntent delivers the intent to the running activity. Ahmed has one number, so the call
        // starts at once, with the number as stored.
        controller.newIntent(suggestionClicked("1"));

        Intent call = nextStarted(activity);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel: 010-1234 5678", call.getDataString());
    }

    @Test
    public void theSettingsTextSizeIsPreviewedSavedAndUsedByTheLists() {
        MainActivity activity = start(CONTACTS);

        // The item is triggered through the toolbar's menu, and the settings screen is then built
        // from the very intent the app started.
        toolbar(activity).getMenu().performIdentifierAction(R.id.action_settings, 0);
        Intent settings = nextStarted(activity);
        UserSettingsCustomActivity screen = Robolectric.buildActivity(UserSettingsCustomActivity.class, settings).setup().get();
        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.pref_custom_seekbar);
        TextView preview = (TextView) screen.findViewById(R.id.pref_custom_tv);
        float sp = screen.getResources().getDisplayMetrics().scaledDensity;
        // The seek bar starts at 15, the same size the rows use by default.
        assertEquals(15, seekBar.getProgress());
        seekBar.setProgress(24);
        assertEquals(24f, preview.getTextSize() / sp, 0.01f);
        // The preview follows setProgress at once. Saving is checked after the end of a touch,
        // which setProgress does not report, so the test reports it by hand.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals(24, PreferenceManager.getDefaultSharedPreferences(screen).getInt(Tools.SETTINGS_TEXT_SIZE, 0));

        // Pausing and resuming the main activity makes its lists pick up the saved size, and
        // idling runs any work the resume posted.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(24f, ((TextView) row(activity, 0, 0).findViewById(R.id.name)).getTextSize() / sp, 0.01f);
    }

    @Test
    public void homeOpensAboutWithItsThreeLinks() {
        MainActivity activity = start(CONTACTS);

        // With no search open, the home button opens the about dialog.
        tapHome(activity);
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());

        about.findViewById(R.id.ic_fb).performClick();
        assertEquals("http://www.social.example/contactsapp", nextStarted(activity).getDataString());
        about.findViewById(R.id.ic_mail).performClick();
        Intent chooser = nextStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        about.findViewById(R.id.ic_play).performClick();
        Intent store = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=dorderia.contactsforegypt", store.getDataString());
        // Opening the store page sets rateapp in flagRun; RulesTest shows this stops about from
        // showing itself again.
        assertTrue(activity.getSharedPreferences("flagRun", Context.MODE_PRIVATE).getBoolean("rateapp", false));

        // checkActivities(true) makes startActivity throw when nothing resolves the intent, so the
        // second mail tap takes the no-email-client path and shows a toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        about.findViewById(R.id.ic_mail).performClick();
        assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scrollingDownHidesTheActionBarAndScrollingWellBackUpShowsIt() {
        List<String> rows = new ArrayList<>();
        // Sixty contacts with ids 10 to 69 and 010 numbers all fall on the VODAFONE page, giving a
        // list long enough to scroll.
        for (int i = 10; i < 70; i++) {
            rows.add("contacts|" + i + "|Name " + i + "|0");
            rows.add("data||" + i + "|phone_v2|0100000" + i + "|2||");
        }
        MainActivity activity = start(rows.toArray(new String[0]));
        ActionBar bar = activity.getSupportActionBar();
        ListView list = list(activity, 0);

        // The user's scroll stops at each of these first rows; the bar hides or shows.
        int[][] steps = {{20, 0}, {16, 0}, {10, 1}, {30, 0}, {0, 1}};
        // Each pair is a first visible row and whether the bar should show. Down to 20 hides it, a
        // climb of 4 rows to 16 keeps it hidden, 10 shows it, 30 hides it again and 0 shows it.
        for (int[] step : steps) {
            list.setSelection(step[0]);
            shadowOf(Looper.getMainLooper()).idle();
            // setSelection moves the list without a gesture, so the end of the scroll is reported
            // to the list's listener by hand. Idling a further second then lets any delayed show
            // or hide run.
            shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals("at row " + step[0], step[1] == 1, bar.isShowing());
        }
    }
}
