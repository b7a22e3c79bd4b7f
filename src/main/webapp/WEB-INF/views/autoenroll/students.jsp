<%@ include file="../header.jspf" %>
<h1>Import auto-enrolled students</h1>
<p>Upload a text file named after the course code (for example COMS1000.txt) with one student username a line.</p>
<form method="post" action="${ctx}/autoenroll/students" enctype="multipart/form-data">
<input type="file" name="file"/> <input type="submit" value="Import"/>
</form>
</body></html>
