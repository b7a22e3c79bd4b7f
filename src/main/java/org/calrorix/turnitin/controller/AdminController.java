/*
 * Serves the admin area: an index page, user, course and assignment admin pages, and two GET
 * actions that change user rows with SQL. Each handler goes on only when the request carries an
 * authenticated principal; otherwise it redirects to the access-denied page. The page handlers
 * look up the logged-in User through UserService to fill the model with the login name, a display
 * name and the interface version from Config. The two actions skip UserService and write straight
 * to the users and authorities tables through a JdbcTemplate built from the injected DataSource,
 * then redirect back to the user list.
 */
package org.calrorix.turnitin.controller;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;
import org.calrorix.turnitin.domain.User;
import org.calrorix.turnitin.service.TurnitinService;
import org.calrorix.turnitin.service.UserService;
import org.calrorix.turnitin.util.Config;

@Controller
public class AdminController {

    private Config config;
    private TurnitinService turnitinService;
    private UserService userService;
    /**
     * Role string that makeUserAdmin writes into the authorities table for the chosen username.
     */
    private final String adminRole = "ROLE_ADMIN";
    private JdbcTemplate jdbcTemplate;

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

    /**
     * Spring calls this autowired method with the DataSource during injection; jdbcTemplate stays
     * null until then, and both update actions below rely on it.
     */
    @Autowired
    public void init(DataSource dataSource) {
        jdbcTemplate = new JdbcTemplate(dataSource);
    }

    @RequestMapping(value = {"/admin"}, method = RequestMethod.GET)
    public ModelAndView getIndexPage(ModelMap model, HttpServletRequest request) {
        // A null principal means nobody is logged in; every handler in this class takes the
        // access-denied redirect in that case.
        if (request.getUserPrincipal() != null) {
            String loginName = request.getUserPrincipal().getName();
            User user = userService.getUser(loginName);

            boolean isAdmin = user.isAdmin();

            model.put("loginname", loginName);
            // Display name joined with a comma, for example "Ann" and "Lee" give "Ann,Lee".
            model.put("names", user.getFirstname() + "," + user.getLastname());
            model.put("isAdmin", isAdmin);
            model.put("version", config.getProperty("turnitin.intf.version"));
            return new ModelAndView("admin/index", model);
        }

        return new ModelAndView("redirect:/accessdenied", model);
    }

    @RequestMapping(value = {"/admin/useradmin"}, method = RequestMethod.GET)
    public ModelAndView getUserAdmin(ModelMap model, HttpServletRequest request) {
        if (request.getUserPrincipal() != null) {
            String loginName = request.getUserPrincipal().getName();
            User user = userService.getUser(loginName);

            model.put("loginname", loginName);
            model.put("names", user.getFirstname() + "," + user.getLastname());

            List<User> users = userService.getUsers();
            model.put("version", config.getProperty("turnitin.intf.version"));
            // Passed to the view as the strings "true" or "false", not as the Boolean that the
            // index page uses for isAdmin.
            model.put("instructor", user.isInstructor() ? "true" : "false");
            // Replaces the "names" entry put a few lines earlier, so this view gets the names
            // joined by a non-breaking space entity, for example "Ann&nbsp;Lee".
            model.put("names", user.getFirstname() + "&nbsp;" + user.getLastname());
            model.put("users", users);
            // Taken from the same list that is put under "users", so the count always matches the
            // rows the view gets.
            model.put("usercount", users.size());
            model.put("contextpath", request.getContextPath());

            return new ModelAndView("admin/useradmin", model);
        }
        return new ModelAndView("redirect:/accessdenied", model);
    }

    @RequestMapping(value = {"/admin/useradmin/makeadmin/{username}"}, method = RequestMethod.GET)
    public ModelAndView makeUserAdmin(ModelMap model, HttpServletRequest request, @PathVariable("username") String username) {
        if (request.getUserPrincipal() != null) {
            // Sets the authority column on every authorities row for that username, so the user's
            // earlier role is replaced rather than added to; an unknown username updates no rows
            // and still redirects.
            jdbcTemplate.update("update authorities set authority=? where username = ?", adminRole, username);
            // The user list after the redirect is rebuilt from the database by getUserAdmin, which
            // does not read this flag.
            model.put("changeroletoadmin", true);
            return new ModelAndView("redirect:/admin/useradmin", model);
        }
        return new ModelAndView("redirect:/accessdenied", model);
    }

    @RequestMapping(value = {"/admin/useradmin/deleteuser/{username}"}, method = RequestMethod.GET)
    public ModelAndView deleteUser(ModelMap model, HttpServletRequest request, @PathVariable("username") String username) {
        if (request.getUserPrincipal() != null) {
            // Marks the user as deleted instead of removing the row, so the row still appears in
            // later user queries unless they filter on this column.
            String sql = "update users set deleted='yes' where username = ?";
            jdbcTemplate.update(sql, username);
            // The second statement also moves every role of the user to ROLE_DELETED; it runs only
            // after the users update has returned.
            sql = "update authorities set authority='ROLE_DELETED' where username = ?";
            jdbcTemplate.update(sql, username);
            return new ModelAndView("redirect:/admin/useradmin", model);
        }
        return new ModelAndView("redirect:/accessdenied", model);
    }

    /**
     * Puts only the header values into the model; the course and assignment pages below get no
     * other data from this class.
     */
    @RequestMapping(value = {"/admin/courseadmin"}, method = RequestMethod.GET)
    public ModelAndView getCourseAdmin(ModelMap model, HttpServletRequest request) {
        if (request.getUserPrincipal() != null) {
            String loginName = request.getUserPrincipal().getName();
            User user = userService.getUser(loginName);

            model.put("loginname", loginName);
            model.put("names", user.getFirstname() + "," + user.getLastname());
            model.put("version", config.getProperty("turnitin.intf.version"));

            return new ModelAndView("admin/courseadmin", model);
        }

        return new ModelAndView("redirect:/accessdenied", model);
    }

    @RequestMapping(value = {"/admin/assignadmin"}, method = RequestMethod.GET)
    public ModelAndView getAssignmentAdmin(ModelMap model, HttpServletRequest request) {
        if (request.getUserPrincipal() != null) {
            String loginName = request.getUserPrincipal().getName();
            User user = userService.getUser(loginName);

            model.put("loginname", loginName);
            model.put("names", user.getFirstname() + "," + user.getLastname());
            model.put("version", config.getProperty("turnitin.intf.version"));

            return new ModelAndView("admin/assignadmin", model);
        }

        return new ModelAndView("redirect:/accessdenied", model);
    }

}
