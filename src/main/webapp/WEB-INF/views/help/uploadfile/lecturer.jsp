<%@ include file="../../header.jspf" %>
<c:set var="usertype" value="lecturer"/>
<%@ include file="form.jspf" %>
