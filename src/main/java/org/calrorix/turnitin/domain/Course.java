/*
 * Holds one class as plain properties: its code, its description, start and due dates kept as
 * unparsed strings, a contact e-mail address, an auto-enrol flag and the user names of its
 * instructors.
 */
package org.calrorix.turnitin.domain;

import java.util.List;

public class Course implements Turnitin {
	private String coursecode;
	private String description;
	private String startdate;
	private String duedate;
	private String emailaddress;
	/**
	 * False until set, so a course built without calling the setter is not auto-enrolled.
	 */
	private boolean autoenroll;
	/**
	 * The setter stores the caller's list itself and the getter returns that same list, so a
	 * change made through either is seen by both; it is null until set.
	 */
	private List<String> instructors;

	public String getCoursecode() {
		return coursecode;
	}
	public void setCoursecode(String coursecode) {
		this.coursecode = coursecode;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getStartdate() {
		return startdate;
	}
	public void setStartdate(String startdate) {
		this.startdate = startdate;
	}
	public String getDuedate() {
		return duedate;
	}
	public void setDuedate(String duedate) {
		this.duedate = duedate;
	}
	public String getEmailaddress() {
		return emailaddress;
	}
	public void setEmailaddress(String emailaddress) {
		this.emailaddress = emailaddress;
	}
	public boolean isAutoenroll() {
		return autoenroll;
	}
	public void setAutoenroll(boolean autoenroll) {
		this.autoenroll = autoenroll;
	}
	public List<String> getInstructors() {
		return instructors;
	}
	public void setInstructors(List<String> instructors) {
		this.instructors = instructors;
	}
}
