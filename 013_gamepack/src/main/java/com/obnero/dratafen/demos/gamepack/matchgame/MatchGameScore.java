package com.obnero.dratafen.demos.gamepack.matchgame;

import com.obnero.dratafen.demos.gamepack.framework.GameScore;

/**
 * Scoring class for the Match Game
 */

public class MatchGameScore implements GameScore{

  //Deposit a certain amount for each game
  public int getStartupPoints(){
    return -MatchGameConstants.DEPOSIT;
  }

  //Reward scaled by the multiplier
  public int getWinningPoints(int multiplier){
    return (multiplier * MatchGameConstants.REWARD);
  }

  //Losing only costs the deposit
  public int getLosingPoints(int multiplier){
    return 0;
  }
}
