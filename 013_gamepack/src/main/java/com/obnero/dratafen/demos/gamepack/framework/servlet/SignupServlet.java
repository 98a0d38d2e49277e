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

import org.apache.log4j.Category;

/**
 * Implementation of the signup servlet.
 */
public class SignupServlet extends BaseServlet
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
        String id       = request.getParameter("userid");
        String name     = request.getParameter("username");
        String passwd   = request.getParameter("password");
        String reenterPasswd = request.getParameter("reenterpassword");
        GameUser user   = null;

        // The user manager is asked only when both passwords are present and equal. Otherwise
        // errMsg already holds the validation message.
        String errMsg;
        boolean valid;
        synchronized (this)
        {
            valid = validatePassword(passwd, reenterPasswd);
            errMsg = getLastError();
        }
        if(valid)
        {
            user   = gameGlobal.getUserManager().signupUser(id, passwd, name);
        
            if(user == null)
            {
                // A rejected sign-up replaces the empty message left by validatePassword with the
                // manager's own message.
                errMsg = gameGlobal.getUserManager().getLastError();
                setLastError(errMsg);
            }
        }

        // A failed sign-up sends the user back to the sign-up page with the last error message.

        if (user != null)
        {
            // Renewing before the game session is fetched stores the new user on the fresh HTTP
            // session, not on the one about to be invalidated.
            renewSession(request);
        }

        GameSession gSession = gameGlobal.getSessionManager().getSession(request, response);
        if (user != null)
        {
            gSession.setUser(user);
            response.sendRedirect(gSession.encodeRedirectURL(gameGlobal.getHallwayURL()));
        }
        else
        {
            RequestDispatcher dispatch = request.getRequestDispatcher("jsp/signup.jsp?errMsg=" + errMsg);
            dispatch.forward(request, response);
        }
    }

    /* (non-Javadoc)
     * @see javax.servlet.Servlet#getServletInfo()
     */
    public String getServletInfo()
    {
        return "Display the result of sign up.";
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
        // With no existing HTTP session there are no attributes to move, and the session manager
        // creates one later.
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
            // "requests" is left behind because its game sessions wrap the old HTTP session. A
            // copy would hand this request a wrapper around an invalidated session.
            if (!"requests".equals(name))
            {
                attributes.put(name, oldSession.getAttribute(name));
            }
        }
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
    // Validation methods

    /**
     * Validates the two passwords that the user entered to make sure they're the same
     * @param  passwd the password
     * @param  reenterPasswd the password entered again
     * @return true if both are supplied and identical, false otherwise.
     */
    protected boolean validatePassword(String passwd, String reenterPasswd)
    {
        // A missing password in either field is a failure. On success the message is set to an
        // empty string rather than null.
        if (passwd == null || reenterPasswd == null) {
            setLastError("Password must be supplied");
            return false;
        }

        if (passwd.equals(reenterPasswd) == false)
        {
            setLastError("The two passwords entered must be identical");
            return false;
        }

        setLastError("");
        return true;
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



	private static final Category log = Category.getInstance(SignupServlet.class.getName());

}
