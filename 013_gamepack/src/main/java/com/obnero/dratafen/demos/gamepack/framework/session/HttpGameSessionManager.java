/*
 * Implements the session manager by wrapping the servlet HttpSession in a GameSession per request.
 * getSession keeps a Hashtable under the session attribute "requests", keyed by the request
 * object, so repeated calls in one request return the same wrapper, and removeSession drops that
 * entry. The wrapper stores the game, the configured game and the user as the session attributes
 * "game", "gpgame" and "user", locks on the HttpSession for reads and writes, and encodes URLs
 * through the response it was created with. config and every mode method return false or null.
 */
package com.obnero.dratafen.demos.gamepack.framework.session;

import com.obnero.dratafen.demos.gamepack.framework.Game;
import com.obnero.dratafen.demos.gamepack.framework.GameSession;
import com.obnero.dratafen.demos.gamepack.framework.GameUser;
import com.obnero.dratafen.demos.gamepack.framework.SessionManager;
import com.obnero.dratafen.demos.gamepack.framework.config.GamePackGame;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class HttpGameSessionManager implements SessionManager {

    
	public boolean init() {
		return(true);
	}
    
    
    public boolean config(Object conf)  {
    	return(false);
    }


    public GameSession getSession(HttpServletRequest request, HttpServletResponse response) {
        GameSession	gSession = null;
        // getSession() creates an HttpSession when the client has none, so the session is not null
        // here.
        HttpSession session = request.getSession();
        // Make sure that only one request is accessing a particular session at
        // any one time.
        synchronized(session)
        {
            // The map is created lazily under the session lock, so two concurrent requests cannot
            // each install their own map and lose an entry.
            Map requests = (Map) session.getAttribute("requests");
            if (requests == null) 
            {
                requests = new Hashtable(10);
                session.setAttribute("requests", requests);
            }

            // Keys are request objects, so each different request object gets its own wrapper even
            // when they share one HttpSession.
            gSession = (GameSession) requests.get(request);
            if (gSession == null)
            {
                gSession = new HttpGameSession(session, response);
                requests.put(request, gSession);
            }
        }

        return(gSession);
    }


    public void removeSession(HttpServletRequest request)  {
        HttpSession session = request.getSession();
        // Make sure that only one request is accessing a particular session at
        // any one time.
        synchronized(session)
        {
            Hashtable requests = (Hashtable) session.getAttribute("requests");
            if (requests != null) 
            {
                // A request with no entry, or a session without a map, leaves everything
                // unchanged.
                Object gSession = requests.remove(request);
                if (gSession != null)
                    gSession = null;
            }
                
        }
    }
    
    
    public Iterator getSupportedModes() {
    	return(null); 
    }



    public boolean setMode(Object mode) {
    	return(false); 
    }
    
    
    public Object getMode() {
    	return(null); 
    }
    
    
    public boolean isModeAvailable(Object mode) {
    	return(false); 
    }

    
    private class HttpGameSession implements GameSession {

        private HttpSession			session = null;
        /**
         * Kept only for URL encoding; it belongs to the request that created this wrapper.
         */
        private HttpServletResponse	response;


        protected HttpGameSession(HttpSession session, HttpServletResponse response) {
            this.session = session;
            this.response = response;
        }
        
        public void setGame(Game game)
        {
            setAttribute("game", game);
        }
        
        public Game getGame() 
        {
            return (Game) getAttribute("game");
        }
        
        public void removeGame() 
        {
            removeAttribute("game");
        }
        
        public void setGamePackGame(GamePackGame gpGame)
        {
            setAttribute("gpgame", gpGame);
        }
        
        public GamePackGame getGamePackGame()
        {
            return (GamePackGame) getAttribute("gpgame");
        }
        
        public void removeGamePackGame() 
        {
            removeAttribute("gpgame");
        }

	    public String getId() {
            return(session.getId());
        }


        public GameUser getUser() {
    	    return((GameUser) getAttribute("user"));
        }


        public void setUser(GameUser user) {
            setAttribute("user", user);
        }


        public void logoutUser() {
            removeAttribute("user");
        }


        public Object getAttribute(String name) {
            Object value = null;
            
            // Attribute reads and writes lock the same HttpSession object as getSession,
            // serializing them with the map lookups.
            synchronized(session) {
                value = session.getAttribute(name);
            }
            
            return(value);
        }


	    public Enumeration getAttributeNames() {
            return(session.getAttributeNames());
        }


        public void setAttribute(java.lang.String name, java.lang.Object value) {
            synchronized(session) {
                session.setAttribute(name, value);
            }
        }


        public void removeAttribute(java.lang.String name) {
            synchronized(session) {
                session.removeAttribute(name);
            }
        }


        /**
         * Ends the whole HttpSession, including its "requests" map and every attribute, not just
         * this wrapper.
         */
        public void invalidate() {
            session.invalidate();
        }


        public String encodeURL(String url) {
            return(response.encodeURL(url));
        }



        public String encodeRedirectURL(String redirectURL) {
            return(response.encodeRedirectURL(redirectURL));
        }        
    }
}
