/*
 * Declares the operations the rest of the program uses for courses, assignments, submissions,
 * enrollment and class membership, taking domain objects or plain course codes and usernames.
 * Class and assignment changes come in two forms: one that takes the acting User and returns a
 * String, and a Locally variant that takes only the stored values. Listing methods take start and
 * end, and several also take a limit flag, each with a count method that takes the same arguments
 * so a caller can page through results. The scheduler calls pollDBToKeepConnectionAlive on a
 * timer.
 */
package org.calrorix.turnitin.service;

import java.util.List;

import org.calrorix.turnitin.api.TurnitinOps;
import org.calrorix.turnitin.domain.Assignment;
import org.calrorix.turnitin.domain.AutoEnroll;
import org.calrorix.turnitin.domain.Course;
import org.calrorix.turnitin.domain.User;

public interface TurnitinService {
    public String connect(User user);
    public void deleteClass(String courseCode);
    public String createClass(Course course,User user);
    public String updateClass(Course course,User user);
    public String uploadAssignment(Course course,Assignment assignment,User user,String filename,String filepath);
    public int getTotalCourseCount(String internetEmailAddress,int start,int end,boolean limit,String query);
    public List<Course> getCourses(String username,int start,int end);
    /**
     * Takes the same arguments as getCourses, so one set of values gives both a page and its
     * count.
     */
    public int getCoursesCount(String username,int start, int end);
    public List<Course> searchCourses(String query,int start,int end,boolean limit);
    /**
     * Takes the same arguments as searchCourses, so the same values should be passed to both when
     * paging a search.
     */
    public int getTotalCourseSearchCount(String query,int start,int end,boolean limit);
    public void updateClassLocally(String emailaddress,String coursecode,String description,boolean autoEnroll);
  
    public void saveClassLocally(String emailaddress,String username,String coursecode,String description,String startDate,String dueDate);
    
    public String createAssignment(Assignment assignment,String coursecode,User presentinstructor);
    public String updateAssignment(Assignment assignment,String coursecode,String oldTitle,User presentinstructor);
    public String deleteAssignment(Assignment assignment,String coursecode,String oldTitle,User presentinstructor);
    public List<Assignment> getAssignments(String coursecode,int start,int end,boolean limit);
    /**
     * Mirrors the arguments of getAssignments for paging an assignment list.
     */
    public int getTotalAssignments(String coursecode,int start,int end,boolean limit);
    public Assignment getAssignment(String title);
    /**
     * Takes a Number, so callers may pass any numeric type, while Assignment itself stores its id
     * as an Integer.
     */
    public Assignment getAssignmentById(Number id);
    public Course getCourseByCode(String courseCode);
    /**
     * getCourseByCode and this method each take a single course-code string; the interface alone
     * does not say how they differ.
     */
    public Course getCourse(String coursecode);
    public Course getCourseBytitle(String title);
    public void saveAssignmentLocally(Assignment assignment,String coursecode);
    public void updateAssignmentLocally(Assignment assignment,Number assignmentid,String coursecode);
    public void deleteAssignmentLocally(Assignment assignment,Number assignmentid,String coursecode);
    public String listSubmissions(Course course, Assignment assignment,User instructorPresenting);
	public String checkForSubmissionAsLecturer(Course course, Assignment assignment, User instructorPresenting);
	/**
	 * The only method here declared to throw a checked Exception, so every caller must catch or
	 * declare it.
	 */
	public String getReportUrl(User user, String objectId, boolean lecturer) throws Exception;
    public TurnitinOps getTurnitinOps();
	public String joinClass(Course course, User courseStudent);
	public List<AutoEnroll> getAutoEnrollCourses(String username);
	public boolean courseCodeExists(String coursecode);
	/**
	 * Returns one boolean for the whole list of usernames rather than a result for each student.
	 */
	public boolean saveAutoenrollStudents(List<String> studentUsernames, String courseCode);
	public boolean userAutoEnrolled(String studentUsername, String courseCode);
	
	
	public List<User> getInstructors();
	public List<User> getInstructors(String courseCode);
	
	public void addClassInstructor(String username, String courseCode);
	
	public void removeClassInstructor(String username, String courseCode);
	
	/**
	 * Argument order is course code then username, the reverse of addClassInstructor and
	 * removeClassInstructor, which take the username first.
	 */
	public boolean isClassInstructor(String coursecode, String username);

	//Keep the database connection alive
	public void pollDBToKeepConnectionAlive();

	public void addClassStudent(String student, String courseCode);
	
	public void removeClassStudent(String student, String courseCode);

	/**
	 * Also takes the course code first, unlike addClassStudent and removeClassStudent, which take
	 * the student first.
	 */
	public boolean classStudentExists(String courseCode, String username);

	public List<Course> getStudentCourses(String username);
}
