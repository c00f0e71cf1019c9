package com.selnoto.android.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.selnoto.android.model.Contact;

import java.util.ArrayList;
import java.util.List;

public class ContactsUtil {

	public static boolean shouldRequestPermission(Context context) {
		return !context.getSharedPreferences("user_behavior", Context.MODE_PRIVATE).getBoolean("contacts_uploaded", false);
	}

	public static void markContactsUploaded(Context context) {
		context.getSharedPreferences("user_behavior", Context.MODE_PRIVATE).edit().putBoolean("contacts_uploaded", true).apply();
	}

	public static void readContacts(final Context context, final OnContactsReadListener listener) {
		new Thread() {
			@Override
			public void run() {
				List<Contact> contacts = new ArrayList<>();
				Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						Contact contact = new Contact();
						contact.name = cursor.getString(0);
						contact.mobile = cursor.getString(1).replaceAll("[^0-9]", "");
						contacts.add(contact);
					}
					cursor.close();
				}
				listener.onContactsRead(contacts);
			}
		}.start();
	}

	public interface OnContactsReadListener {
		void onContactsRead(List<Contact> contacts);
	}
}
