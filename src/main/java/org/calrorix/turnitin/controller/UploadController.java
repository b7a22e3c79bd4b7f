/*
 * Manages help PDFs under /help: it stores uploaded files for students and lecturers, shows the id
 * of the latest file per user type, and streams stored files back as downloads. An upload goes
 * through uploadFilePath, which builds a path under the configured upload directory and refuses
 * names that resolve outside it; Util.writeBinaryFile then writes the bytes and UploadService
 * records the name, path and user type. The student and lecturer handlers mirror each other,
 * differing in the user type string, the redirect targets and the lecturer POST's content-type and
 * binding checks. Downloads send the bytes held by the UploadItem that UploadService.find returns.
 */
package org.calrorix.turnitin.controller;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.util.FileCopyUtils;
import org.springframework.validation.BindingResult;
import org.springframework.validation.ObjectError;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;
import org.calrorix.turnitin.domain.UploadItem;
import org.calrorix.turnitin.service.UploadService;
import org.calrorix.turnitin.util.Config;
import org.calrorix.turnitin.util.Util;

@Controller
@RequestMapping("/help")
public class UploadController {

    private Config config;
    private UploadService uploadService;
    private FileCopyUtils fileCopyUtils;

    @Autowired
    public void setUploadService(UploadService uploadService) {
        this.uploadService = uploadService;
    }

    @Autowired
    public void setConfig(Config config) {
        this.config = config;
    }

    /**
     * Returns the path string built from the upload directory, name and extension, but first
     * resolves it and throws IOException when it lands outside the directory or on the directory
     * itself. With dir "/data/up" and name "guide", "/data/up/guide.pdf" is returned as built, not
     * normalized; with name "../x" the target normalizes to "/data/x.pdf" and is refused.
     */
    private String uploadFilePath(String fileName, String extension) throws IOException {
        String uploadDir = config.getProperty("turnitin.upload.dir");
        String filepath = uploadDir + "/" + fileName + "." + extension;
        // Both paths are made absolute before comparing, so a relative upload directory is
        // resolved against the process's working directory on both sides alike.
        Path base = Paths.get(uploadDir + "/").toAbsolutePath().normalize();
        Path target = Paths.get(filepath).toAbsolutePath().normalize();
        // Path.startsWith compares whole name elements, so "/data/upload2/x.pdf" does not count as
        // inside "/data/up".
        if (!target.startsWith(base) || target.equals(base)) {
            throw new IOException("Invalid file name: " + fileName);
        }
        return filepath;
    }

    @RequestMapping(method = RequestMethod.GET)
    public ModelAndView getHelpIndex(HttpServletRequest request) {
        Map<String, Object> model = new HashMap<>();
        String usertype = "student";
        // Only the first element of the returned list is read; an empty list leaves a null id for
        // that user type.
        List<UploadItem> uploadItem = uploadService.getLatestUploadItem(usertype);
        if (uploadItem.isEmpty()) {
            model.put("studentid", null);
        } else {
            model.put("studentid", uploadItem.get(0).getId());
        }
        usertype = "lecturer";
        uploadItem = uploadService.getLatestUploadItem(usertype);
        if (uploadItem.isEmpty()) {
            model.put("lecturerid", null);
        } else {
            model.put("lecturerid", uploadItem.get(0).getId());
        }
        model.put("help", true);
        // A fresh UploadItem is put under "UploadItem" for the page's upload form to bind to.
        model.put("UploadItem", new UploadItem());
        return new ModelAndView("help/index", model);
    }

    @RequestMapping(value = "uploadfile/student", method = RequestMethod.GET)
    public ModelAndView uploadStudentHelpFile(ModelMap model) {
        String usertype = "student";
        List<UploadItem> uploadItem = uploadService.getLatestUploadItem(usertype);
        model.put("help", true);
        model.put("UploadItem", new UploadItem());
        if (uploadItem.isEmpty()) {
            model.put("id", null);
        } else {
            model.put("id", uploadItem.get(0).getId());
        }
        return new ModelAndView("help/uploadfile/student", model);
    }

    @RequestMapping(value = "uploadfile/student", method = RequestMethod.POST)
    public ModelAndView saveStudentHelpFile(ModelMap model, @Valid UploadItem uploadItem, BindingResult result) throws IOException, NullPointerException {

        // An empty upload returns at once with a redirect, before the name or bytes are read.
        if (uploadItem.getFileData().isEmpty()) {
            model.put("help", true);
            model.put("error", "File is empty");
            return new ModelAndView("redirect:/help/uploadfile/student", model);
        }
        try {
            byte[] bytes = uploadItem.getFileData().getBytes();
            String fileName = uploadItem.getName();
            // Stored files always get the pdf extension; this handler does not look at the
            // uploaded content type.
            String extension = "pdf";
            String usertype = "student";

            // An empty name only sets a message: nothing is written and the flow goes on to the
            // binding check below.
            if (fileName.isEmpty()) {
                model.put("fileNameError", "Please enter a filename");
            } else if (extension.isEmpty()) {
                model.put("extensionError", "Please select file type");
            } else {
                // A name that resolves outside the upload directory makes uploadFilePath throw
                // IOException, which the catch below turns into the generic error and a redirect.
                String filepath = uploadFilePath(fileName, extension);
                Util.writeBinaryFile(filepath, bytes);
                uploadService.saveUploadItem(fileName, filepath, usertype);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            model.put("error", "Error uploading file. Cause: Internal error.");
            return new ModelAndView("redirect:/help/uploadfile/student", model);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
            model.put("error", "Null Pointer Exception");
        }
        // Binding errors are checked only after the file may already have been written; with
        // errors the form view is rendered directly with the field errors, otherwise the browser
        // is redirected.
        if (result.hasErrors()) {
            model.put("errors", result.getFieldErrors());
            model.put("help", true);
            model.put("UploadItem", new UploadItem());
            return new ModelAndView("help/uploadfile/student", model);
        } else {
            return new ModelAndView("redirect:/help/uploadfile/student", model);
        }
    }

    @RequestMapping(value = "student/download/{id}", method = RequestMethod.GET)
    public ModelAndView downloadStudentFile(ModelMap model, HttpServletRequest request, HttpServletResponse response, @PathVariable("id") int id) throws IOException {
        // When find yields null, the getFile call below throws NullPointerException, which is
        // answered as a missing file.
        UploadItem myFile = uploadService.find(id);
        try {
            response.setContentType("application/pdf");
            // The length comes from the stored byte array, and the headers are set before any
            // bytes are copied to the output stream.
            response.setContentLength(myFile.getFile().length);
            response.setHeader("Content-Disposition", "attachment; filename=\"" + myFile.getName() + "\"");
            FileCopyUtils.copy(myFile.getFile(), response.getOutputStream());
            // Returning null tells Spring the response was written here, so no view is rendered.
            return null;
        } catch (IOException ex) {
            ex.printStackTrace();
            model.put("error", "There was an error downloading the file. Please try again!");
            return new ModelAndView("redirect:/help/uploadfile/student", model);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
            model.put("error", "Sorry, The file does not exist");
            return new ModelAndView("redirect:/help/uploadfile/student", model);
        }
    }

    @RequestMapping(value = "uploadfile/lecturer", method = RequestMethod.GET)
    public ModelAndView uploadLecturerHelpFile(ModelMap model) {
        String usertype = "lecturer";
        List<UploadItem> uploadItem = uploadService.getLatestUploadItem(usertype);
        model.put("help", true);
        model.put("UploadItem", new UploadItem());
        if (uploadItem.isEmpty()) {
            model.put("id", null);
        } else {
            model.put("id", uploadItem.get(0).getId());
        }
        return new ModelAndView("help/uploadfile/lecturer", model);
    }

    @RequestMapping(value = "uploadfile/lecturer", method = RequestMethod.POST)
    public ModelAndView saveLecturerHelpFile(ModelMap model, @Valid UploadItem uploadItem, BindingResult result) throws IOException {
        // The MIME type is cut to its last three characters, for example "application/pdf" gives
        // "pdf" and "text/plain" gives "ain". A type shorter than three characters makes substring
        // throw, and this happens before the binding errors are checked.
        String contentType = uploadItem.getFileData().getContentType();
        // keep the last three characters of the MIME type, e.g. "pdf" for application/pdf
        contentType = contentType.substring(contentType.length() - 3);
        // Unlike the student handler, binding errors are logged to stderr and end the request with
        // a redirect before any file is written.
        if (result.hasErrors()) {
            for (ObjectError error : result.getAllErrors()) {
                System.err.println("error: " + error.getCode() + " - " + error.getDefaultMessage());
            }
            return new ModelAndView("redirect:/help/uploadfile/lecturer", model);
        }
        System.out.println(uploadItem.getFileData().getContentType());
        // An empty file is only logged; no message goes into the model and the handler ends in the
        // redirect below.
        if (uploadItem.getFileData().isEmpty()) {
            System.out.println("File is empty");
        } else if (contentType.compareTo("pdf") != 0) {
            model.put("error", "Only PDF Files allowed");
        } else {

            try {
                byte[] bytes = uploadItem.getFileData().getBytes();
                String fileName = uploadItem.getName();
                String extension = "pdf";
                String usertype = "lecturer";

                // The empty-name message uses the same "error" key as the other failures, so only
                // the last message set reaches the page.
                if (fileName.isEmpty()) {
                    model.put("error", "Please enter a filename");
                } else if (extension.isEmpty()) {
                    model.put("error", "Please select file type");
                } else {
                    String filepath = uploadFilePath(fileName, extension);
                    Util.writeBinaryFile(filepath, bytes);
                    uploadService.saveUploadItem(fileName, filepath, usertype);
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                model.put("error", "Error uploading file. Cause: Internal error.");
                return new ModelAndView("redirect:/help/uploadfile/lecturer", model);
            }
        }
        if (result.hasErrors()) {
            model.put("errors", result.getFieldErrors());
            model.put("help", true);
            model.put("UploadItem", new UploadItem());
            return new ModelAndView("help/uploadfile/lecturer", model);
        } else {
            return new ModelAndView("redirect:/help/uploadfile/lecturer", model);
        }

    }

    /**
     * Works like the student download but sends failures back to the lecturer upload page; the
     * content type is always application/pdf whatever bytes were stored.
     */
    @RequestMapping(value = "lecturer/download/{id}", method = RequestMethod.GET)
    public ModelAndView downloadLecturerFile(ModelMap model, HttpServletRequest request, HttpServletResponse response, @PathVariable("id") int id) throws IOException {
        UploadItem myFile = uploadService.find(id);
        try {
            response.setContentType("application/pdf");
            response.setContentLength(myFile.getFile().length);
            response.setHeader("Content-Disposition", "attachment; filename=\"" + myFile.getName() + "\"");
            FileCopyUtils.copy(myFile.getFile(), response.getOutputStream());
            return null;
        } catch (IOException ex) {
            ex.printStackTrace();
            model.put("error", "There was an error downloading the file. Please try again!");
            return new ModelAndView("redirect:/help/uploadfile/lecturer", model);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
            model.put("error", "Sorry, The file does not exist");
            return new ModelAndView("redirect:/help/uploadfile/lecturer", model);
        }
    }

}
