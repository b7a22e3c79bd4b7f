/*
 * Checks XmlUtil.getSubmissions against a fixed assignment list of three papers. TurnitinOps is
 * replaced by an anonymous subclass that answers report requests locally with a chosen rcode. The
 * tests cover the instructor and student views, reports that are ready or not, a non-numeric
 * overlap, and getTagText on a first, a missing and an unopened tag.
 */
package org.calrorix.turnitin.util;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.calrorix.turnitin.api.TurnitinOps;
import org.calrorix.turnitin.domain.Submission;
import org.calrorix.turnitin.domain.User;
import org.junit.Test;

public class XmlUtilTest {

    /** Answers every report request with the given rcode, without a server. */
    private static TurnitinOps reports(final String rcode) {
        return new TurnitinOps("1", "key", "0", "0", "2", "", "", "", "") {
            @Override
            public String returnReport(String oid, String fid, String utp, String uid, String uem, String ufn, String uln, String fcmd) {
                return "http://report/" + oid;
            }

            @Override
            public String returnXMLReport(String oid, String fid, String utp, String uid, String uem, String ufn, String uln, String fcmd) {
                return rcode == null ? "<returndata></returndata>" : "<returndata><rcode>" + rcode + "</rcode></returndata>";
            }
        };
    }

    /**
     * The overlap value is written into both the overlap and the score elements, so one argument
     * sets both.
     */
    private static String object(String id, String title, String first, String last, String overlap) {
        return "<object><objectID>" + id + "</objectID><title>" + title + "</title><firstname>" + first
                + "</firstname><lastname>" + last + "</lastname><date_submitted>2026-12-01</date_submitted><overlap>"
                + overlap + "</overlap><score>" + overlap + "</score></object>";
    }

    /**
     * The third paper repeats the first author's name in different letter case and has the overlap
     * x, which is not a number.
     */
    private static final String LIST = "<returndata><rcode>72</rcode>"
            + object("1", "sam_essay", "Sam", "Student", "0")
            + object("2", "tina_essay", "Tina", "Learner", "41")
            + object("3", "noscore", "SAM", "student", "x") + "</returndata>";

    private static User user(boolean instructor) {
        User user = new User();
        user.setFirstname("sam");
        user.setLastname("STUDENT");
        user.setEmail("sam@example.org");
        user.setInstructor(instructor);
        return user;
    }

    @Test
    public void readyReportsAreDoneWithTheirOverlap() throws Exception {
        List<Submission> submissions = XmlUtil.getSubmissions(LIST, reports("61"), "6", "2", user(true), "/working.gif");
        assertEquals(3, submissions.size());
        assertEquals("done", submissions.get(0).getStatus());
        assertEquals("0", submissions.get(0).getOverlap());
        assertEquals("41", submissions.get(1).getOverlap());
        assertEquals("sam", submissions.get(0).getUsername());
        assertEquals("http://report/2", submissions.get(1).getReporturl());
        // an overlap that is not a number leaves no band
        assertEquals("-1", submissions.get(2).getOverlap());
        assertEquals(null, submissions.get(2).getStatus());
        assertEquals("", submissions.get(2).getUsername());
    }

    @Test
    public void reportsNotReadyArePending() throws Exception {
        List<Submission> submissions = XmlUtil.getSubmissions(LIST, reports("62"), "6", "2", user(true), "/working.gif");
        // With rcode 62 instead of 61, the paper that had overlap 41 is expected to be pending,
        // with its overlap given as -1.
        assertEquals("pending", submissions.get(1).getStatus());
        assertEquals("-1", submissions.get(1).getOverlap());
        // an answer without an rcode is not ready either
        assertEquals("pending", XmlUtil.getSubmissions(LIST, reports(null), "6", "2", user(true), "/working.gif").get(1).getStatus());
    }

    @Test
    public void studentsSeeOnlyPapersUnderTheirOwnName() throws Exception {
        // The user is sam STUDENT. Papers 1 (Sam Student) and 3 (SAM student) are expected and
        // paper 2 (Tina Learner) is not, so names must match regardless of letter case.
        List<Submission> submissions = XmlUtil.getSubmissions(LIST, reports("61"), "6", "1", user(false), "/working.gif");
        assertEquals(2, submissions.size());
        assertEquals("1", submissions.get(0).getObjectId());
        assertEquals("3", submissions.get(1).getObjectId());
    }

    @Test
    public void tagTextIsBetweenTheFirstTags() {
        assertEquals("61", XmlUtil.getTagText("<a><rcode>61</rcode><rcode>7</rcode></a>", "rcode"));
        assertEquals(null, XmlUtil.getTagText("<a></a>", "rcode"));
        // A closing tag with no opening tag before it also gives null.
        assertEquals(null, XmlUtil.getTagText("<a>61</rcode></a>", "rcode"));
    }
}
