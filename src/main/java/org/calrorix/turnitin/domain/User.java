/*
 * Holds an application user's login name, password, first and last names, e-mail address, an
 * instructor flag and a role string.
 */
package org.calrorix.turnitin.domain;

public class User {
	private String username;
	private String password;
	private String firstname;
	private String lastname;
	private String email;
	/**
	 * Kept apart from role, so a user can be an instructor without being an admin, and the other
	 * way round.
	 */
	private boolean instructor;
	private String role;

	/**
	 * An exact, case-sensitive match on the role text, so a null role or any other spelling gives
	 * false; the instructor flag plays no part.
	 */
	public boolean isAdmin() {
		return "admin".equals(role);
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getFirstname() {
		return firstname;
	}
	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}
	public String getLastname() {
		return lastname;
	}
	public void setLastname(String lastname) {
		this.lastname = lastname;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public boolean isInstructor() {
		return instructor;
	}
	public void setInstructor(boolean instructor) {
		this.instructor = instructor;
	}
	public String getRole() {
		return role;
	}
	public void setRole(String role) {
		this.role = role;
	}
}
