/*
 * Pairs a username with a course code and an autoenroll flag as a plain mutable bean; the boolean
 * flag is false until set, and its getter is named isAutoenroll.
 */
package org.calrorix.turnitin.domain;

public class AutoEnroll {
	private String username;
	private String coursecode;
	private boolean autoenroll;
	
	public boolean isAutoenroll() {
		return autoenroll;
	}
	public void setAutoenroll(boolean autoenroll) {
		this.autoenroll = autoenroll;
	}
	public String getCoursecode() {
		return coursecode;
	}
	public void setCoursecode(String coursecode) {
		this.coursecode = coursecode;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}

	
	
}
