package org.calrorix.turnitin.util;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.calrorix.turnitin.api.TurnitinOps;
import org.calrorix.turnitin.domain.Submission;
import org.calrorix.turnitin.domain.User;

/**
 * Util to parse XML Returned by Turnitin APIS
 */
public class XmlUtil {

  /**
   * This one builder is shared by every call. A DocumentBuilder is not thread-safe, so parses are
   * synchronized on it. If the static block fails, the builder stays null.
   */
  private static DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
  private static DocumentBuilder documentBuilder = null;

  static {
    try {
      // do not resolve external entities or DTDs in the parsed responses
      documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      documentBuilderFactory.setExpandEntityReferences(false);
      documentBuilder = documentBuilderFactory.newDocumentBuilder();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Returns the text between the first opening tag and the first closing tag. The tag must have no
   * attributes. Example: for "<rcode>61</rcode>" and "rcode", start = 0 and end = 9, so the
   * result is the text from 0 + 7 to 9, "61". Without either tag the result is null.
   */
  public static String getTagText(String xmlContent, String tag) {
    String content = null;
    int start = xmlContent.indexOf("<" + tag + ">");
    int end = xmlContent.indexOf("</" + tag + ">");
    if (start > -1 && end > -1) {
      content = xmlContent.substring(start + ("<" + tag + ">").length(), end);
    }

    return content;

  }

  /**
   * Each <object> element becomes one Submission. Every object costs two report calls to
   * turnitinOps.
   */
  public static ArrayList<Submission> getSubmissions(String xmlContents, TurnitinOps turnitinOps, String fid, String utp, User user, String pendingUrl)
          throws Exception {
    Document doc;
    synchronized (documentBuilder) {
      doc = documentBuilder.parse(new ByteArrayInputStream(xmlContents.getBytes("UTF-8")));
    }
    NodeList objectsNodeList = doc.getElementsByTagName("object");
    ArrayList<Submission> submissions = new ArrayList<Submission>();
    for (int i = 0; i < objectsNodeList.getLength(); i++) {
      Node node = objectsNodeList.item(i);
      if (node.getNodeType() == Node.ELEMENT_NODE) {
        Element element = (Element) node;
        String firstname = readString(element, "firstname");
        String lastname = readString(element, "lastname");
        String title = readString(element, "title");
        if (title.length() > Constants.SUBMISSION_TITLE_LENGTH){

           
        }

        String username = "";
        try {
          // The username is the part of the title before the first underscore, so "jdoe_essay"
          // gives "jdoe". With no underscore, substring throws and the username stays "".
          username = title.substring(0, title.indexOf("_"));

        } catch (Exception ex) {
          ex.printStackTrace();
        }
        String objectID = readString(element, "objectID");
        String dateSubmitted = readString(element, "date_submitted");
        // The overlap stays -1 when the element is absent or is not an integer.
        int overlap = -1;
        String sOverlap = readString(element, "overlap");
        String score = readString(element, "score");
        try {
          overlap = Integer.parseInt(sOverlap);
        } catch (Exception ex) {
          ex.printStackTrace();
        }
        Submission submission = new Submission();
        submission.setFirstname(firstname);
        submission.setUsername(username);
        submission.setLastname(lastname);
        String returnReportUrl = turnitinOps.returnReport(objectID, fid, utp, "", user.getEmail(), user.getFirstname(), user.getLastname(), "1");
        String returnReportXml = turnitinOps.returnXMLReport(objectID, fid, utp, "", user.getEmail(), user.getFirstname(), user.getLastname(), "2");
        submission.setReporturl(returnReportUrl);
        submission.setTitle(title);
        submission.setObjectId(objectID);
        submission.setDateSubmitted(dateSubmitted);
        String rcode = getTagText(returnReportXml, "rcode");
        // Any rcode other than "61", or none, marks the submission pending and forces the overlap
        // to -1, so no colour band below applies.
        if (!"61".equals(rcode)) {
          overlap = -1;
          submission.setStatus("pending");
        }
        // The pending badge is the default. The bands are 0–20 green, 21–40 yellow and above 40
        // red, and each band sets the status to "done".
        String overlapString =  "<div class='gray'><img src=\"" + pendingUrl + "\">&nbsp;Pending</div>";
        if (overlap >= 0 && overlap <= 20) {
          overlapString = "<div class='green'>" + overlap + "%" + "</div>";
          submission.setStatus("done");
        } else if (overlap > 20 && overlap <= 40) {
          overlapString = "<div class='yellow'>" + overlap + "%" + "</div>";
          submission.setStatus("done");
        } else if (overlap > 40) {
          overlapString = "<div class='red'>" + overlap + "%" + "</div>";
          submission.setStatus("done");
        }
        submission.setOverlap(overlap+"");
        submission.setScore(score);
        // Non-instructors only get submissions whose first and last names match their own,
        // ignoring case.
        if (!user.isInstructor()) {
          if (user.getFirstname().equalsIgnoreCase(firstname) && user.getLastname().equalsIgnoreCase(lastname)) {
            submissions.add(submission);
          }
        } else {
          submissions.add(submission);
        }
      }
    }
    return submissions;
  }

  /**
   * Takes the first matching descendant's first child value. Returns null when the tag is missing
   * or empty, because every exception is swallowed.
   */
  public static String readString(Element element, String tagName) {
    String val = null;
    try {
      NodeList elements = element.getElementsByTagName(tagName);
      Element firstElement = (Element) elements.item(0);
      NodeList children = firstElement.getChildNodes();
      val = children.item(0).getNodeValue();
    } catch (Exception ex) {
    }

    return val;
  }
}
