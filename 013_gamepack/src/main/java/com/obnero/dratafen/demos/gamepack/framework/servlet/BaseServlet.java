package com.obnero.dratafen.demos.gamepack.framework.servlet;

import com.obnero.dratafen.demos.gamepack.framework.GameGlobal;
import com.obnero.dratafen.demos.gamepack.framework.GameSession;
import com.obnero.dratafen.demos.gamepack.framework.GameUser;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * This abstract servlet is the base for all servlet classes.
 * This class contains the game global singleton for all servlet 
 * subclasses to use.
 * 
 */
public abstract class BaseServlet extends HttpServlet {

    /**
     * The global singleton for the game pack.
     */
    public GameGlobal gameGlobal;

    /**
     *
     * Initialize the servlet
     *
     */
    public void init() throws ServletException {
        gameGlobal = GameGlobal.getInstance();
        super.init();
    }


    /**
     *
     * service() override 
     *
     * Perform the same operation as the superclass's service() method  
     * but with a check to see if anyone has logged in.  If no one's 
     * logged in, tell the client to forward to the index page.
     *
     * 
     * @param req Servlet request
     * @param resp Servlet response
     *
     */
    protected void service (HttpServletRequest req, HttpServletResponse resp)
                            throws ServletException, IOException {
        
        if (checkForLoggedInUser()) {

            GameSession session = gameGlobal.getSessionManager()
                                            .getSession(req, resp);

            GameUser user = session.getUser();

            if (user == null) {
                
                resp.setContentType ("text/html");
                PrintWriter out = resp.getWriter();

                out.println ("<html>");
                out.println ("<head><title>Not Logged in Error </title>");
                out.println ("<script language=\"JavaScript\">if (self.location.href != top.location.href) {top.location.href = self.location.href;} </script>");
                out.println ("<meta http-equiv=\"refresh\" content=\"4;url=index\"> </head><body  bgcolor=\"#FFFFFF\">");
                out.println ("<h3>Sorry, you are not logged in.<p>Redirecting you to the login page.</h3><p><i>This page automatically resets.</i></body></html>");
                out.close();
                
                return;
            }
        }
        
        super.service (req, resp);
    }


    /**
     * 
     * This method is used by the service method to test if the user
     * has logged in.  The default is that it always returns true. 
     * However, if the subclass does not want the above service method 
     * to check the user log in condition, then it should override this 
     * method to return false. 
     *
     */
    protected boolean checkForLoggedInUser() {
        return true;
    }
    
}
