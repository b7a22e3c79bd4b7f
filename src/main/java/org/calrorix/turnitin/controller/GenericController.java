/*
 * Serves the pages reachable without logging in: a timeout notice, the root page and the login
 * form. The root and login handlers both render the login/index view with the interface version
 * read from Config. The login handler also decides the error message shown on that view from its
 * optional error request parameter.
 */
package org.calrorix.turnitin.controller;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.util.FileCopyUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;
import org.calrorix.turnitin.service.TurnitinService;
import org.calrorix.turnitin.service.UploadService;
import org.calrorix.turnitin.util.Config;

@Controller
public class GenericController {

    private TurnitinService turnitinService;
    private UploadService uploadService;
    private Config config;
    private FileCopyUtils fileCopyUtils;

    @Autowired
    public void setConfig(Config config) {
        this.config = config;
    }

    @Autowired
    public void setTurnitinService(TurnitinService turnitinService) {
        this.turnitinService = turnitinService;
    }

    @Autowired
    public void setUploadService(UploadService uploadService) {
        this.uploadService = uploadService;
    }

    @RequestMapping(value = {"/timeout"}, method = RequestMethod.GET)
    public ModelAndView getTimeoutPage() {
        // The timeout view gets an empty model, so unlike the other two pages it receives no
        // version string.
        Map<String, Object> model = new HashMap<>();
        return new ModelAndView("timeout", model);
    }

    @RequestMapping(value = {"/"}, method = RequestMethod.GET)
    public ModelAndView getIndexPage(ModelMap model, HttpServletRequest request) {
        model.put("version", config.getProperty("turnitin.intf.version"));
        return new ModelAndView("login/index", model);
    }

    /**
     * Because error is a primitive boolean with required=false, Spring binds a missing parameter
     * to false; "/login?error=true" turns it on.
     */
    @RequestMapping(value = {"/login"}, method = RequestMethod.GET)
    public ModelAndView getLoginPage(
            @RequestParam(value = "error", required = false) boolean error,
            ModelMap model, HttpServletRequest request) {

        if (error) {
            model.put("error", "You have entered an invalid username or password");
        } else {
            // An empty string is stored instead of leaving the key out, so the view always finds
            // an "error" value.
            model.put("error", "");
        }
        model.put("version", config.getProperty("turnitin.intf.version"));
        return new ModelAndView("login/index", model);
    }
}
