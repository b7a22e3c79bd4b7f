<%@ include file="../header.jspf" %>
<c:choose>
<c:when test="${empty assignment.id}"><h1>Create an assignment for <c:out value="${coursecode}"/></h1><c:set var="action" value="${ctx}/assignments/addeditassignment/${coursecode}"/></c:when>
<c:otherwise><h1>Edit assignment</h1><c:set var="action" value="${ctx}/assignments/editassignment/${assignment.id}"/></c:otherwise>
</c:choose>
<%-- the service takes a date as day and time with two spaces between them --%>
<c:set var="start" value="${fn:contains(assignment.startdate, '  ') ? assignment.startdate : fn:replace(assignment.startdate, ' ', '  ')}"/>
<c:set var="due" value="${fn:contains(assignment.duedate, '  ') ? assignment.duedate : fn:replace(assignment.duedate, ' ', '  ')}"/>
<form:form modelAttribute="assignment" method="post" action="${action}">
<form:errors path="*" cssClass="errors" element="div"/>
<form:hidden path="id"/>
<p>Title <form:input path="title" size="60"/></p>
<p>Start <input type="text" name="startdate" value="${fn:escapeXml(start)}"/>
 Due <input type="text" name="duedate" value="${fn:escapeXml(due)}"/> (day and time with two spaces between them: 2026-12-01&nbsp;&nbsp;09:00)</p>
<p>Instructions <form:textarea path="instructions" rows="3" cols="60"/></p>
<p>Students see reports <form:select path="viewreports"><form:option value="1">yes</form:option><form:option value="0">no</form:option></form:select></p>
<p>Check the internet <form:select path="internetcheck"><form:option value="1">yes</form:option><form:option value="0">no</form:option></form:select></p>
<p>Check journals <form:select path="journalcheck"><form:option value="1">yes</form:option><form:option value="0">no</form:option></form:select></p>
<p>Check student papers <form:select path="studentcheck"><form:option value="1">yes</form:option><form:option value="0">no</form:option></form:select></p>
<p>Report speed <form:select path="generatespeed"><form:option value="0">once, at the first submission</form:option><form:option value="1">at every resubmission</form:option><form:option value="2">on the due date</form:option></form:select></p>
<p>Exclude bibliography <form:select path="excludebibliography"><form:option value="1">yes</form:option><form:option value="0">no</form:option></form:select></p>
<p>Exclude quoted material <form:select path="excludequoted"><form:option value="1">yes</form:option><form:option value="0">no</form:option></form:select></p>
<p>Exclude small matches <form:select path="excludetype"><form:option value="0">no</form:option><form:option value="1">by word count</form:option><form:option value="2">by percentage</form:option></form:select></p>
<p>Allow late submissions <form:select path="allowsubmissions"><form:option value="1">yes</form:option><form:option value="0">no</form:option></form:select></p>
<p>Submit papers to <form:select path="submitto"><form:option value="1">the standard repository</form:option><form:option value="0">no repository</form:option></form:select></p>
<p><input type="submit" value="Save"/></p>
</form:form>
<p><a href="${ctx}/assignments/join/${coursecode}">Back to the assignments</a></p>
</body></html>
