<%@ include file="../header.jspf" %>
<h1>Information</h1>
<p><a href="${ctx}/classlist">Back to the classes</a></p>
</body></html>
