<%@ include file="header.jspf" %>
<h1>Session timed out</h1>
<p>Your session has timed out. Please <a href="${ctx}/login">log in</a> again.</p>
</body></html>
