<%@ include file="../header.jspf" %>
<h1>Assignments of <c:out value="${coursecode}"/> <c:out value="${classtitle}"/></h1>
<c:if test="${instructor == 'true'}"><p><a href="${ctx}/assignments/addeditassignment/${coursecode}">Create an assignment</a></p></c:if>
<table>
<tr><th>Title</th><th>Start</th><th>Due</th><th></th></tr>
<c:forEach var="assignment" items="${assignments}">
<tr>
<td><c:out value="${assignment.title}"/></td>
<td><c:out value="${assignment.startdate}"/></td>
<td><c:out value="${assignment.duedate}"/></td>
<td><a href="${ctx}/assignments/submissions/${assignment.id}">Submissions</a>
<c:if test="${instructor == 'true'}">
 | <a href="${ctx}/assignments/editassignment/${assignment.id}">Edit</a>
 | <a href="${ctx}/assignments/deleteassignment/${assignment.id}">Delete</a>
</c:if>
</td>
</tr>
</c:forEach>
</table>
</body></html>
