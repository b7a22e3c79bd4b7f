/*
 * Reads command-line options of the form "-name=value" into local strings, builds one TurnitinOps
 * from the account and user options, and then runs the single request chosen by the numeric
 * -action option. Options are matched by exact name in any order, and names that match nothing are
 * ignored. Only the report action prints its result. The other actions discard what TurnitinOps
 * returns, so the only output they show is what TurnitinOps prints itself, such as stack traces on
 * failure.
 */
package org.calrorix.turnitin.api;

public class Main {

    /**
     * Codes accepted by -action; each selects one case of the switch below. Any other number
     * prints "Unknown action", including the 0 left when -action is absent.
     */
    private static final int CREATE_LECTURER = 1;
    private static final int CREATE_CLASS = 2;
    private static final int CREATE_ASSIGNMENT = 3;
    private static final int EDIT_ASSIGNMENT = 12;

    private static final int CREATE_STUDENT = 4;
    private static final int JOIN_CLASS = 5;
    private static final int SUBMIT_PAPER = 6;
    private static final int RETURN_REPORT = 7;
    private static final int CHECK_FOR_SUBMISSION = 8;
    private static final int SESSION_LOGIN = 9;
    private static final int LIST_SUBMISSIONS = 10;
    private static final int DOWNLOAD_SUBMISSION = 11;
    private static final int DELETE_ASSIGNMENT = 13;
    private static final int DELETE_SUBMISSION = 14;
    private static final int LECTURER_SUBMIT_PAPER = 15;

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) throws Exception {
        // Every option starts as an empty string, so an option left off the command line reaches
        // TurnitinOps as "" rather than null.
        String aid = "";
        String sharedSecreteKey = "";
        String diagnostic = "";
        String encrypt = "";
        String fcmd = "";
        String uem = "";
        String upw = "";
        String ufn = "";
        String uln = "";
        String oid = "";
        String fid = "";
         String utp = "";
        String className = "";
        String tem = "";
        String ptl = "";
        String cpw = "";
        String ptype = "";
        String assignTitle = "";
        String dis = "";
        String filePath = "";
        String classPassword = "";
        String startDate = "";
        String uid = "";
        String endDate = "";
        String pfn = "";
        String pln = "";
        String studentViewReport = "";

                String journal_check = "";
                String report_gen_speed = "";
                String exclude_biblio = "";
                String exclude_quoted = "";
                String exclude_type = "";
                String late_accept_flag = "";
                String submit_papers_to = "";
                String internet_check = "";
                String s_paper_check = "";
        String ainst = "";


        int actionType = 0;
        for (String arg : args) {
            // Only the first '=' ends the name, so "-ptl=a=b" sets ptl to "a=b".
            String[] vals = arg.split("=", 2);
            String firstArg = vals[0];
            // An argument with no '=', such as "-studentviewreport", splits into one part and
            // becomes a name with an empty value instead of failing on vals[1].
            if (vals.length < 2) {
                vals = new String[] {firstArg, ""};
            }

            // The checks are separate ifs, not else-ifs, so each argument is tested against every
            // name, and when an option is repeated the last occurrence wins.
            if (vals[0].equals("-aid")) {
                aid = vals[1] == null ? "" : vals[1];
            }
            if (vals[0].equals("-sharedsecretekey")) {
                sharedSecreteKey = vals[1] == null ? "" : vals[1];
            }
            if (vals[0].equals("-diagnostic")) {
                diagnostic = vals[1] == null ? "" : vals[1];
            }
            if (vals[0].equals("-encrypt")) {
                encrypt = vals[1] == null ? "" : vals[1];
            }
            if (vals[0].equals("-fcmd")) {
                fcmd = vals[1] == null ? "" : vals[1];
            }
            if (vals[0].equals("-uem")) {
                uem = vals[1] == null ? "" : vals[1];
            }
            if (vals[0].equals("-upw")) {
                upw = vals[1] == null ? "" : vals[1];
            }
            if (vals[0].equals("-ufn")) {
                ufn = vals[1] == null ? "" : vals[1];
            }
            if (vals[0].equals("-uln")) {
                uln = vals[1] == null ? "" : vals[1];
            }
            if (vals[0].equals("-oid")) {
                oid = vals[1] == null ? "" : vals[1];
            }
            if (vals[0].equals("-fid")) {
                fid = vals[1] == null ? "" : vals[1];
            }
            if (vals[0].equals("-utp")) {
                utp = vals[1] == null ? "" : vals[1];
            }


            if (vals[0].equals("-ctl")) {
                className = vals[1] == null ? "" : vals[1];
            }
            if (vals[0].equals("-tem")) {
                tem = vals[1] == null ? "" : vals[1];
            }
            if (vals[0].equals("-ptl")) {
                ptl = vals[1] == null ? "" : vals[1];
            }
            // -cpw also fills classPassword below. createClass, submitPaper and
            // lecturerSubmitPaper get cpw while createAssignment gets classPassword, and both hold
            // the same text.
            if (vals[0].equals("-cpw")) {
                cpw = vals[1] == null ? "" : vals[1];
            }
            if (vals[0].equals("-ptype")) {
                ptype = vals[1] == null ? "" : vals[1];
            }
            if (vals[0].equals("-assign")) {
                assignTitle = vals[1] == null ? "" : vals[1];
            }
            if (vals[0].equals("-dis")) {
                dis = vals[1] == null ? "" : vals[1];
            }

            if (vals[0].equals("-pfn")) {
                pfn = vals[1] == null ? "" : vals[1];
            }

            if (vals[0].equals("-pln")) {
                pln = vals[1] == null ? "" : vals[1];
            }

            if (vals[0].equals("-assign")) {
                assignTitle = vals[1] == null ? "" : vals[1];
            }

            if (vals[0].equals("-filepath")) {
                filePath = vals[1] == null ? "" : vals[1];
            }
            if (vals[0].equals("-cpw")) {
                classPassword = vals[1] == null ? "" : vals[1];
            }

            if (vals[0].equals("-dtstart")) {
                startDate = vals[1] == null ? "" : vals[1];
            }

            if (vals[0].equals("-dtdue")) {
                endDate = vals[1] == null ? "" : vals[1];
            }

            if (vals[0].equals("-studentviewreport")) {
                // A blank or whitespace-only value, as from a bare "-studentviewreport", becomes
                // "1". Any other value is kept untrimmed, so "-studentviewreport=0" passes "0".
                studentViewReport = vals[1].trim().equals("") ? "1" : vals[1];
            }
            if (vals[0].equals("-action")) {
                // Integer.parseInt throws on an empty or non-numeric value, such as a bare
                // "-action" or "-action=x". main rethrows the exception, so the program stops
                // before TurnitinOps is built or any request is sent.
                actionType = Integer.parseInt(vals[1] == null ? "0" : vals[1]);
            }

             if (vals[0].equals("-uid")) {
                uid = vals[1] == null ? "" : vals[1];
            }

                    // Unlike the flags after it, a bare -internet_check keeps its empty value
                    // instead of getting a default.
                    if (vals[0].equals("-internet_check")) {
                        internet_check = vals[1] == null ? "" : vals[1];
                    }
            if (vals[0].equals("-report_gen_speed")) {
                // A blank value gets a default here and in the flags below: "0" for
                // report_gen_speed, late_accept_flag, submit_papers_to, s_paper_check,
                // journal_check and ainst, and "1" for the three exclude options. A flag not given
                // at all stays "".
                report_gen_speed = vals[1].trim().equals("") ? "0" : vals[1];
            }
            if (vals[0].equals("-exclude_quoted")) {
                exclude_quoted = vals[1].trim().equals("") ? "1" : vals[1];
            }
            if (vals[0].equals("-exclude_biblio")) {
                exclude_biblio = vals[1].trim().equals("") ? "1" : vals[1];
            }
            if (vals[0].equals("-exclude_type")) {
                exclude_type = vals[1].trim().equals("") ? "1" : vals[1];
            }
            if (vals[0].equals("-late_accept_flag")) {
                late_accept_flag = vals[1].trim().equals("") ? "0" : vals[1];
            }

            if (vals[0].equals("-submit_papers_to")) {
                submit_papers_to = vals[1].trim().equals("") ? "0" : vals[1];
            }

            if (vals[0].equals("-s_paper_check")) {
                s_paper_check = vals[1].trim().equals("") ? "0" : vals[1];
            }
            if (vals[0].equals("-journal_check")) {
                journal_check = vals[1].trim().equals("") ? "0" : vals[1];
            }

            if (vals[0].equals("-ainst")) {
                ainst = vals[1].trim().equals("") ? "0" : vals[1];
            }


        }

        // The constructor stores these values on the one TurnitinAPI object that each later call
        // adds fields to and sends. It therefore has to run after the loop, once every argument
        // has been read.
        TurnitinOps turnitinOps = new TurnitinOps(aid, sharedSecreteKey, diagnostic, encrypt, fcmd, uem, upw, ufn, uln);

        switch (actionType) {   //uem = studentemail, upw=studentpassword, ufn=student name , uln=student last name, oid=paper id(when downloading submission, getting score,ret webreport) ,fid=userid(instructorid), utp=(user type 'instructor, student such val),  ctl=classname, tem=email(instructor),  ptl=submitName, cpw=classpassword , ptype = papertype, assign=assignmentTitle, studentviewreport=0 or 1 , dtstart =startdate, dtdue=due date, uid=user id

            case CREATE_LECTURER:
                // createLecturer returns the response text, or null on failure, but the result is
                // not used here.
                turnitinOps.createLecturer(fid, utp);
                break;
            case CREATE_CLASS:
                turnitinOps.createClass(fid, utp, cpw, className, startDate, endDate);
                break;
            case CREATE_ASSIGNMENT:
                // The new-title argument is passed as "", and the returned response is ignored
                // like the others.
                turnitinOps.createAssignment(className, fid, dis, tem, assignTitle, "", classPassword, utp, startDate, endDate, studentViewReport,internet_check,report_gen_speed,exclude_biblio,exclude_quoted,exclude_type,late_accept_flag,submit_papers_to,s_paper_check,journal_check,ainst);
                break;
            case CREATE_STUDENT:
                // uem, upw, ufn and uln were already set by the constructor; createStudent sets
                // them again with the same values.
                turnitinOps.createStudent(fid, utp, uem, upw, ufn, uln);
                break;
            case JOIN_CLASS:
                turnitinOps.joinClass(uem, upw, ufn, uln, fid, className, tem, utp);
                break;
            case SUBMIT_PAPER:
                // filePath names the file uploaded as pdata. If it cannot be sent, TurnitinOps
                // prints the stack trace and returns null, which is ignored here.
                turnitinOps.submitPaper(uem, upw, ufn, uln, fid, className, tem, utp, ptl, cpw, ptype, assignTitle, filePath);
                break;
            case RETURN_REPORT:
                // returnReport posts nothing; it joins the host address and the current parameters
                // into a URL, and that URL is what gets printed.
                System.out.println(turnitinOps.returnReport(oid, fid, utp, uid, uem, ufn, uln, fcmd));
                break;
            case CHECK_FOR_SUBMISSION:
                // The response saying whether a paper exists is discarded, so this action shows
                // nothing on success.
                turnitinOps.checkForSubmission(uem, upw, ufn, uln, fid, utp, tem, className, assignTitle);
                break;
            case EDIT_ASSIGNMENT:
                turnitinOps.editAssignment(className,fid, dis, tem,assignTitle, utp);
                break;

            case SESSION_LOGIN:
                // The fcmd given here replaces the value already set by the constructor; both come
                // from the same -fcmd option.
                turnitinOps.loginSession(fid, utp, fcmd);
                break;

            case LIST_SUBMISSIONS:
                turnitinOps.listSubmissions(fid , utp , tem , className, assignTitle);
                break;
            case LECTURER_SUBMIT_PAPER:
                // Runs like SUBMIT_PAPER but also sends pfn and pln, so the paper is posted under
                // those names as well.
                turnitinOps.lecturerSubmitPaper(uem, upw, ufn, uln, fid, className, tem, utp, ptl, cpw, ptype, assignTitle, filePath, pfn, pln);
                break;

            case DOWNLOAD_SUBMISSION:
                // The downloaded response is returned to this method and dropped, so nothing is
                // saved or printed.
                turnitinOps.downloadSubmission(oid, fid, utp, tem, assignTitle, className);
                break;


            case DELETE_ASSIGNMENT:
                // deleteAssignment sets only fid, fcmd and assign; every other field keeps what
                // the constructor gave it.
                turnitinOps.deleteAssignment(fid, fcmd, assignTitle);
                break;
            case DELETE_SUBMISSION:
                // deleteSubmission has no return value, so the outcome is visible only through
                // printed stack traces.
                turnitinOps.deleteSubmission(fid, oid, assignTitle, className);
                break;
            default:
                System.out.println("Unknown action");
                break;
        }
    }
}
