<%@ include file="../header.jspf" %>
<h1>Users (${usercount})</h1>
<table>
<tr><th>Username</th><th>Name</th><th>Email</th><th>Instructor</th><th>Role</th><th></th></tr>
<c:forEach var="user" items="${users}">
<tr><td><c:out value="${user.username}"/></td><td><c:out value="${user.firstname} ${user.lastname}"/></td>
<td><c:out value="${user.email}"/></td><td>${user.instructor ? 'yes' : 'no'}</td><td>${user.role}</td>
<td><c:if test="${!user.admin}"><a href="${ctx}/admin/useradmin/makeadmin/${user.username}">Make admin</a> | </c:if>
<a href="${ctx}/admin/useradmin/deleteuser/${user.username}">Delete</a></td></tr>
</c:forEach>
</table>
<p><a href="${ctx}/admin">Back to the administration</a></p>
</body></html>
