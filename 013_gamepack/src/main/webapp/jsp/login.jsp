<%@ page contentType="text/html; charset=ISO-8859-1"
         import="com.obnero.dratafen.demos.gamepack.framework.GameGlobal" %>
<%
    // The login form; errMsg is the reason of a failed login
    String ctx = request.getContextPath();
    String errMsg = request.getParameter("errMsg");
%>
<html>
<head>
<title>Login</title>
<link rel="stylesheet" type="text/css" href="<%= ctx %>/css/main.css">
</head>
<body>
<h3>Login</h3>
<% if (errMsg != null && errMsg.length() > 0) { %>
<p class="error"><%= errMsg.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") %></p>
<% } %>
<form name="login" action="<%= ctx %>/login" method="post">
User Id<br><input type="text" name="userid" size="20"><br>
Password<br><input type="password" name="password" size="20"><br>
<input type="submit" value="Login">
</form>
<p>New player? <a href="<%= ctx %>/<%= GameGlobal.getInstance().getSignupURL() %>" target="_top">Sign up</a>
</body>
</html>
