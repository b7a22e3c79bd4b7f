/*
 * Drives the web application through MockMvc with the real security filter chain, one test per
 * user-facing job. The jobs cover logging in, class and instructor management, assignments, paper
 * upload and listing, auto-enrolment, help files, user administration and the scheduled job.
 * Before each test, four fixed users are rewritten in the database. Each instance derives a class
 * code and title from a time-based suffix, so classes from earlier runs do not clash. Tests act
 * through sessions returned by login and check the outcome in the model or redirect, and directly
 * in the tables through JdbcTemplate.
 */
package org.calrorix.turnitin.controller;

import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.hasProperty;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.not;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.util.List;

import javax.servlet.Filter;
import javax.sql.DataSource;

import org.calrorix.turnitin.domain.Submission;
import org.calrorix.turnitin.scheduler.TurnitinSchedulerService;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.ContextHierarchy;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * Each web job through the contexts that web.xml joins (root: database, services, security;
 * child: the dispatcher's), with Spring Security's filter chain in front, against MariaDB and
 * the servers that stubs/start runs.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration("src/main/webapp")
@ContextHierarchy({
    // The first context becomes the parent of the second, so the data source, services and
    // security beans are found there, and the dispatcher's beans can use them.
    @ContextConfiguration(locations = {"classpath:applicationContext-db.xml", "classpath:applicationContext-services.xml", "classpath:applicationContext-security.xml"}),
    @ContextConfiguration(locations = "classpath:turnitin-servlet.xml")})
public class WebJobsTest {

    // The dispatcher's context, the lowest in the hierarchy; its parent holds the root beans.
    @Autowired
    private WebApplicationContext context;
    @Autowired
    private DataSource dataSource;

    // Rebuilt before every test, with the security filter added, so URL rules and logins apply as
    // they would in a running application.
    private MockMvc mvc;
    private JdbcTemplate jdbc;
    // At most seven digits of the nano clock, which keeps the class code short, for example
    // W1234567.
    private final String run = String.valueOf(System.nanoTime() % 10000000);
    private final String code = "W" + run;
    // Also used as the class description, and searched for in classSearchFindsByTitle.
    private final String title = "Web class " + run;
    // the test's own users (password = user name), reset before each test
    private static final String LECTURER = "webjobs_lecturer";
    private static final String STUDENT = "webjobs_student1";
    private static final String OTHER_STUDENT = "webjobs_student2";
    private static final String ADMIN = "webjobs_admin";

    @Before
    public void setUp() {
        // Fetched by its bean name. Without adding it, requests would reach the controllers
        // unauthenticated, and no login or access rule would be tested.
        Filter security = context.getBean("springSecurityFilterChain", Filter.class);
        mvc = MockMvcBuilders.webAppContextSetup(context).addFilters(security).build();
        jdbc = new JdbcTemplate(dataSource);
        // Instructor flag 1 goes only to the lecturer; the admin's only authority is ROLE_ADMIN
        // until a test adds another.
        user(LECTURER, 1, "Lena", "Lecturer", "ROLE_USER");
        user(STUDENT, 0, "Sam", "Student", "ROLE_USER");
        user(OTHER_STUDENT, 0, "Tina", "Learner", "ROLE_USER");
        user(ADMIN, 0, "Ada", "Admin", "ROLE_ADMIN");
    }

    private void user(String username, int instructor, String firstname, String lastname, String authority) {
        // REPLACE INTO deletes any row with the same key and inserts a fresh one. So each test
        // starts with the password equal to the user name and deleted set to 'no', even if a
        // previous test changed them.
        jdbc.update("replace into users (username, password, enabled, instructor, firstname, lastname, emailaddress, deleted) values (?, ?, 1, ?, ?, ?, ?, 'no')",
                username, username, instructor, firstname, lastname, username + "@example.org");
        // Authorities are deleted and then inserted, leaving exactly one per user; this undoes the
        // extra ROLE_USER that adminPagesAreForAdminsOnly adds.
        jdbc.update("delete from authorities where username = ?", username);
        jdbc.update("insert into authorities (username, authority) values (?, ?)", username, authority);
    }

    /** Logs in and, as a browser does, follows the redirect to the class list. */
    private MockHttpSession login(String username) throws Exception {
        // Posts to the security check URL with the password equal to the user name, and the
        // response must redirect to /classlist. The session is taken from the request, so later
        // calls stay authenticated.
        MockHttpSession session = (MockHttpSession) mvc.perform(post("/j_spring_security_check").param("j_username", username).param("j_password", username))
                .andExpect(redirectedUrl("/classlist")).andReturn().getRequest().getSession();
        mvc.perform(get("/classlist").session(session));
        return session;
    }

    private ResultActions addClass(MockHttpSession session, String coursecode, String description) throws Exception {
        // The form's start and due dates are fixed; only the code and the description vary between
        // calls.
        return mvc.perform(post("/classlist/addclass").session(session).param("coursecode", coursecode)
                .param("description", description).param("startdate", "2026-12-01").param("duedate", "2027-06-30"));
    }

    private int addAssignment(MockHttpSession session, String assignment) throws Exception {
        // Dates are sent with two spaces between the date and the time, in every test that sends
        // them. The call must redirect back to the class's assignment list.
        mvc.perform(post("/assignments/addeditassignment/" + code).session(session).param("title", assignment)
                .param("startdate", "2026-12-01  09:00").param("duedate", "2027-01-15  17:00").param("viewreports", "1")
                .param("internetcheck", "1").param("generatespeed", "0"))
                .andExpect(redirectedUrl("/assignments/join/" + code + "?loginname=" + LECTURER));
        // Titles carry the run suffix, so the lookup by title finds only this test's assignment;
        // queryForInt fails if no row or several rows match.
        return jdbc.queryForInt("select id from turnitin_assignments where title = ?", assignment);
    }

    private ResultActions upload(MockHttpSession session, int id, String name, String text) throws Exception {
        // Sends the paper as a multipart part named file, with the given file name and the
        // text/plain type.
        return mvc.perform(fileUpload("/submissions/upload/" + id).file(new MockMultipartFile("file", name, "text/plain", text.getBytes("UTF-8"))).session(session));
    }

    private MockHttpSession lecturerWithClass() throws Exception {
        MockHttpSession lecturer = login(LECTURER);
        addClass(lecturer, code, title);
        return lecturer;
    }

    @Test
    public void loginRefusesAWrongPasswordWithItsMessage() throws Exception {
        // A wrong password sends the browser to the login page with error=true.
        mvc.perform(post("/j_spring_security_check").param("j_username", LECTURER).param("j_password", "wrong"))
                .andExpect(redirectedUrl("/login?error=true"));
        // That URL then renders the login view with the error message in the model.
        mvc.perform(get("/login").param("error", "true"))
                .andExpect(view().name("login/index"))
                .andExpect(model().attribute("error", "You have entered an invalid username or password"));
        // The root URL shows the login view to a caller without a session.
        mvc.perform(get("/")).andExpect(view().name("login/index"));
    }

    @Test
    public void timeoutAndAccessDeniedPagesAreOpen() throws Exception {
        // Requested without any session, so both pages must be open to anonymous users.
        mvc.perform(get("/timeout")).andExpect(view().name("timeout"));
        mvc.perform(get("/accessdenied")).andExpect(view().name("accessdenied"));
    }

    @Test
    public void adminPagesAreForAdminsOnly() throws Exception {
        // A plain user is refused with 403 and forwarded, not redirected, to the access-denied
        // page.
        mvc.perform(get("/admin").session(login(STUDENT))).andExpect(status().isForbidden()).andExpect(forwardedUrl("/accessdenied"));
        // an admin who also holds ROLE_USER
        jdbc.update("insert into authorities (username, authority) values (?, 'ROLE_USER')", ADMIN);
        // With both authorities the admin reaches the page, and the model sets isAdmin to true.
        mvc.perform(get("/admin").session(login(ADMIN))).andExpect(view().name("admin/index")).andExpect(model().attribute("isAdmin", true));
        // A request with no session is redirected to the absolute login URL.
        mvc.perform(get("/classlist")).andExpect(redirectedUrl("http://localhost/login"));
    }

    @Test
    public void classListConnectsAndListsTheLecturersClasses() throws Exception {
        // The model has no error, and the new class is among the lecturer's courses.
        mvc.perform(get("/classlist").session(lecturerWithClass()))
                .andExpect(view().name("classlist/classlist"))
                .andExpect(model().attributeDoesNotExist("error"))
                .andExpect(model().attribute("courses", hasItem(hasProperty("coursecode", is(code)))));
        // the next user's first class list connects them as well
        MockHttpSession student = (MockHttpSession) mvc.perform(post("/j_spring_security_check").param("j_username", STUDENT).param("j_password", STUDENT))
                .andReturn().getRequest().getSession();
        // This student logged in without following the redirect, so this request is their first
        // class list.
        mvc.perform(get("/classlist").session(student)).andExpect(model().attributeDoesNotExist("error"));
    }

    @Test
    public void addClassOffersTheUnitCodesAndStoresTheClass() throws Exception {
        MockHttpSession lecturer = login(LECTURER);
        // The add-class form offers unit codes as text of the form code: title, and the test
        // expects one fixed entry among them.
        mvc.perform(get("/classlist/addclass").session(lecturer))
                .andExpect(model().attribute("unitCodes", hasItem("COMS1000: Introduction to Computing")));
        // A successful add redirects with isAdmin=false for this lecturer; the stored description
        // is then read back from turnitin_classes.
        addClass(lecturer, code, title).andExpect(redirectedUrl("/classlist?loginname=" + LECTURER + "&isAdmin=false"));
        assertEquals(title, jdbc.queryForObject("select description from turnitin_classes where coursecode = ?", String.class, code));
        // An empty code is sent with the description already stored above, and the form comes back
        // with field errors on both coursecode and description.
        addClass(lecturer, "", title)
                .andExpect(view().name("classlist/addeditclass"))
                .andExpect(model().attributeHasFieldErrors("course", "coursecode", "description"));
    }

    @Test
    public void editClassUpdatesItsTitleAndKeepsTakingAssignments() throws Exception {
        MockHttpSession lecturer = lecturerWithClass();
        mvc.perform(get("/classlist/editclass/" + code).session(lecturer)).andExpect(model().attribute("classname", title));
        // A student who posts to another user's class gets the access-denied view, not a redirect.
        mvc.perform(post("/classlist/editclass/" + code).session(login(STUDENT)).param("coursecode", code).param("description", "Not yours " + run))
                .andExpect(view().name("accessdenied"));
        // An empty description redisplays the form with a field error on description.
        mvc.perform(post("/classlist/editclass/" + code).session(lecturer).param("coursecode", code).param("description", ""))
                .andExpect(view().name("classlist/addeditclass")).andExpect(model().attributeHasFieldErrors("course", "description"));
        // The rejected edit must leave the stored description unchanged.
        assertEquals(title, jdbc.queryForObject("select description from turnitin_classes where coursecode = ?", String.class, code));
        // A valid rename redirects without the isAdmin parameter that adding a class includes.
        mvc.perform(post("/classlist/editclass/" + code).session(lecturer).param("coursecode", code).param("description", title + " renamed"))
                .andExpect(redirectedUrl("/classlist?loginname=" + LECTURER));
        assertEquals(title + " renamed", jdbc.queryForObject("select description from turnitin_classes where coursecode = ?", String.class, code));
        // addAssignment asserts its own redirect, so this call checks that the renamed class still
        // accepts assignments.
        addAssignment(lecturer, "Essay " + run);
    }

    @Test
    public void deleteClassIsForItsInstructorsOnly() throws Exception {
        MockHttpSession lecturer = lecturerWithClass();
        // A student's delete request ends on an information page rather than on the access-denied
        // view.
        mvc.perform(get("/classlist/deleteclass/" + code).session(login(STUDENT))).andExpect(view().name("messaging/info"));
        mvc.perform(get("/classlist/deleteclass/" + code).session(lecturer)).andExpect(redirectedUrl("/classlist/?loginname=" + LECTURER + "&version=1.0"));
        // Deleting only sets the row's deleted column to 'y'; the row stays in the table.
        assertEquals("y", jdbc.queryForObject("select deleted from turnitin_classes where coursecode = ?", String.class, code));
        // The flagged class no longer appears in the lecturer's class list.
        mvc.perform(get("/classlist").session(lecturer)).andExpect(model().attribute("courses", not(hasItem(hasProperty("coursecode", is(code))))));
    }

    @Test
    public void instructorsAreListedAndRemoved() throws Exception {
        MockHttpSession lecturer = lecturerWithClass();
        // The lecturer who created the class is listed as its instructor.
        mvc.perform(get("/classlist/instructors/" + code).session(lecturer))
                .andExpect(model().attribute("instructors", hasItem(hasProperty("username", is(LECTURER)))));
        // A refused student is redirected to /accessdenied here, whereas the edit and
        // instructor-search posts render that view directly.
        mvc.perform(post("/classlist/instructors/" + code).session(login(STUDENT)).param("instructors", LECTURER))
                .andExpect(redirectedUrl("/accessdenied"));
        // Removing the only instructor leaves an empty instructor list.
        mvc.perform(post("/classlist/instructors/" + code).session(lecturer).param("instructors", LECTURER))
                .andExpect(model().attribute("instructors", hasSize(0)));
    }

    @Test
    public void staffFoundInTheDirectoryBecomeInstructors() throws Exception {
        MockHttpSession lecturer = lecturerWithClass();
        // A student may not add instructors, and the next line checks that no row is written for
        // the attempt.
        mvc.perform(post("/classlist/instructors/search/" + code).session(login(STUDENT)).param("instructors", STUDENT))
                .andExpect(view().name("accessdenied"));
        assertEquals(0, jdbc.queryForInt("select count(*) from turnitin_class_instructors where username = ? and coursecode = ?", STUDENT, code));
        // Expects the directory to hold exactly two staff whose surnames contain Smith.
        mvc.perform(get("/classlist/instructors/search/" + code).session(lecturer).param("surname", "Smith"))
                .andExpect(view().name("classlist/searchresults"))
                .andExpect(model().attribute("usercount", 2));
        // The added instructor shows the e-mail address read from the directory entry.
        mvc.perform(post("/classlist/instructors/search/" + code).session(lecturer).param("instructors", "jsmith"))
                .andExpect(model().attribute("instructors", hasItem(hasProperty("email", is("jsmith@example.org")))));
    }

    @Test
    public void classSearchFindsByTitle() throws Exception {
        // The search value is the full title, so it matches the class created with that title.
        mvc.perform(get("/classes/search").session(lecturerWithClass()).param("searchvalue", title))
                .andExpect(model().attribute("courses", hasItem(hasProperty("coursecode", is(code)))));
    }

    @Test
    public void studentJoinsTheClassByOpeningItsAssignments() throws Exception {
        lecturerWithClass();
        MockHttpSession student = login(STUDENT);
        mvc.perform(get("/assignments/view/" + code).session(student)).andExpect(view().name("assignments/assignmentslist"));
        // Joining renders the same list and marks the caller as not an instructor.
        mvc.perform(get("/assignments/join/" + code).session(student))
                .andExpect(view().name("assignments/assignmentslist"))
                .andExpect(model().attribute("instructor", "false"));
        // After both the view and the join call there is exactly one enrolment row for this
        // student and class.
        assertEquals(1, jdbc.queryForInt("select count(*) from turnitin_class_students where username = ? and coursecode = ?", STUDENT, code));
    }

    @Test
    public void editedAssignmentIsRenamed() throws Exception {
        MockHttpSession lecturer = lecturerWithClass();
        int id = addAssignment(lecturer, "Essay " + run);
        // The edit form is filled from the stored assignment.
        mvc.perform(get("/assignments/editassignment/" + id).session(lecturer))
                .andExpect(model().attribute("assignment", hasProperty("title", is("Essay " + run))));
        // A student's edit is refused with the access-denied view.
        mvc.perform(post("/assignments/editassignment/" + id).session(login(STUDENT)).param("title", "Not yours " + run)
                .param("startdate", "2026-12-01  09:00").param("duedate", "2027-01-20  17:00"))
                .andExpect(view().name("accessdenied"));
        // The lecturer's edit redirects to the class's assignment list and renames the row in
        // turnitin_assignments.
        mvc.perform(post("/assignments/editassignment/" + id).session(lecturer).param("title", "Report " + run)
                .param("startdate", "2026-12-01  09:00").param("duedate", "2027-01-20  17:00"))
                .andExpect(redirectedUrl("/assignments/join/" + code + "?loginname=" + LECTURER));
        assertEquals("Report " + run, jdbc.queryForObject("select title from turnitin_assignments where id = ?", String.class, id));
    }

    @Test
    public void deletedAssignmentIsGone() throws Exception {
        MockHttpSession lecturer = lecturerWithClass();
        int id = addAssignment(lecturer, "Essay " + run);
        // A student's delete is refused, and the next line checks that the row is still there.
        mvc.perform(get("/assignments/deleteassignment/" + id).session(login(STUDENT))).andExpect(view().name("accessdenied"));
        assertEquals(1, jdbc.queryForInt("select count(*) from turnitin_assignments where id = ?", id));
        // The lecturer's delete removes the row outright, unlike class deletion, which only flags
        // it; the redirect carries version=1.0.
        mvc.perform(get("/assignments/deleteassignment/" + id).session(lecturer))
                .andExpect(redirectedUrl("/assignments/join/" + code + "?loginname=" + LECTURER + "&version=1.0"));
        assertEquals(0, jdbc.queryForInt("select count(*) from turnitin_assignments where id = ?", id));
    }

    @Test
    public void uploadedPaperIsAccepted() throws Exception {
        int id = addAssignment(lecturerWithClass(), "Essay " + run);
        // Success redirects to the student's submission list with the message and the ids in the
        // query, the space in the message encoded as '+'.
        upload(login(STUDENT), id, "essay.txt", "a paper of a few words")
                .andExpect(redirectedUrl("/assignments/submissions/" + id + "?loginname=" + STUDENT + "&coursecode=" + code + "&message=Paper+submitted&assignmentid=" + id));
    }

    @Test
    public void submissionsAreListedWithOverlapAndReportLinks() throws Exception {
        MockHttpSession lecturer = lecturerWithClass();
        int id = addAssignment(lecturer, "Essay " + run);
        // The run suffix keeps this text different from the papers of earlier runs, so the copy
        // below overlaps with this paper and not with older ones.
        String text = "the treaty of versailles ended the war but left germany with heavy reparations and deep resentment " + run;
        upload(login(STUDENT), id, "first.txt", text);
        // The second paper contains all of the first, which is why its overlap is expected to be
        // above 40.
        upload(login(OTHER_STUDENT), id, "copy.txt", "As I see it " + text);

        List<?> all = (List<?>) mvc.perform(get("/assignments/submissions/" + id).session(lecturer))
                .andExpect(view().name("assignments/submissionslist"))
                .andExpect(model().attribute("submissioncount", 2)).andReturn().getModelAndView().getModel().get("submissions");
        // Index 1 relies on the list keeping upload order, which puts the copy second.
        Submission copy = (Submission) all.get(1);
        // The copy's check must be finished by the time the list is fetched, and its report link
        // must point at the configured host.
        assertEquals("done", copy.getStatus());
        assertTrue(Integer.parseInt(copy.getOverlap()) > 40);
        assertTrue(copy.getReporturl().startsWith(System.getProperty("turnitin.host") + "?"));

        // A student's list holds only that student's own paper.
        mvc.perform(get("/assignments/submissions/" + id).session(login(STUDENT)))
                .andExpect(model().attribute("submissions", hasSize(1)))
                .andExpect(model().attribute("submissions", hasItem(hasProperty("lastname", is("Student")))));
    }

    @Test
    public void autoEnrolledStudentsAreImportedForTheClassInTheFileName() throws Exception {
        MockHttpSession lecturer = lecturerWithClass();
        // The upload's file name is the class code plus .txt, and its body lists one user name per
        // line.
        mvc.perform(fileUpload("/autoenroll/students").file(new MockMultipartFile("file", code + ".txt", "text/plain", (STUDENT + "\n" + OTHER_STUDENT + "\n").getBytes())).session(lecturer))
                .andExpect(model().attribute("message", "Import successful."));
        // The two lines give two auto-enrolment rows for that class code.
        assertEquals(2, jdbc.queryForInt("select count(*) from turnitin_autoenrolled_users where coursecode = ?", code));
    }

    @Test
    public void helpFileIsUploadedAsPdfAndDownloaded() throws Exception {
        MockHttpSession lecturer = login(LECTURER);
        // larger than the response's buffer, so the download commits the response
        byte[] pdf = String.format("%%PDF-1.4 help %s%5000s", run, "").getBytes();
        // A .pdf file with the application/pdf type is stored, and the response redirects back to
        // the upload page.
        mvc.perform(fileUpload("/help/uploadfile/lecturer").file(new MockMultipartFile("fileData", "help.pdf", "application/pdf", pdf))
                .param("name", "help" + run).session(lecturer)).andExpect(redirectedUrl("/help/uploadfile/lecturer"));
        // The same bytes named help.txt with the text/plain type are refused, so the file's
        // content alone does not pass the check.
        mvc.perform(fileUpload("/help/uploadfile/lecturer").file(new MockMultipartFile("fileData", "help.txt", "text/plain", pdf))
                .param("name", "text" + run).session(lecturer)).andExpect(redirectedUrl("/help/uploadfile/lecturer?error=Only+PDF+Files+allowed"));

        // The help page's model carries the id of the lecturer help file, which the download URL
        // needs.
        Object id = mvc.perform(get("/help").session(lecturer)).andReturn().getModelAndView().getModel().get("lecturerid");
        byte[] downloaded = mvc.perform(get("/help/lecturer/download/" + id).session(lecturer)).andReturn().getResponse().getContentAsByteArray();
        // The download must return the uploaded bytes unchanged.
        assertArrayEquals(pdf, downloaded);
    }

    @Test
    public void adminMakesAnAdminAndShutsADeletedUserOut() throws Exception {
        String user = "u" + run;
        // A user for this run only, inserted directly and given a plain ROLE_USER authority on the
        // next line.
        jdbc.update("insert into users (username, password, enabled, instructor, firstname, lastname, emailaddress) values (?, ?, 1, 0, 'Una', 'User', ?)", user, user, user + "@example.org");
        jdbc.update("insert into authorities (username, authority) values (?, 'ROLE_USER')", user);
        MockHttpSession admin = login(ADMIN);
        // The new user appears in the admin's user list.
        mvc.perform(get("/admin/useradmin").session(admin)).andExpect(model().attribute("users", hasItem(hasProperty("username", is(user)))));

        mvc.perform(get("/admin/useradmin/makeadmin/" + user).session(admin));
        // queryForObject fails unless exactly one row matches, so this also shows that ROLE_USER
        // was replaced rather than joined by ROLE_ADMIN.
        assertEquals("ROLE_ADMIN", jdbc.queryForObject("select authority from authorities where username = ?", String.class, user));

        mvc.perform(get("/admin/useradmin/deleteuser/" + user).session(admin));
        // The deleted user still passes login's redirect check, but is then refused the class list
        // with 403.
        mvc.perform(get("/classlist").session(login(user))).andExpect(status().isForbidden());
        // The course and assignment admin pages only need to render.
        mvc.perform(get("/admin/courseadmin").session(admin)).andExpect(view().name("admin/courseadmin"));
        mvc.perform(get("/admin/assignadmin").session(admin)).andExpect(view().name("admin/assignadmin"));
    }

    @Test
    public void scheduledJobPollsTheDatabase() throws Exception {
        long before = selects();
        // The scheduler service is a root-context bean, so it is taken from the parent of the web
        // context.
        context.getParent().getBean(TurnitinSchedulerService.class).doSchedule();
        // the worker polls on a thread of its own
        for (int i = 0; i < 50 && selects() <= before; i++) {
            // Waits at most 50 rounds of 100 ms, five seconds in all, for the counter to rise.
            Thread.sleep(100);
        }
        // The counter is server-wide, so the assertion only needs it to have risen past the value
        // read before the job started.
        assertTrue(selects() > before);
    }

    /** The server's count of SELECT statements (a SHOW statement is not one). */
    private long selects() {
        // SHOW GLOBAL STATUS returns Variable_name and Value columns; the Value text is parsed as
        // a long.
        return Long.parseLong(jdbc.queryForMap("show global status like 'Com_select'").get("Value").toString());
    }
}
