<%@ page contentType="text/html; charset=ISO-8859-1"
         import="java.util.Iterator,
                 com.obnero.dratafen.demos.gamepack.framework.Game,
                 com.obnero.dratafen.demos.gamepack.framework.GameGlobal,
                 com.obnero.dratafen.demos.gamepack.framework.GameSession,
                 com.obnero.dratafen.demos.gamepack.framework.GameUser,
                 com.obnero.dratafen.demos.gamepack.framework.SessionManager,
                 com.obnero.dratafen.demos.gamepack.framework.config.GameMode,
                 com.obnero.dratafen.demos.gamepack.framework.config.GamePackGame" %>
<%
    // The game hall: the player and the games, and the modes of the current game in the form
    // "modes" that the game's Start button sends. gamemode=selected shows only the mode in force.
    String ctx = request.getContextPath();
    GameGlobal global = GameGlobal.getInstance();
    SessionManager sessionManager = global.getSessionManager();
    GameSession gSession = sessionManager.getSession(request, response);
    GameUser user = gSession.getUser();
    GamePackGame gpGame = gSession.getGamePackGame();
    Game game = gSession.getGame();
    sessionManager.removeSession(request);
    if (user == null) {
        response.sendRedirect(ctx + "/jsp/login.jsp");
        return;
    }
    boolean selectedOnly = "selected".equals(request.getParameter("gamemode"));
%>
<html>
<head>
<title>Game Hall</title>
<link rel="stylesheet" type="text/css" href="<%= ctx %>/css/main.css">
</head>
<body>
<h3>Game Hall</h3>
<p>Player: <%= user.getName() %><br>
Points: <%= user.getPoints() %></p>
<h4>Games</h4>
<% for (Iterator games = global.getGames().iterator(); games.hasNext(); ) {
       GamePackGame g = (GamePackGame) games.next(); %>
<a href="<%= ctx %>/controller?command=new&amp;gameId=<%= g.getId() %>" target="main"><%= g.getName() %></a><br>
<% } %>
<% if (gpGame != null && game != null) { %>
<h4><%= gpGame.getName() %></h4>
<form name="modes" action="<%= ctx %>/controller" target="main">
<input type="hidden" name="command" value="start">
<%     for (Iterator modes = gpGame.getModes().iterator(); modes.hasNext(); ) {
           String mode = ((GameMode) modes.next()).getName();
           boolean current = mode.equals(game.getMode());
           if (!selectedOnly || current) { %>
<input type="radio" name="mode" value="<%= mode %>"<%= current ? " checked" : "" %>> <%= mode %><br>
<%         }
       } %>
</form>
<p><a href="<%= ctx %>/controller?command=quit" target="main">Quit game</a>
<% } %>
<p><a href="<%= ctx %>/<%= global.getLoggedOutURL() %>" target="_top">Log out</a>
</body>
</html>
