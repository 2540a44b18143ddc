/*
 * Callback for the end of a game, told whether the player won.
 */
package com.zalretra.deadlychambers;

public interface GameOverHandler {
    public void gameOver(boolean playerWins);
}
