<%@ include file="../../header.jspf" %>
<c:set var="usertype" value="student"/>
<%@ include file="form.jspf" %>
