<%@ page contentType="text/html; charset=ISO-8859-1"
         import="com.obnero.dratafen.demos.gamepack.framework.GameGlobal" %>
<%
    // The sign-up form; errMsg is the reason of a failed sign-up
    String ctx = request.getContextPath();
    String errMsg = request.getParameter("errMsg");
%>
<html>
<head>
<title>Sign up</title>
<link rel="stylesheet" type="text/css" href="<%= ctx %>/css/main.css">
</head>
<body>
<h3>Sign up</h3>
<% if (errMsg != null && errMsg.length() > 0) { %>
<p class="error"><%= errMsg.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") %></p>
<% } %>
<form name="signup" action="<%= ctx %>/signup" method="post">
User Id<br><input type="text" name="userid" size="20"><br>
Name<br><input type="text" name="username" size="20"><br>
Password<br><input type="password" name="password" size="20"><br>
Password again<br><input type="password" name="reenterpassword" size="20"><br>
<input type="submit" value="Sign up">
</form>
<p>Signed up already? <a href="<%= ctx %>/<%= GameGlobal.getInstance().getIndexURL() %>" target="_top">Login</a>
</body>
</html>
