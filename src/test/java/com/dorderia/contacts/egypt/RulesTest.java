/*
 * Checks the rules beneath the user jobs: which tab a number falls in, and how the caller card
 * colours the last call and fills itself for a number with no contact. It also checks what search
 * and suggestion intents do with no match, several numbers or none, and when the about dialog
 * shows itself. Every test starts through JobsTest.start and reuses its static helpers and
 * controller. Some tests read MainActivity's static contact lists directly after start, since
 * setup has already filled them.
 */
package com.dorderia.contacts.egypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dorderia.contactsforegypt.R;

/** The rules, branches and error paths that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    static List<String> names(List<MyContact> contacts) {
        // Keeps only the names, in list order, so a test checks both which contacts a list holds
        // and their order.
        List<String> names = new ArrayList<>();
        for (MyContact contact : contacts) {
            names.add(contact.getName());
        }
        return names;
    }

    @Test
    public void numbersAreSortedByTheirPrefixAfterSpacesDashesAndTheCountryCode() {
        // Spaces and dashes go before the prefix is read, and a leading +20 or 0020 stands for the
        // 0 of a local number. So "+2 012-3333 3333" becomes +20123333... and lands in MOBINIL.
        // Numbers starting 015, written +20 15 or 0150, and foreign ones such as +44 go to the
        // catch-all list.
        JobsTest.start(
                "contacts|1|Plus 2010|0", "data||1|phone_v2|+20 10-1111 1111|2||",
                "contacts|2|Zero 02011|0", "data||2|phone_v2|0020 11 2222 2222|2||",
                "contacts|3|Plus 2012|0", "data||3|phone_v2|+2 012-3333 3333|2||",
                "contacts|4|Plus 2015|0", "data||4|phone_v2|+20 15 4444 4444|2||",
                "contacts|5|WE 015|0", "data||5|phone_v2|0150 555 5555|2||",
                "contacts|6|London|0", "data||6|phone_v2|+44 20 7946 0000|2||",
                "contacts|7|Dashed 012|0", "data||7|phone_v2|012-0000-7777|2||");

        assertEquals(Arrays.asList("Plus 2010"), names(MainActivity.contactItemsVodafone));
        assertEquals(Arrays.asList("Dashed 012", "Plus 2012"), names(MainActivity.contactItemsMobinil));
        assertEquals(Arrays.asList("Zero 02011"), names(MainActivity.contactItemsEtisalat));
        assertEquals(Arrays.asList("London", "Plus 2015", "WE 015"), names(MainActivity.contactItems));
        // The kept number loses its spaces and dashes but keeps the +20.
        assertEquals("+201011111111", MainActivity.contactItemsVodafone.get(0).getNumber());
    }

    @Test
    public void theCardColoursTheLastCallByItsTypeAndShowsOnlyTheLocationOfANumberThatIsNoContact() {
        // Call rows hold _id, number, type, date and geocoded_location; in CallLog.Calls, type 1
        // is incoming, 2 outgoing and 3 missed. The incoming call is logged as +20101111111
        // against the contact's 0101111111, so its blue appears only if the card treats both forms
        // as one number. The last call belongs to no contact.
        MainActivity activity = JobsTest.start(
                "contacts|1|Incoming|0", "data||1|phone_v2|0101111111|2||", "calls||+20101111111|1|1000|Giza",
                "contacts|2|Missed|0", "data||2|phone_v2|0102222222|2||", "calls||0102222222|3|1000|Cairo",
                "contacts|3|Outgoing|0", "data||3|phone_v2|0103333333|2||", "calls||0103333333|2|1000|Luxor",
                "calls||0109999999|1|1000|Aswan");

        // Rows sort by name, so positions 0, 1 and 2 are Incoming, Missed and Outgoing, coloured
        // blue, red and green in that order.
        int[] colours = {0xFF0000FF, 0xFFFF0000, 0xFF00FF00};
        for (int i = 0; i < colours.length; i++) {
            JobsTest.tap(activity, 0, i);
            assertEquals(colours[i], JobsTest.lastCallColor(JobsTest.card(activity)));
        }
        // Back removes the last card, so that JobsTest.card, which returns the first card it
        // meets, finds the new one.
        activity.onBackPressed();

        // The card is shown before it is filled, and the padded number is trimmed. With no
        // contact, only the number and its location appear.
        ContactCardInfo unknown = new ContactCardInfo(activity);
        unknown.showContactCardDialog();
        unknown.setInformaionToTextViews(" 0109999999 ");
        View card = JobsTest.card(activity);
        assertEquals("", JobsTest.text(card, R.id.caller_name));
        assertEquals("0109999999 - Aswan", JobsTest.text(card, R.id.caller_number));
        assertEquals("", JobsTest.text(card, R.id.caller_data));
        JobsTest.assertCursorsClosed();
    }

    @Test
    public void aSearchIntentFiltersButNoMatchOrEmptyTextLeavesEverythingAsItWas() {
        MainActivity activity = JobsTest.start(JobsTest.CONTACTS);

        // A search with no match, then an empty query change that returns false: title, counts and
        // rows stay as they were at start.
        JobsTest.controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "zzz"));
        assertFalse(activity.onQueryTextChange(""));
        assertEquals("Contacts for Egypt", activity.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("VODAFONE (1)", "MOBINIL", "ETISALAT", "OTHERS"), JobsTest.tabs(activity));
        assertEquals(Arrays.asList("Ahmed Hassan 01012345678"), JobsTest.rows(activity, 0));

        // A matching search intent filters like typed text. VODAFONE stays selected and counts 0.
        JobsTest.controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Karim"));
        assertEquals("Back to", activity.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("VODAFONE (0)", "MOBINIL", "ETISALAT", "OTHERS"), JobsTest.tabs(activity));
        assertEquals(Arrays.asList("Karim Adel 01223456789"), JobsTest.rows(activity, 1));
    }

    @Test
    public void aSuggestionWithSeveralNumbersAsksForOneAndOneWithNoneSaysSo() {
        MainActivity activity = JobsTest.start(JobsTest.CONTACTS);

        // Contact 3 has two numbers, so a dialog lists each as number and label, Mobile for type 2
        // and Work for type 3. The chosen number is called as stored.
        JobsTest.controller.newIntent(JobsTest.suggestionClicked("3"));
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("[011-5555-1234 - Mobile, 02 2735 0000 - Work]", Arrays.toString(shadowOf(choice).getItems()));
        shadowOf(choice).clickOnItem(1);
        assertEquals("tel: 02 2735 0000", JobsTest.nextStarted(activity).getDataString());

        // CONTACTS has no contact 10, so no phone rows are found and only the toast follows.
        JobsTest.controller.newIntent(JobsTest.suggestionClicked("10"));
        assertEquals("This contact has no phone number", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsItselfOnceThreeDaysHavePassedUntilTheStorePageIsOpened() {
        // Three days in milliseconds. Times are compared within 60 s because the exact clock at
        // start is unknown.
        long threeDays = 3 * 24 * 60 * 60 * 1000L;
        MainActivity activity = JobsTest.start(JobsTest.CONTACTS);
        // The flagRun file is the same for every start in this test, so these preferences see the
        // later starts' writes.
        SharedPreferences flags = activity.getSharedPreferences("flagRun", Context.MODE_PRIVATE);
        assertFalse(flags.getBoolean("firstrun", true));
        assertEquals(System.currentTimeMillis(), flags.getLong("firstruntime", 0), 60000);
        assertEquals(System.currentTimeMillis() + threeDays, flags.getLong("showabouttime", 0), 60000);
        JobsTest.start(JobsTest.CONTACTS);
        // A start before showabouttime shows no dialog.
        assertEquals(0, ShadowDialog.getShownDialogs().size());

        // With showabouttime in the past, the next start shows about and moves the time three days
        // on.
        flags.edit().putLong("showabouttime", System.currentTimeMillis() - 1).commit();
        JobsTest.start(JobsTest.CONTACTS);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(System.currentTimeMillis() + threeDays, flags.getLong("showabouttime", 0), 60000);

        ShadowDialog.getLatestDialog().findViewById(R.id.ic_play).performClick();
        // After the store link, an overdue time no longer brings about back; the count stays at
        // the one dialog shown earlier.
        flags.edit().putLong("showabouttime", System.currentTimeMillis() - 1).commit();
        JobsTest.start(JobsTest.CONTACTS);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
