/*
 * Holds one turn's view of a Match Game, with no setters, as handed from the model to the
 * renderer: the matches each side took last round, the count left, and whether this is the first
 * snapshot of a new game. Game-over state and winner go to the superclass.
 */
package com.obnero.dratafen.demos.gamepack.matchgame;

/**
 * Used to share the state of the currently played object, e.g. Match Game
 */
public class MatchGameSnapshot extends com.obnero.dratafen.demos.gamepack.framework.GameSnapshot {
  
  //-------- Member Variables --------//
  private int takenUser;
  private int takenCPU;
  private int remaining;
  private boolean newGame;


  public MatchGameSnapshot(int takenUser, int takenCPU, int remaining, boolean newGame, boolean gameOver, int winner){
    super(gameOver,winner);
    this.takenUser = takenUser;
    this.takenCPU = takenCPU;
    this.remaining = remaining;
    this.newGame = newGame;
  }
  
  
  public boolean isNewGame() {
    return newGame;
  }

  public int getTakenUser(){
    return takenUser;
  }
  
  public int getTakenCPU(){
    return takenCPU;
  }

  public int getRemaining(){
    return remaining;
  }
  

  

}
