/*
 * Reads the phone numbers stored in the device's contacts, strips spaces and dashes, and sorts
 * each entry by its leading digits into three prefix lists plus a catch-all list, all kept in
 * static fields. A tabbed ViewPager shows one page per list, and each page's fragment hands the
 * matching static list to a new list adapter. Refilling the lists and calling notifyDataSetChanged
 * on the pager rebuilds every page, because getItemPosition always returns POSITION_NONE. Typing
 * in the search view reruns the same sort over a name-filtered query and switches the action bar
 * into a "back" state, which the home button or Back undoes. The activity also places calls from
 * search-suggestion intents, opens contacts for editing on long click, shows a contact card
 * dialog, and shows an about dialog on a schedule kept in shared preferences.
 */
package com.dorderia.contacts.egypt;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import dorderia.contactsforegypt.R;

public class MainActivity extends ActionBarActivity implements ActionBar.TabListener, SearchView.OnQueryTextListener {

	/**
	 * Holds the adapter of whichever page fragment ran onCreateView last, because each MyFragment
	 * overwrites it, so notifying it reaches only that one page; it stays null until a fragment
	 * has created its view.
	 */
	static CustomListViewAdapter adapter ;
	/**
	 * These lists are static so the static nested MyFragment can reach them. sortContactsNumbers
	 * clears and refills them in place, so adapters that were given these list objects keep them.
	 */
	static List<MyContact> contactItems;
	static List<MyContact> contactItemsVodafone;
	static List<MyContact> contactItemsEtisalat;
	static List<MyContact> contactItemsMobinil;

	/**
	 * The number of prefix lists; MyPageAdapter shows this many pages plus one catch-all page.
	 */
	private int numbersOfNetworks;
	MyPageAdapter mSectionsPagerAdapter;
	ViewPager mViewPager;
	private PagerTitleStrip titleStrip;
	ActionBar actionBar;
	
	/**
	 * Shared by getContactsCursor and searchOnNamesByInput; sortContactsNumbers reads whichever
	 * query was stored here last and closes it.
	 */
	private Cursor cursorPeople;
	private String[] projection;
	private Uri uri;
	/**
	 * True while the lists hold a name-search result; while it is set, the home button and Back
	 * return to all contacts instead of doing their normal action.
	 */
	private boolean isThisSearchResult;

	//For Contact card information.
	static ContactCardInfo contactCard;
	/**
	 * Always set and cleared together with isThisSearchResult; searchOnNamesByInput checks it so
	 * that only the first search with matches switches the action bar.
	 */
	private boolean isClickedBeforeOnSearchButton;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: the lists and the query URI must exist before the tabs are built and
		// filled, and sortContactsNumbers reads the selected tab, which exists only after
		// initializeUI.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		initializeAttributes();
		initializeUI();
		getContactsCursor();
		firstRunApp();
		
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds every page, since getItemPosition returns POSITION_NONE, so the pages pick up
		// list contents that changed while the activity was paused.
		mSectionsPagerAdapter.notifyDataSetChanged();
	}

	private void checkHasTelephony() {
		// Shows a short toast saying whether the device declares the telephony feature.
		boolean hasTelephony = getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
		if (hasTelephony) {
			Toast.makeText(this, "Has Telephony", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "No Telephony", Toast.LENGTH_SHORT).show();
		}
	}

		//The attributes of this method is :
		// 1-first_run. 2-time to show About dialog.
	//--------------------------------------------------------------------------------//
	private void firstRunApp() {
		// On the first launch this stores the launch time, clears "firstrun" and schedules the
		// about dialog. On later launches the dialog appears only if the rate button was never
		// tapped ("rateapp" still false) and the scheduled time has passed; each showing pushes
		// the next one three days further. The defaults make a fresh install count as a first run
		// with no rating.
		boolean firstRun = getSharedPreferences("flagRun", Context.MODE_PRIVATE).getBoolean("firstrun", true);
		boolean rateApp = getSharedPreferences("flagRun", Context.MODE_PRIVATE).getBoolean("rateapp", false);
		
		if (firstRun) {
			//Set time first run.
			getSharedPreferences("flagRun", Context.MODE_PRIVATE).edit().putLong("firstruntime", System.currentTimeMillis()).commit();
			// Set first run to false.
			getSharedPreferences("flagRun", Context.MODE_PRIVATE).edit().putBoolean("firstrun", false).commit();
			//Get time to show About
			setTimeToShowAbout();
		} else {
			//To show About dialog to ask user to sharing.
			if (!rateApp && isThisTimeToShowAbout()) {
				showAboutDialoge();
				setTimeToShowAbout();
			}
		}
	}
	
	private void setTimeToShowAbout() {
		//Here we create Calendar for auto show about dialog, start from today,
		//	add 3 days after this date.
		Calendar timeToShowAbout = Calendar.getInstance();
		// Calendar.add rolls over month and year boundaries, so a call near the end of December
		// yields a time in the next year. The value stored below is in epoch milliseconds.
		timeToShowAbout.add(Calendar.DAY_OF_YEAR, 3);
		//Set this date in  getSharedPreferences.
		getSharedPreferences("flagRun", Context.MODE_PRIVATE).edit().putLong("showabouttime", timeToShowAbout.getTimeInMillis()).commit();
	}

	private boolean isThisTimeToShowAbout() {
		// Returns true only when the stored due time is strictly earlier than now.
		long timeShowAbout = getSharedPreferences("flagRun", Context.MODE_PRIVATE).getLong("showabouttime", System.currentTimeMillis());
		if (timeShowAbout < System.currentTimeMillis()) {
			return true;
		} else {
			return false;
		}
	}

	private void showAboutDialoge() {
		// Builds the about dialog with three image buttons: one opens a web page, one sends
		// feedback through a chooser of mail apps, and one opens the app's store page. The home
		// button can open this dialog at any time, outside the schedule in firstRunApp.
		Dialog aboutDialog = new Dialog(this, R.style.CustomDialogTheme);
		aboutDialog.setContentView(R.layout.about_dialog);
		aboutDialog.setCancelable(true);

		Animation btnAnimation = AnimationUtils.loadAnimation(this, R.anim.bounce);

		ImageView btnFB = (ImageView) aboutDialog.findViewById(R.id.ic_fb);
		btnFB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = "http://www.social.example/contactsapp";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});
		ImageView btnMail = (ImageView) aboutDialog.findViewById(R.id.ic_mail);
		btnMail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_SEND);
				// The message/rfc822 type limits the chooser to apps that send mail; if starting
				// it throws ActivityNotFoundException, a toast reports that no mail client is
				// available.
				i.setType("message/rfc822");
				i.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@mail.example" });
				i.putExtra(Intent.EXTRA_SUBJECT, "Contacts for Egypt");
				try {
					startActivity(Intent.createChooser(i, getResources().getString(R.string.send_mail)));
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(MainActivity.this, getResources().getString(R.string.no_email_client), Toast.LENGTH_SHORT).show();
				}
			}
		});
		ImageView btnRate = (ImageView) aboutDialog.findViewById(R.id.ic_play);
		btnRate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rate the app in google play.
				String url = "http://play.google.com/store/apps/details?id=dorderia.contactsforegypt";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
				// The flag is written right after the store page is started, whether or not the
				// user actually rates; from then on firstRunApp never shows the dialog by itself.
				getSharedPreferences("flagRun", Context.MODE_PRIVATE).edit().putBoolean("rateapp", true).commit();
			}
		});
		aboutDialog.show();
		btnRate.startAnimation(btnAnimation);

	}

		//Initialized methods:
	//--------------------------------------------------------------------------------//
	private void initializeAttributes() {
		
		// With 3, MyPageAdapter.getCount returns 3 + 1 = 4 pages.
		numbersOfNetworks = 3;
		contactItems = new ArrayList<MyContact>();
		contactItemsVodafone = new ArrayList<MyContact>();
		contactItemsEtisalat = new ArrayList<MyContact>();
		contactItemsMobinil = new ArrayList<MyContact>();
		
		// This queries the phone-number data table, which has one row per stored number rather
		// than per contact, so a contact with two numbers appears twice and can land in two lists.
		uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		projection = new String[] { Phone.DISPLAY_NAME, Phone.NUMBER};
	}

	private void initializeUI() {
		actionBar = getSupportActionBar();
		// Tabs and pager are kept in step both ways: onTabSelected moves the pager, and the page
		// listener below moves the selected tab.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setHomeButtonEnabled(true);
		Drawable d=getResources().getDrawable(R.drawable.top_bg);
		actionBar.setBackgroundDrawable(d);
		
		//Set the ViewPager and the PagerAdapter
		mSectionsPagerAdapter = new MyPageAdapter(getSupportFragmentManager());
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		
		// Page transformers are set only on Honeycomb and above, since ViewPager applies them only
		// from that release.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());
		}
		titleStrip = (PagerTitleStrip) findViewById(R.id.pager_title_strip);

		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						actionBar.setSelectedNavigationItem(position);
					}
				});
		
		//Give the listener for a tabs.
		for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
			// Tabs are added in page order, so tab i and page i show the same list. Adding the
			// first tab selects it and runs onTabSelected, which needs mViewPager and titleStrip
			// to be set already.
			actionBar.addTab(actionBar.newTab().setText(mSectionsPagerAdapter.getPageTitle(i)).setTabListener(MainActivity.this));
		}
	}

		//To get the cursor of all contact for this phone.
	//--------------------------------------------------------------------------------//
	private void getContactsCursor() { 
		// Sorting by display name ascending keeps each prefix list in alphabetical order. With a
		// null or empty result the sort is skipped and the four lists keep their previous
		// contents.
		cursorPeople = getContentResolver().query(uri, projection, null, null, Phone.DISPLAY_NAME+" ASC");

		if (cursorPeople != null && cursorPeople.getCount() > 0) {
			sortContactsNumbers();
		} else if (cursorPeople != null) {
			cursorPeople.close();
		}
	}

		//Sorted Methods for Arrays of Contacts:
	//--------------------------------------------------------------------------------//
	private void sortContactsNumbers() {
		// Callers only come here with at least one row, so moveToFirst succeeds and the do-while
		// reads the first row before it advances.
		cursorPeople.moveToFirst();
		int indexName = cursorPeople.getColumnIndex(Phone.DISPLAY_NAME);
		int indexNumber = cursorPeople.getColumnIndex(Phone.NUMBER);
		
		// Clearing the lists rather than replacing them keeps the list objects that adapters
		// already hold.
		contactItemsVodafone.clear();
		contactItemsEtisalat.clear();
		contactItemsMobinil.clear();
		contactItems.clear();
		
		do {
			String contactName = cursorPeople.getString(indexName);
			// Spaces and then dashes are removed before the prefix test, so "010 1234-5678"
			// becomes "01012345678" and goes to contactItemsVodafone; the contact stores this
			// cleaned number.
			String contactNumber = cursorPeople.getString(indexNumber).replace(" ", "");
			contactNumber = contactNumber.replace("-", "");
			MyContact contact = new MyContact(contactName, contactNumber);
			if (contactNumber.startsWith("010")) {
				contactItemsVodafone.add(contact);
			} else if (contactNumber.startsWith("011")) {
				contactItemsEtisalat.add(contact);
			} else if (contactNumber.startsWith("012")) {
				contactItemsMobinil.add(contact);
			} else {
				// For international forms, indexOf("2") finds the first '2'. For "+201012345678"
				// the cut starts after index 1 and leaves "01012345678"; for "00201012345678" it
				// starts after index 2 and leaves the same. Only cutOnly is classified, and the
				// contact keeps its full number.
				if (contactNumber.startsWith("+2") || contactNumber.startsWith("002")) {
					String cutOnly = contactNumber.substring(contactNumber.indexOf("2") + 1);
					if (cutOnly.startsWith("010")) {
						contactItemsVodafone.add(contact);
					} else if (cutOnly.startsWith("011")) {
						contactItemsEtisalat.add(contact);
					} else if (cutOnly.startsWith("012")) {
						contactItemsMobinil.add(contact);
					} else {
						contactItems.add(contact);
					}
				} else {
					contactItems.add(contact);
				}
			}
		} while (cursorPeople.moveToNext());
		cursorPeople.close();
		// After sorting, only the selected tab's label is refreshed with a count. Position 1
		// counts contactItemsMobinil and position 2 counts contactItemsEtisalat, which matches
		// fragment sections 2 and 3. Other tabs get a count when onTabSelected runs.
		int tabPosition = getSupportActionBar().getSelectedTab().getPosition();
		switch (tabPosition) {
			case 0 :
				getSupportActionBar().getSelectedTab().setText(mSectionsPagerAdapter.getPageTitle(tabPosition)+ " ("+ contactItemsVodafone.size() + ")");
				break;
			case 1 :
				getSupportActionBar().getSelectedTab().setText(mSectionsPagerAdapter.getPageTitle(tabPosition)+ " ("+ contactItemsMobinil.size() + ")");
				break;
			case 2 :
				getSupportActionBar().getSelectedTab().setText(mSectionsPagerAdapter.getPageTitle(tabPosition)+ " ("+ contactItemsEtisalat.size() + ")");
				break;
			default :
				getSupportActionBar().getSelectedTab().setText(mSectionsPagerAdapter.getPageTitle(tabPosition)+ " ("+ contactItems.size() + ")");
				break;
		}
	}

	// Here we set the options menu with the search view.
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public boolean onCreateOptionsMenu(Menu menu) {
		// Both branches get the support SearchView from the search item and register this activity
		// for query text; the older-release branch goes through MenuItemCompat. The searchable
		// info ties the view to this activity, and onNewIntent handles the search and suggestion
		// intents that come from it.
		getMenuInflater().inflate(R.menu.main, menu);
		
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			MenuItem searchItem = menu.findItem(R.id.search);
			searchView = (SearchView) searchItem.getActionView();
			searchView.setOnQueryTextListener(this);
		}
		else {
			MenuItem searchItem = menu.findItem(R.id.search);
			searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
			searchView.setOnQueryTextListener(this);
		}
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.search :
			break;
			
			// While a search is shown, the home icon (swapped by changeActionBarIconAndTitle)
			// returns to all contacts; otherwise it opens the about dialog.
			case android.R.id.home:
				if(isThisSearchResult){
					backToAllContacts();
					}
				else{
					//open about
					showAboutDialoge();
				}
				break;
				
			case R.id.action_settings :
				Intent i=new Intent(this, UserSettingsCustomActivity.class);
				startActivity(i);
			break;
			
			default :
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/* We handle in the activity: Search in Names or to dialing intent from
	 * the another applications.
	 */
	//--------------------------------------------------------------------------------//

	@Override
	protected void onNewIntent(Intent intent) {
		// A clicked suggestion carries a contact reference in its data and leads to a call. A
		// plain search carries its text in SearchManager.QUERY.
		if ("android.provider.Contacts.SEARCH_SUGGESTION_CLICKED".equals(intent.getAction())) {
			//Here we choose the number from the another Applications and dialing a call to it.
			getNumberToCall(intent);
		} else if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			//Here: we search in Names of the Contacts.
			String input = intent.getStringExtra(SearchManager.QUERY);
			searchOnNamesByInput(input);
		}
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// An empty query returns false and leaves the lists alone, so clearing the box keeps the
		// last result; all contacts come back through home or Back. Each non-empty change runs a
		// new provider query.
		if (TextUtils.isEmpty(newText)) {
			return false;
		} else {
			searchOnNamesByInput(newText);
			return true;
		}
	}


	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning false leaves the submit to the SearchView's default handling.
		return false;
	}

	// Here we handle the down button (back)
	@Override
	public void onBackPressed() {
		// Back first closes an open contact card, then leaves search mode, and only otherwise does
		// its default. Setting the static field to null lets onItemClick build a new card next
		// time.
		if (contactCard != null) {
			contactCard.closeContactCardDialog();
			contactCard = null;
		} else {
			if (isThisSearchResult) {
				backToAllContacts();
			}
			else {
				super.onBackPressed();
			}
		}
	}

	// Here to make the dialog of the contacts will dismiss.
	@Override
	protected void onPause() {
		super.onPause();
		// The card is closed and dropped on pause, so the first tap after returning builds and
		// shows a fresh one.
		if (contactCard != null) {
			contactCard.closeContactCardDialog();
			contactCard = null;
		}
	}


	
	/* Here to search in Names and make another actions of this search
	 * for Example: 1- Change name of search Activity. 2- Change the adpater for 
	 * ListView being searchables. 3-Clear the cursor from contacts, to set the
	 * new cursor, sort its items and to call notifyDataSetChanged to refresh the ListViews.
	 */
	//--------------------------------------------------------------------------------//
	
	private void searchOnNamesByInput(String input) {
				// Wrapping the input in % matches names that contain it anywhere. It is passed as
				// a selection argument, so quotes stay out of the SQL text, though % and _ typed
				// by the user still act as wildcards. With zero matches nothing is re-sorted, and
				// the previous lists stay on screen.
				String select = Phone.DISPLAY_NAME + " LIKE ?";
				 cursorPeople = getContentResolver().query(uri, projection,
				 select, new String[] { "%" + input + "%" }, Phone.DISPLAY_NAME+" ASC");
				 if(cursorPeople.getCount() != 0){
					sortContactsNumbers();
					mSectionsPagerAdapter.notifyDataSetChanged();
					adapter.notifyDataSetChanged();
					//Here to change ActionBar's name.
					if (!isClickedBeforeOnSearchButton) {
						// Only the first search with matches switches the action bar to the "back
						// to all contacts" state; later keystrokes leave it there.
						changeActionBarIconAndTitle();
					}
				 }
				 cursorPeople.close();
	}


	private void backToAllContacts() {
		// Both callers run this only while isThisSearchResult is true, so
		// changeActionBarIconAndTitle below always takes its restore branch and clears both flags.
		getContactsCursor();
		mSectionsPagerAdapter.notifyDataSetChanged();
		adapter.notifyDataSetChanged();
		//Here to change ActionBar's name.
		changeActionBarIconAndTitle();
	}

	//Here to change ActionBar's name.
	private void changeActionBarIconAndTitle() {
		// Toggles between two action-bar states: the normal title and logo, or a "back to all
		// contacts" title with a back icon. It flips both flags to match.
		if(isThisSearchResult){
			//Here to change ActionBar's name.
			actionBar.setTitle(getResources().getString(R.string.app_name));
			actionBar.setSubtitle(null);
			actionBar.setIcon(getResources().getDrawable(R.drawable.logo));
			
			isThisSearchResult = false;
			isClickedBeforeOnSearchButton = false;
		}
		else{
			//Here to change ActionBar's name.
			actionBar.setTitle(getResources().getString(R.string.back_to));
			actionBar.setSubtitle(getResources().getString(R.string.all_contacts));
			actionBar.setIcon(getResources().getDrawable(R.drawable.search_back));
			
			isThisSearchResult = true;
			isClickedBeforeOnSearchButton = true;
		}
		
	}




	/*
	 * Here to choice the number from a contact. And depends on if it is a
	 * string(one Number at cursor), or an ArrayList<String> (a
	 * dialog has many Phone Numbers). Next; we get in a variable, and make
	 * a Phone Call called "callThisNumber(numberToCall)".
	 */
	//--------------------------------------------------------------------------------//
	
	private void getNumberToCall(Intent intent) {
		// Takes the text after the last '/' of the intent data, so a data string ending in "/42"
		// yields "42". On Honeycomb and above this is matched against the contact id column; below
		// that, against the lookup key column.
		String idToContactCall = intent.getDataString().substring(intent.getDataString().lastIndexOf("/") + 1, intent.getDataString().length());

			String[] projection = { Phone.NUMBER, Phone.TYPE, Phone.LABEL };
			String select;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				select = Phone.CONTACT_ID + " = ?";
			}
			else {
				select = Contacts.LOOKUP_KEY + " = ?";
			}
			/*
			 * Next cursor for getting a (name and Number) to a contact from his
			 * given Id.
			 */
			Cursor cursorNumber = getContentResolver().query(uri, projection, select, new String[] { idToContactCall }, null);

			if (cursorNumber.moveToFirst()) {

				int indexNumber = cursorNumber.getColumnIndex(Phone.NUMBER);

				// Several rows mean several numbers. Each is listed as "number - label", where
				// Phone.getTypeLabel uses the custom LABEL when the type is custom, and the user
				// picks one. A single row dials at once; no rows shows a toast.
				if (cursorNumber.getCount() > 1) {
					// Here to get all phone's number of a contact.
					// If The number is many have to aske now the user with
					// dialog.
					ArrayList<String> phoneNumbersList = new ArrayList<String>();

					do {
						// Columns 1 and 2 are TYPE and LABEL, by the order of the projection
						// above.
						int type = cursorNumber.getInt(1);
						String label = cursorNumber.getString(2);
						CharSequence phoneLabel = Phone.getTypeLabel(getResources(), type, label);

						phoneNumbersList.add(cursorNumber.getString(indexNumber)+ " - " + phoneLabel);
					} while (cursorNumber.moveToNext());

					showDialogChoiceNumber(phoneNumbersList);
				} else {
					// If it one, is not a problem.
					String numberToCall = cursorNumber.getString(indexNumber);
					callThisNumber(numberToCall);
				}
				// The cursor can be closed here because the dialog holds only the strings copied
				// out of it.
				cursorNumber.close();
			} else {
				cursorNumber.close();
				Toast.makeText(MainActivity.this,getResources().getString(R.string.no_numbers), Toast.LENGTH_LONG).show();
			}
	}

	public void showDialogChoiceNumber(ArrayList<String> numbersList) {

		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		builder.setTitle("Choice Number");

		// The numbers are copied into an array because setSingleChoiceItems takes one; the -1
		// below means no item starts out selected.
		final CharSequence[] choiceList = new CharSequence[numbersList.size()];

		for (int i = 0; i < numbersList.size(); i++) {
			choiceList[i] = numbersList.get(i);
		}

		builder.setSingleChoiceItems(choiceList, -1, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {

						dialog.dismiss();
						// Drop the " - label" part so only the number is dialed.
						String choice = (String) choiceList[item];
						// lastIndexOf finds the separator that getNumberToCall added, so "010 123
						// - Mobile" dials "010 123". An entry with no separator is dialed as it
						// is.
						int labelStart = choice.lastIndexOf(" - ");
						callThisNumber(labelStart >= 0 ? choice.substring(0, labelStart) : choice);
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void callThisNumber(String numberToCall) {
   String number = "tel: " + numberToCall;
		// ACTION_CALL starts the call directly rather than opening a dialer, which requires the
		// CALL_PHONE permission.
		Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(number));
		startActivity(callIntent);
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	// Show the page of the tab, color the title strip and show the count of its contacts.
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		// Moves the pager, colors the strip's background and text for this position, and appends
		// the list size, so tab 0 with 12 entries reads "TITLE (12)". onTabUnselected removes the
		// count again, so only the selected tab shows one.
		mViewPager.setCurrentItem(tab.getPosition());
		if (tab.getPosition() == 0) {
			titleStrip.setBackgroundColor(getResources().getColor(R.color.strip_red));
			titleStrip.setTextColor(getResources().getColor(R.color.strip_red));
			tab.setText(mSectionsPagerAdapter.getPageTitle(tab.getPosition())+ " ("+ contactItemsVodafone.size() + ")");
		} else if (tab.getPosition() == 1) {
			titleStrip.setBackgroundColor(getResources().getColor(R.color.strip_orange));
			titleStrip.setTextColor(getResources().getColor(R.color.strip_orange));
			tab.setText(mSectionsPagerAdapter.getPageTitle(tab.getPosition())+ " ("+ contactItemsMobinil.size() + ")");
		} else if (tab.getPosition() == 2) {
			titleStrip.setBackgroundColor(getResources().getColor(R.color.strip_green));
			titleStrip.setTextColor(getResources().getColor(R.color.strip_green));
			tab.setText(mSectionsPagerAdapter.getPageTitle(tab.getPosition())+ " ("+ contactItemsEtisalat.size() + ")");
		} else {
			titleStrip.setBackgroundColor(getResources().getColor(R.color.strip_blue));
			titleStrip.setTextColor(getResources().getColor(R.color.strip_blue));
			tab.setText(mSectionsPagerAdapter.getPageTitle(tab.getPosition())+ " ("+ contactItems.size() + ")");
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		tab.setText(mSectionsPagerAdapter.getPageTitle(tab.getPosition()));
	}
	
	/**
	 * One page of the pager. Its section argument picks the list and the background. Being static
	 * and nested, it reaches the lists through the static fields and the activity through
	 * getActivity.
	 */
	public static class MyFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, AbsListView.OnScrollListener{
		public static final String ARG_SECTION_NUMBER = "section_number";

		private ListView listView;
		private MyContact mContact;
			//For edit contact.
		ArrayList<String>  contactIdList;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_list, container, false);
			
			/*
			 * Update the contents to show different contacts by "getArguments" to know the
			 *  number of the clicked section then from this number we know if we want to 
			 *  show the numbers of which network 
			 */
			listView = (ListView) rootView.findViewById(R.id.list_contacts);
			// Section numbers are position + 1: sections 1 to 3 are the prefix lists, and any
			// other value gets the catch-all list.
			if (getArguments().getInt(ARG_SECTION_NUMBER) == 1) {
				adapter = new CustomListViewAdapter(getActivity(), R.layout.list_item, contactItemsVodafone);
				listView.setBackgroundResource(R.drawable.bg_v);
			} else if (getArguments().getInt(ARG_SECTION_NUMBER) == 2) {
				adapter = new CustomListViewAdapter(getActivity(), R.layout.list_item, contactItemsMobinil);
				listView.setBackgroundResource(R.drawable.bg_m);
			} else if (getArguments().getInt(ARG_SECTION_NUMBER) == 3) {
				adapter = new CustomListViewAdapter(getActivity(), R.layout.list_item, contactItemsEtisalat);
				listView.setBackgroundResource(R.drawable.bg_e);
			} else {
				adapter = new CustomListViewAdapter(getActivity(), R.layout.list_item, contactItems);
				listView.setBackgroundResource(R.drawable.bg_o);
			}
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
			listView.setOnItemLongClickListener(this);
			listView.setOnCreateContextMenuListener(this);
			listView.setOnScrollListener(this);

			return rootView;
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
			
			// A long click looks the tapped number up in the contacts and offers those contacts
			// for editing.
			mContact = (MyContact) parent.getItemAtPosition(position);
			getContactToEdit(mContact.getNumber());
			
			return true;
		}

	  //--------------------------------------------------------------------------------//
		private void getContactToEdit(String number) {
			// The PhoneLookup filter URI matches by phone number, so every contact sharing the
			// number comes back. A repeated _ID is skipped, so ids and names stay index-aligned
			// for the dialog. With no match, no dialog is shown.
			Uri uriForContactEdit = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
		              Uri.encode(number));
			 String[] projection = new String[] {
						    PhoneLookup._ID,
						    PhoneLookup.DISPLAY_NAME
						};
			
			 Cursor cursorLookup = getActivity().getContentResolver().query(uriForContactEdit, projection, null, null, null);
			 
			 if (cursorLookup.moveToFirst()) {

				  // Kept in a field so the dialog's click handler can map the chosen index back to
				  // a contact id.
				  contactIdList = new ArrayList<String>();
				  ArrayList<String>  contactNamesList = new ArrayList<String>();
				 do{
					 if(!contactIdList.contains(cursorLookup.getString(0))){
						    contactIdList.add(cursorLookup.getString(0));
						    contactNamesList.add(cursorLookup.getString(1));
					 }
				    
				 }while(cursorLookup.moveToNext());
				 
				 showDialogChoiceName(contactNamesList);
			}
			cursorLookup.close();
		}
		
		
		public void showDialogChoiceName(ArrayList<String> namesList) {

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.option_choose_name);

			final CharSequence[] choiceList = new CharSequence[namesList.size()];

			for (int i = 0; i < namesList.size(); i++) {
				choiceList[i] = namesList.get(i);
			}

			builder.setSingleChoiceItems(choiceList, -1, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {

							dialog.dismiss();
							
							// item indexes choiceList, which was built from the names in the same
							// order as contactIdList.
							startIntentEdit(contactIdList.get(item));
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}

		final void startIntentEdit(final String contactId) {
			Intent editIntent = new Intent(Intent.ACTION_EDIT);
		    // The contact URI is built by appending the id to Contacts.CONTENT_URI, then opened
		    // with ACTION_EDIT.
		    Uri uri = Uri.withAppendedPath(Contacts.CONTENT_URI, contactId);
		    editIntent.setData(uri);
		    startActivity(editIntent);
		}

		//--------------------------------------------------------------------------------//
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			mContact = (MyContact) parent.getItemAtPosition(position);
			
			// Reuses one card while it exists: the first tap builds and shows it, and later taps
			// only refill its text views with the tapped number.
			if (contactCard == null) {
				contactCard = new ContactCardInfo(getActivity());
				contactCard.showContactCardDialog();
			}
			contactCard.setInformaionToTextViews(mContact.getNumber());
		}

		int mLastFirstVisibleItem = 1;
		  @Override
		  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		  }

		  @Override
		  public void onScrollStateChanged(AbsListView view, int scrollState) {
		          switch(scrollState){
		          case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
		              // Hide or show the ActionBar depending on the scroll direction.
		                int currentFirstVisibleItem = view.getFirstVisiblePosition();

		                // Runs only when scrolling stops. The bar hides when the first visible row
		                // moved down from the last recorded one. It shows again after a move up of
		                // more than five rows, or when row 0 is visible. With a last value of 20,
		                // stopping at 15 changes nothing, and stopping at 14 shows the bar.
		                if (currentFirstVisibleItem > mLastFirstVisibleItem) {
		                	((MainActivity)getActivity()).getSupportActionBar().hide();
		                } else if (currentFirstVisibleItem + 5 < mLastFirstVisibleItem || currentFirstVisibleItem < 1) {
		                	((MainActivity)getActivity()).getSupportActionBar().show();
		                }
		                mLastFirstVisibleItem = currentFirstVisibleItem;
	                break;
		          default:
		          }
		  }
		
		
	}

	/*
	 * A FragmentStatePagerAdapter that returns a fragment corresponding to
	 * one of the sections/tabs/pages.
	 */
	public class MyPageAdapter extends FragmentStatePagerAdapter{

		public MyPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
	
			// A new fragment is made for each request; its section number is position + 1, so
			// position 0 becomes section 1.
			Fragment fragment = new MyFragment();
			Bundle args = new Bundle();
			args.putInt(MyFragment.ARG_SECTION_NUMBER, position + 1);
			fragment.setArguments(args);
			return fragment;
		}
		
		@Override
		public int getCount() {
			// Show 4 total pages.
			return numbersOfNetworks+1;
		}

		// To refresh the Fragments!
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager destroy and recreate every page on
			// notifyDataSetChanged, which is how refilled lists reach new adapters.
			return POSITION_NONE;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			
			// Titles are uppercased with the default locale; positions outside 0 to 3 get null.
			Locale l = Locale.getDefault();
			switch (position) {
				case 0 :
					return getString(R.string.title_section1).toUpperCase(l);
				case 1 :
					return getString(R.string.title_section2).toUpperCase(l);
				case 2 :
					return getString(R.string.title_section3).toUpperCase(l);
				case 3 :
					return getString(R.string.title_section4).toUpperCase(l);
			}
			return null;
		}
	}
}
