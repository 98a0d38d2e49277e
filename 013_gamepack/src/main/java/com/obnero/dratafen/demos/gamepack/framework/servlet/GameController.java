package com.obnero.dratafen.demos.gamepack.framework.servlet;

import com.obnero.dratafen.demos.gamepack.framework.Game;
import com.obnero.dratafen.demos.gamepack.framework.GameException;
import com.obnero.dratafen.demos.gamepack.framework.GameFault;
import com.obnero.dratafen.demos.gamepack.framework.GameSession;
import com.obnero.dratafen.demos.gamepack.framework.GameUser;
import com.obnero.dratafen.demos.gamepack.framework.config.GamePackController;
import com.obnero.dratafen.demos.gamepack.framework.config.GamePackGame;
import com.obnero.dratafen.demos.gamepack.framework.faults.Deadlock;
import com.obnero.dratafen.demos.gamepack.web.game.EJBControllerImpl;
import com.obnero.dratafen.demos.gamepack.web.game.ServletControllerImpl;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Category;

/**
 *  Main servlet for the game pack. This servlet is responsible for
 *  managing GamePackGame and Game for the clients.  The control panel
 *  of the game will have general commands for the game, such as 
 *  going back to the game hall page or refreshing the page.
 *
 */
public class GameController extends BaseServlet {
    
	/**
     * A log4j category for logging messages for this class
     */
	private static final Category log = Category.getInstance (GameController.class.getName());
   
    /**
     * The commands sent from the client to the servlet.
     */
    public static String PARAM_COMMAND = "command";

    /**
     * The names of the top-level frames in the client pages
     */
    public static String PARAM_FRAME = "frame";

    /**
     * The game id that identifies the GamePackGame in the system.
     */
    public static String PARAM_GAME = "gameId";

    /**
     * The game mode needs to be passed into the servlet
     */
    public static String PARAM_MODE = "mode";

	/**
	 *  The command to restart the game.
	 */
	public static final String CMD_RESTART = "restart";

	/**
	 *  The command to start the game in the requested mode.
	 */
	public static final String CMD_START = "start";

    /**
     * The game mode
     */
    private static String CMD_MODE = "mode";
    
	/**
	 *  The command to quit the game
	 */
	private static final String CMD_QUIT = "quit";

    /**
     *  The command to add a new GamePackGame
     */
    public static final String CMD_NEW = "new";

    /**
     *  The command to refresh the current GamePackGame
     */
    public static final String CMD_REFRESH = "refresh";
    
	/**
	 *  Default page for main area
	 */
	public static final String MAIN_FRAME = "main";
    
	/**
	 *  Default page for control area
	 */
	public static final String CONTENTS_FRAME = "contents";

    /**
     * Keeps the objects for GameController between client's requests to the server
     */
    public static final String GAME_CONTROLLER = "controller";
    
	/** 
	 * Keeps the threadID in the Http session.
	 */ 
	public static final String SESSION_ATTR_THREADID = "ThreadId";
	
	/** 
	 * Keeps the current fault of the game in the Http session.
	 */ 
	private static final String SESSION_ATTR_GAMEFAULT = "GameFault";
	
    
    /**
     * 
     * Call the Game object's gameAction method or, if a new
     * game has to be added, create it.
     * 
     * @param request HTTP servlet request
     * @param response HTTP servlet response
     */
    private void processMainPanel (HttpServletRequest request, HttpServletResponse response)
                                    throws ServletException, IOException {
        
        response.setContentType ("text/html");
        PrintWriter out = response.getWriter();
        header (out);
        
        GameSession gSession = gameGlobal.getSessionManager().getSession (request, response);
        GameUser user = gSession.getUser();
        HttpSession httpSession = request.getSession();

        String paramCommand = request.getParameter (PARAM_COMMAND);

        if (paramCommand != null && paramCommand.compareTo (CMD_NEW) == 0) {
            // A command is found to add a new Game
            GamePackGame gpGame = gameGlobal.getGame (request.getParameter(PARAM_GAME));
            if (gpGame == null) {
                out.println ("Game is not specified.");
                footer(out);
                return;
            } 

            gSession.setGamePackGame (gpGame);
            
            boolean exceptionRaised = false;
            
            try {
                GamePackController controller = gameGlobal.getController (gpGame.getController());
                Game game = null;
                
                if (controller.getClassName().endsWith ("EJBControllerImpl")) {
                    game = new EJBControllerImpl (request, response);
                } else if (controller.getClassName().endsWith ("ServletControllerImpl")) {
                    game = new ServletControllerImpl(request, response);
                } else {
                    throw new ClassNotFoundException();
                }

                gSession.setGame (game);
                
            } catch (ClassNotFoundException cnfe) {

                out.println (new StringBuffer().append ("Game ")
                                               .append (gpGame.getName())
                                               .append (": Cannot be found")
                                               .toString());


                cnfe.printStackTrace (out);
                
                // if an exception is raised, then need to remove it from session and
                // handle the exception.
                exceptionRaised = true;
                
            } catch (GameException ge) {
                // if an exception is raised, then need to remove it from session and
                // handle the exception.
                out.println ("GameException");
                ge.printStackTrace (out);
                
                exceptionRaised = true;
                
            } finally {
                if (exceptionRaised) {
                    footer(out);
                    // If there is an exception, then take out the current GamePackGame 
                    // from session.
                    gSession.removeGamePackGame();
                    return;
                }
            }
        } else if (paramCommand != null && paramCommand.compareTo (CMD_QUIT) == 0) {
			// Handles the quit command
			// Removes the current Game and GamePackGame from session and returns to
            // the index page via a forwarded request.

            Game game = gSession.getGame();
            
            if (game != null) {
                try {
                    game.gameQuit (request, response);
                } catch (GameException ge) {
                    // This exception should be handled before throwing.
                    log.error ("Getting GameException while calling gameQuit", ge);
                }

                // remove Game and GamePackGame from the session.
                gSession.removeGame();
                gSession.removeGamePackGame();
                
                // stop the ongoing fault
                resetGameFault (httpSession);
            }

            // Use the RequestDispatcher to forward the request to the index page
            RequestDispatcher dispatch = request.getRequestDispatcher ("index");
            dispatch.forward(request, response);
            
        } else {
            Game game = gSession.getGame();

            if (game == null) {
                out.println ("No current game");
                footer(out);
                return;
            }
            
			user.getPoints();
			Object oldMode = game.getMode();
            
            log.info ("Game Mode: " + oldMode);
            
			if (oldMode.equals ("deadlock")) {
				resetGameFault (httpSession);
				
				GameFault fault = new Deadlock (this, game);
				synchronized (httpSession) {
					httpSession.setAttribute (SESSION_ATTR_GAMEFAULT, fault);
				}
				
				fault.execFault();
				
			} else if (oldMode.equals ("normal")) {
				resetGameFault (httpSession);
				
			} else {
				resetGameFault (httpSession);
			}

            try {
                game.gameAction (request, response);
            } catch (GameException ge) {
                // This exception should be handled already.
                log.error ("Getting exception while executing gameAction", ge);
                ge.printStackTrace(out);
                footer(out);
                return;
            }
        }

        footer(out);
     
    }

    private void processRequest (HttpServletRequest request, HttpServletResponse response, Game game)
                                  throws IOException, ServletException {

    	log.info (new StringBuffer(50).append(Thread.currentThread().toString()).append(" starts executing the game.").toString());

        String frame = request.getParameter (PARAM_FRAME);

        if (frame == null || (frame.compareTo (MAIN_FRAME) != 0 && frame.compareTo (CONTENTS_FRAME) != 0)) {
            // If frame is not specified
            frame = MAIN_FRAME;
        }

        String paramCommand = request.getParameter (PARAM_COMMAND);
        String paramMode = request.getParameter (PARAM_MODE);

        //  Sets the game mode when the start command is given
		if (game != null) {

            if (paramCommand != null && paramCommand.compareTo (CMD_START) == 0 && paramMode != null) {
                game.setMode (paramMode);
            }
		}
        
        // The contents frame gets the game hall; the main frame the game
        if (frame.compareTo (CONTENTS_FRAME) == 0) {
            sendToContentsJSP (request, response);
        } else {
            processMainPanel (request, response);
        }
    }
    
    //-------------------------------------------------------------------------------------
	// HttpServlet interface
	//-------------------------------------------------------------------------------------
    

    /**
     * The doGet method of the servlet. This method accepts a client's request
     * and forwards the request to a Game.
     *
     * @param request HTTP servlet request
     * @param response HTTP servlet response
     *
     * @exception IOException when I/O error occurs
     * @exception ServletException when servlet encounters a general problem
     */
    public void doGet (HttpServletRequest request, HttpServletResponse response)
                         throws IOException, ServletException {
    	    	
    	try {
    		
	        GameSession gSession = gameGlobal.getSessionManager().getSession (request, response);
	        Game game = gSession.getGame();
	        
	        /*
	         * Only one thread is allowed to enter the game!
	         * For each session, while a client's request is being processed,
	         * a thread id is put in the session object. It indicates that
	         * the session is in use and cannot accept any other client's
	         * request, unless the request releases a deadlock.
	         * 
	         * After the request has been processed, the thread id is removed
	         * from the session again.
	         */
	        
	        // Whether the user switches the game out of the deadlock mode
            String paramCommand = request.getParameter (PARAM_COMMAND);
            String paramMode = request.getParameter (PARAM_MODE);

            boolean isReleaseDeadlockCmd = ((paramCommand != null) && 
                    						(paramCommand.compareTo (CMD_START) == 0) &&
                    						(game != null) && (game.getMode().equals ("deadlock")) &&
                    						(paramMode != null) && (paramMode.compareTo ("deadlock") != 0));

            HttpSession httpSession = request.getSession();
		
            String threadId = null;
	
	        // Check, if the thread id in the session is null, a new 
	        // game thread id from the client request will be
	        // available. Otherwise, skip this client request.
	        synchronized (httpSession) {
	
	        	if (httpSession.getAttribute ("Context") == null) {
					httpSession.setAttribute ("Context", getServletContext());
	        	}
	
	            threadId = (String) httpSession.getAttribute (SESSION_ATTR_THREADID);
	            
				if (threadId == null) {
					// No other thread is currently in use,
	            	// put a thread id in the session.
	            	httpSession.setAttribute (SESSION_ATTR_THREADID, Thread.currentThread().toString());
				}
	        }
	
	        // Check if there is another thread currently in use.
	        if (threadId != null && !isReleaseDeadlockCmd) {
	        	// skip this client request
	        	log.info ("Detected concurrency dropping request : " + request.getQueryString());
	        	response.setStatus (HttpServletResponse.SC_NO_CONTENT);
	
	        } else {
	
	        	// No other thread is currently in use,
				// enter the game, process a client request!
				try {
					processRequest (request, response, game);
				} finally {
					if (threadId == null) {
						// Exit the game, remove the current thread id from the session.
						synchronized (httpSession) {
							httpSession.removeAttribute (SESSION_ATTR_THREADID);
						}
					}
					log.info (new StringBuffer(50).append(Thread.currentThread().toString()).append(" finishes executing the game.").toString());
				}
			}
	
	        
    	} finally {
    		// remove session
    		gameGlobal.getSessionManager().removeSession(request);

    	}
        
    }


    /**
     * 
     * Same as doGet()
     * 
     * @param request
     * @param response
     */
    public void doPost (HttpServletRequest request, HttpServletResponse response)
                         throws IOException, ServletException {

        doGet (request, response);
    }

    /**
     *  Go to contents JSP
     */   
    private void sendToContentsJSP (HttpServletRequest request, HttpServletResponse response)
                                     throws IOException, ServletException {
        
        RequestDispatcher dispatch = request.getRequestDispatcher ("jsp/gamepack/gamehall_left.jsp");
        dispatch.forward(request, response);
    }


    private void header (PrintWriter out) {
        out.println ("<!DOCTYPE HTML PUBLIC '-//W3C//DTD HTML 4.01 Transitional//EN' 'http://www.w3.org/TR/html4/loose.dtd'>");
        out.println ("<html>");
        out.println ("<head>");
        out.println ("\t<link rel=\"stylesheet\" type=\"text/css\" href=\"css/main.css\">");
        out.println("<META HTTP-EQUIV='CONTENT-TYPE' CONTENT='text/html; charset=iso-8859-1'>");
        out.println("<title>Game Snapshot</title>");

        out.println("</head>");
        out.println("<body>");
        out.println("<table width=\"100%\" height=\"100%\" cellpadding=\"30\">");
        out.println("<tr><td valign=\"MIDDLE\" align=\"center\">");
    }

    private void footer (PrintWriter out) {
        out.println ("</td></tr>");
        out.println ("</table>");
        out.println ("</body>");
        out.println ("</html>");
    }
    
    private void resetGameFault (HttpSession httpSession) {
		GameFault fault;
		synchronized (httpSession) {
			fault = (GameFault) httpSession.getAttribute (SESSION_ATTR_GAMEFAULT);
			httpSession.removeAttribute (SESSION_ATTR_GAMEFAULT);
		}
		if (fault != null) {
			fault.stopFault();
		}
    }
    
}
