package com.obnero.dratafen.demos.gamepack.matchgame;

import com.obnero.dratafen.demos.gamepack.framework.GameConstants;
import com.obnero.dratafen.demos.gamepack.framework.GameMove;
import com.obnero.dratafen.demos.gamepack.framework.GameSnapshot;

import java.util.Map;

/**
 * Containerized backend for the Match Game
 */
public class MatchGameModel extends com.obnero.dratafen.demos.gamepack.framework.GameModel 
implements java.io.Serializable {
  
  //-------- Member Variables --------//
  private static final org.apache.log4j.Category log = 
      org.apache.log4j.Category.getInstance(
        ( ((MatchGameModel.matchGameModelClass == null) ? (MatchGameModel.matchGameModelClass = MatchGameModel.classForName("com.obnero.dratafen.demos.gamepack.matchgame.MatchGameModel")) : MatchGameModel.matchGameModelClass)).getName()
        );

  private boolean isNewGame;
  protected int remaining = 0;
  protected int takenUser = 0;
  protected int takenCPU = 0;
  static Class matchGameModelClass; // generated 


  // -------- Initialisation Methods --------//

  public MatchGameModel() {
    isNewGame = true;
  }

  /* 
   * @param initParams initialisation parameters (currently ignored)
   */
  public MatchGameModel(Map initParams) {
    this(); //NOTE: Immediately calls the no-arg constructor above
  }

  //-------- Overridden methods from GameModel --------//

  public GameSnapshot getSnapshot() {
    MatchGameSnapshot snap = null;

    snap = new MatchGameSnapshot(takenUser, takenCPU, remaining, isNewGame, isGameOver(), getWinner());
    if(isNewGame){ //reset the new-game signal after the first snapshot
      isNewGame = false;
    }

    return snap;
  }

  /**
   * Updates the game state based on the GameMove object passed in.
   *
   * @param move The user's move for this 'round' of the Game!
   */
  public void play(GameMove move) {

    // Cast the generic GameMove to a MatchGameMove
    if(!(move instanceof MatchGameMove)) {
      throw new IllegalArgumentException("Param not an instance of MatchGameMove");
    }
    MatchGameMove playMove = (MatchGameMove) move;

    if (!isNewGame()
        && ((playMove.getTaken() < 0)
            || (playMove.getTaken() > 3))) { //this shouldn't ever happen
      log.error("Invalid move: Number to remove = " + playMove.getTaken());
      throw new IllegalArgumentException("Invalid move: Number to remove = " + playMove.getTaken());
    }

    // The starting set comes with the first move; afterwards the model keeps the count
    if (isNewGame()) {
      remaining = playMove.getRemaining();
    }
    takenUser = playMove.getTaken();
    takenCPU = getCpuMove();

    if(remaining > 0) {
      if(remaining - takenUser < 1) {
        setWinner(GameConstants.WINNER_IS_COMPUTER); // User took the last match and loses
        setGameOver(true);
        takenUser = remaining;
        takenCPU = 0;
      }
      else if(remaining - takenUser - takenCPU < 1) {
        setWinner(GameConstants.WINNER_IS_USER); // CPU took the last match -- user wins
        setGameOver(true);
        takenCPU = remaining - takenUser;
      }
    }

    //complete the move
    remaining -= takenUser;
    remaining -= takenCPU;

  }

  /**
   * Computes the computer's reply to the user's move.
   *
   * @return The cpu's move for this 'round' of the Game!
   */
  private int getCpuMove(){
    if(takenUser == 0) return 0; //CPU moves only after the user

    int cpuMove;
    // The winning strategy:
    switch((remaining + takenUser)%4){
      case 0:
        if(takenUser == 1) cpuMove = 2;
        else cpuMove = 1;
        break;
      case 1: 
        cpuMove = 4 - takenUser;
        break;
      case 2:
        if(takenUser == 2) cpuMove = 3;
        else cpuMove = 2;
        break;
      default: //case 3:
        if(takenUser == 1) cpuMove = 1;
        else cpuMove = 3;
    }

    return cpuMove;
  }
  
  /**
   * Sets the isNewGame flag to indicate whether this is a new game
   */
  public void setNewGame(boolean newGame){
    isNewGame = newGame;
  }

  /**
   * @return Whether this game is a brand new game or a continuation
   */
  public boolean isNewGame(){
    return isNewGame;
  }

  static Class classForName(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
