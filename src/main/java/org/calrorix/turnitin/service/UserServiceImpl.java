/*
 * Reads and writes user accounts through Spring JDBC on the users and authorities tables. init
 * must run before any other method, since it builds the templates and table inserters from the
 * injected DataSource. Lookups map rows to User objects, and getUser and getUsers also read the
 * joined authority to set a role of admin or user. addUser calls getUser first and then either
 * inserts a new user with one authority row or updates the existing row.
 */
package org.calrorix.turnitin.service;

import java.sql.ResultSet;
import java.sql.SQLException;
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
import org.calrorix.turnitin.domain.User;
import org.calrorix.turnitin.util.Config;

public class UserServiceImpl implements UserService {

	private JdbcTemplate jdbcTemplate;
	private SimpleJdbcTemplate simpleJdbcTemplate;
	private SimpleJdbcInsert insertClass;
	private SimpleJdbcInsert insertAssignment;
	private SimpleJdbcInsert insertUser;
	private SimpleJdbcInsert insertRole;
	private SimpleJdbcInsert insertClassInstructor;
	private SimpleJdbcInsert insertClassStudent;
	private SimpleJdbcInsert insertAutoEnroll;
	private Config config;

	@Autowired
	public void init(DataSource dataSource){
		 simpleJdbcTemplate = new SimpleJdbcTemplate(dataSource);
		 jdbcTemplate = new JdbcTemplate(dataSource);
		 insertClass = new SimpleJdbcInsert(dataSource).
				 withTableName("turnitin_classes");
		 insertClassInstructor = new SimpleJdbcInsert(dataSource).
				 withTableName("turnitin_class_instructors");
		 insertClassStudent = new SimpleJdbcInsert(dataSource).
				 withTableName("turnitin_class_students");
		 insertAssignment = new SimpleJdbcInsert(dataSource).
				 withTableName("turnitin_assignments");    	   
		 insertUser = new SimpleJdbcInsert(dataSource).
				 withTableName("users"); 
		 insertRole = new SimpleJdbcInsert(dataSource).
			     withTableName("authorities"); 
		 insertAutoEnroll = new SimpleJdbcInsert(dataSource).
			     withTableName("turnitin_autoenrolled_users"); 
	}

	@Override
	public boolean isStudent(User user) {
		
		// Any user not flagged as an instructor counts as a student; a null user throws a
		// NullPointerException.
		return !user.isInstructor();
	}

	@Override
	public boolean isLecturer(User user) {
		return user.isInstructor();
	}

	@Override
	public void signIn() {
		
		
	}
	
	@Override
	public  User getUserByEmail(String email){
		try{
			// No match, or more than one match, raises a DataAccessException and yields a blank
			// User rather than the null that getUser returns.
			return jdbcTemplate.queryForObject("select * from users where emailaddress = ?", 
				    new Object[] { email},
				    new RowMapper<User>() {
				      public User mapRow(ResultSet rs, int rowNum) throws SQLException {
				        User user = new User();

				        user.setUsername(rs.getString("username"));
				        user.setFirstname(rs.getString("firstname"));
				        user.setLastname(rs.getString("lastname"));
				        // The instructor column is an int, and only the value 1 counts as true.
				        user.setInstructor(rs.getInt("instructor")==1);
				        user.setEmail(rs.getString("emailaddress"));
				        return user;
				      }
				    });
		}catch(DataAccessException ex){
			return new User();
		}
	}
	

	@Override
	public User getUser(String username) {
		// Only an empty result is caught; any other data error reaches the caller.
		try{
			
			// one row with any number of authorities; ROLE_ADMIN sorts first
			return jdbcTemplate.queryForObject("select a.*, b.authority from users as a left outer join authorities as b on b.username = a.username where a.username = ? order by b.authority limit 1", new Object[]{username}, new UserMapperWithRole());
		}catch(org.springframework.dao.EmptyResultDataAccessException ex){
			
		}
		// Reached only when no user has this username; addUser relies on this null to decide to
		// insert.
		return null;
	}
    // Inserts a new user with a ROLE_USER authority, or updates the existing user's details
	@Override
	public void addUser(User user) {
		// Whether the user exists is decided by getUser returning null, so any error from that
		// lookup other than an empty result stops the add before anything is written.
		User existingRecord = getUser(user.getUsername());
		if (existingRecord == null){
		Map<String,Object> parameters = new HashMap<String,Object>();
		parameters.put("username", user.getUsername());
		parameters.put("password",user.getPassword());
		// New accounts are enabled and get an instructor value of 1 or 0, which matches the ==1
		// test in the mappers.
		parameters.put("enabled",1);
		parameters.put("instructor", user.isInstructor()?1:0);
		parameters.put("firstname", user.getFirstname());
		parameters.put("lastname", user.getLastname());
		parameters.put("emailaddress",user.getEmail());
		insertUser.execute(parameters);
		
		Map<String,Object> roleparameters = new HashMap<String,Object>();
		roleparameters.put("username", user.getUsername());
		// Each new user gets exactly one authority row, with the value ROLE_USER.
		roleparameters.put("authority","ROLE_USER");
		if (user.isInstructor()) {
		}
		insertRole.execute(roleparameters);
		}
		else{
			// Named parameters come from the User's bean properties, so :email is read from the
			// email property while the column is emailaddress; enabled, instructor and the
			// authority row stay as stored.
			BeanPropertySqlParameterSource namedParameters = new BeanPropertySqlParameterSource(user);
		      simpleJdbcTemplate.update(
		          "update users set password=:password, firstname=:firstname, lastname =:lastname,emailaddress=:email where username=:username ",
		          namedParameters);
		}
	}

	@Override
	public List<User> getUsers() {
		// The left join gives one row per authority, so a user with two authorities is listed
		// twice, and a user with none gets a null authority and the user role; rows are kept only
		// where deleted is 'no'.
		String sql = "select a.*, b.authority from users as a left outer join authorities as b on a.username = b.username where deleted = 'no'";
		return jdbcTemplate.query(sql, new UserMapperWithRole());
	}
	
	private class UserMapper implements RowMapper<User> {

		@Override
		public User mapRow(ResultSet rs, int rowNum) throws SQLException {
			// Same mapping as the anonymous mapper in getUserByEmail, with no role set.
			User user = new User();
			
			user.setUsername(rs.getString("username"));
			user.setFirstname(rs.getString("firstname"));
			user.setLastname(rs.getString("lastname"));
			user.setInstructor(rs.getInt("instructor")==1);
			user.setEmail(rs.getString("emailaddress"));
	        return user;
		}
		
	}
	
private class UserMapperWithRole implements RowMapper<User> {

		@Override
		public User mapRow(ResultSet rs, int rowNum) throws SQLException {
			User user = new User();
			
			user.setUsername(rs.getString("username"));
			user.setFirstname(rs.getString("firstname"));
			user.setLastname(rs.getString("lastname"));
			user.setInstructor(rs.getInt("instructor")==1);
			user.setEmail(rs.getString("emailaddress"));
			// Only an authority of exactly ROLE_ADMIN maps to admin; any other value, including
			// the null a left join gives for a user with no authority, maps to user.
			user.setRole("ROLE_ADMIN".equals(rs.getString("authority"))?"admin":"user");
	        return user;
		}
		
	}

}
