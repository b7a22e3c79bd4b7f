/*
 * Holds the constants shared across the package: the name of the preferred character encoding,
 * integer result codes grouped under success for class, assignment, paper and user operations, and
 * a length for submission titles.
 */
package org.calrorix.turnitin.util;

public class Constants {
    public static final String PREFERRED_ENCODING = "UTF-8";


    //Success Codes

    public static final int CREATE_CLASS_SUCCESS1 = 20;
    public static final int CREATE_CLASS_SUCCESS2 = 21;
    public static final int UPDATE_CLASS_SUCCESS = 22;

    public static final int CREATE_ASSIGNMENT_SUCCESS = 41;
    public static final int UPDATE_ASSIGNMENT_SUCCESS = 42;
    public static final int DELETE_ASSIGNMENT_SUCCESS = 43;
    public static final int PAPER_SUBMIT_SUCCESS = 51;

    public static final int CREATE_USER_SUCCESS1 = 10;
    public static final int CREATE_USER_SUCCESS2 = 11;

    public static final int LIST_SUBMISSIONS = 72;

    public static final int SUBMISSION_TITLE_LENGTH = 28;

}
