<%@ include file="../header.jspf" %>
<h1>Classes of <c:out value="${names}"/></h1>
<form method="get" action="${ctx}/classes/search">
<input type="text" name="searchvalue"/> <input type="submit" value="Search classes"/>
</form>
<c:if test="${instructor == 'true'}">
<p><a href="${ctx}/classlist/addclass">Add a class</a> | <a href="${ctx}/autoenroll/students">Import auto-enrolled students</a></p>
</c:if>
<p>${coursecount} class(es), ${totalPages} page(s)</p>
<table>
<tr><th>Code</th><th>Title</th><th>Start</th><th>Due</th><th></th></tr>
<c:forEach var="course" items="${courses}">
<tr>
<td><c:out value="${course.coursecode}"/></td>
<td><c:out value="${course.description}"/></td>
<td><c:out value="${course.startdate}"/></td>
<td><c:out value="${course.duedate}"/></td>
<td><a href="${ctx}/assignments/join/${course.coursecode}">Assignments</a>
<c:if test="${instructor == 'true'}">
 | <a href="${ctx}/classlist/editclass/${course.coursecode}">Edit</a>
 | <a href="${ctx}/classlist/instructors/${course.coursecode}">Instructors</a>
 | <a href="${ctx}/classlist/deleteclass/${course.coursecode}">Delete</a>
</c:if>
</td>
</tr>
</c:forEach>
</table>
</body></html>
