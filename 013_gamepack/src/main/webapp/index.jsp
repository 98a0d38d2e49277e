<%@ page contentType="text/html; charset=ISO-8859-1"
         import="com.obnero.dratafen.demos.gamepack.framework.GameGlobal,
                 com.obnero.dratafen.demos.gamepack.framework.GameSession,
                 com.obnero.dratafen.demos.gamepack.framework.SessionManager" %>
<%
    // The frame set of the game pack: the game hall, or the login or sign-up form, on the left
    // ("contents") and the game on the right ("main"). state=logout logs the player out first.
    String ctx = request.getContextPath();
    String state = request.getParameter("state");
    GameGlobal global = GameGlobal.getInstance();
    SessionManager sessionManager = global.getSessionManager();
    GameSession gSession = sessionManager.getSession(request, response);
    if ("logout".equals(state)) {
        gSession.logoutUser();
    }
    String contents;
    if (gSession.getUser() != null) {
        contents = global.getHallwayURL();
    } else if ("signup".equals(state)) {
        contents = "jsp/signup.jsp";
    } else {
        contents = "jsp/login.jsp";
    }
    sessionManager.removeSession(request);
%>
<!DOCTYPE HTML PUBLIC "-//W3C//DTD HTML 4.01 Frameset//EN" "http://www.w3.org/TR/html4/frameset.dtd">
<html>
<head>
<title>DrataFen Game Pack</title>
<script type="text/javascript">
    // the frame set always fills the window, also when a frame is sent here
    if (self != top) top.location.href = "<%= ctx %>/<%= global.getIndexURL() %>";
</script>
</head>
<frameset rows="60,*">
  <frame name="title" src="<%= ctx %>/jsp/gamepack/title.html" scrolling="no">
  <frameset cols="240,*">
    <frame name="contents" src="<%= ctx %>/<%= contents %>">
    <frame name="main" src="<%= ctx %>/jsp/gamepack/welcome.html">
  </frameset>
</frameset>
</html>
