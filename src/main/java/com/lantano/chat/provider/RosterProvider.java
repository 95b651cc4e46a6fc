/*
 * Reads phone-book contacts through the Android contacts ContentResolver and turns them into
 * RosterItem lists. getRoster runs one query on the phone data table and builds an item from each
 * row's number and display name. getRosterFromRawContacts walks each raw contact row and runs a
 * second query per contact on the data table. Both methods reach the resolver through the
 * application singleton and close their cursors before returning.
 */
package com.lantano.chat.provider;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.lantano.chat.application.YZApplication;
import com.lantano.chat.entity.RosterItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 属性联系人，电话本里的联系人
 */
public class RosterProvider {
    
    private static final  String CONTACT_PATH="content://com.android.contacts/raw_contacts";
    private static final String CONTACT_DATA="content://com.android.contacts/data";
    private static final String NAME ="display_name";
    /**
     * data1 is the column that holds the phone number for phone rows, so NUM is used both in the
     * projection and to read the value.
     */
    private static final String NUM ="data1";

    private static Uri phoneUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

    public static List<RosterItem> getRoster(){
        List<RosterItem> rosterItems = new ArrayList<>();
        YZApplication application = YZApplication.getInstance();
        ContentResolver resolver = application.getApplicationContext().getContentResolver();
        Cursor cursor = resolver.query(phoneUri, new String[]{NUM, NAME}, null, null, null);
        while (cursor.moveToNext()) {
            String phoneNum = cursor.getString(cursor.getColumnIndex(NUM));
            // Rows without a number are skipped, and the remaining number has its spaces stripped,
            // so "138 0000 0000" is stored as "13800000000".
            if(TextUtils.isEmpty(phoneNum)) continue;
            phoneNum = phoneNum.replace(" ", "");
            RosterItem caller = new RosterItem(cursor.getString(cursor.getColumnIndex(NAME)), phoneNum);
            rosterItems.add(caller);
        }
        cursor.close();
        return rosterItems;
    }


    public static List<RosterItem> getRosterFromRawContacts(){
        List<RosterItem> rosterItems = new ArrayList<>();
        YZApplication application = YZApplication.getInstance();
        ContentResolver resolver = application.getApplicationContext().getContentResolver();
        Uri cantactsUrl = Uri.parse(CONTACT_PATH);
        Uri cantactsDataUrl = Uri.parse(CONTACT_DATA);
        Cursor cursor = resolver.query(cantactsUrl, new String[]{ContactsContract.RawContacts._ID},null, null, null);
            while (cursor.moveToNext()) {
                String contact_id = cursor.getString(0);
                if(! TextUtils.isEmpty(contact_id)){
                    // One query runs per raw contact, selecting data rows by RAW_CONTACT_ID;
                    // column 0 is DATA1 and column 1 is the MIME type, matching the getString
                    // indexes below.
                    Cursor cur = resolver.query(cantactsDataUrl, new String[]{ContactsContract.Data.DATA1,ContactsContract.Data.MIMETYPE},
                            ContactsContract.Data.RAW_CONTACT_ID + "=?", new String[]{contact_id}, null);
                    while (cur.moveToNext()) {
                        String data1 = cur.getString(0);
                        String type = cur.getString(1);

                        // A RosterItem is added for every data row of the contact, whatever its
                        // type; only phone rows get a mobile value.
                        RosterItem rosterItem = new RosterItem();
                        if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(type)) {
                            //手机号码
                            rosterItem.setMobile(data1);
                        } else if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(type)) {
                            //联系人名
                        }
                        rosterItems.add(rosterItem);
                    }
                    cur.close();
                }
            }
        cursor.close();
        return rosterItems;
    }
    


}
