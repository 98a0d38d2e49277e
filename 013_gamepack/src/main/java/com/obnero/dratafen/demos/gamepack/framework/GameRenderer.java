package com.obnero.dratafen.demos.gamepack.framework;

import com.obnero.dratafen.demos.gamepack.framework.servlet.GameController;

/**
 * Abstract base class for displaying Game HTML.
 *
 */
public abstract class GameRenderer
{

  public GameRenderer() {}

  /**
   * Renders the Game Model as an HTML String.
   *
   * @param model The state of the game.
   * @param session the user's session associated with the app.
   */
  public abstract String render(GameSnapshot model, GameSession session);

  /**
   * Renders the Game Instructions as HTML.
   *
   * @param session the user's session associated with the app.
   */
  public abstract String render(GameSession session);

  /**
   * Renders a button to start the game as HTML.
   */
  protected static String renderStartBtn() 
  {
      // 100 is only the initial capacity, and the buffer grows as needed.
      StringBuffer buf = new StringBuffer(100);

      buf.append("<script type=\"text/javascript\">");
      buf.append("function submitMode() {");
      // The Start button submits the form named modes in the parent's contents frame, not this
      // form. The page only works inside that frame set.
      buf.append("    window.parent.contents.document.modes.submit();");
      buf.append("}");
      buf.append("</script>");

      buf.append("<p>");
      buf.append("<form name=\"input\" action=\"");
      buf.append("controller");
      buf.append("\">");
      // The hidden command field set to start is sent only if this form itself is submitted.
      buf.append("<input type=\"hidden\" name=\"");
      buf.append(GameController.PARAM_COMMAND).append("\" ");
      buf.append("value=\"start\">");
      buf.append("<input type=\"button\" value=\"Start\"");
      buf.append(" onClick=\"submitMode()\">");
      buf.append("</form>");

      return buf.toString();
  }

}
