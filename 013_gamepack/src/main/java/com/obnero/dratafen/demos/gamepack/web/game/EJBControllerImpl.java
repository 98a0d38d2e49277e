/*
 * Adapts the abstract controller's game operations to a remote session bean. newGame looks up the
 * home through the JNDI name and home type that gameImpl gives, creates the bean only once, then
 * initialises it with the model class and parameters. play and getSnapshot forward to that bean,
 * and gameQuit removes it. Checked naming, create, remove and remote exceptions are all wrapped in
 * GameException, so callers see one exception type.
 */
package com.obnero.dratafen.demos.gamepack.web.game;

import com.obnero.dratafen.demos.gamepack.ejb.game.GameHome;
import com.obnero.dratafen.demos.gamepack.ejb.game.GameRemote;
import com.obnero.dratafen.demos.gamepack.framework.GameException;
import com.obnero.dratafen.demos.gamepack.framework.GameMove;
import com.obnero.dratafen.demos.gamepack.framework.GameSnapshot;
import com.obnero.dratafen.demos.gamepack.util.EJBGetter;

import java.rmi.RemoteException;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Game controller whose game model runs in a Game session bean, found through the JNDI name and
 * home that the GameImpl gives.
 */
public class EJBControllerImpl extends AbstractControllerImpl {

    /** The session bean, created with the first game and removed when the game is quit */
    private GameRemote game;

    public EJBControllerImpl(HttpServletRequest request, HttpServletResponse response)
        throws GameException
    {
        super(request, response);
    }

    protected void newGame(String modelClassName, Map initParams) throws GameException {
        try {
            // The bean is created only when none is held, so a second newGame reuses the same bean
            // and just re-initialises it.
            if (game == null) {
                GameHome home = (GameHome) EJBGetter.getEJBHome(gameImpl.getJNDI(), gameImpl.getEJBHome());
                game = home.create();
            }
            // init runs for every new game, whether the bean was just created or reused.
            game.init(modelClassName, initParams);
        } catch (NamingException e) {
            throw new GameException(e);
        } catch (CreateException e) {
            throw new GameException(e);
        } catch (RemoteException e) {
            throw new GameException(e);
        }
    }

    protected void play(GameMove move) throws GameException {
        try {
            // Relies on newGame having run first, since game stays null until then.
            game.play(move);
        } catch (RemoteException e) {
            throw new GameException(e);
        }
    }

    protected GameSnapshot getSnapshot() throws GameException {
        try {
            return game.getSnapshot();
        } catch (RemoteException e) {
            throw new GameException(e);
        }
    }

    public void gameQuit(HttpServletRequest request, HttpServletResponse response)
        throws GameException
    {
        // Quitting when no game was started, or quitting twice, does nothing.
        if (game == null) {
            return;
        }
        try {
            game.remove();
        } catch (RemoteException e) {
            throw new GameException(e);
        } catch (RemoveException e) {
            throw new GameException(e);
        } finally {
            // Cleared in finally so that even a failed remove drops the reference, and the next
            // newGame then creates a fresh bean.
            game = null;
        }
    }
}
