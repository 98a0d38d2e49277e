/*
 * Carries one user turn to the game model: the match count the game starts with, which the model
 * reads only on a new game, and how many matches the user takes.
 */
package com.obnero.dratafen.demos.gamepack.matchgame;

/**
 * Encapsulates moves sent to the Match Game
 */
public class MatchGameMove implements com.obnero.dratafen.demos.gamepack.framework.GameMove{

  //-------- Member Variables --------//
  private int remaining;
  private int taken;


  public MatchGameMove(int remaining, int taken){
    this.remaining = remaining;
    this.taken = taken;
  }
  
  public int getRemaining(){
    return remaining;
  }
  public int getTaken(){
    return taken;
  }



}
