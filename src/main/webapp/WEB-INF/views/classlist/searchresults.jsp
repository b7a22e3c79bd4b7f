<%@ include file="../header.jspf" %>
<h1>Staff found (${usercount})</h1>
<form method="post" action="${ctx}/classlist/instructors/search/${coursecode}">
<table>
<tr><th>Add</th><th>Username</th><th>Name</th><th>Email</th></tr>
<c:forEach var="user" items="${users}">
<tr><td><input type="checkbox" name="instructors" value="${fn:escapeXml(user.username)}"/></td>
<td><c:out value="${user.username}"/></td><td><c:out value="${user.firstname} ${user.lastname}"/></td><td><c:out value="${user.email}"/></td></tr>
</c:forEach>
</table>
<p><input type="submit" value="Add selected as instructors"/></p>
</form>
<p><a href="${ctx}/classlist/instructors/${coursecode}">Back to the instructors</a></p>
</body></html>
