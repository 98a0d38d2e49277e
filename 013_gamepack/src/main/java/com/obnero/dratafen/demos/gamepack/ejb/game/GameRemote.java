/*
 * Remote view of a single-game session: init builds the model by class name, then isGameOver, play
 * and getSnapshot act on it.
 */
package com.obnero.dratafen.demos.gamepack.ejb.game;

import com.obnero.dratafen.demos.gamepack.framework.GameMove;
import com.obnero.dratafen.demos.gamepack.framework.GameSnapshot;

import java.rmi.RemoteException;
import java.util.Map;

import javax.ejb.EJBObject;

public interface GameRemote extends EJBObject {
  /**
   * Must be called first; GameBean rejects the other calls with RemoteException until a model
   * exists.
   */
  public void init(String modelType, Map initParams) throws RemoteException;

  public GameSnapshot getSnapshot() throws RemoteException;

  public boolean isGameOver() throws RemoteException;

  public void play(GameMove move) throws RemoteException;
}
