package unnamed;

/** A game against the computer, which plays the side that is not mode. */
public final class ComputerBoard extends GomokuBoard {

    /** The computer plays the cell findBestMove picks; 1 when it is the player's turn. */
    public byte playAiMove() {
        if (turn == mode) {
            return 1;
        }
        return play(findBestMove());
    }
}
