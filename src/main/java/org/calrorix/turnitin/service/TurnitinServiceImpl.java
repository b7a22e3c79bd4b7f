/*
 * Service layer that does two jobs for Turnitin classes and assignments. It sends class,
 * assignment, enrolment, submission and report requests to Turnitin through a fresh TurnitinOps
 * per call. It also keeps a local record of classes, instructor and student links, assignments and
 * auto-enrolment rows through Spring JDBC. Spring must call setConfig, which loads the account id
 * and shared key, and init, which builds the JDBC helpers, before any other method runs. Remote
 * methods read the calling user's identity and course data into shared fields and then build the
 * request from them. Local methods only touch the database.
 */
package org.calrorix.turnitin.service;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.BeanPropertySqlParameterSource;
import org.springframework.jdbc.core.simple.SimpleJdbcInsert;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.springframework.transaction.annotation.Transactional;
import org.calrorix.turnitin.api.TurnitinOps;
import org.calrorix.turnitin.domain.Assignment;
import org.calrorix.turnitin.domain.AutoEnroll;
import org.calrorix.turnitin.domain.Course;
import org.calrorix.turnitin.domain.User;
import org.calrorix.turnitin.util.Config;

/**
 * Every Turnitin call in this class builds a new TurnitinOps from the instance fields below. Each
 * method overwrites only the fields it needs. All other fields keep whatever an earlier call on
 * this instance left, or their initial value, so the order of calls decides part of what is sent.
 * The bean is shared by all requests, so those methods are synchronized.
 */
public class TurnitinServiceImpl  implements TurnitinService{
	
       /**
        * Together with sharedSecreteKey, set from configuration in setConfig; both go into every
        * TurnitinOps this class builds, so a remote call made before setConfig sends empty
        * strings.
        */
       private String  aid = "";           	
       private String sharedSecreteKey="";          
       /**
        * diagnostic and encrypt are never reassigned in this class, so every TurnitinOps receives
        * "0" for both.
        */
       private String diagnostic="0";        	 
       private String encrypt="0";       	
       private String fcmd="2";            	
       /**
        * uem, ufn and uln are overwritten by every remote method. upw is set to the shared key
        * only by connect, uploadAssignment, the three assignment methods,
        * checkForSubmissionAsLecturer and getReportUrl. createClass, updateClass, listSubmissions
        * and joinClass send whatever upw an earlier call left, or "" on a new instance.
        */
       private String uem="";
       private String upw="";            	
       private String ufn="";           	
       private String uln="";           
       private String oid ="";            	
       private String fid="1";           
       private String utp="";         		
       private String className = "";           			
       private String tem ="";       		
       private String ptl="";           		
       private String cpw="";                 	
       private String ptype="";             	
       private String assignTitle = "";        		
       private String newassign ="";      		
       /**
        * Never assigned in this class, so each createAssignment call on TurnitinOps receives the
        * empty string here.
        */
       private String dis="";             	
       private String filePath="";             	
       private String classPassword="";          	
       private String startDate="";            	
       private String uid="";            	
       private String endDate = "";            		
       private String pfn= "";            
       private String pln="";            	
       /**
        * These assignment options start at "1" and are overwritten by createAssignment and
        * updateAssignment. deleteAssignment does not set them, so it sends the options of the last
        * create or update on this instance, or these defaults if there was none.
        */
       private String studentViewReport="1";   
       private String journal_check = "";             
       private String institution_check= "";          
       private String report_gen_speed= "1";        
       private String exclude_biblio= "1";          
       private String exclude_quoted= "1";          
       private String exclude_type= "1";            
       private String late_accept_flag= "1";        
       private String submit_papers_to= "1";        
       private String internet_check= "1";          
       private String s_paper_check= "1";           
       private String ainst= "";
       
       /**
        * Replaced by every remote method; it holds the request object of the most recent remote
        * call and is read back by getTurnitinOps.
        */
       private  TurnitinOps turnitinOps;
       
       private SimpleJdbcTemplate simpleJdbcTemplate;
       private JdbcTemplate jdbcTemplate;
       private SimpleJdbcInsert insertClass;
       private SimpleJdbcInsert insertAssignment;
       private SimpleJdbcInsert insertUser;
       private SimpleJdbcInsert insertRole;
       private SimpleJdbcInsert insertClassInstructor;
       private SimpleJdbcInsert insertClassStudent;
       private SimpleJdbcInsert insertAutoEnroll;
       
       private Config config;
       
       /**
        * A private instance built and wired in init, not a shared Spring bean; it answers role and
        * user lookups for connect and listSubmissions.
        */
       private UserServiceImpl userService;
       

       /**
        * Reads the two Turnitin credentials once. A later change to the configuration does not
        * reach aid or sharedSecreteKey unless this setter runs again. The class password is the
        * only property re-read on each call.
        */
       @Autowired
       public void setConfig(Config config ){
    	   this.config  = config;
    	   aid = config.getProperty("turnitin.aid");
    	   sharedSecreteKey = config.getProperty("turnitin.sharedsecretekey");
    	   
       }
       
       
       /**
        * Spring calls this with the DataSource bean. Every template and inserter below is bound to
        * that one source, and each SimpleJdbcInsert targets one table by name. Insert maps
        * elsewhere in the class give column names as keys.
        */
       @Autowired
       public void init(DataSource dataSource){
    	   userService = new UserServiceImpl();
    	   userService.init(dataSource);
           simpleJdbcTemplate = new SimpleJdbcTemplate(dataSource);
           jdbcTemplate = new JdbcTemplate(dataSource);
           insertClass = new SimpleJdbcInsert(dataSource).withTableName("turnitin_classes");
           insertClassInstructor = new SimpleJdbcInsert(dataSource).withTableName("turnitin_class_instructors");
           insertClassStudent = new SimpleJdbcInsert(dataSource).withTableName("turnitin_class_students");
           insertAssignment = new SimpleJdbcInsert(dataSource).withTableName("turnitin_assignments");
           insertUser = new SimpleJdbcInsert(dataSource).withTableName("users");
           insertRole = new SimpleJdbcInsert(dataSource).withTableName("authorities");
           insertAutoEnroll  = new SimpleJdbcInsert(dataSource).withTableName("turnitin_autoenrolled_users");
       }
       
     

	/**
	 * Registers the user with Turnitin. The lecturer check runs first, so a user who is both
	 * lecturer and student is created as a lecturer with utp "2". A user who is neither gets null
	 * and no request is sent, although the identity fields are still overwritten.
	 */
	@Override
	public synchronized String connect(User user) {
		  
		  // The identity and the shared key used as password are stored in the shared fields so
		  // the TurnitinOps built below and later calls see the same values.
		  uem = user.getEmail();
          upw =  sharedSecreteKey;
          ufn = user.getFirstname();
          uln = user.getLastname();
          fid = "1";
          fcmd = "2";
          
          turnitinOps = new TurnitinOps(aid,  sharedSecreteKey, diagnostic,
        		  encrypt, fcmd,  uem, upw, ufn,uln);
          // The createLecturer and createStudent branches differ in utp: "2" for a lecturer, "1"
          // for a student.
          if(userService.isLecturer(user)){
        	  utp = "2";
        	return  turnitinOps.createLecturer(fid,utp); 
        	  
          }else if(userService.isStudent(user)){
        	  utp="1";
        	  return turnitinOps.createStudent( fid,  utp,  uem,  upw,  ufn,  uln); 
          }
          return null;
	}

    /**
     * Turnitin create class 
     */
	@Override
	public synchronized String createClass(Course course,User user)  {
		  // The description is trimmed before it is sent.
		  className = course.getDescription().trim();
		  // Start and due dates go to Turnitin as the Course holds them, with no reformatting,
		  // unlike the assignment methods.
		  startDate = course.getStartdate();
		  endDate = course.getDuedate();
          fid = "2";
          utp = "2";
          // The class password comes from configuration on each call, so every class created here
          // shares one password.
          cpw = config.getProperty("turnitin.classpass");
          uem = user.getEmail();
          ufn = user.getFirstname();
          uln = user.getLastname();
          fcmd = "2";
          
          turnitinOps = new TurnitinOps(aid,  sharedSecreteKey, diagnostic,
        		  encrypt, fcmd,  uem, upw, ufn,uln);
          
		// The result string from TurnitinOps is returned unchanged. Nothing is saved locally here;
		// saveClassLocally is a separate call.
		return turnitinOps.createClass( fid, utp, cpw,  className, startDate, endDate);
	}
	
	/**
	 * After this method runs, exactly one link row exists for the pair when calls come one at a
	 * time. Any existing rows are deleted first and then a single row is inserted. A missing pair
	 * skips the delete.
	 */
	@Override
	public void addClassInstructor(String username, String coursecode) {
		
		if(isClassInstructor(coursecode, username)){
			removeClassInstructor(username,coursecode);
		}
	
		
	    Map<String, Object> parameters = new HashMap<String, Object>();
	    parameters.put("username", username);
	    parameters.put("coursecode", coursecode);
	    insertClassInstructor.execute(parameters);

	}

	
	@Override
	public void removeClassInstructor(String username,String coursecode){
		// Deletes every row for the pair, so duplicate rows left in the table are all removed
		// together.
		String sql = "delete from turnitin_class_instructors where coursecode = ? and username = ?";
		jdbcTemplate.update(sql, new Object[]{coursecode, username});
	}
	
	/**
	 * Renames a class in the local table and then on Turnitin. The local update runs first and
	 * stays in place even if the remote call fails or throws.
	 */
	@Override
	public synchronized String updateClass(Course course, User user) {
		  // Unlike createClass, the description is not trimmed here, so surrounding spaces reach
		  // Turnitin as they are.
		  className = course.getDescription();
		  //update local database
		  updateClassLocally(course.getEmailaddress(), course.getCoursecode(), course.getDescription(), false);
		  
          fid = "2";
          utp = "2";
          cpw = config.getProperty("turnitin.classpass");
          uem = user.getEmail();
          ufn = user.getFirstname();
          uln = user.getLastname();
          // Same fid as createClass but fcmd "3". It goes through the same createClass call with
          // null start and end dates.
          fcmd = "3";
          
          turnitinOps = new TurnitinOps(aid,  sharedSecreteKey, diagnostic,
        		  encrypt, fcmd,  uem, upw, ufn,uln);
		  String result = turnitinOps.createClass( fid, utp, cpw,  className, 	null, null);
		  // The raw reply is also written to standard error before it is returned.
		  System.err.println(result);
		  return result;
	}
	
	
	/**
	 * Submits a paper file for the given user. The course description and assignment title name
	 * the target on Turnitin, and the file is read from xfilePath by TurnitinOps.
	 */
	@Override
	public synchronized String uploadAssignment(Course course, Assignment assignment, User user, String papertitle, String xfilePath) {
		  className = course.getDescription();
          assignTitle = assignment.getTitle();
          ptl = papertitle;
          uem = user.getEmail();
          ufn = user.getFirstname();
          uln = user.getLastname();
          cpw = config.getProperty("turnitin.classpass");
          
          // Instructors are sent with utp "2", everyone else with "1".
          utp = user.isInstructor()? "2":"1";
          
          // tem is set to the course's email only for non-instructors. For an instructor, the tem
          // left by an earlier call on this instance is sent, for example the course email from a
          // prior student upload.
          if(!user.isInstructor()){
        	  tem = course.getEmailaddress();
          }
          
          ptype = "2";
          filePath = xfilePath;
          upw =  sharedSecreteKey;
          fid ="5";
          fcmd = "2";
          
          turnitinOps = new TurnitinOps(aid,  sharedSecreteKey, diagnostic,
        		  encrypt, fcmd,  uem, upw, ufn,uln);
          
          
		// The user's first and last names are passed twice, once through the shared fields and
		// once directly from the User object.
		return  turnitinOps.lecturerSubmitPaper(uem, upw, ufn, uln, fid, className, tem, utp, ptl, cpw, ptype, assignTitle, filePath, user.getFirstname(), user.getLastname());
	
	}
	
	/** 
	 * @param course
	 * @param assignment
	 * @param user
	 * @return String
	 */
	
	@Override
	public synchronized String  listSubmissions(Course course, Assignment assignment, User user){
		
		  // The request is made with the identity of the course's instructor, found by the course
		  // email address. The passed user's identity is not sent.
		  fid = "10"; 
		  fcmd = "2";
		  utp = "2";
		  className = course.getDescription();
		  assignTitle = assignment.getTitle();
		  // If no user matches the course email, the field reads below fail.
		  User instructor = userService.getUserByEmail(course.getEmailaddress());
		  uem = instructor.getEmail();
          ufn = instructor.getFirstname();
          uln = instructor.getLastname();
          tem = course.getEmailaddress();
          
          turnitinOps = new TurnitinOps(aid,  sharedSecreteKey, diagnostic,
        		  encrypt, fcmd,  uem, upw, ufn,uln);
		return turnitinOps.listSubmissions(fid, utp, tem,className, assignTitle);
	}
	
	
	/**
	 * queryForObject throws when no row matches, and that exception, like any other
	 * DataAccessException, is turned into null. This lookup does not filter on the deleted flag,
	 * so soft-deleted classes are still returned; getCourse is the variant that hides them.
	 */
	@Override
	public Course getCourseByCode(String coursecode){
		
		try{
			Course course = jdbcTemplate
			.queryForObject(
					"select distinct * from turnitin_classes where coursecode = ? limit 1", new Object[]{coursecode},
					new CourseMapper());
			return course;
		}catch(DataAccessException ex){
			return null;
		}
		
	}
	
	@Override
	public Course getCourseBytitle(String title){
		// There is no limit here. If two classes share a description, queryForObject throws on the
		// extra row and the method returns null, as it does for no match.
		try{
			Course course = jdbcTemplate
			.queryForObject(
					"select * from turnitin_classes where description = ?", new Object[]{title},
					new CourseMapper());
			return course;
		}catch(DataAccessException ex){
			return null;
		}
	}
	
	@Override
	public void deleteClass(String courseCode){
		// A soft delete that only sets the flag. searchCourses, getCourses, getStudentCourses and
		// getCourse hide flagged rows, but getCourseByCode and courseCodeExists still see them.
		String sql = "update turnitin_classes set deleted = 'y' where coursecode = ?";
		jdbcTemplate.update(sql, new Object[]{courseCode});
	}
	
	@Override
	public List<User> getInstructors(){
		// Returns every user whose instructor column is 1, regardless of class links.
		String sql = "select * from users where instructor = 1";
		return jdbcTemplate.query(sql, new UserMapper());
	}
	
	@Override
	public List<User> getInstructors(String courseCode){
		// Joins the instructor link table to users. Only the five columns UserMapper reads are
		// selected, so the mapper can be reused for this narrower result.
		String sql = "select u.username,u.firstname,u.lastname,u.instructor,u.emailaddress from turnitin_class_instructors  cl, users u  where cl.coursecode = ? "
				+ " and cl.username = u.username";
		
		return jdbcTemplate.query(sql, new Object[]{courseCode}, new UserMapper());
	}
	

	@Override
	public void pollDBToKeepConnectionAlive() {
		// A cheap query run only for its side effect of using a connection; the result is
		// discarded by execute.
		String sql = "select username from users limit 1";
		jdbcTemplate.execute(sql);
	}

	/**
	 * Follows the same delete-then-insert pattern as addClassInstructor, leaving one link row per
	 * pair.
	 */
	@Override
	public void addClassStudent(String username, String coursecode) {
        
		if(classStudentExists(coursecode,username)){
			removeClassStudent(username,coursecode);
		}
		
		Map<String, Object> parameters = new HashMap<String, Object>();
	    parameters.put("username", username);
	    parameters.put("coursecode", coursecode);
	    insertClassStudent.execute(parameters);
		
		
	}
	
	
	
	@Override
	public void removeClassStudent(String username, String coursecode) {
			String sql = "delete from turnitin_class_students where coursecode = ? and username = ?";
			jdbcTemplate.update(sql, new Object[]{coursecode, username});
	}
	
	/**
	 * A database error is printed and reported as false. A failed check therefore reads as "not
	 * enrolled", and addClassStudent then inserts without deleting first.
	 */
	@Override
	 public boolean classStudentExists(String courseCode, String username){
		try{
			int count = jdbcTemplate
			.queryForInt(
					"select  count(username) as total from turnitin_class_students where coursecode = ? and username = ?", 
					new Object[]{courseCode,username});
			return count > 0;
		}catch(DataAccessException ex){
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Only the description column is written, matched by course code. The email address and
	 * auto-enroll flag are put on the bean but the SQL does not use them.
	 */
	@Override
	public void updateClassLocally(String emailaddress, String coursecode,String description, boolean autoEnroll ) {
		Course course = new Course();
		course.setEmailaddress(emailaddress);
		course.setCoursecode(coursecode);
		course.setDescription(description);
		course.setAutoenroll(autoEnroll);
		BeanPropertySqlParameterSource namedParameters = new  BeanPropertySqlParameterSource(course);
		simpleJdbcTemplate.update("update turnitin_classes set  description =:description "
				+ "where coursecode=:coursecode ", namedParameters);
	}

	/**
	 * Inserts a class row and its first instructor link unless a class with the same description
	 * or the same code is already stored.
	 */
	@Override
	public void saveClassLocally(String emailaddress, String username, String coursecode, String description,
			String startDate, String dueDate) {
	            // getCourseBytitle returns null when two classes share the description, so that
	            // case passes this check and the code check decides.
	            Course c =  getCourseBytitle(description);
	            if(c!= null && c.getDescription().equalsIgnoreCase(description)){
	            	//class already existing
	            	return;
	            }
	            
	            // getCourseByCode includes soft-deleted rows, so a code that was deleted still
	            // blocks a new class with that code.
	            c = getCourseByCode(coursecode);
	            if(c!= null && c.getCoursecode().equalsIgnoreCase(coursecode)){
	            	//class already existing
	            	return;
	            }
	    	    Map<String, Object> parameters = new HashMap<String, Object>();
	    	    parameters.put("emailaddress",emailaddress);
	    	    parameters.put("coursecode", coursecode);
	    	    parameters.put("description", description);
	    	    parameters.put("startdate",startDate);
	    	    parameters.put("duedate", dueDate);
	    	    // New classes start with auto_enroll 1, which CourseMapper reads back as true, and
	    	    // deleted 'n', which all listing queries treat as live.
	    	    parameters.put("auto_enroll", 1);
	    	    parameters.put("deleted", "n");
	    	    insertClass.execute(parameters);

	    	    
	    	    
		        // A fresh map is needed because the instructor link table has only the username
		        // and coursecode columns, and the class columns would not fit it.
		        parameters = new HashMap<String, Object>();
		   
		        parameters.put("username", username);
		        parameters.put("coursecode", coursecode);

		       
		        insertClassInstructor.execute(parameters);
	    	    

		
	
	}
	
	@Transactional(readOnly = true)
	@Override
	public List<Course> searchCourses(String query,int start,int end, boolean limit) {
		try{
				// In "limit start, end" the first number is an offset and the second a row count.
				// For example, start 20 and end 10 return rows 21 to 30, not rows 20 to end.
				String limitStr = "";
		        if(limit){
		                limitStr = " limit "+start+", "+end;
		        }
		        
		        // The search text is wrapped in % on both sides, so an empty query matches every
		        // live class with a non-null code or description. Any % or _ typed by the user
		        // acts as a wildcard.
		        String sql = "select * from turnitin_classes where (deleted is null or deleted='n' )and (coursecode like  ? or description like ?)"+limitStr;
				List<Course> courses = jdbcTemplate.query(sql,
						new Object[]{"%"+query+"%", "%"+query+"%"},
						new CourseMapper());
				return courses;
	    }catch(DataAccessException ex){
			ex.printStackTrace();
			// A database error yields an empty list, which callers cannot tell apart from "no
			// matches".
			return new ArrayList<Course>();
		}
	}
	
	 @Override
	 public List<Course> getCourses(String username,int start, int end){
		    List<Course> courses = new ArrayList<Course>();
		    String sql = "select cl.* from turnitin_classes cl,turnitin_class_instructors tci where  tci.username = ? "
			       + " and cl.coursecode = tci.coursecode and (cl.deleted is null or cl.deleted='n') ";
		    
		    
			try{ 
				courses = jdbcTemplate.query(sql, new Object[]{username}, new CourseMapper());
			}catch(DataAccessException ex){
				ex.printStackTrace();
		   }
		 if(courses.isEmpty()){
				courses = getStudentCourses(username);
		 }
		return courses;
	 }
	 
	  @Override
	  public List<Course> getStudentCourses(String username){
	            List<Course> courses = new ArrayList<Course>();
		    String sql = "select cl.* from turnitin_classes cl,turnitin_class_students tci where  tci.username = ? "
		       + " and cl.coursecode = tci.coursecode and (cl.deleted is null or cl.deleted='n')";
		    
		    try{
		            
		            courses = jdbcTemplate.query(sql, new Object[]{username}, new CourseMapper());
		    
		    }catch(DataAccessException ex){
		            ex.printStackTrace();
		    }
		    return courses;
	    }
	 
	 
	 /**
	  * Maps one turnitin_classes row. auto_enroll 1 becomes true; any other value becomes false,
	  * and so does SQL NULL, which getInt reads as 0.
	  */
	 private static final class CourseMapper implements RowMapper<Course> {
		 public Course mapRow(ResultSet rs, int rowNum) throws SQLException {
			 Course course = new Course();
			 course.setDescription(rs.getString("description"));
			 course.setCoursecode(rs.getString("coursecode"));
			 course.setStartdate(rs.getString("startdate"));
			 course.setDuedate(rs.getString("duedate"));
			 course.setEmailaddress(rs.getString("emailaddress"));
			 course.setAutoenroll(rs.getInt("auto_enroll") ==1);
			 return course;
		 }
	 }

	 @Override
	 public int getCoursesCount(String username,int start, int end){
		    String sql = "select count(cl.coursecode) from turnitin_classes cl,turnitin_class_instructors tci where  tci.username = ? "
			       + " and cl.coursecode = tci.coursecode and (cl.deleted is null or cl.deleted='n')";
		    return jdbcTemplate.queryForInt(sql, new Object[]{username});
	 }
	 
	 
	 @Override
	 public int getTotalCourseSearchCount(String query,int start,int end, boolean limit) {
			
		        // a count is one row, which a limit with an offset drops; searchCourses lists no deleted class
		        String sql = "select count(coursecode) from turnitin_classes where (deleted is null or deleted='n') and (coursecode like  ? or description like ?)";
				
				return jdbcTemplate.queryForInt(sql, new Object[]{"%"+query+"%", "%"+query+"%"});
		   
	 }
	 
	 
	 @Override
	 public int getTotalCourseCount(String internetEmailAddress,int start, int end, boolean limit,String query){
		   String sql =  "select count(coursecode) as total from turnitin_classes where emailaddress = ?";
		   Object[] args = new Object[]{internetEmailAddress};
		   if(query != null && !query.equals("none")){
			   sql = " select count(coursecode) as total from turnitin_classes where coursecode like ? or description like ? ";
			   args = new Object[]{"%"+query+"%", "%"+query+"%"};
		   }
		   // a count is one row, which a limit with an offset drops
		   return jdbcTemplate.queryForInt(sql, args);
	  }
	 

	/**
	 * Create assignment
	 * 
	 */
	@Override
	public synchronized String createAssignment(Assignment assignment, String coursecode, User user) {
		
		Course course = getCourseByCode(coursecode);
		
		className = course.getDescription();
		assignTitle = assignment.getTitle().trim();
		
		// Both dates must contain a double space between the day and the time part. For example,
		// "DAY  TIME" splits into two parts and is rejoined as "DAY TIME". A value without a
		// double space has one part, so reading index 1 throws ArrayIndexOutOfBoundsException.
		String xstartDate = assignment.getStartdate();
		String[] array1 = xstartDate.split("  ");
		String day1 = array1[0];
		String time1 = array1[1];
		
		xstartDate = day1 +" "+time1;
		
		String xdueDate = assignment.getDuedate();
		String[] array2 = xdueDate.split("  ");
		String day2 = array2[0];
		String time2 = array2[1];
		
		xdueDate = day2 +" "+time2;
		
		 startDate = xstartDate;
		 endDate = xdueDate;
         uem = user.getEmail();
         ufn = user.getFirstname();
         uln = user.getLastname();
         tem = user.getEmail();
         classPassword = config.getProperty("turnitin.classpass");
         
         utp = "2";
         fid = "4";
         fcmd = "2";
         upw =  sharedSecreteKey;
         
       	 // These options are stored in the shared fields, not just passed along, because
       	 // deleteAssignment later sends whatever they hold.
       	 studentViewReport = assignment.getViewreports();
     	 ainst = assignment.getInstructions();
         
         
     	internet_check = assignment.getInternetcheck();
         
     	report_gen_speed = assignment.getGeneratespeed();
     	exclude_biblio = assignment.getExcludebibliography();
     	exclude_quoted = assignment.getExcludequoted();
     	exclude_type = assignment.getExcludetype();
     	late_accept_flag = assignment.getAllowsubmissions();
     	submit_papers_to = assignment.getSubmitto();
     	s_paper_check = assignment.getStudentcheck();
     	journal_check = assignment.getJournalcheck();
     	
     	
         turnitinOps = new TurnitinOps(aid,  sharedSecreteKey, diagnostic,
       		  encrypt, fcmd,  uem, upw, ufn,uln);
		
		
		// The title is sent twice, as the current title and as the new title; updateAssignment
		// reuses this call with two different titles to rename.
		return turnitinOps.createAssignment(className, fid, dis, tem, assignTitle, assignTitle, classPassword, utp, startDate, endDate, 
				studentViewReport,   internet_check, report_gen_speed, exclude_biblio, exclude_quoted, exclude_type, 
				late_accept_flag, submit_papers_to, s_paper_check, journal_check, ainst);
		}
	
	/**
	 * Inserts an assignment row unless one with the same title, ignoring case, already exists. The
	 * title lookup is not limited to this course, so a title used in any course blocks the insert.
	 */
	@Override
	public void saveAssignmentLocally(Assignment assignment, String coursecode){
		Map<String, Object> parameters = new HashMap<String,Object>();
	
		Assignment assignment1 = getAssignment(assignment.getTitle());
	
		if(assignment1 != null && assignment1.getTitle().equalsIgnoreCase(assignment.getTitle())){
			//assignment already existing
			return;
		}
		
		
		// Dates need the same double-space "day  time" form as in createAssignment and are stored
		// with a single space.
		String xstartDate = assignment.getStartdate();
		String[] array1 = xstartDate.split("  ");
		String day1 = array1[0];
		String time1 = array1[1];
		
		xstartDate = day1 +" "+time1;
		
		String xdueDate = assignment.getDuedate();
		String[] array2 = xdueDate.split("  ");
		String day2 = array2[0];
		String time2 = array2[1];
		
		xdueDate = day2 +" "+time2;
		
		 parameters.put("coursecode",coursecode);
		 // The submission id is stored as a fixed literal, and the instructions and instructor
		 // email as empty strings. The assignment's real instructions are not saved locally.
		 parameters.put("submissionid", "xxx");
		 parameters.put("title",assignment.getTitle());
		 parameters.put("instructions", "");
		 parameters.put("instructoremail",  "");
		 parameters.put("startdate", xstartDate);
		 parameters.put("duedate", xdueDate);
		 
		 insertAssignment.execute(parameters);
	}
	
	@Override
	public void updateAssignmentLocally(Assignment assignment,Number id, String coursecode) {
		assignment.setId(id.intValue());
		BeanPropertySqlParameterSource namedParameters = new  BeanPropertySqlParameterSource(assignment);
		simpleJdbcTemplate.update("update turnitin_assignments set title=:title, startdate =:startdate,duedate=:duedate "
				+ "where id=:id ", namedParameters);
	
	}
	
	
	@Override
	public void deleteAssignmentLocally(Assignment assignment,Number id, String coursecode) {
		assignment.setId(id.intValue());
		BeanPropertySqlParameterSource namedParameters = new  BeanPropertySqlParameterSource(assignment);
		simpleJdbcTemplate.update("delete from turnitin_assignments where id=:id ", namedParameters);
	
	}

	

	/**
	 * Enrols the user as a student (utp "1") in the class named by the course description. tem is
	 * set to the course owner's email address.
	 */
	@Override
	public synchronized String joinClass(Course course, User user) {
		
		 fid = "3";
         utp = "1";
         fcmd = "2";
         
         
         // need course name instead of course id
         
         className = course.getDescription();
         
         tem = course.getEmailaddress();
         uem = user.getEmail();
         ufn = user.getFirstname();
         uln = user.getLastname();
         
        turnitinOps = new TurnitinOps(aid,  sharedSecreteKey, diagnostic,
       		  encrypt, fcmd,  uem, upw, ufn,uln);
		
       // upw is not set in this method, so the password sent is the value left by an earlier call.
       return turnitinOps.joinClass(uem, upw, ufn, uln, fid, className, tem, utp);
	}
	
	
	
	 
	@Override
	public List<Assignment> getAssignments(String coursecode,int start,int end, boolean limit) {
		try{
			// Uses the same offset-then-count meaning of the two limit numbers as searchCourses.
			// Without limit, every assignment of the course is returned.
			String filter = " limit "+start+", "+end;
			String sql = "select * from turnitin_assignments where coursecode = ?";
			if(limit)
			    sql +=filter;
			
			List<Assignment> assignments = jdbcTemplate.query(
					sql,new Object[]{coursecode},
					new AssignmentMapper());
			return assignments;
		}catch(DataAccessException ex){
			ex.printStackTrace();
		  return new ArrayList<Assignment>();
		}
	}
	
	@Override
	public Assignment getAssignment(String title) {
		
		try{
			// With limit 1, the first matching row wins when several assignments in any course
			// share the title. No match, like any DataAccessException, gives null.
			Assignment assignment = jdbcTemplate.queryForObject("select distinct * from turnitin_assignments where title = ? limit 1", new Object[]{title},
						new AssignmentMapper());
			return assignment;
		}catch(DataAccessException ex){
			return null;
		}
	}
	
	
	@Override
	public Assignment getAssignmentById(Number id){
		try{
		
			Assignment assignment = jdbcTemplate.queryForObject("select distinct * from turnitin_assignments where id = ? limit 1", new Object[]{id},
						new AssignmentMapper());
			return assignment;
		}catch(DataAccessException ex){
			return null;
		}
	}
	
	
	@Override
	public Course getCourse(String coursecode) {
		try{
			Course course = jdbcTemplate
			.queryForObject(
					"select distinct * from turnitin_classes where coursecode = ?  and (deleted is null or deleted = 'n') limit 1 ", new Object[]{coursecode},
					new CourseMapper());
			return course;
		}catch(DataAccessException ex){
			ex.printStackTrace();
			return null;
		}
	}
	
	
	/**
	 * Reads only id, title, course code and the two dates. Options such as instructions and checks
	 * stay at the Assignment defaults on loaded objects.
	 */
	private static final class AssignmentMapper implements RowMapper<Assignment> {
		 public Assignment mapRow(ResultSet rs, int rowNum) throws SQLException {
			 Assignment assignment = new Assignment();
			 assignment.setId(rs.getInt("id"));
			 assignment.setTitle(rs.getString("title"));
			 assignment.setCoursecode(rs.getString("coursecode"));
			 assignment.setStartdate(rs.getString("startdate"));
			 assignment.setDuedate(rs.getString("duedate"));
			 return assignment;
		 }
	 }
	
	@Override
	public synchronized String updateAssignment(Assignment assignment, String coursecode, String oldTitle, User user) {
		
       Course course = getCourseByCode(coursecode);
		
		className = course.getDescription();
		assignTitle = oldTitle;
		newassign = assignment.getTitle();
        
        // The same double-space date format as in createAssignment is required here, or indexing
        // the split result throws.
        String xstartDate = assignment.getStartdate();
		String[] array1 = xstartDate.split("  ");
		String day1 = array1[0];
		String time1 = array1[1];
		
		xstartDate = day1 +" "+time1;
		
		String xdueDate = assignment.getDuedate();
		String[] array2 = xdueDate.split("  ");
		String day2 = array2[0];
		String time2 = array2[1];
		
		xdueDate = day2 +" "+time2;
		startDate = xstartDate;
		endDate = xdueDate;
        
        uem = user.getEmail();
        ufn = user.getFirstname();
        uln = user.getLastname();
        tem = user.getEmail();
        classPassword = config.getProperty("turnitin.classpass");
        
        utp = "2";
        fid = "4";
        fcmd = "3";
        upw =  sharedSecreteKey;
        
  	    studentViewReport = assignment.getViewreports();
  	    ainst = assignment.getInstructions();
    
        
     	internet_check = assignment.getInternetcheck();
         
     	report_gen_speed = assignment.getGeneratespeed();
     	exclude_biblio = assignment.getExcludebibliography();
     	exclude_quoted = assignment.getExcludequoted();
     	exclude_type = assignment.getExcludetype();
     	late_accept_flag = assignment.getAllowsubmissions();
     	submit_papers_to = assignment.getSubmitto();
     	s_paper_check = assignment.getStudentcheck();
     	journal_check = assignment.getJournalcheck();
     	
     	
        turnitinOps = new TurnitinOps(aid,  sharedSecreteKey, diagnostic,
      		  encrypt, fcmd,  uem, upw, ufn,uln);
		
		return turnitinOps.createAssignment(className, fid, dis, tem, assignTitle, newassign, classPassword, utp, startDate, endDate, 
				studentViewReport,   internet_check, report_gen_speed, exclude_biblio, exclude_quoted, exclude_type, 
				late_accept_flag, submit_papers_to, s_paper_check, journal_check, ainst);
		
	}
	
	/**
	 * Removes the assignment on Turnitin with fcmd "4" through the same createAssignment request.
	 * oldTitle locates it.
	 */
	@Override
	public synchronized String deleteAssignment(Assignment assignment, String coursecode, String oldTitle, User user) {
		

		   Course course = getCourseByCode(coursecode);
			
			className = course.getDescription();
			assignTitle = oldTitle;
			newassign = assignment.getTitle();
			
			// Unlike the other assignment methods, dates here are split on a single space, and
			// only the day part is kept with its dashes removed. For example, "YYYY-MM-DD hh:mm"
			// becomes "YYYYMMDD".
			String[] dt1 = assignment.getStartdate().split(" ");
			String[] dt2 = assignment.getDuedate().split(" ");
			
			// remove dashes in date
			String xstartDate = dt1[0].replaceAll("-", "");
			String xdueDate = dt2[0].replaceAll("-", "");
			
			startDate = xstartDate.trim();
	        endDate = xdueDate.trim();
	        
	        uem = user.getEmail();
	        ufn = user.getFirstname();
	        uln = user.getLastname();
	        tem = user.getEmail();
	        classPassword = config.getProperty("turnitin.classpass");
	        
	        utp = "2";
	        fid = "4";
	        fcmd = "4";
	        upw =  sharedSecreteKey;
	        
	        
	        turnitinOps = new TurnitinOps(aid,  sharedSecreteKey, diagnostic,
	      		  encrypt, fcmd,  uem, upw, ufn,uln);
			
			// The option fields are not assigned in this method, so they carry the values of the
			// last createAssignment or updateAssignment on this instance, or their "1" and ""
			// defaults.
			return turnitinOps.createAssignment(className, fid, dis, tem, assignTitle, newassign, classPassword, utp, startDate, endDate, 
					studentViewReport,   internet_check, report_gen_speed, exclude_biblio, exclude_quoted, exclude_type, 
					late_accept_flag, submit_papers_to, s_paper_check, journal_check, ainst);
	}

	@Override
	public int getTotalAssignments(String coursecode,int start, int end, boolean limit) {
		
		try{
			// a count is one row, which a limit with an offset drops
			String sql = "select count(id)   from turnitin_assignments where coursecode = ?";
			return jdbcTemplate.queryForInt(sql, new Object[]{coursecode});
		}catch (DataAccessException ex){
			ex.printStackTrace();
			return 0;
		}
	}
	
	


    /**
     * Asks Turnitin about a submission using the given user's identity with utp "1" and that
     * user's own email as tem. The class and assignment are identified by course description and
     * assignment title.
     */
    @Override
	public synchronized String checkForSubmissionAsLecturer(Course course,Assignment assignment, User user) {
		
		  uem = user.getEmail();
		  ufn = user.getFirstname();
          uln = user.getLastname();
          upw =  sharedSecreteKey;
          
          fid = "11";
          utp = "1";
          fcmd = "2";
          tem = user.getEmail();
          className = course.getDescription();
          assignTitle = assignment.getTitle();
          
          turnitinOps = new TurnitinOps(aid, sharedSecreteKey, diagnostic, encrypt, fcmd, uem, upw, ufn, uln);

          return turnitinOps.checkForSubmission(uem, upw, ufn, uln, fid, utp, tem,className, assignTitle);
	
	}
    
    
    /**
     * Requests a report for objectId. A lecturer flag selects utp "2", otherwise "1". The first
     * and last names are read from the User a second time for the direct arguments.
     */
    @Override
    public synchronized String getReportUrl(User user, String objectId, boolean lecturer) throws Exception{
    	
    	
    	 uem = user.getEmail();
	     ufn = user.getFirstname();
	     uln = user.getLastname();
	     upw =  sharedSecreteKey;
	     
	     fid = "6";
	     fcmd = "1";
	     oid = objectId;
	     utp = lecturer?"2": "1";
	     turnitinOps = new TurnitinOps(aid,  sharedSecreteKey, diagnostic,
	     		  encrypt, fcmd,  uem, upw, ufn,uln);
	     
	    
		// uid is not set in this method and stays empty.
		return turnitinOps.returnReport(oid, fid, utp, uid, user.getEmail(), user.getFirstname(), user.getLastname(),"1");
    }
       
    
    
	/**
	 * Returns the request object built by the most recent remote call. Synchronization means a
	 * caller never sees one that a running call is still replacing.
	 */
	public synchronized TurnitinOps getTurnitinOps() {
		return turnitinOps;
	}
	
	/**
	 * The code is trimmed before matching, so " ABC " and "ABC" count as the same code.
	 * Soft-deleted classes still count as existing.
	 */
	@Override
	public  boolean courseCodeExists(String courseCode){
		try{
			int count = jdbcTemplate
			.queryForInt(
					"select  count(coursecode) as total from turnitin_classes where coursecode = ?", 
					new Object[]{courseCode.trim()});
			return count > 0;
		}catch(DataAccessException ex){
			ex.printStackTrace();
			return false;
		}
	}
	
	
	@Override
	public  boolean isClassInstructor(String courseCode, String username){
		try{
			int count = jdbcTemplate
			.queryForInt(
					"select  count(username) as total from turnitin_class_instructors where coursecode = ? and username = ?", 
					new Object[]{courseCode,username});
			return count > 0;
		}catch(DataAccessException ex){
			ex.printStackTrace();
			return false;
		}
	}
	
	
	@Override
	public boolean userAutoEnrolled(String username, String courseCode) {
		try{
			int count = jdbcTemplate
			.queryForInt(
					"select  count(coursecode) as total from turnitin_autoenrolled_users where username = ? and coursecode= ?" ,
					new Object[]{username,courseCode});
			return count > 0;
		}catch(DataAccessException ex){
			ex.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Saves users to autoenroll 
	 * @param usernames
	 * @param courseCode
	 * @return
	 */
	@Override
	public boolean saveAutoenrollStudents(List<String> usernames, String courseCode) {
		// Checks each username before inserting. A name that appears twice in the list is inserted
		// once, because the second check sees the row added by the first. An empty list returns
		// true with no queries.
		try{
			for(String username: usernames){
		    	 if(!userAutoEnrolled(username, courseCode)){
					    Map<String, Object> parameters = new HashMap<String, Object>();
	                    parameters.put("username", username);
	                    parameters.put("coursecode", courseCode);
	                    parameters.put("auto_enroll", "1");
	                    insertAutoEnroll.execute(parameters);
	             }
		}		
	  return true;
	 }catch(DataAccessException ex){
		 ex.printStackTrace();
		 return false;
	 }
	}


	@Override
	public List<AutoEnroll> getAutoEnrollCourses(String username) {
		// Unlike the other list methods, a database error returns null rather than an empty list,
		// so callers must check for null.
		try{
				return jdbcTemplate.query("select  * from turnitin_autoenrolled_users where username = ?" ,
					new Object[]{username},new AutoEnrollMapper());
		
		 }catch(DataAccessException ex){
			 ex.printStackTrace();
			 return null;
		 }
	}
	
	/**
	 * auto_enroll 1 maps to true; any other value, including SQL NULL read as 0, maps to false.
	 */
	private static final class AutoEnrollMapper implements RowMapper<AutoEnroll> {
		 public AutoEnroll mapRow(ResultSet rs, int rowNum) throws SQLException {
			 AutoEnroll autoEnroll = new AutoEnroll();
			 autoEnroll.setUsername(rs.getString("username"));
			 autoEnroll.setCoursecode(rs.getString("coursecode"));
			 autoEnroll.setAutoenroll(rs.getInt("auto_enroll") ==1);

			 return autoEnroll;
		 }
	}
    
	
	/**
	 * Needs the username, firstname, lastname, instructor and emailaddress columns; both user
	 * queries in this class select them.
	 */
	private class UserMapper implements RowMapper<User>{
		@Override
		public User mapRow(ResultSet rs, int rowNum) throws SQLException {
			   User user = new User();
			   user.setUsername(rs.getString("username"));
			   user.setFirstname(rs.getString("firstname"));
			   user.setLastname(rs.getString("lastname"));
			   user.setInstructor(rs.getInt("instructor") == 1);
			   user.setEmail(rs.getString("emailaddress"));
			 return user;
		}
	}
	
	/**
	 * Also reads the authority column. Exactly "ROLE_ADMIN" gives role "admin" and any other text
	 * gives "user". A null authority throws NullPointerException in compareTo.
	 */
	private class UserMapperWithRole implements RowMapper<User>{
		@Override
		public User mapRow(ResultSet rs, int rowNum) throws SQLException {
			   User user = new User();
			   user.setUsername(rs.getString("username"));
			   user.setFirstname(rs.getString("firstname"));
			   user.setLastname(rs.getString("lastname"));
			   user.setInstructor(rs.getInt("instructor") == 1);
			   user.setEmail(rs.getString("emailaddress"));
			   user.setRole(rs.getString("authority").compareTo("ROLE_ADMIN") ==0 ? "admin" : "user");
			 return user;
		}
	}
	
	

}
