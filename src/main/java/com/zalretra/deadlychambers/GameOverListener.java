/*
 * Callback for the end of a game, carrying no outcome.
 */
package com.zalretra.deadlychambers;

public interface GameOverListener {
    public void gameOver();
}
