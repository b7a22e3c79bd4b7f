<%@ include file="../header.jspf" %>
<c:choose>
<c:when test="${empty coursecode}"><h1>Add a class</h1><c:set var="action" value="${ctx}/classlist/addclass"/></c:when>
<c:otherwise><h1>Edit class <c:out value="${classname}"/></h1><c:set var="action" value="${ctx}/classlist/editclass/${coursecode}"/></c:otherwise>
</c:choose>
<form:form modelAttribute="course" method="post" action="${action}">
<form:errors path="${empty coursecode ? '*' : 'description'}" cssClass="errors" element="div"/>
<c:choose>
<c:when test="${empty coursecode}">
<p>Course code <form:input path="coursecode" list="unitcodes"/></p>
<datalist id="unitcodes">
<c:forEach var="unit" items="${unitCodes}"><option value="${fn:escapeXml(fn:substringBefore(unit, ':'))}"><c:out value="${unit}"/></option></c:forEach>
</datalist>
</c:when>
<c:otherwise><p>Course code <c:out value="${coursecode}"/><form:hidden path="coursecode"/></p></c:otherwise>
</c:choose>
<p>Title <form:input path="description" size="60"/></p>
<p>Start date <form:input path="startdate"/> Due date <form:input path="duedate"/></p>
<p><input type="submit" value="Save"/></p>
</form:form>
<c:if test="${not empty instructors}">
<p>Instructors: <c:forEach var="i" items="${instructors}"><c:out value="${i.firstname} ${i.lastname}"/>; </c:forEach></p>
</c:if>
</body></html>
