/*
 * Carries a contact's name and number. As a CharSequence it reads as the number alone, or empty
 * when tel is null, while its Parcelable form keeps both fields. length, charAt and subSequence
 * all delegate to toString, so they always agree with it.
 */
package com.ixrera.mtsm2.mobile.contact;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 选择器返回的一个联系人（姓名、号码）。放在 ArrayList&lt;CharSequence&gt; "datas" 里返回，接收方再转换回来，
 * 所以它是 CharSequence（内容为号码）；打包传递时按 Parcelable 写入，取回的仍是本类。
 */
public class ContactSelectorResult implements CharSequence, Parcelable {

	private String name;
	private String tel;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	@Override
	public int length() {
		return toString().length();
	}

	@Override
	public char charAt(int index) {
		return toString().charAt(index);
	}

	@Override
	public CharSequence subSequence(int start, int end) {
		return toString().subSequence(start, end);
	}

	@Override
	public String toString() {
		// A null number gives "", so length() returns 0 instead of throwing.
		return tel == null ? "" : tel;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// createFromParcel reads name and then tel, so this write order must match it.
		dest.writeString(name);
		dest.writeString(tel);
	}

	/**
	 * Creator that Parcelable needs for unpacking; it rebuilds the object through the setters.
	 */
	public static final Parcelable.Creator<ContactSelectorResult> CREATOR = new Parcelable.Creator<ContactSelectorResult>() {
		@Override
		public ContactSelectorResult createFromParcel(Parcel source) {
			ContactSelectorResult r = new ContactSelectorResult();
			r.setName(source.readString());
			r.setTel(source.readString());
			return r;
		}

		@Override
		public ContactSelectorResult[] newArray(int size) {
			return new ContactSelectorResult[size];
		}
	};
}
