<%@ include file="../header.jspf" %>
<h1>Administration</h1>
<ul>
<li><a href="${ctx}/admin/useradmin">Users</a></li>
<li><a href="${ctx}/admin/courseadmin">Classes</a></li>
<li><a href="${ctx}/admin/assignadmin">Assignments</a></li>
</ul>
</body></html>
