/*
 * Builds the HTML for the Match Game screens: an introduction page with a start button, and a
 * per-turn page that shows the outcome or the last moves, a grid of matchstick images and a form
 * for the next move. Each entry point checks whether the session's game runs in the
 * "objectCycling" mode and then delegates to one of two parallel method sets, one appending to a
 * StringBuffer and one using repeated String concatenation; the two sets emit the same markup.
 * Controller links and the matchstick image path go through the session's encodeURL. A snapshot
 * must be a MatchGameSnapshot, or rendering stops with an IllegalArgumentException.
 */
package com.obnero.dratafen.demos.gamepack.matchgame;

import com.obnero.dratafen.demos.gamepack.framework.Game;
import com.obnero.dratafen.demos.gamepack.framework.GameConstants;
import com.obnero.dratafen.demos.gamepack.framework.GameSession;
import com.obnero.dratafen.demos.gamepack.framework.GameSnapshot;
import com.obnero.dratafen.demos.gamepack.framework.GameUser;
import com.obnero.dratafen.demos.gamepack.framework.servlet.GameController;

/**
 * Rendering of the Match Game screen
 */
public class MatchGameRenderer extends com.obnero.dratafen.demos.gamepack.framework.GameRenderer {


  //-------- Member Variables --------//
  private static final org.apache.log4j.Category log = 
      org.apache.log4j.Category.getInstance(
        ( ((MatchGameRenderer.matchGameRendererClass == null) ? (MatchGameRenderer.matchGameRendererClass = MatchGameRenderer.classForName("com.obnero.dratafen.demos.gamepack.matchgame.MatchGameRenderer")) : MatchGameRenderer.matchGameRendererClass)).getName()
      );

  /**
   * Cached Class object for this renderer, filled lazily by classForName when the logger field is
   * initialised and used only to get the logger's name.
   */
  static Class matchGameRendererClass; // Generated


  /**
   * Private method checks if the current game is enabled in ObjectCycling mode.
   * 
   * @return true if the current game is in ObjectCycling mode
   * @param session the current game session.
   */
   private boolean isObjectCycling(final com.obnero.dratafen.demos.gamepack.framework.GameSession session){
        Game game = session.getGame();
        // True only when a game is attached and its mode equals "objectCycling" exactly,
        // case-sensitive; a missing game or a null mode selects the StringBuffer versions.
        return ( (game != null) &&( ((String) game.getMode() != null)  &&  ((String) game.getMode()).compareTo("objectCycling") == 0));
   }
  
  
 
   /* (non-Javadoc)
    * @see com.obnero.dratafen.demos.gamepack.framework.GameRenderer#render(com.obnero.dratafen.demos.gamepack.framework.GameSession)
    */
  public String render(final GameSession session) {
    // Introduction page shown before a game starts; it needs no snapshot.
    return (isObjectCycling(session)? render_StringConcatenation(session): render_StringBufferAppend(session) );
  }

   /* (non-Javadoc)
    * @see com.obnero.dratafen.demos.gamepack.framework.GameRenderer#render(GameSnapshot, com.obnero.dratafen.demos.gamepack.framework.GameSession)
    */
  public String render(final GameSnapshot snapshot, final GameSession gSession) {
    // Turn page for an existing snapshot; the mode check is repeated inside the map and form
    // helpers, so the whole page uses one style only as long as the game's mode stays the same
    // during the call.
    return (isObjectCycling(gSession)? renderSnapshot_StringConcatenation(snapshot, gSession): renderSnapshot_StringBufferAppend(snapshot, gSession));

  }
  
  /**
     * private method to mount the game map.
     */
    private String renderGameMap(final MatchGameSnapshot snap, final GameSession gSession) {
        return (isObjectCycling(gSession)? renderGameMap_StringConcatenation(snap, gSession): renderGameMap_StringBufferAppend(snap, gSession) );
    }
    
    /**
     * Renders the game play UI.
     * 
     * @param snap the current snapshot
     * @param gSession the current game session
     * 
     * @return the generated HTML of the game play form
     */
    private String renderGamePlay(final MatchGameSnapshot snap, final GameSession gSession) {
        return (isObjectCycling(gSession)? renderGamePlay_StringConcatenation(snap, gSession): renderGamePlay_StringBufferAppend(snap, gSession) );
    }
    
    //----------------------------------------------------------------------------------------------
    // StringBuffer alternative version of methods
    //----------------------------------------------------------------------------------------------
    private String render_StringBufferAppend(final GameSession session){
        StringBuffer buf = new StringBuffer(200);

        // The script reloads the frame named contents with the game hall list in "all" mode,
        // whereas the turn page asks for "selected".
        buf.append("<script Language=\"JavaScript\" type=\"text/javascript\">\n");
        buf.append("    onLoad=parent.contents.location.href=\"jsp/gamepack/gamehall_left.jsp?gamemode=all\"\n");
        buf.append("</script>\n");
        
        buf.append("Welcome to Match Game\n");
        buf.append("<p>Instruction: When the game starts, there are ");
        // The match count in the text comes from the constant, not from the model, so it describes
        // the default start set.
        buf.append(MatchGameConstants.SET);
        buf.append(" matches\n");
        buf.append("on the table, you and the computer take turns removing\n");
        buf.append("(1 to 3) matches from the set.  Whoever picks up the last \n");
        buf.append("match loses.\n");
        buf.append("<p>Points: Each game starts with a ")
        .append(MatchGameConstants.DEPOSIT).append(" points deposit.\n");
        buf.append("If you win, you get ").append(MatchGameConstants.REWARD).append(" points as reward.  If you lose,\n");
        buf.append("you lose your deposit.\n");

        // Ends the page with the start button from renderStartBtn, so the user can begin a game
        // from here.
        buf.append(renderStartBtn());
        return buf.toString();
    }
    
    /**
     * Draws the matches left as a two-row, ten-column table: cells fill left to right, top row
     * first, with one matchstick image each until the count runs out, then non-breaking spaces.
     * For example, 13 remaining gives a full first row, then three images and seven blanks in the
     * second; a count above 20 still draws only 20, and zero or less gives an empty grid.
     */
    private String renderGameMap_StringBufferAppend(final MatchGameSnapshot snap, final GameSession gSession){
        StringBuffer buf = new StringBuffer(300);

        buf.append("<center><table CELLSPACING=0 CELLPADDING=5 COLS=20 "
                 + "WIDTH='40%' BGCOLOR='#5DAF19' BORDER='0'>");

        // This local copy is counted down as cells are filled; the snapshot's value is only read.
        int remaining = snap.getRemaining();
        
        for (int i=0; i<2; i++) {
            buf.append("<tr>");
            for (int j=0; j<10; j++) {
                buf.append("<td ALIGN=CENTER VALIGN='MIDDLE' WIDTH='13' HEIGHT='62'>");
                if (remaining > 0) {
                    buf.append("<img SRC=\"");
                    buf.append(gSession.encodeURL("images/matchgame/matchstick.gif"));
                    buf.append("\" alt='Matchstick'>");
                    remaining--;
                }
                else
                {
                    buf.append("&nbsp;");
                }
                buf.append("</td>");
            }
            buf.append("</tr>");
        }
        buf.append("</table></center>");
        
        return buf.toString();
    }
    
    /**
     * Chooses the turn page by state: when the game is over it shows the result and a restart
     * link; otherwise the first turn shows the deposit and current points, later turns show the
     * last moves, and both are followed by the grid and the move form.
     */
    private String renderSnapshot_StringBufferAppend(final GameSnapshot snapshot, final GameSession gSession){
        // Cast the generic GameSnapshot to a MatchGameSnapshot
        if(!(snapshot instanceof MatchGameSnapshot)) {
          throw new IllegalArgumentException("Param not an instance of MatchGameSnapshot");
        }
        MatchGameSnapshot snap = (MatchGameSnapshot) snapshot;
      
        // user whose points are shown
        GameUser user = gSession.getUser();
        // The user is read up front, but its points are shown only on the first turn of a new
        // game.
        StringBuffer buf = new StringBuffer(400);
        
        //request selected score
        buf.append("<script Language=\"JavaScript\" type=\"text/javascript\">\n");
        buf.append("    onLoad=parent.contents.location.href=\"jsp/gamepack/gamehall_left.jsp?gamemode=selected\"\n");
        buf.append("</script>\n");
        
        if (snap.isGameOver()) {

            // On a user win both counts are shown; the model has reduced takenCPU to exactly the
            // matches that were left, so the computer is the one that took the last match.
            if (snap.getWinner() == GameConstants.WINNER_IS_USER){

                buf.append("You removed ").append(snap.getTakenUser());

                buf.append("\n<p>I took ").append(snap.getTakenCPU());
                buf.append("<h2>You Win!</h2><p>\n");
                buf.append(MatchGameConstants.REWARD).append(" points are rewarded.\n");
            }
            else if(snap.getWinner() == GameConstants.WINNER_IS_COMPUTER){

                // A computer win means the user's own move reached the last match, so no counts
                // are shown, only the loss message.
                buf.append("<p>You took the last one")
                .append(" so you LOSE!!!\n");
              
            }
            //Reality Check
            else{
                // Reached when the game is over but the winner equals neither constant.
                buf.append("GAME OVER. NO IDEA WHO WON THOUGH. SORRY\n");
            }
            buf.append("<br><br>Please click <a href=\"");
            // Builds the relative URL controller?<command param>=restart and passes it through the
            // session's encodeURL, like the other controller links.
            StringBuffer urlBuf = new StringBuffer(50); 
            
            urlBuf.append("controller").append("?")
            .append(GameController.PARAM_COMMAND).append("=")
            .append("restart");
            buf.append(gSession.encodeURL(urlBuf.toString()));
            buf.append("\">here</a> to start a new game.");
        } else {
            // The model sets the new-game flag only in the first snapshot it hands out, so the
            // deposit note appears once per game.
            if(snap.isNewGame()){
           
                buf.append("<br>").append(MatchGameConstants.DEPOSIT).append(" points are taken from your account.\n");
                buf.append("<br>You currently have ").append(user.getPoints()).append(" points.\n");
            }
            else{
 
                buf.append("You removed ").append(snap.getTakenUser());
                buf.append("\n<p>I took ").append(snap.getTakenCPU());
            }
            buf.append("<p><br></p>");
            buf.append(renderGameMap(snap, gSession));
            buf.append(renderGamePlay(snap, gSession));
        }
        return buf.toString();
    }
    
    
    /**
     * Builds the move form that submits to the controller: a hidden count field carries the
     * matches left back with the request, and three radio buttons named numGrab offer 1, 2 or 3.
     */
    private String renderGamePlay_StringBufferAppend(final MatchGameSnapshot snap, final GameSession gSession) {
        StringBuffer buf = new StringBuffer(200);
        buf.append("<p>How many do you want to remove?\n");
        buf.append("<form name=\"input\" action=\"");
        buf.append(gSession.encodeURL("controller"));
        buf.append("\">\n");
        buf.append("<input type=\"hidden\" name=\"count\" ");
        buf.append("value=\"").append(snap.getRemaining()).append("\">\n");
        buf.append("<input type=\"radio\" name=\"numGrab\" value=\"1\" ");
        // Preselects the user's previous choice, or 1 on a new game; if the last taken value is
        // outside 1 to 3, such as 0, no button is checked.
        if (snap.isNewGame()
                        || snap.getTakenUser() == 1)
        {
                buf.append("checked");
        }
        buf.append("> 1\n");
        buf.append("<br>\n");
        buf.append("<input type=\"radio\" name=\"numGrab\" value=\"2\" ");
        if (snap.getTakenUser() == 2) {
                buf.append("checked");
        }
        buf.append("> 2\n");
        buf.append("<br>");
        buf.append("<input type=\"radio\" name=\"numGrab\" value=\"3\" ");
        if (snap.getTakenUser() == 3) {
                buf.append("checked");
        }
        buf.append("> 3\n");
        buf.append("<br>\n");
        buf.append("<input type=\"submit\" value=\"Remove\">\n");
        buf.append("</form>\n");
        return buf.toString();
    }
     
    

    //----------------------------------------------------------------------------------------------
    // String concatenation alternative version of methods
    //----------------------------------------------------------------------------------------------

  
    private String render_StringConcatenation(final GameSession session){
        // Same output as render_StringBufferAppend, built by reassigning a String, where each +
        // copies all the text built so far.
        String str = "";

        str = str + "<script Language=\"JavaScript\" type=\"text/javascript\">\n";
        str = str + "    onLoad=parent.contents.location.href=\"jsp/gamepack/gamehall_left.jsp?gamemode=all\"\n";
        str = str + "</script>\n";
        
        str = str + "Welcome to Match Game\n";
        str = str + "<p>Instruction: When the game starts, there are "+MatchGameConstants.SET+" matches\n";
        str = str + "on the table, you and the computer take turns removing\n";
        str = str + "(1 to 3) matches from the set.  Whoever picks up the last \n";
        str = str + "match loses.\n";
        str = str + "<p>Points: Each game starts with a "
                  +MatchGameConstants.DEPOSIT+" points deposit.\n";
        str = str + "If you win, you get "+MatchGameConstants.REWARD+" points as reward.  If you lose,\n";
        str = str + "you lose your deposit.\n";

        str = str + renderStartBtn();
        return str;
    }
    
    /**
     * Private method to build the HTML representation of a server-generated
     * snapshot.
     * 
     * @return HTML representation of the snapshot
     * @param snapshot a server-generated snapshot
     * @param gSession the current game session.
     */
    private String renderSnapshot_StringConcatenation(final GameSnapshot snapshot, final GameSession gSession){
        // Cast the generic GameSnapshot to a MatchGameSnapshot
        if(!(snapshot instanceof MatchGameSnapshot)) {
          throw new IllegalArgumentException("Param not an instance of MatchGameSnapshot");
        }
        MatchGameSnapshot snap = (MatchGameSnapshot) snapshot;

        // user whose points are shown
        GameUser user = gSession.getUser();
        
        String str = "";         

        //request selected score
        str = str + "<script Language=\"JavaScript\" type=\"text/javascript\">\n";
        str = str + "    onLoad=parent.contents.location.href=\"jsp/gamepack/gamehall_left.jsp?gamemode=selected\"\n";
        str = str + "</script>\n";

        // Same branches and text as renderSnapshot_StringBufferAppend, so a wording change must be
        // made in both versions.
        if (snap.isGameOver()) {

            if (snap.getWinner() == GameConstants.WINNER_IS_USER){

                str = str + "You removed "+snap.getTakenUser();

                str = str + "\n<p>I took "+snap.getTakenCPU();
                str = str + "<h2>You Win!</h2><p>\n";
                str = str + MatchGameConstants.REWARD+" points are rewarded.\n";
            }
            else if(snap.getWinner() == GameConstants.WINNER_IS_COMPUTER){

                str = str + "<p>You took the last one";
                str = str + " so you LOSE!!!\n";
                
            }
            //Reality Check
            else{
                str = str + "GAME OVER. NO IDEA WHO WON THOUGH. SORRY\n";
            }
            str = str + "<br><br>Please click <a href=\"";
            // Same restart URL as the StringBuffer version, built by concatenation.
            String url = "controller?" + GameController.PARAM_COMMAND + "=" + "restart";
            str = str + gSession.encodeURL(url);
            str = str + "\">here</a> to start a new game.";
        } else {
            if(snap.isNewGame()){
                str = str + "<br>"+MatchGameConstants.DEPOSIT+" points are taken from your account.\n";
                str = str + "<br>You currently have "+user.getPoints()+" points.\n";
            }
            else{
            
                str = str + "You removed "+snap.getTakenUser();
                str = str + "\n<p>I took "+snap.getTakenCPU();
            }

            str = str + "<p><br></p>";
            str = str + renderGameMap(snap,gSession);
            str = str + renderGamePlay(snap, gSession);
        }
        return str;
    }
    
    /**
     * Mirror of renderGameMap_StringBufferAppend: 2 rows of 10 cells, one matchstick per remaining
     * match, blanks after.
     */
    private String renderGameMap_StringConcatenation(final MatchGameSnapshot snap, final GameSession gSession){
        String str = "";

        str = str + "<center><table CELLSPACING=0 CELLPADDING=5 COLS=20 "
                 + "WIDTH='40%' BGCOLOR='#5DAF19' BORDER='0'>";

        int remaining = snap.getRemaining();
        for (int i=0; i<2; i++) {
            str = str + "<tr>";
            for (int j=0; j<10; j++) {
                str = str + "<td ALIGN=CENTER VALIGN='MIDDLE' WIDTH='13' HEIGHT='62'>";
                if (remaining > 0) {
                    str = str + "<img SRC=\"";
                    str = str + gSession.encodeURL("images/matchgame/matchstick.gif");
                    str = str + "\" alt='Matchstick'>";
                    remaining--;
                }
                else {
                    str = str + "&nbsp;";
                }
                str = str + "</td>";
            }
            str = str + "</tr>";
        }
        str = str + "</table></center>";
        
        return str;
    }
    
    /**
     * Mirror of renderGamePlay_StringBufferAppend; both forms post the same field names, count and
     * numGrab, and the same radio values to the same controller URL, so they must change together.
     */
    private String renderGamePlay_StringConcatenation(final MatchGameSnapshot snap, final GameSession gSession) {
        
         String str = "";
            str = str + "<p>How many do you want to remove?\n";
            str = str + "<form name=\"input\" action=\"";
            str = str + gSession.encodeURL("controller");
            str = str + "\">\n";
            str = str + "<input type=\"hidden\" name=\"count\" ";
            str = str + "value=\""+snap.getRemaining()+"\">\n";
            str = str + "<input type=\"radio\" name=\"numGrab\" value=\"1\" ";
            if (snap.isNewGame()
                            || snap.getTakenUser() == 1)
            {
                    str = str + "checked";
            }
            str = str + "> 1\n";
            str = str + "<br>\n";
            str = str + "<input type=\"radio\" name=\"numGrab\" value=\"2\" ";
            if (snap.getTakenUser() == 2) {
                    str = str + "checked";
            }
            str = str + "> 2\n";
            str = str + "<br>";
            str = str + "<input type=\"radio\" name=\"numGrab\" value=\"3\" ";
            if (snap.getTakenUser() == 3) {
                    str = str + "checked";
            }
            str = str + "> 3\n";
            str = str + "<br>\n";
            str = str + "<input type=\"submit\" value=\"Remove\">\n";
            str = str + "</form>\n";
            return str;
    }    

  /**
   * Same lookup helper as in the other classes: it turns ClassNotFoundException into
   * NoClassDefFoundError so it can run inside the static logger initialiser.
   */
  static Class classForName(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
