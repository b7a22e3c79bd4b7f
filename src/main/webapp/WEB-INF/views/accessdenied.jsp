<%@ include file="header.jspf" %>
<h1>Access denied</h1>
<p>You may not open this page. <a href="${ctx}/login">Log in</a> as another user.</p>
</body></html>
