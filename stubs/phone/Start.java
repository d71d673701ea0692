/*
 * The host's part of a start: Robolectric stands in for the phone. It fills the phone provider
 * stand-in from stubs/seed.txt, starts MainActivity as the launcher would and prints what the
 * app shows: the action bar's title, then each tab as the user selects it, with its page's rows.
 * Run it with the README's start command; it is no test.
 */
package phone;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorderia.contacts.egypt.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

import dorderia.contactsforegypt.R;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        PhoneProvider.register(Files.readAllLines(Paths.get("stubs/seed.txt")));
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ActionBar bar = activity.getSupportActionBar();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        System.out.println("Action bar: " + bar.getTitle());
        for (int i = 0; i < bar.getTabCount(); i++) {
            bar.selectTab(bar.getTabAt(i));
            System.out.println("Tab " + bar.getTabAt(i).getText());
            ListView list = (ListView) ((Fragment) pager.getAdapter().instantiateItem(pager, i)).getView();
            ListAdapter rows = list.getAdapter();
            for (int row = 0; row < rows.getCount(); row++) {
                View view = rows.getView(row, null, list);
                System.out.println("  " + ((TextView) view.findViewById(R.id.name)).getText()
                        + "  " + ((TextView) view.findViewById(R.id.number)).getText());
            }
        }
    }
}
