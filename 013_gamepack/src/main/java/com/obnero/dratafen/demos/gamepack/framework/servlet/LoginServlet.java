/*
 * Handles login submissions: GET and POST both check userid and password with the user manager
 * from the shared game global. On success the request is redirected to the hallway with the user
 * stored in the game session. On failure it is forwarded back to the login page with the manager's
 * error, which is also kept in a field readable through getLastError. The HTTP session is replaced
 * before the game session is fetched, so the user ends up on the new session.
 */
package com.obnero.dratafen.demos.gamepack.framework.servlet;

import com.obnero.dratafen.demos.gamepack.framework.GameSession;
import com.obnero.dratafen.demos.gamepack.framework.GameUser;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Implementation of the login servlet.
 */
public class LoginServlet extends BaseServlet
{
    String lastError;

    ///////////////////////////////////////////////////////////////////////////
    //
    // Overrides base class methods

    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        doPost(request, response);
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        String id     = request.getParameter("userid");
        String passwd = request.getParameter("password");
        GameUser user = gameGlobal.getUserManager().validateUser(id, passwd);

        if (user != null)
        {
            // Runs before getSession so that the GameSession fetched next wraps the new
            // HttpSession; in the opposite order it would hold the invalidated one.
            renewSession(request);
        }

        GameSession gSession = gameGlobal.getSessionManager().getSession(request, response);
        if (user != null)
        {
            gSession.setUser(user);
            // encodeRedirectURL lets the container add the session id to the hallway URL when the
            // client does not use cookies.
            response.sendRedirect(gSession.encodeRedirectURL(gameGlobal.getHallwayURL()));
        } else
        {
            // A failed login sends the user back to the login page with the last error message.
            String errMsg = gameGlobal.getUserManager().getLastError();
            setLastError(errMsg);
            RequestDispatcher dispatch = request.getRequestDispatcher("jsp/login.jsp?errMsg=" + errMsg);
            dispatch.forward(request, response);
        }
    }

    /* (non-Javadoc)
     * @see javax.servlet.Servlet#getServletInfo()
     */
    public String getServletInfo()
    {
        return "Display the result of login.";
    }


    protected boolean checkForLoggedInUser()
    {
        return false;
    }

    /**
     * Replaces the current HTTP session with a new one, carrying over its attributes.
     */
    private void renewSession(HttpServletRequest request)
    {
        // getSession(false) returns null when the client has no session; there is nothing to carry
        // over then, and the session manager creates a session later in the request.
        HttpSession oldSession = request.getSession(false);
        if (oldSession == null)
        {
            return;
        }
        Map attributes = new HashMap();
        Enumeration names = oldSession.getAttributeNames();
        while (names.hasMoreElements())
        {
            String name = (String) names.nextElement();
            // The "requests" map is left behind because its keys are request objects;
            // HttpGameSessionManager builds a fresh map on the new session.
            if (!"requests".equals(name))
            {
                attributes.put(name, oldSession.getAttribute(name));
            }
        }
        // Attributes are copied out first, because reading them from a session after invalidate
        // throws IllegalStateException.
        oldSession.invalidate();
        HttpSession newSession = request.getSession(true);
        Iterator entries = attributes.entrySet().iterator();
        while (entries.hasNext())
        {
            Map.Entry entry = (Map.Entry) entries.next();
            newSession.setAttribute((String) entry.getKey(), entry.getValue());
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // Management methods

    /**
     * @param message the last error message
     */
    protected void setLastError(String message)
    {
        lastError = message;
    }

    /**
     * Returns the message from the last error of any normal or abnormal condition.
     */
    public String getLastError()
    {
        return lastError;
    }


}
