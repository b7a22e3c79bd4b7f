/*
 * Integration test that runs the course controller's assignment save against a real database,
 * reached through the Spring-configured DataSource, and against the checking service. Before each
 * test, init builds a fresh service and controller that share one Config, then registers an
 * instructor and a course both locally and at the service. The test posts an assignment through
 * the controller as that instructor and checks the redirect and the stored record. Afterwards,
 * removeAssignment finds the assignment by title and deletes it at the service and locally.
 */
package org.calrorix.turnitin.test.controller;

import static org.junit.Assert.assertEquals;

import com.sun.security.auth.UserPrincipal;

import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.validation.BindingResult;
import org.springframework.validation.MapBindingResult;
import org.springframework.web.servlet.ModelAndView;
import org.calrorix.turnitin.controller.CourseController;
import org.calrorix.turnitin.domain.Assignment;
import org.calrorix.turnitin.domain.User;
import org.calrorix.turnitin.service.TurnitinServiceImpl;
import org.calrorix.turnitin.service.UserServiceImpl;
import org.calrorix.turnitin.util.Config;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = {"classpath:applicationContext-db.xml"})

public class TestAssignment {
    // This is the only field Spring fills: the runner injects it from the context file named above
    // before init runs.
    @Autowired
    private DataSource dataSource;

    private TurnitinServiceImpl turnitinService;
    private CourseController courseController;
    private MockHttpServletRequest request;
    private User user;

    private String title = "Testing Assignment";
    private String instructions = "This is a test assignment instruction";
    // The dates are plain strings with two spaces between date and time, and they are passed
    // unchanged to the Assignment setters.
    private String startDate = "2011-06-10  11:40:48";
    private String dueDate = "2012-06-10  11:40:48";
    private String coursecode = "COMS1000";


    protected static Logger logger = Logger.getLogger("controller");

    @Before
    public void init() throws Exception {
        // A new service and controller are built for every test, so no state carries between
        // tests; init needs the DataSource that was already injected.
        turnitinService = new TurnitinServiceImpl();
        turnitinService.init(dataSource);
        Config config = new Config();
        turnitinService.setConfig(config);
        UserServiceImpl userService = new UserServiceImpl();
        userService.init(dataSource);
        courseController = new CourseController();
        courseController.setTurnitinService(turnitinService);
        courseController.setUserService(userService);
        courseController.setConfig(config);
        request = new MockHttpServletRequest();

        // the lecturer and the class, stored here and at the checking service as the application stores them
        user = new User();
        user.setUsername("testuser1");
        user.setPassword("testuser1");
        user.setFirstname("Test");
        user.setLastname("User");
        user.setEmail("testuser1@example.org");
        user.setInstructor(true);
        userService.addUser(user);
        // getCourseByCode on the next line reads back the course saved here, so this local save
        // must come first; the remote class is then created from that stored course, with this
        // user as instructor.
        turnitinService.saveClassLocally(user.getEmail(), user.getUsername(), coursecode, "Test class " + coursecode, "2011-06-01", "2012-06-30");
        turnitinService.createClass(turnitinService.getCourseByCode(coursecode), user);
    }

    @After
    public void removeAssignment() {
        // The lookup is by title alone, and a null result, such as after a failed save, skips
        // deletion. The delete at the service runs before the local one, and the local delete
        // takes the id from the looked-up record, not the 5000 set in the test.
        Assignment stored = turnitinService.getAssignment(title);
        if (stored != null) {
            turnitinService.deleteAssignment(stored, coursecode, title, user);
            turnitinService.deleteAssignmentLocally(stored, stored.getId(), coursecode);
        }
    }


    @Test
    public void addAssignment() {
        // The controller receives the caller only through this principal on the mock request.
        UserPrincipal userPrincipal = new UserPrincipal("testuser1");
        request.setUserPrincipal(userPrincipal);
        Assignment newAssignment = new Assignment();
        newAssignment.setId(5000);
        newAssignment.setTitle(title);
        newAssignment.setInstructions(instructions);
        newAssignment.setStartdate(startDate);
        newAssignment.setDuedate(dueDate);

        Map targetMap = new HashMap();
        // Binding errors go into an empty map under the object name "course".
        BindingResult bindingResult = new MapBindingResult(targetMap, "course");
        ModelAndView modelAndView = new ModelAndView();

        System.out.println(bindingResult.toString());
        try {
            modelAndView = courseController.saveAssignment(newAssignment, bindingResult, request, coursecode);
        } catch (Exception e) {
            // Wrapping keeps the original exception as the cause, so any failure inside
            // saveAssignment fails the test with its stack trace and the method needs no throws
            // clause.
            throw new AssertionError(e);
        }
        // A successful save redirects to the course's join page, here
        // "redirect:/assignments/join/COMS1000".
        assertEquals("redirect:/assignments/join/" + coursecode, modelAndView.getViewName());
        Assignment stored = turnitinService.getAssignment(title);
        // The assignment object never had a course code set, so this checks that the controller
        // attached the code it received as an argument.
        assertEquals(coursecode, stored.getCoursecode());
        // The input had two spaces between date and time and this expects one, so the test passes
        // only if saving stores the date in the single-space form.
        assertEquals("2011-06-10 11:40:48", stored.getStartdate());
    }


}
