<%@ include file="../header.jspf" %>
<h1>Assignment administration</h1>
<p>Assignments are created, edited and deleted from each class's assignment list in the <a href="${ctx}/classlist">class list</a>.</p>
<p><a href="${ctx}/admin">Back to the administration</a></p>
</body></html>
