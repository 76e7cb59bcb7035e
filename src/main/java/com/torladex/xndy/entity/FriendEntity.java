/*
 * Holds one user's profile as it appears in a friend list; the constructor stores every value as
 * given, with no checks. Only some fields have public getters here. Subclasses read the rest
 * (location, lastactive, sex, height, weight, distance) directly through the protected fields.
 */
package com.torladex.xndy.entity;

/**
 * One user in a friend list.
 */
public class FriendEntity extends Entity {
	protected String uid;
	protected String avatar;
	protected String name;
	protected String location;
	protected String lastactive;
	protected int sex;
	protected int age;
	/**
	 * height and weight are stored as plain numbers; no unit is set here.
	 */
	protected int height;
	protected int weight;
	/**
	 * The distance is kept as text, not as a number.
	 */
	protected String distance;
	protected String description;
	/** 1 = VIP. */
	protected int vip;
	/** The place text shown in lists. */
	protected String city;
	protected String education;

	public FriendEntity(String uid, String avatar, String name, String location,
			String lastactive, int sex, int age, int height, int weight,
			String distance, String description, int vip, String city,
			String education) {
		this.uid = uid;
		this.avatar = avatar;
		this.name = name;
		this.location = location;
		this.lastactive = lastactive;
		this.sex = sex;
		this.age = age;
		this.height = height;
		this.weight = weight;
		this.distance = distance;
		this.description = description;
		this.vip = vip;
		this.city = city;
		this.education = education;
	}

	public String getUid() {
		return uid;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getName() {
		return name;
	}

	public int getAge() {
		return age;
	}

	public String getDescription() {
		return description;
	}

	public int getVip() {
		return vip;
	}

	public String getCity() {
		return city;
	}

	public String getEducation() {
		return education;
	}
}
