/*
 * Carries one submitted paper as it appears in a listing: the student's names and user name, the
 * paper title, an object id, the submission date, a report link, a status, and the overlap and
 * score figures. Every value is a string, and nothing here parses or checks it.
 */
package org.calrorix.turnitin.domain;

public class Submission {
	private String firstname;
	private String lastname;
	private String username;
	private String title;
	private String objectId;
	private String dateSubmitted;
	private String reporturl;
	private String status;
	/**
	 * Held as text; a caller that compares it as a number must parse it first, as the web test
	 * does with Integer.parseInt.
	 */
	private String overlap;
	private String score;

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
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getObjectId() {
		return objectId;
	}
	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}
	public String getDateSubmitted() {
		return dateSubmitted;
	}
	public void setDateSubmitted(String dateSubmitted) {
		this.dateSubmitted = dateSubmitted;
	}
	public String getReporturl() {
		return reporturl;
	}
	public void setReporturl(String reporturl) {
		this.reporturl = reporturl;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getOverlap() {
		return overlap;
	}
	public void setOverlap(String overlap) {
		this.overlap = overlap;
	}
	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		this.score = score;
	}
}
