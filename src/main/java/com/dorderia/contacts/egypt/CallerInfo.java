/*
 * Looks up what the device knows about one phone number: findContactID resolves the number to a
 * contact through the phone-lookup table and fills name and last-contacted time, and the getCaller
 * methods then read notes, nickname, job, postal address and group titles for that contact from
 * the contacts data table. Those methods build their filter from contactID, so findContactID must
 * succeed first. getLastCallInfo instead searches the call log by the number itself and works
 * whether or not a contact matched. Results are left in package-visible fields that the caller
 * reads after a true or non-null return, and every query overwrites the shared cursor, projection
 * and selection fields.
 */
package com.dorderia.contacts.egypt;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;
import android.util.Log;

import java.util.Date;

public class CallerInfo {

    /**
     * Most of these stay null until the method that fills them finds a row; phoneNumbers and
     * emails get their start values in the constructor.
     */
    String name,lastTimeContactedString,lastCallTimeString,note,organizationName,phoneNumbers,emails,website,nickName;
    String address,phoneNumberType,organizationTitle,groups,numberLocation;
    /**
     * Epoch milliseconds as read from the provider; the matching String fields hold them formatted
     * in the default locale.
     */
    long lastTimeContacted,lastCallTime;
    private Cursor c;
    private String[] projection;
    private String selection;
    int callType;
    private Uri uri;
    /**
     * Set by findContactID and spliced into every contacts data selection below.
     */
    private String contactID;
    private ContentResolver cr;
    private String callerNumber;

    public CallerInfo(String number, ContentResolver contentResolver) {
        callerNumber=number;
        cr=contentResolver;
        // The notes, address, nickname, job and group-membership queries use this URI; the
        // call-log and group-title queries use their own.
        uri=ContactsContract.Data.CONTENT_URI;
        phoneNumbers="PHONE: ";emails="";
    }

    public boolean findContactID(){

        boolean isNotEmpty=false;
        // An empty or null number cannot be put in a lookup URI, so it is only logged and the
        // method returns false.
        if (TextUtils.isEmpty(callerNumber)){
            Log.w(Tools.LOG_TAG, callerNumber);
        } else {
            try {
                // The number is URI-encoded because it becomes a path segment of the filter URI.
                Uri contactUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(callerNumber));
                String[] projection = new String[] {
                        ContactsContract.PhoneLookup._ID,
                        ContactsContract.PhoneLookup.DISPLAY_NAME,
                        ContactsContract.PhoneLookup.LAST_TIME_CONTACTED
                };

                Cursor c = cr.query(contactUri, projection, null, null, null);

                // Only the first matching contact is used when several share the number.
                if (c !=null && c.getCount() !=0){
                    c.moveToFirst();
                    contactID = c.getString(c.getColumnIndex(PhoneLookup._ID));
                    // Columns 1 and 2 follow the projection order: display name, then
                    // last-contacted time.
                    name = c.getString(1);
                    lastTimeContacted=Long.parseLong(c.getString(2));
                    lastTimeContactedString=" "+new Date(lastTimeContacted).toLocaleString();

                    isNotEmpty=true;
                    c.close();
                    return isNotEmpty;
                } else if (c != null) {
                    c.close();
                }
            } catch (IllegalArgumentException e) {
                Log.w(Tools.LOG_TAG, e.toString());
                return false;
            }
        }
        return isNotEmpty;
    }

    public String getCallerNotes() {
        //GET NOTES
        projection= new String[] {
                Note.NOTE,
        };
        // Restricts data rows to this contact and to note rows; each method below uses the same
        // pattern with its own MIME type.
        selection=Data.CONTACT_ID+" = "+contactID+" AND "+Data.MIMETYPE+" = '"+Note.CONTENT_ITEM_TYPE+"'";
        c=cr.query(
                uri, // URI
                projection, // Projection
                selection, // Selection
                null, // Selection args (none)
                null); //Sort Order
        if (c.moveToFirst()) {
            note="";
            // Every note row is visited; empty ones are skipped and the rest are joined, each
            // ending in a newline. Example: notes "a", "", "b" give "a\nb\n".
            do {
                if(c.getString(0).length()>0){
                    note += c.getString(0)+"\n";
                }
            } while (c.moveToNext());
            c.close();
            // Returns "" when note rows exist but all are empty, and null below when the contact
            // has no note rows.
            return note;
        }
        c.close();
        return null;
    }

    public boolean getCallerAddress(){
        //GET Address
        projection= new String[] {
                StructuredPostal.FORMATTED_ADDRESS,
        };
        selection=Data.CONTACT_ID+" = "+contactID+" AND "+Data.MIMETYPE+" = '"+StructuredPostal.CONTENT_ITEM_TYPE+"'";
        c=cr.query(
                uri, // URI
                projection, // Projection
                selection, // Selection
                null, // Selection args (none)
                null); //Sort Order
        // Only the first postal address is kept when the contact has several.
        if (c.moveToFirst()) {
            address=c.getString(0);
            c.close();
            return true;
        }
        c.close();
        return false;
    }

    public boolean getCallerNickName(){
        //QUERY NICK NAME
        projection= new String[] {
                Nickname.NAME
        };
        selection=Data.CONTACT_ID+" = "+contactID+" AND "+Data.MIMETYPE+" = '"+Nickname.CONTENT_ITEM_TYPE+"'";
        c=cr.query(
                uri, // URI
                projection, // Projection
                selection, // Selection
                null, // Selection args (none)
                null); //Sort Order
        boolean isNotEmpty=false;
        if (c.moveToFirst()) {
            nickName=c.getString(0);
            c.close();
            // True only for a non-empty first nickname, so a blank nickname row counts as none.
            if (!TextUtils.isEmpty(nickName)){
                isNotEmpty=true;
            }
            return isNotEmpty;
        }
        c.close();
        return isNotEmpty;
    }

    public boolean getCallerJob(){
        //GET JOB
        projection= new String[] {
                Organization.COMPANY,
                Organization.TITLE,
        };
        selection=Data.CONTACT_ID+" = "+contactID+" AND "+Data.MIMETYPE+" = '"+Organization.CONTENT_ITEM_TYPE+"'";
        c=cr.query(
                uri, // URI
                projection, // Projection
                selection, // Selection
                null, // Selection args (none)
                null); //Sort Order
        // True as soon as an organization row exists, even if company or title in it is null.
        if (c.moveToFirst()) {
            organizationName=c.getString(0);
            organizationTitle=c.getString(1);
            c.close();
            return true;

        }
        c.close();
        return false;
    }

    public String getCallerGroups(){
        //GET GROUPS
        projection= new String[] {
                GroupMembership.GROUP_ROW_ID
        };
        selection=Data.CONTACT_ID+" = "+contactID+" AND "+Data.MIMETYPE+" = '"+GroupMembership.CONTENT_ITEM_TYPE+"'";
        c=cr.query(
                uri, // URI
                projection, // Projection
                selection, // Selection
                null, // Selection args (none)
                null); //Sort Order
        if (c.moveToFirst()) {
            groups="";
            do {
                // Membership rows hold only a group row id, so each one needs a second query on
                // the groups table to get the title.
                String[] projection2 = new String[] {
                        ContactsContract.Groups.TITLE,
                };
                String selection2=ContactsContract.Groups._ID+" = "+c.getString(0);
                Cursor c2=cr.query(
                        ContactsContract.Groups.CONTENT_URI, // URI
                        projection2, // Projection
                        selection2, // Selection
                        null, // Selection args (none)
                        null); //Sort Order
                // An id with no matching group adds nothing; found titles are joined with trailing
                // newlines.
                if (c2.moveToFirst()) {
                    groups += c2.getString(0)+"\n";
                }
                c2.close();
            } while (c.moveToNext());
            c.close();
            return groups;
        }
        c.close();
        // Null means no memberships at all, which the card uses to skip the groups line.
        return null;
    }

    public boolean getLastCallInfo(){
        //QUERY LAST CALL TYPE
        projection= new String[] {
                CallLog.Calls.GEOCODED_LOCATION,
                CallLog.Calls.TYPE,
                CallLog.Calls.DATE,
        };
        // A LIKE pattern with a leading % matches any stored number ending in callerNumber, so
        // "0101234567" also matches "+20101234567"; sorting by DATE descending puts the newest
        // call first.
        selection = CallLog.Calls.NUMBER + " LIKE ?";
        Cursor cCall=cr.query(
                CallLog.Calls.CONTENT_URI, // URI
                projection, // Projection
                selection, // Selection
                new String[] {"%"+callerNumber}, // Selection args
                CallLog.Calls.DATE+" DESC"); //Sort Order
        if (cCall.moveToFirst()) {
            // Indexes follow the projection: 0 location, 1 call type, 2 date in epoch
            // milliseconds.
            lastCallTime=Long.parseLong(cCall.getString(2));
            lastCallTimeString=new Date(lastCallTime).toLocaleString();
            numberLocation=cCall.getString(0);
            callType=cCall.getInt(1);
            cCall.close();
            return true;
        }
        cCall.close();
        return false;
    }
}
