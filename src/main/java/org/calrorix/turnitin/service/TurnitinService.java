package org.calrorix.turnitin.service;

import java.util.List;

import org.calrorix.turnitin.api.TurnitinOps;
import org.calrorix.turnitin.domain.Assignment;
import org.calrorix.turnitin.domain.AutoEnroll;
import org.calrorix.turnitin.domain.Course;
import org.calrorix.turnitin.domain.User;

public interface TurnitinService {
    public String connect(User user);
    public void deleteClass(String turnitinClassId);
    public String createClass(Course course,User user);
    public String updateClass(Course course,User user);
    public String uploadAssignment(Course course,Assignment assignment,User user,String filename,String filepath);
    public int getTotalCourseCount(String username,int page,int pageSize,boolean instructor,String searchField);
    public List<Course> getCourses(String username,int page,int pageSize);
    public int getCoursesCount(String username,int page, int pageSize);
    public List<Course> searchCourses(String searchField,int page,int pageSize,boolean isInstructor);
    public int getTotalCourseSearchCount(String searchField,int page,int pageSize,boolean instructor);
    public void updateClassLocally(String turnitinclassid,String title,String coursecode,boolean instructor);
  
    public void saveClassLocally(String turnitinclassid,String classtitle,String coursecode,String startdate,String enddate,String username);
    
    public String createAssignment(Assignment assignment,String coursecode,User presentinstructor);
    public String updateAssignment(Assignment assignment,String coursecode,String aid,User presentinstructor);
    public String deleteAssignment(Assignment assignment,String coursecode,String aid,User presentinstructor);
    public List<Assignment> getAssignments(String coursecode,int page,int pageSize,boolean instructor);
    public int getTotalAssignments(String username,int page,int pageSize,boolean instructor);
    public Assignment getAssignment(String title);
    public Assignment getAssignmentById(Number id);
    public Course getCourseByCode(String courseCode);
    public Course getCourse(String title);
    public Course getCourseBytitle(String title);
    public void saveAssignmentLocally(Assignment assignment,String coursecode);
    public void updateAssignmentLocally(Assignment assignment,Number assignmentid,String coursecode);
    public void deleteAssignmentLocally(Assignment assignment,Number assignmentid,String coursecode);
    public String listSubmissions(Course course, Assignment assignment,User instructorPresenting);
	public String checkForSubmissionAsLecturer(Course course, Assignment assignment, User instructorPresenting);
	public String getReportUrl(User student, String coursecode, boolean report) throws Exception;
    public TurnitinOps getTurnitinOps();
	public String joinClass(Course course, User courseStudent);
	public List<AutoEnroll> getAutoEnrollCourses(String username);
	public boolean courseCodeExists(String coursecode);
	public boolean saveAutoenrollStudents(List<String> studentUsernames, String courseCode);
	public boolean userAutoEnrolled(String studentUsername, String courseCode);
	
	
	public List<User> getInstructors();
	public List<User> getInstructors(String courseCode);
	
	public void addClassInstructor(String courseCode, String username);
	
	public void removeClassInstructor(String courseCode, String username);
	
	public boolean isClassInstructor(String coursecode, String username);

	//Keep the database connection alive
	public void pollDBToKeepConnectionAlive();

	public void addClassStudent(String courseCode, String student);
	
	public void removeClassStudent(String courseCode, String student);

	public boolean classStudentExists(String courseCode, String username);

	public List<Course> getStudentCourses(String username);
}
