<%@ include file="../header.jspf" %>
<h1>Submissions to <c:out value="${assignmenttitle}"/></h1>
<form method="post" action="${ctx}/submissions/upload/${assignmentid}" enctype="multipart/form-data">
<input type="file" name="file"/> <input type="submit" value="Upload a paper"/>
</form>
<p>${submissioncount} submission(s)</p>
<table>
<tr><th>Title</th><th>Name</th><th>Submitted</th><th>Overlap</th><th>Report</th></tr>
<c:forEach var="s" items="${submissions}">
<tr>
<td><c:out value="${s.title}"/></td>
<td><c:out value="${s.firstname} ${s.lastname}"/></td>
<td><c:out value="${s.dateSubmitted}"/></td>
<td><c:choose>
<c:when test="${s.status != 'done'}"><div class="gray"><img src="${ctx}/resources/images/working.gif"/>&nbsp;Pending</div></c:when>
<c:when test="${s.overlap + 0 <= 20}"><div class="green">${s.overlap}%</div></c:when>
<c:when test="${s.overlap + 0 <= 40}"><div class="yellow">${s.overlap}%</div></c:when>
<c:otherwise><div class="red">${s.overlap}%</div></c:otherwise>
</c:choose></td>
<td><a href="${fn:escapeXml(s.reporturl)}" target="_blank">Report</a></td>
</tr>
</c:forEach>
</table>
<p><a href="${ctx}/assignments/join/${coursecode}">Back to the assignments</a></p>
</body></html>
