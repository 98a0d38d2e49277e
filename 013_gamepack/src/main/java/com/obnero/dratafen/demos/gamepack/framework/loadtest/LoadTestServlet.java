package com.obnero.dratafen.demos.gamepack.framework.loadtest;

import com.obnero.dratafen.demos.gamepack.framework.GameGlobal;
import com.obnero.dratafen.demos.gamepack.framework.GameUser;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *
 * A servlet that signs up a user when it's being called by a
 * web server handler.
 * This servlet is used for a fast signup purpose.
 * 
 */
public class LoadTestServlet  extends HttpServlet {

    public GameGlobal gameGlobal;

    /**
     *
     * Initialize the servlet
     *
     */
    public void init( ) throws ServletException {
        gameGlobal = GameGlobal.getInstance();
        super.init();
    }

    /**
     *
     * Handle a GET HTTP request.
     *
     * @param request  Servlet request
     * @param response Servlet response
     *
     */
    public void doGet (HttpServletRequest request, HttpServletResponse response)
                        throws ServletException, IOException {

        String userID = String.valueOf((int)(Math.random() * 1000000));	// 0 - 999999
        String password = "1";	// all user's password set to "1"
        String userName = "user" + userID;	// all user's user name is user + random number

		GameUser user = gameGlobal.getUserManager()
                                  .signupUser (userID, password, userName);

        response.setContentType ("text/html");
        PrintWriter out = response.getWriter();

        if (user == null) {

            // error creating this user
            out.println ("<html><head><title>Signup Error </title></head><body  bgcolor=\"#FFFFFF\">");
            out.println (new StringBuffer().append ("<h3>Sorry, we can't sign you up as ")
                                           .append (userID)
                                           .append ("<p>The error was: ").append (gameGlobal.getUserManager().getLastError())
                                           .toString());

        } else {
            // successfully added user
            out.println ("<html><head><title>Signup Success</title></head><body  bgcolor=\"#FFFFFF\">");
            out.println (new StringBuffer().append ("<h3>Congratulations, ")
                                           .append (userName)
                                           .append (", you just signed up as ")
                                           .append (userID)
                                           .append (", thank you.").toString());
        }

        out.println ("</body></html>");
        out.close();
    }


    /**
     *
     * Handle a POST HTTP request.
     *
     * @param request  Servlet request
     * @param response Servlet response
     *
     */
    public void doPost (HttpServletRequest request, HttpServletResponse response)
                         throws ServletException, IOException {
        doGet (request, response);
    }
}
