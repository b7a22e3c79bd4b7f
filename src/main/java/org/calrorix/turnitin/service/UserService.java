/*
 * Declares user lookups by username or email, adding or updating a user, listing users, role
 * checks on a User, and a sign-in hook.
 */
package org.calrorix.turnitin.service;

import java.util.List;

import org.calrorix.turnitin.domain.User;

public interface UserService {
	public boolean isStudent(User user);
	public boolean isLecturer(User user);
	public void signIn();
	
	public User getUser(String username);
	public User getUserByEmail(String email);
	public void addUser(User user);
	public List<User> getUsers();
	
}
