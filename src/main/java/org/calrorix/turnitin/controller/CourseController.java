/*
 * Serves the web pages for listing, creating, editing and deleting classes, managing a class's
 * instructors, maintaining assignments, uploading submissions and importing auto-enrolment lists.
 * Most handlers follow the same path. They take the login name from the request principal and load
 * the User through userService. They check class membership with
 * turnitinService.isClassInstructor, then call turnitinService, whose XML reply is read with
 * XmlUtil for its rcode and rmessage tags to choose between a redirect and the form shown again
 * with an error. Local records (saveClassLocally, saveAssignmentLocally, updateAssignmentLocally,
 * deleteAssignmentLocally) are written only after the matching rcode reports success. Unit codes
 * for the class form come from an HTTP fetch through a configured proxy and are cached in
 * courseCodes.
 */
package org.calrorix.turnitin.controller;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthState;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.ModelAndView;
import org.calrorix.turnitin.domain.Assignment;
import org.calrorix.turnitin.domain.Course;
import org.calrorix.turnitin.domain.Submission;
import org.calrorix.turnitin.domain.User;
import org.calrorix.turnitin.security.LDAPUser;
import org.calrorix.turnitin.security.StaffLDAP;
import org.calrorix.turnitin.service.TurnitinService;
import org.calrorix.turnitin.service.UserService;
import org.calrorix.turnitin.util.Config;
import org.calrorix.turnitin.util.Constants;
import org.calrorix.turnitin.util.Util;
import org.calrorix.turnitin.util.XmlUtil;
import org.calrorix.turnitin.validator.CourseValidator;

/**
 * Spring creates one instance of this controller by default and routes every request through it,
 * so the fields below, including the cached courseCodes text, are shared by all requests.
 */
@Controller
public class CourseController {

    private TurnitinService turnitinService;
    private UserService userService;
    /**
     * Raw response body of getRegisteredCourseCodes, parsed by the add and edit class pages. It is
     * fetched by the first such request that finds it null and then reused. It stays null when the
     * fetch fails, so a later request tries again.
     */
    private String courseCodes;

    /**
     * Supplies the interface version shown on pages, the upload directory, the unit and student
     * URLs with their proxy and credentials, and the default assignment suffix; it is also handed
     * whole to each new StaffLDAP.
     */
    private Config config;

    @Autowired
    public void setConfig(Config config) {
        this.config = config;
    }

    @Autowired
    public void setTurnitinService(TurnitinService turnitinService) {
        this.turnitinService = turnitinService;
    }

    @Autowired
    public void setUserService(UserService userService) {
        this.userService = userService;
    }

    @InitBinder
    protected void initBinder(WebDataBinder binder) {
        // An @InitBinder with no name applies to every binder this controller creates, so the
        // @Valid Course and Assignment arguments below are checked by a CourseValidator built
        // around turnitinService; the service must therefore be injected before the first bound
        // request.
        binder.setValidator(new CourseValidator(turnitinService));
    }

    @RequestMapping(value = "/classlist", method = RequestMethod.GET)
    public ModelAndView getClassListPage(HttpServletRequest request,
            HttpServletResponse response) {

        Map<String, Object> model = new HashMap<String, Object>();
        model.put("version", config.getProperty("turnitin.intf.version"));
        // Without an authenticated principal no user can be loaded, so the page redirects before
        // any lookup.
        if (request.getUserPrincipal() == null) {
            return new ModelAndView("redirect:/accessdenied", model);
        }
        String loginName = request.getUserPrincipal().getName();
        User user = userService.getUser(loginName);
        boolean isAdmin = user.isAdmin();

        model.put("loginname", loginName);
        model.put("isAdmin", isAdmin);

        // The session flag means connect runs once per session once it succeeds. After a failed
        // connect the flag stays unset, so each later load of the list calls connect again and
        // shows the new rmessage.
        if (request.getSession().getAttribute("connected") == null) {
            String result = turnitinService.connect(user);
            try {
                String rmessage = XmlUtil.getTagText(result, "rmessage");
                String xrcode = XmlUtil.getTagText(result, "rcode");

                // rcode starts at -1, so a missing or non-numeric rcode tag fails both success
                // checks and the remote rmessage becomes the page error instead of setting the
                // flag.
                int rcode = -1;
                try {
                    rcode = Integer.parseInt(xrcode);
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }
                // rcode 10 and 11 mean the connection is authenticated
                if ((rcode != Constants.CREATE_USER_SUCCESS1) && (rcode != Constants.CREATE_USER_SUCCESS2)) {
                    model.put("error", rmessage);
                } else {
                    request.getSession().setAttribute("connected", true);
                }

            } catch (Exception ex) {
                // Any exception while reading the reply, such as a null or malformed result, ends
                // here; the page still renders the course list below, together with this fatal
                // message.
                model.put("error", "FATAL: Cannot connect to turnitin service. Contact system administrator.");
                ex.printStackTrace();
            }
        }

        // Only the first page is loaded here: start 0 and end 10 are passed both to getCourses and
        // to getCoursesCount.
        int start = 0;
        int pageSize = 10;
        int end = start + pageSize;

        List<Course> courses = turnitinService.getCourses(loginName, start, end);

        int total = turnitinService.getCoursesCount(loginName, start, end);
        // Pages are rounded up: a total of 23 gives 23 / 10 = 2 with remainder 3, so 3 pages; a
        // total of 20 gives exactly 2; a total of 0 keeps 0.
        int totalPages = 0;
        if (total > 0) {
            totalPages = total / pageSize;
            if (total % pageSize > 0) {
                totalPages += 1;
            }
        }

        // The instructor flag is passed as the string "true" or "false", not as a boolean, and
        // comes from the User record rather than from any class membership.
        model.put("instructor", user.isInstructor() ? "true" : "false");
        model.put("names", user.getFirstname() + "," + user.getLastname());
        model.put("search", "false");
        model.put("courses", courses);
        model.put("totalPages", totalPages);
        model.put("coursecount", courses.size());
        model.put("contextpath", request.getContextPath());
        return new ModelAndView("classlist/classlist", model);
    }

    @RequestMapping(value = "/classlist/addclass", method = RequestMethod.GET)
    public ModelAndView getCreateClassPage(HttpServletRequest request) {
        Map<String, Object> model = new HashMap<String, Object>();
        model.put("version", config.getProperty("turnitin.intf.version"));
        if (request.getUserPrincipal() != null) {
            String loginName = request.getUserPrincipal().getName();
            User user = userService.getUser(loginName);
            boolean isAdmin = user.isAdmin();
            model.put("loginname", loginName);
            model.put("isAdmin", isAdmin);
        }

        // An empty Course backs the new-class form, so every field starts blank.
        Course course = new Course();

        // The unit list is fetched over HTTP only when the cache is empty; see
        // getRegisteredCourseCodes, which returns null on any failure.
        if (courseCodes == null) {
            courseCodes = getRegisteredCourseCodes();
        }

        List<String> unitCodes = new ArrayList<String>();

        // The fixed test entry is added first, so the list always has at least one option, even
        // when the fetch failed or the text had no brackets.
        unitCodes.add("testCode: Test Description");
        if (courseCodes != null) {
            // The text between the first '[' and the last ']' is cut up by hand rather than parsed
            // as JSON. For example,
            // [{"unitCode":"AB1","title":"Intro"},{"unitCode":"CD2","title":"Lab"}] yields the
            // entries "AB1: Intro" and "CD2: Lab" after the test entry.
            int firstBlockBracketIndex = courseCodes.indexOf("[");
            int lastBlockBracketIndex = courseCodes.lastIndexOf("]");

            if ((firstBlockBracketIndex > -1) && (lastBlockBracketIndex > -1)) {
                try {
                    String mainBlock = courseCodes.substring(firstBlockBracketIndex + 1, lastBlockBracketIndex);
                    // Splitting on '}' leaves one piece per object. In the example the pieces are
                    // {"unitCode":"AB1","title":"Intro" and ,{"unitCode":"CD2","title":"Lab", and
                    // a trailing empty piece is dropped by String.split.
                    String[] blocks = mainBlock.split("}");

                    for (String block : blocks) {
                        String[] elements = block.split(",");
                        String unitCode = "";
                        String title = "";
                        for (String element : elements) {
                            // The test is > 0 rather than >= 0 because the key always follows a
                            // quote or brace. In {"unitCode":"AB1" the index is 2, and an empty
                            // element from a leading comma gives -1 and is skipped.
                            if (element.indexOf("unitCode") > 0) {
                                // parts[1] is the text between the first and second colon, so
                                // {"unitCode":"AB1" gives "AB1" and then AB1 once the quotes are
                                // removed. Anything after a further colon, or after a comma inside
                                // the value, is not kept.
                                String[] parts = element.split(":");
                                unitCode = parts[1];
                                unitCode = unitCode.replaceAll("\"", "");
                            }
                            if (element.indexOf("title") > 0) {
                                String[] parts = element.split(":");
                                title = parts[1];
                                title = title.replaceAll("\"", "");
                            }
                        }

                        // Each block adds one entry even if a key was missing, leaving that side
                        // empty, for example ": Lab" for a block with only a title.
                        unitCodes.add(unitCode + ": " + title);
                    }
                } catch (Exception ex) {
                    // A failure stops the parse here, for example a key element with no colon
                    // (parts[1] out of range) or a last ']' that comes before the first '['.
                    // Entries added before the failure stay in the list.
                    ex.printStackTrace();
                }
            }
        }

        // The no-argument getInstructors lists every instructor for the form's selection, unlike
        // the per-course overload used elsewhere.
        List<User> allInstructors = turnitinService.getInstructors();
        model.put("allInstructors", allInstructors);
        model.put("unitCodes", unitCodes);
        model.put("course", course);
        // newclass is set only on the add path; the edit handler leaves it out of the shared
        // addeditclass view.
        model.put("newclass", "true");
        return new ModelAndView("classlist/addeditclass", model);
    }

    @RequestMapping(value = "/classlist/addclass", method = RequestMethod.POST)
    public ModelAndView saveNewClass(@Valid Course course,
            BindingResult bindingResult, HttpServletRequest request) {
        Map<String, Object> model = new HashMap<String, Object>();

        if (request.getUserPrincipal() != null) {
            String loginName = request.getUserPrincipal().getName();
            User user = userService.getUser(loginName);
            boolean isAdmin = user.isAdmin();
            model.put("loginname", loginName);
            model.put("isAdmin", isAdmin);
        }

        // Validation errors show the form again before any remote call, with the instructor list
        // reloaded and the bound course so the entered values come back.
        if (bindingResult.hasErrors()) {
            List<User> allInstructors = turnitinService.getInstructors();
            model.put("allInstructors", allInstructors);
            model.put("course", course);
            model.put("newclass", "true");

            return new ModelAndView("classlist/addeditclass", model);
        }
        if (request.getUserPrincipal() != null) {

            // If getCourseBytitle finds a class with the same description, "_duplicate_" and the
            // current Date's toString are appended. This happens before createClass, so the remote
            // class and the local record carry the same renamed title.
            Course existingCourse = turnitinService.getCourseBytitle(course.getDescription());

            if (existingCourse != null) {
                course.setDescription(course.getDescription() + "_duplicate_"
                        + new Date());
            }
            String loginName = request.getUserPrincipal().getName();
            User user = userService.getUser(loginName);

            // createClass returns the service's XML reply; only its rcode and rmessage tags are
            // read below.
            String result = turnitinService.createClass(course, user);

            String rmessage = XmlUtil.getTagText(result, "rmessage");
            String xrcode = XmlUtil.getTagText(result, "rcode");

            // As in the other handlers, -1 stands for an unreadable rcode and matches neither
            // success constant.
            int rcode = -1;
            try {
                rcode = Integer.parseInt(xrcode);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
            // rcode 20 and 21 are accepted as a successful class creation
            if ((rcode == Constants.CREATE_CLASS_SUCCESS1) || (rcode == Constants.CREATE_CLASS_SUCCESS2)) {
                // The local record is written only after the remote service accepted the class. It
                // stores the trimmed description alongside the user's email and username and the
                // course dates.
                turnitinService.saveClassLocally(user.getEmail(), user.getUsername(),
                        course.getCoursecode(), course.getDescription().trim(),
                        course.getStartdate(), course.getDuedate());
                return new ModelAndView("redirect:/classlist", model);
            } else {
                // On failure the form is shown again with the remote message and the raw rcode
                // text joined by ", ".
                model.put("error", rmessage + ", " + xrcode);
                return new ModelAndView("classlist/addeditclass", model);
            }

        } else {
            // Here the access-denied view is rendered directly rather than through a redirect as
            // in getClassListPage.
            return new ModelAndView("accessdenied", model);
        }
    }

    @RequestMapping(value = "/classlist/instructors/{coursecode}", method = RequestMethod.GET)
    public ModelAndView getClassInstructors(HttpServletRequest request,
            @PathVariable("coursecode") String courseCode) {

        Map<String, Object> model = new HashMap<String, Object>();
        if (request.getUserPrincipal() != null) {
            String loginName = request.getUserPrincipal().getName();
            User user = userService.getUser(loginName);
            boolean isAdmin = user.isAdmin();
            // Any logged-in user passes this point; the class-level rule is the isClassInstructor
            // check that follows.
            model.put("isAdmin", isAdmin);

            // ensure that the current user is an instructor
            if (!turnitinService.isClassInstructor(courseCode, loginName)) {
                model.put("loginname", loginName);

                // The message text carries an HTML link with a relative href, and backurl tells
                // the info page where to return.
                String message = " You are not an instructor in this course, thus you cannot edit it. "
                        + "<a href=\"contactsystemadmin\">"
                        + "Consult the system administrator</a> for more information.";
                model.put("message", message);
                model.put("backurl", "/postlogin/");
                return new ModelAndView("messaging/info", model);
            }

            // The per-course getInstructors overload lists only this class's instructors, which
            // the management page shows.
            Course course = turnitinService.getCourseByCode(courseCode);
            List<User> courseInstructors = turnitinService.getInstructors(courseCode);

            model.put("instructors", courseInstructors);
            model.put("course", course);
            model.put("coursecode", courseCode);
            model.put("contextpath", request.getContextPath());
            model.put("loginname", loginName);
            return new ModelAndView("classlist/manageclassinstructors", model);
        } else {
            return new ModelAndView("redirect:/accessdenied", model);
        }

    }

    @RequestMapping(value = "/classlist/instructors/{coursecode}", method = RequestMethod.POST)
    public ModelAndView saveSelectedClassInstructors(HttpServletRequest request,
            Course course, @PathVariable("coursecode") String courseCode) {

        Map<String, Object> model = new HashMap<String, Object>();
        if (request.getUserPrincipal() != null) {
            String loginName = request.getUserPrincipal().getName();

            // The membership check runs before any removal, so a caller who is not an instructor
            // of the class falls through to the access-denied redirect with nothing changed.
            if (course != null && turnitinService.isClassInstructor(courseCode, loginName)) {
                // Here the bound Course only carries the form's checked usernames; each name in
                // its instructors list is removed from this class.
                List<String> users = course.getInstructors();

                if (users != null) {
                    // remove the selected instructors from the course
                    for (String user : users) {
                        turnitinService.removeClassInstructor(user, courseCode);
                    }
                }

                // The list is read after the removals, so the page shows the instructors that
                // remain. The course in the model is the bound form object, not a fresh lookup.
                List<User> courseInstructors = turnitinService.getInstructors(courseCode);

                model.put("instructors", courseInstructors);
                model.put("course", course);
                model.put("coursecode", courseCode);
                model.put("contextpath", request.getContextPath());
                model.put("loginname", loginName);
                return new ModelAndView("classlist/manageclassinstructors", model);
            }
        }
        return new ModelAndView("redirect:/accessdenied", model);
    }

    @RequestMapping(value = "/classlist/instructors/search/{coursecode}", method = RequestMethod.POST)
    public ModelAndView saveSearchedInstructors(HttpServletRequest request,
            Course course, @PathVariable("coursecode") String courseCode) {

        Map<String, Object> model = new HashMap<String, Object>();
        if (request.getUserPrincipal() != null) {
            String loginName = request.getUserPrincipal().getName();
            model.put("contextpath", request.getContextPath());
            model.put("loginname", loginName);
            // The instructor check returns the access-denied view before any LDAP lookup or user
            // creation.
            if (!turnitinService.isClassInstructor(courseCode, loginName)) {
                return new ModelAndView("accessdenied", model);
            }

            // One StaffLDAP is built per request from config and reused for every lookup in the
            // loop below.
            StaffLDAP staffLDAP = new StaffLDAP(config);

            // The posted instructors list holds the usernames chosen on the search results page;
            // each is added to this class.
            List<String> users = course.getInstructors();

            if (users != null) {
                for (String user : users) {
                    // Each username is logged to standard error before the local lookup.
                    System.err.println("Searching for " + user);
                    // firstly check if the user already exists
                    User existingRecord = userService.getUser(user);

                    // A username already stored locally is linked as it is. An unknown one is
                    // first read from LDAP and stored through userService.addUser, so the user
                    // exists locally before addClassInstructor links it to the course.
                    if (existingRecord == null) {
                        // if the user is not existing, look them up on LDAP
                        LDAPUser ldapUser = staffLDAP.getLDAPUser(user);

                        // The new record copies username, given name, surname and email from LDAP;
                        // the password is the fixed "--not-set--" marker.
                        User newuser = new User();
                        newuser.setUsername(ldapUser.getUsername());
                        newuser.setFirstname(ldapUser.getGivenname());
                        newuser.setLastname(ldapUser.getSurname());
                        newuser.setEmail(ldapUser.getEmail());
                        // set password directly
                        newuser.setPassword("--not-set--");
                        // add them
                        userService.addUser(newuser);
                    }
                    // link them to the course
                    turnitinService.addClassInstructor(user, courseCode);
                }
            }

            // Reading the instructors after the loop makes the page include the users just linked.
            List<User> courseInstructors = turnitinService.getInstructors(courseCode);

            model.put("instructors", courseInstructors);
            model.put("course", course);
            model.put("coursecode", courseCode);
            model.put("contextpath", request.getContextPath());
            model.put("loginname", loginName);
            return new ModelAndView("classlist/manageclassinstructors", model);
        }
        return new ModelAndView("redirect:/accessdenied", model);
    }

    @RequestMapping(value = "/classlist/instructors/search/{coursecode}", method = RequestMethod.GET)
    public ModelAndView searchInstructors(HttpServletRequest request,
            @PathVariable("coursecode") String courseCode) {

        Map<String, Object> model = new HashMap<String, Object>();
        if (request.getUserPrincipal() != null) {
            String loginName = request.getUserPrincipal().getName();
            model.put("contextpath", request.getContextPath());
            model.put("loginname", loginName);

            // The surname request parameter is passed to StaffLDAP.search unchanged.
            String searchVal = request.getParameter("surname");

            List<User> searchedUsers = new ArrayList<User>();

            StaffLDAP staffLDAP = new StaffLDAP(config);
            List<LDAPUser> results = staffLDAP.search(searchVal);

            // A null result from the search leaves the list empty, so the page shows a usercount
            // of 0.
            if (results != null) {
                for (LDAPUser result : results) {
                    // These User objects exist only to fill the results page and are not stored
                    // here; a user is stored when a chosen name is posted back to
                    // saveSearchedInstructors.
                    User user = new User();
                    user.setUsername(result.getUsername());
                    user.setFirstname(result.getGivenname());
                    user.setLastname(result.getSurname());
                    user.setEmail(result.getEmail());
                    // set password directly
                    user.setPassword("--not-set--");
                    searchedUsers.add(user);
                }
            }

            model.put("users", searchedUsers);
            model.put("usercount", searchedUsers.size());

            // The course is loaded only for display on the results page.
            Course course = turnitinService.getCourseByCode(courseCode);
            model.put("course", course);
            model.put("coursecode", courseCode);
            model.put("contextpath", request.getContextPath());
            model.put("loginname", loginName);
            return new ModelAndView("classlist/searchresults", model);
        }
        return new ModelAndView("redirect:/accessdenied", model);
    }

    /**
     * The mapping sets no HTTP method, so any method, including a plain GET from a link, reaches
     * the delete below.
     */
    @RequestMapping("/classlist/deleteclass/{coursecode}")
    public ModelAndView getDeleteClassPage(HttpServletRequest request,
            @PathVariable("coursecode") String courseCode) {

        Map<String, Object> model = new HashMap<String, Object>();
        model.put("version", config.getProperty("turnitin.intf.version"));
        if (request.getUserPrincipal() == null) {
            return new ModelAndView("accessdenied", model);
        }
        String loginName = request.getUserPrincipal().getName();

        // ensure that the current user is an instructor
        if (!turnitinService.isClassInstructor(courseCode, loginName)) {
            model.put("loginname", loginName);

            String message = " You are not an instructor in this course, thus you cannot edit it. "
                    + "<a href=\"contactsystemadmin\">"
                    + "Consult the system administrator</a> for more information.";
            model.put("message", message);
            model.put("backurl", "/postlogin/");

            return new ModelAndView("messaging/info", model);
        }

        model.put("loginname", loginName);
        // deleteClass runs only after the membership check has passed; its return value is not
        // read.
        turnitinService.deleteClass(courseCode);

        // The redirect target carries a trailing slash, unlike the "/classlist" redirects
        // elsewhere.
        return new ModelAndView("redirect:/classlist/", model);
    }

    @RequestMapping(value = "/classlist/editclass/{coursecode}", method = RequestMethod.GET)
    public ModelAndView getEditClassPage(HttpServletRequest request,
            @PathVariable("coursecode") String coursecode) {

        Map<String, Object> model = new HashMap<String, Object>();
        model.put("version", config.getProperty("turnitin.intf.version"));
        if (request.getUserPrincipal() != null) {
            String loginName = request.getUserPrincipal().getName();
            // ensure that the current user is an instructor
            if (!turnitinService.isClassInstructor(coursecode, loginName)) {
                model.put("loginname", loginName);
                String message = " You are not an instructor in this course, thus you cannot edit it. "
                        + "<a href=\"contactsystemadmin\">"
                        + "Consult the system administrator</a> for more information.";
                model.put("message", message);
                model.put("backurl", "/postlogin/");

                return new ModelAndView("messaging/info", model);
            }
            model.put("loginname", loginName);
        }

        // The stored course fills the form. A null result from getCourseByCode would fail at
        // getDescription below.
        Course course = turnitinService.getCourseByCode(coursecode);

        // Same cache rule as the add page; the text fetched by either page serves both.
        if (courseCodes == null) {
            courseCodes = getRegisteredCourseCodes();
        }

        List<String> unitCodes = new ArrayList<String>();

        // This builds the same list as getCreateClassPage, through an identical hand-written
        // parse; see the worked example there.
        unitCodes.add("testCode: Test Description");
        if (courseCodes != null) {
            int firstBlockBracketIndex = courseCodes.indexOf("[");
            int lastBlockBracketIndex = courseCodes.lastIndexOf("]");

            if ((firstBlockBracketIndex > -1) && (lastBlockBracketIndex > -1)) {
                try {
                    String mainBlock = courseCodes.substring(firstBlockBracketIndex + 1, lastBlockBracketIndex);
                    String[] blocks = mainBlock.split("}");

                    for (String block : blocks) {
                        String[] elements = block.split(",");
                        String unitCode = "";
                        String title = "";
                        for (String element : elements) {
                            if (element.indexOf("unitCode") > 0) {
                                String[] parts = element.split(":");
                                unitCode = parts[1];
                                unitCode = unitCode.replaceAll("\"", "");
                            }
                            if (element.indexOf("title") > 0) {
                                String[] parts = element.split(":");
                                title = parts[1];
                                title = title.replaceAll("\"", "");
                            }
                        }
                        unitCodes.add(unitCode + ": " + title);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        // Only this class's instructors are listed, and classname carries the stored description
        // for the page heading.
        List<User> instructors = turnitinService.getInstructors(coursecode);
        model.put("instructors", instructors);
        model.put("classname", course.getDescription());
        model.put("unitCodes", unitCodes);
        model.put("course", course);
        model.put("coursecode", coursecode);

        return new ModelAndView("classlist/addeditclass", model);
    }

    @RequestMapping(value = "/classlist/editclass/{coursecode}", method = RequestMethod.POST)
    public ModelAndView updateCourse(@Valid Course course,
            BindingResult bindingResult, HttpServletRequest request,
            @PathVariable("coursecode") String courseCode) {

        Map<String, Object> model = new HashMap<String, Object>();
        if (request.getUserPrincipal() != null) {
            String loginName = request.getUserPrincipal().getName();
            model.put("loginname", loginName);
            // Membership is checked against the course code in the submitted form; the path
            // variable is used only when the form is shown again.
            if (!turnitinService.isClassInstructor(course.getCoursecode(), loginName)) {
                return new ModelAndView("accessdenied", model);
            }
            // the code is a hidden field of a stored course, so only the title's errors count
            if (bindingResult.hasFieldErrors("description")) {
                model.put("course", course);
                model.put("coursecode", courseCode);
                return new ModelAndView("classlist/addeditclass", model);
            }

            // The user is loaded so updateClass receives the acting instructor along with the
            // edited course.
            User user = userService.getUser(loginName);
            turnitinService.updateClass(course, user);
            return new ModelAndView("redirect:/classlist", model);
        } else {
            return new ModelAndView("accessdenied", model);
        }
    }

    /**
     * Lists assignments assigned to a certain class given by the coursecode.
     *
     * If the user is not an instructor, the user joins the class in Turnitin
     * and is added to the class as a student.
     *
     * @param request the HTTP request object
     * @param response the HTTP response object
     * @param coursecode course code whose assignments are listed
     * @return the assignments listing page
     */
    @RequestMapping(value = "/assignments/join/{coursecode}", method = RequestMethod.GET)
    public ModelAndView getAssignmentListPage(HttpServletRequest request,
            HttpServletResponse response,
            @PathVariable("coursecode") String coursecode) {

        Map<String, Object> model = new HashMap<String, Object>();

        if (request.getUserPrincipal() != null) {

            String loginName = request.getUserPrincipal().getName();

            // The course is read before the role check because both the heading and joinClass need
            // it.
            Course course = turnitinService.getCourse(coursecode);
            model.put("coursetitle", course.getDescription());

            User user = userService.getUser(loginName);

            // Instructor status comes from the User record, so an instructor never joins or is
            // enrolled here, whether or not they teach this class. For others the remote join
            // happens before the local student link.
            if (!user.isInstructor()) {
                // if not a lecturer, but a student, joins the class in turnitin
                turnitinService.joinClass(course, user);
                // add the student to the class, if not already added
                turnitinService.addClassStudent(loginName, coursecode);
            }

            model.put("loginname", loginName);
            model.put("names", user.getFirstname() + "," + user.getLastname());

            // we are fetching all at once we don't do pagination for now
            List<Assignment> assignments = turnitinService.getAssignments(coursecode, 0, 0, false);

            // The count is the size of the full list, since no paging is applied.
            model.put("assignments", assignments);
            model.put("assignmentscount", assignments.size());
            model.put("coursecode", coursecode);
            model.put("classtitle", course.getDescription());
            model.put("instructor", user.isInstructor() ? "true" : "false");

            return new ModelAndView("assignments/assignmentslist", model);
        }
        return new ModelAndView("accessdenied", model);
    }

    /**
     * Lists assignments assigned to a certain class given by the coursecode.
     * A user who is not an instructor joins the Turnitin class, but is not
     * added to the class as a student.
     *
     * @param request the HTTP request object
     * @param response the HTTP response object
     * @param coursecode course code whose assignments are listed
     * @return the assignments listing page
     */
    @RequestMapping(value = "/assignments/view/{coursecode}", method = RequestMethod.GET)
    public ModelAndView viewAssignmentListPage(HttpServletRequest request,
            HttpServletResponse response,
            @PathVariable("coursecode") String coursecode) {

        Map<String, Object> model = new HashMap<String, Object>();

        if (request.getUserPrincipal() != null) {

            String loginName = request.getUserPrincipal().getName();

            // Unlike the join route, this page creates no local student link and sets no course
            // title, names or count in the model.
            Course course = turnitinService.getCourse(coursecode);

            User user = userService.getUser(loginName);

            if (!user.isInstructor()) {
                // if not a lecturer, but a student, joins the class in turnitin
                turnitinService.joinClass(course, user);
            }

            model.put("loginname", loginName);

            // we are fetching all at once we don't do pagination for now
            List<Assignment> assignments = turnitinService.getAssignments(coursecode, 0, 0, false);

            model.put("assignments", assignments);
            model.put("coursecode", coursecode);
            model.put("instructor", user.isInstructor() ? "true" : "false");
            return new ModelAndView("assignments/assignmentslist", model);
        }
        return new ModelAndView("accessdenied", model);
    }

    @RequestMapping(value = "/assignments/addeditassignment/{coursecode}", method = RequestMethod.GET)
    public ModelAndView getCreateAssignmentPage(HttpServletRequest request,
            @PathVariable("coursecode") String coursecode) {
        Map<String, Object> model = new HashMap<String, Object>();
        model.put("version", config.getProperty("turnitin.intf.version"));
        if (request.getUserPrincipal() != null) {
            String loginName = request.getUserPrincipal().getName();
            model.put("loginname", loginName);
        }

        // A blank Assignment backs the form, and newassignment marks the add path; the POST to the
        // same URL is handled by saveAssignment.
        Assignment assignment = new Assignment();
        model.put("assignment", assignment);
        model.put("coursecode", coursecode);
        model.put("newassignment", "true");

        return new ModelAndView("assignments/addeditassignment", model);
    }

    /**
     * Creates an assignment for the specified course code
     *
     * @param assignment the assignment object whose information will be used
     * for creation
     * @param bindingResult used for error handling
     * @param request the HTTP request object
     * @param coursecode the specified class code for which the assignment is to
     * be created
     * @return returns the assignment list page
     */
    @RequestMapping(value = "/assignments/addeditassignment/{coursecode}", method = RequestMethod.POST)
    public ModelAndView saveAssignment(@Valid Assignment assignment,
            BindingResult bindingResult, HttpServletRequest request,
            @PathVariable("coursecode") String coursecode) {

        Map<String, Object> model = new HashMap<String, Object>();

        if (request.getUserPrincipal() == null) {
            return new ModelAndView("accessdenied", model);
        } else {
            String loginName = request.getUserPrincipal().getName();
            model.put("loginname", loginName);
            User user = userService.getUser(loginName);
            // The instructor check comes before validation, so a caller who is not an instructor
            // gets access denied rather than field errors.
            if (!turnitinService.isClassInstructor(coursecode, loginName)) {
                return new ModelAndView("accessdenied", model);
            }

            if (bindingResult.hasErrors()) {
                model.put("assignment", assignment);
                model.put("coursecode", coursecode);
                return new ModelAndView("assignments/addeditassignment", model);
            }

            // The service's raw XML reply is also printed to standard output below.
            String result = turnitinService.createAssignment(assignment, coursecode, user);

            System.out.println(result);

            int rcode = -1;

            String xrcode = XmlUtil.getTagText(result, "rcode");
            String rmessage = XmlUtil.getTagText(result, "rmessage");

            try {
                rcode = Integer.parseInt(xrcode);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }

            // rcode 41 = assignment created successfully
            if (rcode == Constants.CREATE_ASSIGNMENT_SUCCESS) {
                // The local copy is saved only after the remote create succeeded; the redirect
                // goes through the join route, which for an instructor just lists the assignments.
                turnitinService.saveAssignmentLocally(assignment, coursecode);
                return new ModelAndView("redirect:/assignments/join/" + coursecode, model);
            } else {
                // On failure the posted assignment and the remote rmessage are put back so the
                // form shows the entered values with the error.
                model.put("assignment", assignment);
                model.put("coursecode", coursecode);
                model.put("error", rmessage);
                return new ModelAndView("assignments/addeditassignment", model);
            }
        }
    }

    @RequestMapping(value = "/assignments/editassignment/{assignmentid}", method = RequestMethod.GET)
    public ModelAndView getEditAssignmentPage(HttpServletRequest request,
            @PathVariable("assignmentid") Number assignmentid) {
        Map<String, Object> model = new HashMap<String, Object>();
        model.put("version", config.getProperty("turnitin.intf.version"));

        if (request.getUserPrincipal() != null) {
            String loginName = request.getUserPrincipal().getName();
            model.put("loginname", loginName);
        }

        // The assignment is loaded by id, and its stored course code fills the form's coursecode;
        // membership is checked when the form is posted, in updateAssignment.
        Assignment assignment = turnitinService.getAssignmentById(assignmentid);
        model.put("assignment", assignment);
        model.put("coursecode", assignment.getCoursecode());

        return new ModelAndView("assignments/addeditassignment", model);
    }

    @RequestMapping(value = "/assignments/deleteassignment/{assignmentid}", method = RequestMethod.GET)
    public ModelAndView getDeleteAssignmentPage(HttpServletRequest request,
            @PathVariable("assignmentid") Number assignmentid) {

        Map<String, Object> model = new HashMap<String, Object>();
        model.put("version", config.getProperty("turnitin.intf.version"));

        if (request.getUserPrincipal() == null) {
            return new ModelAndView("accessdenied", model);
        }

        String loginName = request.getUserPrincipal().getName();
        model.put("loginname", loginName);
        User user = userService.getUser(loginName);

        // The course code comes from the stored assignment, so the membership check applies to the
        // class the assignment really belongs to.
        Assignment assignment = turnitinService.getAssignmentById(assignmentid);
        String coursecode = assignment.getCoursecode();
        if (!turnitinService.isClassInstructor(coursecode, loginName)) {
            return new ModelAndView("accessdenied", model);
        }

        // The stored title is passed alongside the assignment and course code for the remote
        // delete.
        String result = turnitinService.deleteAssignment(assignment, coursecode, assignment.getTitle(), user);

        int rcode = -1;
        String xrcode = XmlUtil.getTagText(result, "rcode");
        String rmessage = XmlUtil.getTagText(result, "rmessage");

        try {
            rcode = Integer.parseInt(xrcode);
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }

        // rcode 43 = assignment deleted successfully
        if (rcode == Constants.DELETE_ASSIGNMENT_SUCCESS) {
            // The local record is removed only after the remote delete succeeded.
            turnitinService.deleteAssignmentLocally(assignment, assignmentid, coursecode);
            return new ModelAndView("redirect:/assignments/join/" + coursecode, model);
        } else {
            // Both outcomes redirect. For a redirect, Spring's RedirectView appends simple model
            // values such as coursecode, loginname and error to the URL query, and leaves out the
            // Assignment object.
            model.put("assignment", assignment);
            model.put("coursecode", coursecode);
            model.put("error", rmessage);
            return new ModelAndView("redirect:/assignments/join/" + coursecode, model);
        }
    }

    @RequestMapping(value = "/assignments/editassignment/{assignmentid}", method = RequestMethod.POST)
    public ModelAndView updateAssignment(@Valid Assignment assignment,
            BindingResult bindingResult, HttpServletRequest request,
            @PathVariable("assignmentid") Number id) {

        Map<String, Object> model = new HashMap<String, Object>();
        if (request.getUserPrincipal() == null) {
            return new ModelAndView("accessdenied", model);
        } else {
            String loginName = request.getUserPrincipal().getName();
            model.put("loginname", loginName);
            User user = userService.getUser(loginName);

            // The stored assignment, not the posted one, supplies the course code used for the
            // check and for the remote call, together with the stored title passed to
            // updateAssignment.
            Assignment storedAssignment = turnitinService.getAssignmentById(id);
            String coursecode = storedAssignment.getCoursecode();
            if (!turnitinService.isClassInstructor(coursecode, loginName)) {
                return new ModelAndView("accessdenied", model);
            }

            // The stored course code is placed in the model, so the form shown again keeps
            // pointing at the right class.
            if (bindingResult.hasErrors()) {
                model.put("assignment", assignment);
                model.put("coursecode", coursecode);
                return new ModelAndView("assignments/addeditassignment", model);
            }

            String result = turnitinService.updateAssignment(assignment, coursecode, storedAssignment.getTitle(), user);

            int rcode = -1;

            String xrcode = XmlUtil.getTagText(result, "rcode");
            String rmessage = XmlUtil.getTagText(result, "rmessage");

            try {
                rcode = Integer.parseInt(xrcode);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }

            // rcode 42 = assignment updated successfully
            if (rcode == Constants.UPDATE_ASSIGNMENT_SUCCESS) {
                // The local record is updated by id only after the remote update succeeded.
                turnitinService.updateAssignmentLocally(assignment, id, coursecode);
                return new ModelAndView("redirect:/assignments/join/" + coursecode, model);
            } else {
                model.put("assignment", assignment);
                model.put("coursecode", coursecode);
                model.put("error", rmessage);
                return new ModelAndView("assignments/addeditassignment", model);
            }
        }
    }

    @RequestMapping(value = "/assignments/submissions/{assignmentid}", method = RequestMethod.GET)
    public ModelAndView getSubmissionsPage(HttpServletRequest request,
            HttpServletResponse response,
            @PathVariable("assignmentid") Number assignmentid) {

        Map<String, Object> model = new HashMap<String, Object>();
        model.put("version", config.getProperty("turnitin.intf.version"));

        if (request.getUserPrincipal() != null) {
            String loginName = request.getUserPrincipal().getName();
            model.put("loginname", loginName);
            User user = userService.getUser(loginName);

            Assignment assignment = turnitinService.getAssignmentById(assignmentid);
            // The course is found through the assignment's course code, so a single id identifies
            // both.
            Course course = turnitinService.getCourseByCode(assignment.getCoursecode());

            String submissionResults = turnitinService.listSubmissions(course, assignment, user);
            model.put("assignmenttitle", assignment.getTitle());

            List<Submission> submissions = null;
            int index = -1;

            try {
                if (submissionResults != null) {
                    // Everything before the <returndata> tag is cut off before the tags are read.
                    // If the tag is missing, indexOf gives -1, substring(-1) throws, and the outer
                    // catch reports the fatal error.
                    index = submissionResults.indexOf("<returndata>");
                    submissionResults = submissionResults.substring(index).trim();

                    int rcode = -1;
                    String xrcode = XmlUtil.getTagText(submissionResults, "rcode");
                    String rmessage = XmlUtil.getTagText(submissionResults, "rmessage");

                    try {
                        rcode = Integer.parseInt(xrcode);
                    } catch (NumberFormatException ex) {
                        ex.printStackTrace();
                    }
                    // rcode 72 = submissions found
                    if (rcode == Constants.LIST_SUBMISSIONS) {
                        try {
                            String pendingUrl = request.getContextPath() + "/resources/images/working.gif";
                            // The string "2" is chosen when userService.isLecturer is true and "1"
                            // otherwise. It goes to XmlUtil.getSubmissions unchanged, together
                            // with the fixed "6", the service's getTurnitinOps value, the user and
                            // the URL of the working image.
                            String utp = userService.isLecturer(user) ? "2" : "1";
                            submissions = XmlUtil.getSubmissions(submissionResults, turnitinService.getTurnitinOps(), "6", utp, user, pendingUrl);
                            // pending is set only when the submissions were built; every error
                            // path leaves it out.
                            model.put("pending", "true");

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            model.put("error", "FATAL: Cannot list submisssions");
                        }
                    } else {
                        // Any rcode other than LIST_SUBMISSIONS, including -1 for an unreadable
                        // tag, shows the remote message and leaves submissions null.
                        model.put("error", rmessage);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                model.put("error", "FATAL: Cannot connect to turnitin service to list submisssions. Contact system adminstrator.");
            }
            // A null list counts as 0, so the page gets a count on every path, while the
            // submissions entry itself may be null.
            model.put("submissioncount", submissions == null ? 0 : submissions.size());
            model.put("submissions", submissions);
            model.put("assignmentid", assignmentid);
            model.put("coursecode", course.getCoursecode());
            model.put("names", user.getFirstname() + ", " + user.getLastname());

            return new ModelAndView("assignments/submissionslist", model);
        }
        return new ModelAndView("redirect:/accessdenied", model);
    }

    @RequestMapping(value = "/submissions/upload/{assignmentid}", method = RequestMethod.POST)
    public ModelAndView handleFormUpload(@RequestParam("file") MultipartFile file,
            HttpServletRequest request, @PathVariable("assignmentid") Number assignmentid) {

        Map<String, Object> model = new HashMap<String, Object>();
        // assignmentid goes in first so every return below, including access denied, carries it.
        model.put("assignmentid", assignmentid);
        if (request.getUserPrincipal() == null) {
            return new ModelAndView("redirect:/accessdenied", model);
        } else {
            String loginName = request.getUserPrincipal().getName();
            model.put("loginname", loginName);

            User user = userService.getUser(loginName);
            Assignment assignment = turnitinService.getAssignmentById(assignmentid);
            // The course comes from the assignment's stored course code, which also tells the
            // redirect targets which class to show.
            Course course = turnitinService.getCourseByCode(assignment.getCoursecode());

            model.put("coursecode", course.getCoursecode());

            // An empty upload skips the disk write and the remote call entirely.
            if (!file.isEmpty()) {
                try {
                    byte[] bytes = file.getBytes();
                    // The stored name joins the user's first name, last name and username with the
                    // client name stripped of any path. For example, F, L and u with
                    // "C:\docs\essay.pdf" give "F_L_u_essay.pdf".
                    String fileName = user.getFirstname() + "_" + user.getLastname() + "_" + user.getUsername() + "_" + stripPath(file.getOriginalFilename());
                    String filepath = config.getProperty("turnitin.upload.dir") + "/" + fileName;

                    // The bytes are written to the upload directory first; uploadAssignment then
                    // receives both the short name and the full path of that file.
                    Util.writeBinaryFile(filepath, bytes);

                    String result = turnitinService.uploadAssignment(course, assignment, user, fileName, filepath);

                    int rcode = -1;
                    String xrcode = XmlUtil.getTagText(result, "rcode");
                    String rmessage = XmlUtil.getTagText(result, "rmessage");

                    try {
                        rcode = Integer.parseInt(xrcode);
                    } catch (NumberFormatException ex) {
                        ex.printStackTrace();
                    }

                    // rcode 51 = submission accepted
                    if (rcode == Constants.PAPER_SUBMIT_SUCCESS) {
                        // Success and failure both redirect to the submissions list, and the
                        // message or error text reaches it only through the redirect's query
                        // string.
                        model.put("message", rmessage);
                        return new ModelAndView("redirect:/assignments/submissions/" + assignmentid, model);
                    } else {
                        // handle the error
                        model.put("error", rmessage);
                        return new ModelAndView("redirect:/assignments/submissions/" + assignmentid, model);
                    }
                } catch (IOException ex) {
                    // A read or write failure renders the submissions view directly, with only
                    // assignmentid, loginname, coursecode and the error in the model.
                    ex.printStackTrace();
                    model.put("error", "Error uploading file. Cause: Internal error.");
                    return new ModelAndView("assignments/submissionslist", model);
                }
            } else {
                model.put("error", "Error uploading file. Cause: File empty");
                return new ModelAndView("assignments/submissionslist", model);
            }
        }
    }

    @RequestMapping(value = "/autoenroll/students", method = RequestMethod.GET)
    public ModelAndView getStudentsAutoEnrollPage(HttpServletRequest request) {
        Map<String, Object> model = new HashMap<String, Object>();

        // Any logged-in user may open the import page; no role is checked here.
        if (request.getUserPrincipal() != null) {
            return new ModelAndView("autoenroll/students", model);
        }
        return new ModelAndView("redirect:/accessdenied", model);
    }

    @RequestMapping(value = "/autoenroll/students", method = RequestMethod.POST)
    public ModelAndView saveStudentsAutoEnrollFile(@RequestParam("file") MultipartFile file,
            HttpServletRequest request) {
        Map<String, Object> model = new HashMap<String, Object>();

        if (request.getUserPrincipal() != null) {
            if (!file.isEmpty()) {
                try {
                    byte[] bytes = file.getBytes();
                    // The client name without its path is both the stored file name and the source
                    // of the course code.
                    String originalFilename = stripPath(file.getOriginalFilename());
                    String filepath = config.getProperty("turnitin.upload.dir") + "/" + originalFilename;

                    // The upload is saved and then read back with Util.readTextFile, and the
                    // resulting lines are passed to saveAutoenrollStudents as the usernames.
                    Util.writeBinaryFile(filepath, bytes);

                    List<String> usernames = Util.readTextFile(filepath);

                    // The course code is the stored file name after Util.removeExt, so the file
                    // name decides which class the list is for.
                    String courseCode = Util.removeExt(originalFilename);

                    // Students are saved only when the course code exists; otherwise the list is
                    // ignored.
                    if (turnitinService.courseCodeExists(courseCode)) {

                        turnitinService.saveAutoenrollStudents(usernames, courseCode);
                    }

                    // The success message is set whether or not the course code matched an
                    // existing course.
                    model.put("message", "Import successful.");
                    return new ModelAndView("autoenroll/students", model);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    model.put("error", "Error uploading file. Cause: Internal error.");
                    return new ModelAndView("autoenroll/students", model);
                }
            } else {
                model.put("error", "Error uploading file. Cause: File empty");
                return new ModelAndView("autoenroll/students", model);
            }
        }
        return new ModelAndView("redirect:/accessdenied", model);
    }

    // keeps only the last path segment of a client supplied file name
    private static String stripPath(String name) {
        // A null client file name passes through as null.
        if (name == null) {
            return null;
        }
        // Both separators are checked so names from either kind of path are cut. "C:\docs\a.txt"
        // gives "a.txt", "x/y\z.txt" gives "z.txt", and a name with no separator gives -1 + 1 = 0,
        // leaving it unchanged.
        int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        return name.substring(slash + 1);
    }

    private boolean createDefaultAssignment(Course course, User user) {
        // check if the default assignment exists already. If it does, just
        // return, we do not create it.

        String title = course.getCoursecode() + " " + config.getProperty("default.assignment");

        // The title is the course code, a space and the default.assignment property; for example a
        // code "AB1" and a property "Default" give "AB1 Default", and finding that title stops
        // creation with false.
        if (turnitinService.getAssignment(title) != null) {
            return false;
        }

        // The default assignment takes the course's start and due dates and empty instructions.
        Assignment assignment = new Assignment();

        assignment.setCoursecode(course.getCoursecode());
        assignment.setTitle(title);
        assignment.setStartdate(course.getStartdate());
        assignment.setDuedate(course.getDuedate());
        assignment.setInstructions("");

        String result = turnitinService.createAssignment(assignment, course.getCoursecode(), user);

        int rcode = -1;
        String xrcode = XmlUtil.getTagText(result, "rcode");

        try {
            rcode = Integer.parseInt(xrcode);
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }

        // rcode 41 = assignment created successfully
        if (rcode == Constants.CREATE_ASSIGNMENT_SUCCESS) {
            // It returns true only when the remote create succeeded and the local copy was saved;
            // any other rcode, including an unreadable one, returns false.
            turnitinService.saveAssignmentLocally(assignment, course.getCoursecode());
            return true;
        } else {
            return false;
        }

    }

    private String getRegisteredCourses(String studentNumber) {

        DefaultHttpClient httpclient = new DefaultHttpClient();
        try {
            HttpContext localContext = new BasicHttpContext();
            // The student number is appended as one more path segment to the wims.students URL.
            HttpGet httpget = new HttpGet(config.getProperty("wims.students") + "/" + studentNumber);

            // Integer.parseInt fails on a missing or non-numeric port property; the exception is
            // caught below and the method returns null.
            HttpHost proxy = new HttpHost(config.getProperty("wims.proxy.host"), Integer.parseInt(config.getProperty("wims.proxy.port")));
            httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);

            // The first request reveals whether the server or the proxy asks for authentication;
            // its body is not used.
            HttpResponse response = httpclient.execute(httpget, localContext);
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                // The entity is consumed so the connection is released and the same client can
                // send the second request.
                entity.consumeContent();
            }
            int sc = response.getStatusLine().getStatusCode();

            // A 401 takes the target's auth state and a 407 the proxy's; any other status leaves
            // it null and no credentials are set.
            AuthState authState = null;
            if (sc == HttpServletResponse.SC_UNAUTHORIZED) {
                authState = (AuthState) localContext.getAttribute(ClientContext.TARGET_AUTH_STATE);
            }
            if (sc == HttpServletResponse.SC_PROXY_AUTHENTICATION_REQUIRED) {
                authState = (AuthState) localContext.getAttribute(ClientContext.PROXY_AUTH_STATE);
            }

            if (authState != null) {
                // The credentials are registered only for the scope the challenge named.
                AuthScope authScope = authState.getAuthScope();

                String user = config.getProperty("wims.username");
                String password = config.getProperty("wims.password");

                // A missing or empty username means the second request goes out without
                // credentials.
                if (user != null && user.length() > 0) {
                    Credentials creds = new UsernamePasswordCredentials(user, password);
                    httpclient.getCredentialsProvider().setCredentials(authScope, creds);
                }
            }
            // The second request is always sent, even when the first one succeeded, and its body
            // is what the method returns.
            response = httpclient.execute(httpget, localContext);
            String result = convertStreamToString(response.getEntity().getContent());
            return result;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Shutting down the connection manager in finally releases the connections on success
            // and on failure alike, so each call uses a new client.
            httpclient.getConnectionManager().shutdown();
        }
        return null;
    }

    @RequestMapping(value = "/classes/search", method = RequestMethod.GET)
    public ModelAndView searchClasses(HttpServletRequest request) {
        Map<String, Object> model = new HashMap<String, Object>();
        if (request.getUserPrincipal() != null) {
            String loginName = request.getUserPrincipal().getName();
            model.put("contextpath", request.getContextPath());
            model.put("loginname", loginName);
            User user = userService.getUser(loginName);


            String searchVal = request.getParameter("searchvalue");
            // The search value is written to standard output without a trailing newline.
            System.out.append("Searching for " + searchVal);

            int start = 0;
            int pageSize = 10;
            int end = start + pageSize;

            // Only the first ten matches are loaded, with the same start and end passed to the
            // count.
            List<Course> courses = turnitinService.searchCourses(searchVal, start, end, false);

            // Pages are rounded up as in getClassListPage: 23 matches give 3 pages, 20 give 2.
            int total = turnitinService.getTotalCourseSearchCount(searchVal, start, end, false);
            int totalPages = 0;
            if (total > 0) {
                totalPages = total / pageSize;
                if (total % pageSize > 0) {
                    totalPages += 1;
                }
            }

            model.put("instructor", user.isInstructor() ? "true" : "false");
            model.put("names", user.getFirstname() + "," + user.getLastname());
            // The result reuses the classlist view and its model keys, with search still set to
            // "false".
            model.put("search", "false");
            model.put("courses", courses);
            model.put("totalPages", totalPages);
            model.put("coursecount", courses.size());
            model.put("contextpath", request.getContextPath());
            return new ModelAndView("classlist/classlist", model);
        }
        return new ModelAndView("redirect:/accessdenied", model);
    }

    private String getRegisteredCourseCodes() {

        DefaultHttpClient httpclient = new DefaultHttpClient();
        try {
            HttpContext localContext = new BasicHttpContext();
            // The configured wims.units URL is used as it is, with no suffix; the returned text is
            // parsed by the add and edit class pages.
            HttpGet httpget = new HttpGet(config.getProperty("wims.units"));

            // As in getRegisteredCourses, a bad port property throws here and the method returns
            // null, which keeps courseCodes null.
            HttpHost proxy = new HttpHost(config.getProperty("wims.proxy.host"), Integer.parseInt(config.getProperty("wims.proxy.port")));
            httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);

            // The first request only probes for a 401 or 407 challenge; its body is consumed and
            // dropped.
            HttpResponse response = httpclient.execute(httpget, localContext);
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                entity.consumeContent();
            }
            int sc = response.getStatusLine().getStatusCode();

            AuthState authState = null;
            if (sc == HttpServletResponse.SC_UNAUTHORIZED) {
                authState = (AuthState) localContext.getAttribute(ClientContext.TARGET_AUTH_STATE);
            }
            if (sc == HttpServletResponse.SC_PROXY_AUTHENTICATION_REQUIRED) {
                authState = (AuthState) localContext.getAttribute(ClientContext.PROXY_AUTH_STATE);
            }

            // Credentials are set for the challenged scope only when wims.username is non-empty.
            if (authState != null) {
                AuthScope authScope = authState.getAuthScope();

                String user = config.getProperty("wims.username");
                String password = config.getProperty("wims.password");

                if (user != null && user.length() > 0) {
                    Credentials creds = new UsernamePasswordCredentials(user, password);
                    httpclient.getCredentialsProvider().setCredentials(authScope, creds);
                }
            }
            // This second request is always sent, and its body becomes the cached unit list text.
            response = httpclient.execute(httpget, localContext);
            String result = convertStreamToString(response.getEntity().getContent());
            return result;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The client is shut down in finally, whether the fetch returned text or ended in an
            // exception.
            httpclient.getConnectionManager().shutdown();
        }
        return null;
    }

    public String convertStreamToString(InputStream is) throws IOException {
        // A null stream gives an empty string rather than null.
        if (is != null) {
            Writer writer = new StringWriter();
            char[] buffer = new char[1024];
            try {
                // The bytes are decoded as UTF-8 and copied in 1024-character chunks until read
                // returns -1.
                Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            } finally {
                // The input stream is closed in finally, so it is released even if decoding fails
                // partway.
                is.close();
            }
            return writer.toString();
        } else {
            return "";
        }
    }
}
