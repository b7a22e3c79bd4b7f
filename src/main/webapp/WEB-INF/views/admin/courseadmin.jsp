<%@ include file="../header.jspf" %>
<h1>Class administration</h1>
<p>Classes are added, edited and deleted from the <a href="${ctx}/classlist">class list</a>.</p>
<p><a href="${ctx}/admin">Back to the administration</a></p>
</body></html>
