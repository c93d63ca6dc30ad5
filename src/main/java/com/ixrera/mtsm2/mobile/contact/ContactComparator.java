/*
 * Orders contacts by pinyin with spaces removed and letters upper-cased, using an English-locale
 * Collator, so "li si" and "LISI" compare equal.
 */
package com.ixrera.mtsm2.mobile.contact;

import com.ixrera.mtsm2.mobile.ContactP;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class ContactComparator implements Comparator<ContactP>{

	@Override
	public int compare(ContactP p1, ContactP p2) {
		Comparator cmp = Collator.getInstance(Locale.ENGLISH);
		return cmp.compare(p1.getPinyin().replaceAll(" ", "").toUpperCase(), p2.getPinyin().replaceAll(" ", "").toUpperCase());
	}

}
