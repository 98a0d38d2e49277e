/*
 * Remote view of a game-handler session: a client calls newGame to build a model by class name,
 * then play and getSnapshot act on that model.
 */
package com.obnero.dratafen.demos.gamepack.ejb.game;

import com.obnero.dratafen.demos.gamepack.framework.GameException;
import com.obnero.dratafen.demos.gamepack.framework.GameMove;
import com.obnero.dratafen.demos.gamepack.framework.GameSnapshot;

import java.rmi.RemoteException;
import java.util.Map;

import javax.ejb.EJBObject;

public interface GameHandlerRemote extends EJBObject {
  public void newGame(String className, Map initParams) throws RemoteException, GameException;

  /**
   * The handler's startGame does nothing, so newGame alone prepares the game.
   */
  public void startGame() throws RemoteException, GameException;

  public void play(GameMove move) throws RemoteException;

  public GameSnapshot getSnapshot() throws RemoteException;
}
