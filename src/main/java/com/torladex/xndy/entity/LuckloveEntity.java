/*
 * Extends the friend profile with a middle-size avatar and makes it Parcelable. writeToParcel
 * writes every field in constructor order, and CREATOR reads them back in that same order to
 * rebuild an equal object.
 */
package com.torladex.xndy.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One user in the opposite-sex list (row and table views). Parcelable because
 * LuckloveTableEntity writes its items with writeValue.
 */
public class LuckloveEntity extends FriendEntity implements Parcelable {
	/**
	 * The middle-size avatar path, separate from the inherited avatar.
	 */
	private String avatar_middle;

	public LuckloveEntity(String uid, String avatar, String name, String location,
			String lastactive, int sex, int age, int height, int weight,
			String distance, String description, int vip, String city,
			String education, String avatar_middle) {
		super(uid, avatar, name, location, lastactive, sex, age, height, weight,
				distance, description, vip, city, education);
		this.avatar_middle = avatar_middle;
	}

	/**
	 * Exposes the inherited distance text, which FriendEntity has no getter for.
	 */
	public String getDistance() {
		return distance;
	}

	public String getavatar_middle() {
		return avatar_middle;
	}

	@Override
	public int describeContents() {
		// Zero because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The constructor's argument order; createFromParcel reads in this same order.
		dest.writeString(uid);
		dest.writeString(avatar);
		dest.writeString(name);
		dest.writeString(location);
		dest.writeString(lastactive);
		dest.writeInt(sex);
		dest.writeInt(age);
		dest.writeInt(height);
		dest.writeInt(weight);
		dest.writeString(distance);
		dest.writeString(description);
		dest.writeInt(vip);
		dest.writeString(city);
		dest.writeString(education);
		dest.writeString(avatar_middle);
	}

	/**
	 * A new field must be written and read at the same position in both methods. Otherwise every
	 * later value lands in the wrong field, or an int is read where a string was written.
	 */
	public static final Parcelable.Creator<LuckloveEntity> CREATOR = new Parcelable.Creator<LuckloveEntity>() {

		@Override
		public LuckloveEntity createFromParcel(Parcel source) {
			// Strings are read with readString and ints with readInt, exactly matching the write
			// calls; a null string written earlier comes back as null.
			String uid = source.readString();
			String avatar = source.readString();
			String name = source.readString();
			String location = source.readString();
			String lastactive = source.readString();
			int sex = source.readInt();
			int age = source.readInt();
			int height = source.readInt();
			int weight = source.readInt();
			String distance = source.readString();
			String description = source.readString();
			int vip = source.readInt();
			String city = source.readString();
			String education = source.readString();
			String avatar_middle = source.readString();
			return new LuckloveEntity(uid, avatar, name, location, lastactive, sex,
					age, height, weight, distance, description, vip, city,
					education, avatar_middle);
		}

		@Override
		public LuckloveEntity[] newArray(int size) {
			return new LuckloveEntity[size];
		}
	};
}
