/*
 * Implements a Spring Validator for the course and assignment forms, adding each failed check to
 * the shared Errors object instead of stopping at the first one. For a Course, it asks
 * TurnitinService for duplicates by code and by description, then checks field lengths and
 * forbidden characters. For an Assignment, it only checks that three fields are filled in.
 */
package org.calrorix.turnitin.validator;

import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;
import org.calrorix.turnitin.domain.Assignment;
import org.calrorix.turnitin.domain.Course;
import org.calrorix.turnitin.domain.Turnitin;
import org.calrorix.turnitin.service.TurnitinService;

public class CourseValidator implements Validator{

    /**
     * Each of these strings is rejected anywhere in the course code or description.
     */
    private  String[] illegalCharacters = new String[]{"/","'"};

    private TurnitinService turnitinService;

    /**
     * validate queries this service for every Course target, so it has to be set before a course
     * is validated.
     */
    public CourseValidator(TurnitinService turnitinService){
       this.turnitinService =  turnitinService;
    }

    @Override
    public boolean supports(Class<?> clazz) {
        // Accepts Turnitin and any subclass, but validate only checks Course and Assignment, so
        // other subtypes pass with no errors.
        return Turnitin.class.isAssignableFrom(clazz);
    }

    @Override
    public void validate(Object target, Errors errors) {

        if(target instanceof Course){
            Course course = (Course)target;
            // These calls record errors without returning early, so the duplicate, length and
            // character checks below still run on blank values.
            ValidationUtils.rejectIfEmptyOrWhitespace(errors,"coursecode","course.code.required");
            ValidationUtils.rejectIfEmptyOrWhitespace(errors,"description","course.description.required");

            // Any stored course with the same code is an error, and so is another stored course
            // with the same description; a stored course keeps its own description.
            Course existingCourseByCode = turnitinService.getCourseByCode(course.getCoursecode());
            if(existingCourseByCode != null)
                errors.rejectValue("coursecode", "course.code.exists");

            Course existingCourseByTitle = turnitinService.getCourseBytitle(course.getDescription());
            if(existingCourseByTitle != null && !existingCourseByTitle.getCoursecode().equals(course.getCoursecode()))
                errors.rejectValue("description","course.description.exists");

            // Codes longer than 8 characters are rejected: "ABCD1234" passes and "ABCD12345"
            // fails. A null code skips this check.
            if(course.getCoursecode() != null && course.getCoursecode().length()>8){
                errors.rejectValue("coursecode", "course.code.invalid.length");
            }
            
            // Accepts descriptions of 6 to 100 characters inclusive: "Maths" (5) fails and
            // "Maths1" passes.
            if(course.getDescription() != null && (course.getDescription().length()<6 || course.getDescription().length()>100)){
                errors.rejectValue("description","course.description.length.invalid" );
            }

            String desc = course.getDescription();
            String code = course.getCoursecode();
            boolean illegalCharInDesc = false;
            boolean illegalCharInCode = false;

            // The loops only set flags, so a field gets at most one illegal-character error
            // however many matches it has; "a/b'c" yields one.
            for(int i=0;i< illegalCharacters.length;i++){
                if(desc !=null && desc.indexOf(illegalCharacters[i]) > -1){
                    illegalCharInDesc = true;
                }
            }
            for(int i=0;i< illegalCharacters.length;i++){
                if(code !=null && code.indexOf(illegalCharacters[i]) > -1){
                    illegalCharInCode = true;                 
                }
            }

             if(illegalCharInCode){
                    errors.rejectValue("coursecode","course.illegal.chars.code" );
                }
            
            if(illegalCharInDesc){
                    errors.rejectValue("description","course.illegal.chars.desc" );
                }
            
        }

        // Only presence is checked here; the start and due dates are neither parsed nor compared.
        if(target instanceof  Assignment){
            ValidationUtils.rejectIfEmptyOrWhitespace(errors, "title","assignment.title.required");
            ValidationUtils.rejectIfEmptyOrWhitespace(errors, "startdate","assignment.startdate.required");
            ValidationUtils.rejectIfEmptyOrWhitespace(errors, "duedate","assignment.duedate.required");
        }
    }   
}
