/*
 * Banner item with an image resource id, an image address, a click-through address and a target
 * code, made Parcelable so it can be written into a Parcel and rebuilt from one.
 */
package com.raltatro.android.nicolasframwork.data;

import android.os.Parcel;
import android.os.Parcelable;

public class BannerData implements Parcelable {

	/**
	 * 图片资源ID
	 */
	private int mImgID;
	/**
	 * 图片地址
	 */
	private String mImgUrl;
	/**
	 * 点击图片显示的图片地址
	 */
	private String mToUrl;
	/**
	 * 点击图片,跳转的目标
	 */
	private int mToWhere;

	public int getmImgID() {
		return mImgID;
	}

	public void setmImgID(int mImgID) {
		this.mImgID = mImgID;
	}

	public int getmToWhere() {
		return mToWhere;
	}

	public void setmToWhere(int mToWhere) {
		this.mToWhere = mToWhere;
	}

	public String getmImgUrl() {
		return mImgUrl;
	}

	public void setmImgUrl(String mImgUrl) {
		this.mImgUrl = mImgUrl;
	}

	public String getmToUrl() {
		return mToUrl;
	}

	public void setmToUrl(String mToUrl) {
		this.mToUrl = mToUrl;
	}

	public BannerData() {
		super();
	}

	/**
	 * Reads fields in the same order writeToParcel writes them (int, string, string, int).
	 * Reordering one side without the other misreads every later field.
	 */
	public BannerData(Parcel source) {
		mImgID = source.readInt();
		mImgUrl = source.readString();
		mToUrl = source.readString();
		mToWhere = source.readInt();
	}

	@Override
	public int describeContents() {
		// 0 means the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mImgID);
		dest.writeString(mImgUrl);
		dest.writeString(mToUrl);
		dest.writeInt(mToWhere);
	}
	/**
	 * Android requires this static CREATOR to rebuild instances from a Parcel. It delegates to the
	 * Parcel constructor.
	 */
	public static final Parcelable.Creator<BannerData> CREATOR = new Creator<BannerData>() {
		@Override
		public BannerData createFromParcel(Parcel source) {
			return new BannerData(source);
		}

		@Override
		public BannerData[] newArray(int size) {
			return new BannerData[size];
		}
	};
}
