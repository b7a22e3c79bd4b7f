<%@ include file="../header.jspf" %>
<h1>Log in</h1>
<form method="post" action="${ctx}/j_spring_security_check">
<p>Username <input type="text" name="j_username"/></p>
<p>Password <input type="password" name="j_password"/></p>
<p><input type="submit" value="Log in"/></p>
</form>
</body></html>
