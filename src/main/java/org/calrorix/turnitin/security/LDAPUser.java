/*
 * Holds the four directory attributes that StaffLDAP reads for a staff entry: uid as username,
 * givenName, sn as surname and mail as email. A field stays null when the entry lacks that
 * attribute.
 */
package org.calrorix.turnitin.security;

public class LDAPUser {
	private String username;
	private String givenname;
	private String surname;
	private String email;

	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getGivenname() {
		return givenname;
	}
	public void setGivenname(String givenname) {
		this.givenname = givenname;
	}
	public String getSurname() {
		return surname;
	}
	public void setSurname(String surname) {
		this.surname = surname;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
}
