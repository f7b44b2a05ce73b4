/*
 * Holds one contact's identity, login, rank, list position and social-network fields as public
 * mutable fields with paired accessors. compareTo orders contacts by login without regard to case,
 * so a list of contacts sorts alphabetically.
 */
package com.quarotix.android.enumerados.entity;

public class Contact implements Comparable<Contact> {
	public String id;
	public String login;
	public int    rank_status;
	public String fb_id;
	public String fb_image;
	public String fb_invitable_id;
	/**
	 * Starts false and changes only through the field or setFb_contact.
	 */
	public boolean fb_contact = false;
	public int position;

	public Contact() {
		super();
	}

	/**
	 * Fills id, fb_id, login, rank and position only; fb_image and fb_invitable_id stay null and
	 * fb_contact stays false until set.
	 */
	public Contact(String id, String fb_id, String login, int rank_Status, int position) {
		this.id          = id;
		this.fb_id         = fb_id;
		this.login       = login;
		this.rank_status = rank_Status;
		this.position = position;
	}

	public String getFb_image() {
		return fb_image;
	}

	public void setFb_image(String fb_image) {
		this.fb_image = fb_image;
	}

	public String getFb_invitable_id() {
		return fb_invitable_id;
	}

	public void setFb_invitable_id(String fb_invitable_id) {
		this.fb_invitable_id = fb_invitable_id;
	}

	public String getFb_id() {
		return fb_id;
	}

	public void setFb_id(String fb_id) {
		this.fb_id = fb_id;
	}

	public boolean isFb_contact() {
		return fb_contact;
	}

	public void setFb_contact(boolean fb_contact) {
		this.fb_contact = fb_contact;
	}

	/**
	 * Reads and writes the same fb_id field as getFb_id and setFb_id.
	 */
	public String getFbId() {
		return fb_id;
	}

	public void setFbId(String fb_id) {
		this.fb_id = fb_id;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getRank_status() {
		return rank_status;
	}

	public void setRank_status(int rank_status) {
		this.rank_status = rank_status;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	@Override
	public String toString() {
		// Leaves out fb_image, fb_invitable_id, fb_contact and position.
		return "Contact [id=" + id + ", login=" + login + ", rank_status="
			+ rank_status + ", fb_id=" + fb_id + "]";
	}

	@Override
	public int compareTo(Contact anotherContact) {
		int res;
		// Upper-casing both logins makes "ana" and "Ana" compare as 0 and puts "bob" after "Ana".
		try {
			//upper-case copy of this contact's login for comparison
			String mayusContact = login.toUpperCase();
			//upper-case copy of the other contact's login (given as a parameter)
			String mayusAnotherContact = anotherContact.login.toUpperCase();
			//CompareTo returns positive number if string is > than given object, and negative number when string is < than given object, and 0 if are equals (alphabetically of course)
			res = mayusContact.compareTo(mayusAnotherContact);
		} catch (NullPointerException e) {
			e.printStackTrace();
			// A null login on either side, or a null anotherContact, lands here and gives -1
			// whichever contact it is.
			res = -1;
		}
		return res;
	}
}
