<%@ include file="../header.jspf" %>
<h1>Help</h1>
<ul>
<li><c:choose><c:when test="${not empty studentid}"><a href="${ctx}/help/student/download/${studentid}">Help for students</a></c:when><c:otherwise>No help file for students yet</c:otherwise></c:choose>
 (<a href="${ctx}/help/uploadfile/student">upload</a>)</li>
<li><c:choose><c:when test="${not empty lecturerid}"><a href="${ctx}/help/lecturer/download/${lecturerid}">Help for lecturers</a></c:when><c:otherwise>No help file for lecturers yet</c:otherwise></c:choose>
 (<a href="${ctx}/help/uploadfile/lecturer">upload</a>)</li>
</ul>
</body></html>
