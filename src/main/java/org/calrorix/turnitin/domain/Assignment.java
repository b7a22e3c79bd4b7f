/*
 * Holds one assignment's data as a mutable bean: a title, start and due dates, a course code,
 * several link strings, instructions and a set of report and check settings, all kept as Strings,
 * plus a boxed Integer id. Each field is private and has a plain getter and setter that store and
 * return the value as given, with no validation, defaults or conversion. It implements the empty
 * Turnitin interface, so that adds no methods to it.
 */
package org.calrorix.turnitin.domain;

public class Assignment implements Turnitin{
	
	
	private String title;
	/**
	 * Both dates are raw text, and nothing here parses or orders them, so their format is whatever
	 * the caller sets and a due date before the start date is accepted.
	 */
	private String startdate;
	private String duedate;
	/**
	 * Boxed rather than int, so it is null until setId is called; a caller that unboxes it before
	 * then gets a NullPointerException.
	 */
	private Integer id;
	private String coursecode;
	/**
	 * Differs from editLink only by case: the two are separate fields with their own accessor
	 * pairs, and setting one leaves the other as it was.
	 */
	private String editlink;
	private String instructions;
	/**
	 * The link fields hold plain text, with no check that the value is a well-formed address.
	 */
	private String submissionsLink;
	private String editLink;
	private String deleteLink;
	/**
	 * From here down, each setting is stored as a String rather than a boolean or number, so a
	 * flag or choice is whatever text the caller sets, and it is null until set.
	 */
	private String generatereports;
	private String generatespeed;
	private String viewreports;
	private String excludebibliography;
	private String excludequoted;
	private String excludetype;
	private String allowsubmissions;
	private String submitto;
	private String studentcheck;
	private String internetcheck;
	private String journalcheck;
	private String savefuture;
	
	
	


	
	
	


	public String getAllowsubmissions() {
		return allowsubmissions;
	}


	public void setAllowsubmissions(String allowsubmissions) {
		this.allowsubmissions = allowsubmissions;
	}


	public String getExcludebibliography() {
		return excludebibliography;
	}


	public void setExcludebibliography(String excludebibliography) {
		this.excludebibliography = excludebibliography;
	}


	public String getExcludequoted() {
		return excludequoted;
	}


	public void setExcludequoted(String excludequoted) {
		this.excludequoted = excludequoted;
	}


	public String getExcludetype() {
		return excludetype;
	}


	public void setExcludetype(String excludetype) {
		this.excludetype = excludetype;
	}


	public String getGeneratereports() {
		return generatereports;
	}


	public void setGeneratereports(String generatereports) {
		this.generatereports = generatereports;
	}


	public String getGeneratespeed() {
		return generatespeed;
	}


	public void setGeneratespeed(String generatespeed) {
		this.generatespeed = generatespeed;
	}


	public String getInternetcheck() {
		return internetcheck;
	}


	public void setInternetcheck(String internetcheck) {
		this.internetcheck = internetcheck;
	}


	public String getJournalcheck() {
		return journalcheck;
	}


	public void setJournalcheck(String journalcheck) {
		this.journalcheck = journalcheck;
	}


	public String getSavefuture() {
		return savefuture;
	}


	public void setSavefuture(String savefuture) {
		this.savefuture = savefuture;
	}


	public String getStudentcheck() {
		return studentcheck;
	}


	public void setStudentcheck(String studentcheck) {
		this.studentcheck = studentcheck;
	}


	public String getSubmitto() {
		return submitto;
	}


	public void setSubmitto(String submitto) {
		this.submitto = submitto;
	}

	

	public String getViewreports() {
		return viewreports;
	}


	public void setViewreports(String viewreports) {
		this.viewreports = viewreports;
	}


	public String getDeleteLink() {
		return deleteLink;
	}


	public void setDeleteLink(String deleteLink) {
		this.deleteLink = deleteLink;
	}


	/**
	 * Reads editLink; getEditlink further down reads the other, lower-case field.
	 */
	public String getEditLink() {
		return editLink;
	}


	public void setEditLink(String editLink) {
		this.editLink = editLink;
	}


	public String getSubmissionsLink() {
		return submissionsLink;
	}


	public void setSubmissionsLink(String submissionsLink) {
		this.submissionsLink = submissionsLink;
	}


	public String getInstructions() {
		return instructions;
	}


	public void setInstructions(String instructions) {
		this.instructions = instructions;
	}


	/**
	 * Reads the lower-case editlink field, not the editLink returned by getEditLink.
	 */
	public String getEditlink() {
		return editlink;
	}


	public void setEditlink(String editlink) {
		this.editlink = editlink;
	}


	public String getCoursecode() {
		return coursecode;
	}


	public void setCoursecode(String coursecode) {
		this.coursecode = coursecode;
	}


	/**
	 * Returns null when no id has been set.
	 */
	public Integer getId() {
		return id;
	}


	public void setId(Integer id) {
		this.id = id;
	}


	public String getDuedate() {
		return duedate;
	}


	public void setDuedate(String duedate) {
		this.duedate = duedate;
	}


	public String getStartdate() {
		return startdate;
	}


	public void setStartdate(String startdate) {
		this.startdate = startdate;
	}


	public String getTitle() {
		return title;
	}


	public void setTitle(String title) {
		this.title = title;
	}

}
