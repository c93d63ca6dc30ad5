package com.ixrera.mtsm.activity.address;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * The phone's own contacts for the tests (the Contacts provider is the phone's): rows of name and
 * number, answered to any query in the projection asked for (display_name, data1, contact_id,
 * sort_key).
 */
public class PhoneContactsProvider extends ContentProvider {

	/**
	 * Static and shared across tests; register clears it each time.
	 */
	static final List<String[]> ROWS = new ArrayList<String[]>();

	/** Registers the provider with these contacts: name, number, name, number, ... */
	public static void register(String... namesAndNumbers) {
		ROWS.clear();
		// Pairs of name and number; an odd count throws ArrayIndexOutOfBoundsException on the last
		// name.
		for (int i = 0; i < namesAndNumbers.length; i += 2) {
			ROWS.add(new String[] { namesAndNumbers[i], namesAndNumbers[i + 1] });
		}
		// Registered under the contacts authority so resolver queries for contacts reach this
		// provider.
		Robolectric.setupContentProvider(PhoneContactsProvider.class, ContactsContract.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Selection and sort order are ignored: every query returns all rows in registration
		// order. The projection must not be null.
		MatrixCursor c = new MatrixCursor(projection);
		for (int i = 0; i < ROWS.size(); i++) {
			Object[] row = new Object[projection.length];
			for (int j = 0; j < projection.length; j++) {
				String column = projection[j];
				if (ContactsContract.Contacts.DISPLAY_NAME.equals(column)) {
					row[j] = ROWS.get(i)[0];
				} else if (ContactsContract.CommonDataKinds.Phone.NUMBER.equals(column)) {
					row[j] = ROWS.get(i)[1];
				} else if (ContactsContract.CommonDataKinds.Phone.CONTACT_ID.equals(column)) {
					// Contact ids are 1-based positions: the first registered contact is 1.
					row[j] = i + 1;
				} else {
					// Every other column, sort_key among them, gets the name, so sorting by that
					// key sorts by name.
					row[j] = ROWS.get(i)[0];
				}
			}
			c.addRow(row);
		}
		return c;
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
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
