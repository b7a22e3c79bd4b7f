/*
 * Exercises TurnitinOps and the command-line Main end to end, reading the account id and the
 * shared key from Config. Each test instance builds its lecturer, student and class names from a
 * nanoTime suffix, so repeated runs do not reuse them. Most checks read the rcode tag of the XML
 * answer. Set-up calls whose answers are not asserted must still succeed, so that later steps can
 * find the class or assignment.
 */
package org.calrorix.turnitin.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;

import org.calrorix.turnitin.util.Config;
import org.calrorix.turnitin.util.XmlUtil;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs against the checking-API stand-in that stubs/start runs (system property turnitin.host).
 */
public class TurnitinOpsTest {

    private static String aid;
    private static String key;
    /**
     * A fresh value for each test method, since JUnit creates a new instance for each test.
     */
    private final String run = String.valueOf(System.nanoTime());
    private final String lecturer = "lect" + run + "@example.org";

    @BeforeClass
    public static void account() throws Exception {
        Config config = new Config();
        aid = config.getProperty("turnitin.aid");
        key = config.getProperty("turnitin.sharedsecretekey");
    }

    /**
     * Every call builds a new TurnitinOps with the same fixed account and lecturer arguments. Only
     * the secret varies, which lets wrongSharedKeyIsRefused send a wrong one.
     */
    private TurnitinOps ops(String secret) {
        return new TurnitinOps(aid, secret, "0", "0", "2", lecturer, "", "Lee", "Cturer");
    }

    private static String rcode(String answer) {
        return XmlUtil.getTagText(answer, "rcode");
    }

    private static File paper(String text) throws Exception {
        // One temporary file per paper, removed when the JVM exits rather than at the end of the
        // test.
        File file = File.createTempFile("paper", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    private String submit(String className, String assign, String title, String text) throws Exception {
        // The student's address carries the run suffix, so each run submits as a new student.
        return ops(key).submitPaper("stu" + run + "@example.org", "", "Sam", "Stu", "5", className, lecturer, "1",
                title, "pass", "2", assign, paper(text).getPath());
    }

    private String createAssignment(String className, String assign) {
        return ops(key).createAssignment(className, "4", "", lecturer, assign, assign, "pass", "2",
                "20261201", "20261231", "1", "1", "0", "1", "1", "1", "1", "0", "1", "1", "");
    }

    @Test
    public void createsAUser() {
        assertEquals("11", rcode(ops(key).createLecturer("1", "2")));
    }

    @Test
    public void createsClassAndAssignment() {
        String className = "Class" + run;
        assertEquals("21", rcode(ops(key).createClass("2", "2", "pass", className, "20261201", "20261231")));
        assertEquals("41", rcode(createAssignment(className, "Essay")));
    }

    @Test
    public void submittedPaperIsListedAndReported() throws Exception {
        String className = "Class" + run;
        // The answers are not checked here; the class and assignment only have to exist for the
        // submission below.
        ops(key).createClass("2", "2", "pass", className, "", "");
        createAssignment(className, "Essay");
        String text = "the industrial revolution changed how people lived and worked in the growing cities of england";
        String first = submit(className, "Essay", "first", text);
        assertEquals("51", rcode(first));
        String oid = XmlUtil.getTagText(first, "objectID");

        String list = ops(key).listSubmissions("10", "2", lecturer, className, "Essay");
        assertEquals("72", rcode(list));
        assertTrue(list.contains("<objectID>" + oid + "</objectID>"));

        String report = ops(key).returnXMLReport(oid, "6", "2", "", lecturer, "Lee", "Cturer", "2");
        assertEquals("61", rcode(report));
        // Throws NumberFormatException unless the score is a whole number, so this line is itself
        // an assertion.
        Integer.parseInt(XmlUtil.getTagText(report, "originalityscore"));
        // The downloaded text must equal the uploaded paper plus one trailing newline.
        assertEquals(text + "\n", ops(key).downloadSubmission(oid, "7", "2", lecturer, "Essay", className));
    }

    @Test
    public void wrongSharedKeyIsRefused() {
        // The same call as createsAUser, but with a secret other than the configured one; the
        // answer's rcode must then be 101.
        assertEquals("101", rcode(ops("not-the-key").createLecturer("1", "2")));
    }

    @Test
    public void returnReportActionPrintsAWorkingReportUrl() throws Exception {
        String className = "Class" + run;
        ops(key).createClass("2", "2", "pass", className, "", "");
        createAssignment(className, "Essay");
        String oid = XmlUtil.getTagText(submit(className, "Essay", "Report_title", "a short paper of some words"), "objectID");

        // Main prints the report URL to standard output, so the stream is swapped for a buffer.
        // The finally block restores it even if Main throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            // The password ends in two '=' signs so the test can check that the URL carries them
            // percent-encoded.
            Main.main(new String[]{"-action=7", "-aid=" + aid, "-sharedsecretekey=" + key, "-fid=6", "-fcmd=1",
                "-utp=2", "-oid=" + oid, "-uem=" + lecturer, "-upw=pass=="});
        } finally {
            System.setOut(out);
        }
        String url = printed.toString().trim();
        assertTrue(url.startsWith(System.getProperty("turnitin.host") + "?"));
        assertTrue(url.contains("upw=pass%3D%3D"));
        InputStream page = new URL(url).openStream();
        // The \A delimiter matches only at the start of the input, so next() returns the whole
        // page as one token.
        String html = new Scanner(page, "UTF-8").useDelimiter("\\A").next();
        page.close();
        assertTrue(html.contains("Report_title"));
    }
}
