<%@ include file="../header.jspf" %>
<h1>Instructors of <c:out value="${coursecode}"/></h1>
<form method="post" action="${ctx}/classlist/instructors/${coursecode}">
<table>
<tr><th>Remove</th><th>Username</th><th>Name</th><th>Email</th></tr>
<c:forEach var="user" items="${instructors}">
<tr><td><input type="checkbox" name="instructors" value="${fn:escapeXml(user.username)}"/></td>
<td><c:out value="${user.username}"/></td><td><c:out value="${user.firstname} ${user.lastname}"/></td><td><c:out value="${user.email}"/></td></tr>
</c:forEach>
</table>
<p><input type="submit" value="Remove selected"/></p>
</form>
<h2>Add staff</h2>
<form method="get" action="${ctx}/classlist/instructors/search/${coursecode}">
Surname <input type="text" name="surname"/> <input type="submit" value="Search the staff directory"/>
</form>
</body></html>
