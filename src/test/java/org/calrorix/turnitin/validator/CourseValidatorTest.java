/*
 * Runs CourseValidator against a TurnitinService built as a dynamic proxy, so course lookups need
 * no database, and checks which error codes it records for each field. The tests pin down the
 * supported types, required fields, length bounds, forbidden characters and clashes with one
 * stored course, for both Course and Assignment targets.
 */
package org.calrorix.turnitin.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.calrorix.turnitin.domain.Assignment;
import org.calrorix.turnitin.domain.Course;
import org.calrorix.turnitin.domain.User;
import org.calrorix.turnitin.service.TurnitinService;
import org.junit.Test;
import org.springframework.validation.BeanPropertyBindingResult;
import org.springframework.validation.Errors;
import org.springframework.validation.FieldError;

public class CourseValidatorTest {

    /** A service that knows one stored class: COMS1000, "Introduction to Computing". */
    private final TurnitinService service = (TurnitinService) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[]{TurnitinService.class}, new InvocationHandler() {
                // Every service method lands here. A method whose name starts with getCourseBy and
                // whose first argument is the stored code or title gets the COMS1000 course. Every
                // other call gets null, so any other code or title counts as not stored.
                public Object invoke(Object proxy, Method method, Object[] args) {
                    boolean known = "COMS1000".equals(args[0]) || "Introduction to Computing".equals(args[0]);
                    return method.getName().startsWith("getCourseBy") && known ? course("COMS1000", "Introduction to Computing") : null;
                }
            });

    private List<String> codes(Object target, String field) {
        // A fresh binding result and validator on each call keep the errors of one target out of
        // the next. Codes come back in the order the validator rejected them, which the get(0)
        // checks rely on.
        Errors errors = new BeanPropertyBindingResult(target, "target");
        new CourseValidator(service).validate(target, errors);
        List<String> codes = new ArrayList<String>();
        for (FieldError error : errors.getFieldErrors(field)) {
            codes.add(error.getCode());
        }
        return codes;
    }

    private static Course course(String code, String description) {
        Course course = new Course();
        course.setCoursecode(code);
        course.setDescription(description);
        return course;
    }

    @Test
    public void supportsCoursesAndAssignmentsOnly() {
        CourseValidator validator = new CourseValidator(service);
        assertTrue(validator.supports(Course.class));
        assertTrue(validator.supports(Assignment.class));
        assertFalse(validator.supports(User.class));
    }

    @Test
    public void validCourseHasNoErrors() {
        assertTrue(codes(course("HIST1003", "Modern World History"), "coursecode").isEmpty());
        assertTrue(codes(course("HIST1003", "Modern World History"), "description").isEmpty());
    }

    @Test
    public void blankFieldsAreRequiredAndTooShort() {
        // Whitespace-only values count as missing. The two-space description is also expected to
        // break the length rule, so both codes are checked.
        assertTrue(codes(course(" ", "  "), "coursecode").contains("course.code.required"));
        assertTrue(codes(course(" ", "  "), "description").contains("course.description.required"));
        assertTrue(codes(course(" ", "  "), "description").contains("course.description.length.invalid"));
        assertEquals("course.code.required", codes(course(null, null), "coursecode").get(0));
        assertEquals("course.description.required", codes(course(null, null), "description").get(0));
    }

    @Test
    public void lengthLimits() {
        // Nine characters fail and eight pass, so eight is the longest code allowed.
        assertTrue(codes(course("ABCDEFGHI", "Modern World History"), "coursecode").contains("course.code.invalid.length"));
        assertTrue(codes(course("ABCDEFGH", "Modern World History"), "coursecode").isEmpty());
        // Five characters fail and six pass; the 101-character title below checks the upper bound
        // only from above.
        assertTrue(codes(course("HIST1003", "Short"), "description").contains("course.description.length.invalid"));
        assertTrue(codes(course("HIST1003", "Six ch"), "description").isEmpty());
        StringBuilder longTitle = new StringBuilder();
        for (int i = 0; i < 101; i++) {
            longTitle.append('x');
        }
        assertTrue(codes(course("HIST1003", longTitle.toString()), "description").contains("course.description.length.invalid"));
    }

    @Test
    public void slashAndQuoteAreRejectedOncePerField() {
        // A code holding both a slash and a quote is expected to get exactly one error, the
        // illegal-characters one. At five characters it breaks no other rule.
        assertEquals(1, codes(course("A/B'C", "Modern World History"), "coursecode").size());
        assertTrue(codes(course("A/B'C", "Modern World History"), "coursecode").contains("course.illegal.chars.code"));
        assertTrue(codes(course("HIST1003", "History's ideas"), "description").contains("course.illegal.chars.desc"));
    }

    @Test
    public void storedCodeOrTitleIsRejected() {
        assertTrue(codes(course("COMS1000", "Another title"), "coursecode").contains("course.code.exists"));
        // The proxy finds the stored course by its title as well as by its code, so HIST1003 with
        // the stored title is expected to clash on the description.
        assertTrue(codes(course("HIST1003", "Introduction to Computing"), "description").contains("course.description.exists"));
        // a stored course keeps its own title when it is edited
        assertTrue(codes(course("COMS1000", "Introduction to Computing"), "description").isEmpty());
    }

    @Test
    public void assignmentNeedsTitleAndDates() {
        // The title is blank and neither date is set, so each of the three fields is expected to
        // lead with its required code.
        Assignment assignment = new Assignment();
        assignment.setTitle(" ");
        assertEquals("assignment.title.required", codes(assignment, "title").get(0));
        assertEquals("assignment.startdate.required", codes(assignment, "startdate").get(0));
        assertEquals("assignment.duedate.required", codes(assignment, "duedate").get(0));
    }
}
