/*
 * Persisted location point. Latitude and longitude become REAL columns and time an INTEGER; the
 * string id is the primary key, so saving with a known id replaces that row.
 */
package com.ixrera.mts.mobile.persistence.model;

/**
 * 位置记录：一个用户在某一时刻（毫秒）的经纬度。
 */
public class LocationMdl extends AbstractBaseModel {
	private static final long serialVersionUID = 1L;
	private String id;
	private String userid;
	private double latitude;
	private double longitude;
	/**
	 * Held in a long because a millisecond count in an int would overflow after about 24.8 days.
	 */
	private long time;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String theId) {
		this.id = theId;
	}
}
