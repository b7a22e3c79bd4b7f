package org.calrorix.turnitin.api;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Wraps one TurnitinAPI request object: each operation sets some of its fields and posts them to
 * host. Fields are never reset, so a value set by one call is still sent by later calls on the
 * same instance unless overwritten. For example, ctl set by joinClass is still present in a
 * following createLecturer. Use a new instance per operation to keep fields from carrying across.
 */
public class TurnitinOps {

    /**
     * Every request is posted to this address, the system property turnitin.host when set.
     * remoteHost is given the same value, but exec reads this field directly.
     */
    private String host = System.getProperty("turnitin.host", "https://www.turnitin.com/api.asp");
    private TurnitinAPI tii_api = new TurnitinAPI();

    public TurnitinOps(String aid, String sharedSecretKey, String diagnostic,
            String encrypt, String fcmd, String uem,
            String upw, String ufn, String uln) {
        tii_api.remoteHost = host;
        tii_api.aid = aid;
        tii_api.shared_secret_key = sharedSecretKey;
        tii_api.diagnostic = diagnostic;
        tii_api.encrypt = encrypt;
        tii_api.fcmd = fcmd;
        tii_api.uem = uem;
        tii_api.upw = upw;
        tii_api.ufn = ufn; 
        tii_api.uln = uln;
    }

    ///NB:Lecturer related functions
    /**
     * sends a login request with the lecturer parameters
     * fid = lecturer id
     * utp = lecture usertype
     * fcmd = lecturer's command e.g 1
     */
    public void loginSession(String fid, String utp, String fcmd) {
        tii_api.utp = utp;

        tii_api.fid = fid;
        tii_api.fcmd = fcmd;
        exec();
    }

    /**
     * this method will create the lecturer in turnitin and return the response
     * fid = lecturer's id
     * utp = lecturer's usertype
     */
    public String createLecturer(String fid, String utp) {
        tii_api.fid = fid;
        tii_api.utp = utp;
        return exec();
    }

    ///NB: Student related functions
    /**
     * this method will create the student in turnitin and return the response
     */
    public String createStudent(String fid, String utp, String uem, String upw, String ufn, String uln) {
        tii_api.fid = fid;
        tii_api.utp = utp;
        tii_api.uem = uem;
        tii_api.upw = upw;
        tii_api.ufn = ufn;
        tii_api.uln = uln;
        return exec();
    }

    /**
     * this method is to be used by a student to join the class
     * e.g class name
     * fid = classid/lecturerid
     * utp = lecturer usertype
     * tem= lecturer's email
     */
    public String joinClass(String uem, String upw, String ufn, String uln, String fid, String className, String tem, String utp) {
        tii_api.uem = uem;
        tii_api.upw = upw;
        tii_api.ufn = ufn;
        tii_api.uln = uln;
        tii_api.fid = fid;
        tii_api.ctl = className;
        tii_api.tem = tem;
        tii_api.utp = utp;
        return exec();
    }

    /**
     * this method will submit paper to turnitin
     * @param uem student email
     * @param upw student password
     * @param ufn student first name
     * @param uln student lastname
     * @param fid student member id
     * @param className class to join
     * @param tem lecturer's email
     * @param utp lecturer's user type
     * @param ptl paper title
     * @param cpw class password
     * @param ptype paper type 
     * @param assignTitle assignment title
     * @param filePath file to submit
     * @return the response, or null on failure
     */
    public String submitPaper(String uem, String upw, String ufn, String uln, String fid, String className, String tem, String utp, String ptl, String cpw, String ptype, String assignTitle, String filePath) {
        tii_api.uem = uem;
        tii_api.upw = upw;
        tii_api.ufn = ufn;
        tii_api.uln = uln;
        tii_api.fid = fid;
        tii_api.ctl = className;
        tii_api.tem = tem;
        tii_api.utp = utp;
        tii_api.ptl = ptl;
        tii_api.cpw = cpw;
        tii_api.ptype = ptype;
        tii_api.assign = assignTitle;
        try {
            // getParams is read only after all fields are assigned. The order of the assignments
            // above does not matter, only that they all come first.
            String tiparams = tii_api.getParams();
            // The file is sent as the part pdata. A null filePath makes new File throw; the
            // exception is caught and null is returned.
            return exec(tiparams, new File(filePath));
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * this method should be used by the lecturer to submit a paper to turnitin
     * @param uem student email
     * @param upw student password
     * @param ufn student first name
     * @param uln student lastname
     * @param fid student member id
     * @param className class to join
     * @param tem lecturer's email
     * @param utp lecturer's user type
     * @param ptl paper title
     * @param cpw class password
     * @param ptype paper type
     * @param assignTitle assignment title
     * @param filePath file to submit
     * @return the response, or null on failure
     */
    public String lecturerSubmitPaper(String uem, String upw, String ufn, String uln, String fid, String className, String tem, String utp, String ptl, String cpw, String ptype, String assignTitle, String filePath, String pfirstname, String plastname) {
        tii_api.uem = uem;
        tii_api.upw = upw;
        tii_api.ufn = ufn;
        tii_api.uln = uln;
        tii_api.fid = fid;
        // pfn and pln are set only here, and they stay on the request for any later call on this
        // instance.
        tii_api.pfn = pfirstname;
        tii_api.pln = plastname;
        tii_api.ctl = className;
        tii_api.tem = tem;
        tii_api.utp = utp;
        tii_api.ptl = ptl;
        tii_api.cpw = cpw;
        tii_api.ptype = ptype;
        tii_api.assign = assignTitle;
        try {
            String tiparams = tii_api.getParams();
            return exec(tiparams, new File(filePath));
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * this method will create a class in turnitin
     * @param fid class  id or lecturer id
     * @param utp lecturer user type
     * @param cpw class password
     * @param className class name
     */
    public String createClass(String fid, String utp, String cpw,String className, String startDate, String endDate) {
        tii_api.fid = fid;
        tii_api.utp = utp;
        tii_api.cpw = cpw;
        tii_api.ctl = className;
        tii_api.dtstart = startDate;
        tii_api.dtdue = endDate;

        return exec();
    }

    /**
     * method will list paper submitted by student for this particular assignment etc
     * @param fid  classid(lecturerid)
     * @param utp lecturer usertype
     * @param tem lecturer email
     * @param ctl  class (which the student has joined) that the lecturer has created in turnitin
     * @param assign  assignment title
     */
    public String listSubmissions(String fid, String utp, String tem, String ctl, String assign) {
        tii_api.fid = fid;
        tii_api.utp = utp;
        tii_api.tem = tem;
        tii_api.ctl = ctl;
        tii_api.assign = assign;
        return exec();
    }

    /**
     *  this method gives you the web report url for the paper submitted with params
     * The report calls are synchronized: the service hands one instance to every submissions
     * listing until its next call.
     * @param oid original paper id
     * @param fid classid for the class lecturer created or lecturer id
     * @param utp lecturer usertype
     * @param uid   userid
     * @param uem  student email
     * @param ufn student first name
     * @param uln student last name
     * @return url to web report
     */
    public synchronized String returnReport(String oid, String fid, String utp, String uid, String uem, String ufn, String uln, String fcmd) throws Exception {
        tii_api.oid = oid;
        tii_api.fid = fid;
        tii_api.utp = utp;
        tii_api.uid = uid;
        tii_api.fcmd = fcmd;
        tii_api.uem = uem;
        tii_api.ufn = ufn;
        tii_api.uln = uln;
        // Nothing is sent here. The parameters from getParams are appended after "?" to build a
        // URL for the caller to open.
        return host + "?" + tii_api.getParams();
    }

    /**
     *
     * @param oid original paper id
     * @param fid lecturer/classid
     * @param utp user type (lecturer)
     * @param uid class id /student id
     * @param uem student email
     * @param ufn student first name
     * @param uln student last name
     */
    public synchronized String returnXMLReport(String oid , String fid , String utp, String uid, String uem, String ufn, String uln, String fcmd) throws Exception{
        tii_api.oid = oid;
        tii_api.fid = fid;
        tii_api.utp = utp;
        tii_api.uid = uid;
        tii_api.fcmd = fcmd;
        tii_api.uem = uem;
        tii_api.ufn = ufn;
        tii_api.uln = uln;
        return exec();
    }

    /**
     * to get the the paper score
     * @param oid original paper id
     * @param fid class id
     * @param utp lecturer usertype
     * @param uid student id
     * @param uem student email
     * @param ufn student first name
     * @param uln student last name
     */
    public String getScore(String oid, String fid, String utp, String uid, String uem, String ufn, String uln)throws Exception{
        tii_api.oid = oid;
        tii_api.fid = fid;
        tii_api.utp = utp;
        tii_api.uid = uid;
        // fcmd is always forced to "1" for a score, replacing whatever was set before.
        tii_api.fcmd = "1";
        tii_api.uem = uem;
        tii_api.ufn = ufn;
        tii_api.uln = uln;
        return exec();
    }

    /**
     * this method will be used to download submissions from turnitin
     * @param oid paper id
     * @param fid user id(class id or lecturer id)
     * @param utp user type(lecturer/student)
     * @param tem lecturer email address
     * @param assign assignment title
     * @param ctl classname that the student has joined e.g css
     * @return the response, the paper itself, or null on failure
     */
    public String downloadSubmission(String oid, String fid, String utp, String tem, String assign,String ctl) {
        tii_api.oid = oid;
        tii_api.fid = fid;
        tii_api.utp = utp;
        tii_api.tem = tem;
        tii_api.ctl = ctl;
        tii_api.assign = assign;
        return exec();
    }

    /**
     * this method will check if paper is submitted
     * @param uem student email
     * @param upw student password
     * @param ufn student first name
     * @param uln student last name
     * @param fid student id
     * @param utp student usertype
     * @param tem student email e.g email used to log in
     * @param ctl class that usually the student will join
     * @param assign assignment title
     */
    public String checkForSubmission(String uem, String upw, String ufn, String uln, String fid, String utp, String tem, String ctl,String assign) {
        tii_api.uem = uem;
        tii_api.upw = upw;
        tii_api.ufn = ufn;
        tii_api.uln = uln;
        tii_api.fid = fid;
        tii_api.ctl = ctl;
        tii_api.tem = tem;
        tii_api.utp = utp;
        tii_api.assign = assign;

        return exec();
    }


       /**
        * this method will edit an assignment in turnitin
        * @param className class name
        * @param fid classid/
        * @param tem lecturer's email
        * @param assignTitle assignment title, needs to be unique
        * @param utp lecturer's user type
        */
       public String editAssignment(String className, String fid, String dis,String tem,String assignTitle, String utp ) {
        tii_api.ctl=className;
        tii_api.fid=fid;
        tii_api.dis=dis;
        tii_api.tem=tem;
        tii_api.assign=assignTitle;
        tii_api.utp=utp;
        return exec();
    }
    /**
     * this method will be used to create an assignment for a particular class
     * @param className classname  the assignment will be created for
     * @param fid class_id or class name
     * @param tem lecturer email
     * @param assignTitle assignment title thats gonna serves as the key
     * @param utp user type
     * @param startDate start date
     * @param endDate end date
     */
    public String createAssignment(String className, String fid, String dis,String tem,String assignTitle,String newTitle, String classPassword,String utp, String startDate, String endDate, String studentViewReport,String internetCheck,String reportGenSpeed,String excludeBiblio,String excludeQuoted,String excludeType,String lateSubmissionFlag,String submitPapersTo,String s_paper_check,String journal_check,String ainst) {
       tii_api.ctl=className;
       tii_api.fid=fid;
       tii_api.dis=dis;
       tii_api.tem=tem;
       tii_api.newassign=newTitle;
       tii_api.internet_check=internetCheck;
       tii_api.assign=assignTitle;
       tii_api.cpw=classPassword;
       tii_api.utp=utp;
       tii_api.dtstart=startDate;
       tii_api.dtdue=endDate;
       tii_api.s_view_report=studentViewReport;
       tii_api.report_gen_speed=reportGenSpeed;
       tii_api.exclude_biblio=excludeBiblio;
       tii_api.exclude_quoted=excludeQuoted;
       tii_api.exclude_type=excludeType;
       tii_api.late_accept_flag=lateSubmissionFlag;
       tii_api.submit_papers_to=submitPapersTo;
       tii_api.s_paper_check=s_paper_check;
       tii_api.journal_check=journal_check;
       tii_api.ainst=ainst;
       return exec();
    }

    /**
     * this method will delete a submission
     * @param oid paper id
     * @param assignTitle assignment title
     * @param className class name
     */
    public void deleteSubmission(String fid,String oid,String assignTitle,String className ){
        tii_api.fid=fid;
        tii_api.oid=oid;
        tii_api.assign=assignTitle;
        tii_api.ctl=className;
        exec();
    }

    /**
     * this method will delete assignment from a class
     * @param assignTitle assignment title
     */
    public void deleteAssignment(String fid,String fcmd,String assignTitle){
        tii_api.assign = assignTitle;
        tii_api.fid=fid;
        tii_api.fcmd=fcmd;
        exec();
    }

    /**
     * sends the given parameters to turnitin without a file
     * @param paramsx parameter string in key=value&key=value form
     * @return the response text, or null on failure
     */
    public String exec(String paramsx) {
        return exec(paramsx, null);
    }

    /**
     * posts the parameters, and the file if given, to turnitin
     * @param paramsx parameter string in key=value&key=value form
     * @param file file to upload as pdata, or null
     * @return the response text, or null on failure
     */
    private String exec(String paramsx, File file) {
        // Stays null unless at least one line is read, so an empty response body returns null just
        // as a failure does.
        String result = null;
        try {
            ClientHttpRequest clientHttpRequest = new ClientHttpRequest(host);
            // Expects key=value pairs joined by '&'. A pair that splits into anything other than
            // two parts, such as "k" or "k=a=b", is sent with an empty value, and a repeated key
            // keeps its last value.
            String[] params = paramsx.split("&");
            Map<String, String> mparams = new HashMap<String, String>();
            for (String xparam : params) {
                String[] param = xparam.split("=");
                String value = "";
                if (param.length == 2) {
                    value = param[1];
                }
                mparams.put(param[0], value);
            }
            // The file, when given, is added under pdata before the other parameters are set.
            if (file != null) {
                clientHttpRequest.setParameter("pdata", file);
            }
            clientHttpRequest.setMapParameters(mparams);
            BufferedReader in = new BufferedReader(new InputStreamReader(clientHttpRequest.post()));
            try {
                String inputLine;
                while ((inputLine = in.readLine()) != null) {
                    // Every line, including the last, ends with "\n"; a reply of lines "a" and "b"
                    // gives "a\nb\n".
                    result = (result == null ? "" : result) + inputLine + "\n";
                }
            } finally {
                in.close();
            }
        } catch (Exception ex) {
            // Errors are printed and swallowed. If reading fails partway, null is returned, not
            // the lines read so far.
            ex.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * sends the currently set parameters to turnitin
     * @return the response text, or null on failure
     */
    private String exec() {
        // Exceptions from getParams are caught here, so every operation that goes through exec()
        // returns null instead of throwing.
        try {
            String tiparams = tii_api.getParams();
            return exec(tiparams);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
