/*
 * Writes a short JavaScript block into the response that points the second frame of the parent
 * window at this servlet's refresh command for the contents frame. This lets a response shown in
 * one frame reload another. The URL is built from the context and servlet paths plus two
 * GameController parameter names, then passed through the session's encodeURL.
 */
package com.obnero.dratafen.demos.gamepack.framework;

import com.obnero.dratafen.demos.gamepack.framework.servlet.GameController;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *  Utility class for miscellaneous tasks.
 */
public class GameUtils {
	/**
	 *	Reload the contents window.
	 */
	public static void refreshContents(HttpServletRequest request, HttpServletResponse response) throws IOException {
		GameGlobal global = GameGlobal.getInstance();
		PrintWriter out = null;
out = response.getWriter();

		GameSession session = global.getSessionManager().getSession(request, response);
		out.println("<script language=\"JavaScript\" type=\"text/javascript\" >");
		// The script addresses frames[1], the second frame of the enclosing frameset, so it only
		// has its effect when the response loads inside a frame of that parent.
		out.print("parent.frames[1].location=\"");

		// For context "/gp" and servlet "/play", this builds "/gp/play?" + PARAM_COMMAND +
		// "=refresh&" + PARAM_FRAME + "=contents".
		StringBuffer buf = new StringBuffer(120);
		buf.append(request.getContextPath() + request.getServletPath());
		buf.append("?"); // start of name/value pairs
		buf.append(GameController.PARAM_COMMAND);
		buf.append("=");
		buf.append("refresh");
		buf.append("&"); // start of new name/value pair
		buf.append(GameController.PARAM_FRAME);
		buf.append("=");
		buf.append("contents");

		out.print(session.encodeURL(buf.toString()));
		out.println("\";");
		out.println("</script>");
	}
}

/* end GameUtils.java */
