/*
 * Fills an FFUserInfo from the contacts provider's data rows, either those of one contact id or
 * those of the device owner's profile. The two public methods differ only in the URI and filter
 * they hand to readData, which walks every row, picks by MIME type and copies the matching
 * columns. It returns null when the provider refuses access, and an info with all fields null when
 * nothing matches.
 */
package com.elsadex.libs.spa.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.elsadex.libs.spa.models.FFUserInfo;

/**
 * Reads a name, e-mail, phone and postal address from the contacts provider, for one contact or for
 * the device owner's profile. Needs READ_CONTACTS.
 */
public class SPAAdressHelper {

    public static FFUserInfo getContactInfo(String contactId, Context context) {
        return readData(context, ContactsContract.Data.CONTENT_URI,
                ContactsContract.Data.CONTACT_ID + " = ?", new String[]{contactId});
    }

    public static FFUserInfo getProfileInfo(Context context) {
        // The profile's data directory holds only the owner's rows, so no selection is needed.
        return readData(context, Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI,
                ContactsContract.Contacts.Data.CONTENT_DIRECTORY), null, null);
    }

    private static FFUserInfo readData(Context context, Uri uri, String selection, String[] args) {
        FFUserInfo info = new FFUserInfo();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            // A null projection asks for all columns; get then returns null for any column a row
            // lacks.
            cursor = resolver.query(uri, null, selection, args, null);
            while (cursor != null && cursor.moveToNext()) {
                String mime = get(cursor, ContactsContract.Data.MIMETYPE);
                // Each name row overwrites the previous one, so the last name row wins.
                if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mime)) {
                    info.firstName = get(cursor, ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);
                    info.lastName = get(cursor, ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME);
                } else if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mime) && info.email == null) {
                    info.email = get(cursor, ContactsContract.CommonDataKinds.Email.ADDRESS);
                } else if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mime) && info.phone == null) {
                    info.phone = get(cursor, ContactsContract.CommonDataKinds.Phone.NUMBER);
                } else if (ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equals(mime) && info.street == null) {
                    info.street = get(cursor, ContactsContract.CommonDataKinds.StructuredPostal.STREET);
                    info.city = get(cursor, ContactsContract.CommonDataKinds.StructuredPostal.CITY);
                    info.region = get(cursor, ContactsContract.CommonDataKinds.StructuredPostal.REGION);
                    info.postalCode = get(cursor, ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE);
                }
            }
        } catch (SecurityException e) {
            // A missing contacts permission makes the query throw SecurityException, reported as
            // null rather than an empty info.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return info;
    }

    private static String get(Cursor cursor, String column) {
        // getColumnIndex gives -1 for an unknown column, turned into null here.
        int index = cursor.getColumnIndex(column);
        return index >= 0 ? cursor.getString(index) : null;
    }
}
