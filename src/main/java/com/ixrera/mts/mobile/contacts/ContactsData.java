/*
 * Holds one row for the Android contacts data table and turns it into a batch insert operation.
 * The PersonInfo constructor maps a person entry to either a structured name row or a phone row.
 * The raw contact ID must be set afterwards, before parseContentProviderOperation is called, so
 * the row is tied to its contact.
 */
package com.ixrera.mts.mobile.contacts;

import android.content.ContentProviderOperation;
import android.net.Uri;
import android.provider.ContactsContract;

public class ContactsData {
	
	private Long raw_contact_id;
	/**
	 * 联系方式类型
	 */
	private String minitype;
	/**
	 * 联系方式
	 */
	private String data1;
	/**
	 * 类型 NULL,姓名,电话类型
	 */
	private String data2;
	
	public ContactsData(){}
	
	public ContactsData(PersonInfo pi) {
		// -100000: 姓名, -1: 工作电话, 其他: 其他电话
		if (pi.getP3().intValue() == -100000) {
			this.setMinitype(android.provider.ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
			this.setData1(pi.getP4());
			// For a name row, DATA2 gets the same text as DATA1, so it fills both the display name
			// and the given name columns.
			this.setData2(pi.getP4());
		} else if (pi.getP3().intValue() == -1) {
			this.setMinitype(android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
			this.setData1(pi.getP4());
			// The phone type is stored as the text of the platform constant, the form the DATA2
			// column holds here.
			this.setData2(String.valueOf(android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_WORK));
		} else {
			this.setMinitype(android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
			this.setData1(pi.getP4());
			this.setData2(String.valueOf(android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_OTHER));
		}
	}
	
	public ContentProviderOperation parseContentProviderOperation() {
		// A missing raw contact ID only prints a message; the operation is still built, with a
		// null ID.
		if (this.getRaw_contact_id() == null) {
			System.out.println("data null......................");
		}
		Uri uri = ContactsContract.Data.CONTENT_URI;
		ContentProviderOperation operation = ContentProviderOperation.newInsert(uri)
				.withValue(ContactsContract.Data.RAW_CONTACT_ID, this.getRaw_contact_id())
				.withValue(ContactsContract.Data.MIMETYPE, this.getMinitype())
				.withValue(ContactsContract.Data.DATA1, this.getData1())
				.withValue(ContactsContract.Data.DATA2, this.getData2())
				.build();
		return operation;
	}
	
	public Long getRaw_contact_id() {
		return raw_contact_id;
	}
	public void setRaw_contact_id(Long rawContactId) {
		raw_contact_id = rawContactId;
	}
	public String getMinitype() {
		return minitype;
	}
	public void setMinitype(String minitype) {
		this.minitype = minitype;
	}
	public String getData1() {
		return data1;
	}
	public void setData1(String data1) {
		this.data1 = data1;
	}
	public String getData2() {
		return data2;
	}
	public void setData2(String data2) {
		this.data2 = data2;
	}
}
