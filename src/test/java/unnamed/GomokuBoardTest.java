/*
 * Tests the board's rules without the canvas. Pieces are written straight into the 14-column cells
 * array, and the cursor fields are set before playHumanMove. The return codes seen are 0 for a
 * placed move, 1 for a taken cell and 2 for a winning move.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The rules the games rest on. */
public class GomokuBoardTest {
    /** Four pieces of the side to move from (row, col) on; the fifth placed by playHumanMove. */
    private static GomokuBoard fiveFrom(int row, int col, int rowStep, int colStep, int side) {
        GomokuBoard board = new HumanBoard();
        board.reset(side);
        board.turn = side;
        for (int i = 0; i < 4; i++) {
            board.cells[(row + i * rowStep) * 14 + col + i * colStep] = side;
        }
        // The fifth piece goes one step past the four; line {3, 9, 0, 1} fills (3, 9) to (3, 12)
        // and plays (3, 13).
        board.cursorRow = row + 4 * rowStep;
        board.cursorCol = col + 4 * colStep;
        assertEquals(2, board.playHumanMove());
        return board;
    }

    @Test
    public void fiveInEachDirectionEndsTheGameWithItsWinner() {
        // Each line is row, column, row step and column step: across, down, and both diagonals,
        // each reaching the board's edge.
        int[][] lines = {{3, 9, 0, 1}, {9, 13, 1, 0}, {0, 0, 1, 1}, {2, 13, 1, -1}, {9, 4, 1, -1}};
        for (int side = 1; side <= 2; side++) {
            for (int[] line : lines) {
                GomokuBoard board = fiveFrom(line[0], line[1], line[2], line[3], side);
                assertEquals(side, board.getStatus());
                // After a win, the line's first cell holds 10 rather than the side's value.
                assertEquals(10, board.cells[line[0] * 14 + line[1]]);
            }
        }
    }

    @Test
    public void aTakenCellIsRefusedAndAFreeOnePassesTheTurn() {
        GomokuBoard board = new ComputerBoard();
        // reset leaves the cursor on (6, 6), so with that cell taken the move is refused and the
        // turn stays with side 1.
        board.reset(1);
        board.cells[6 * 14 + 6] = 2;
        assertEquals(1, board.playHumanMove());
        assertEquals(1, board.turn);
        assertEquals(2, board.cells[6 * 14 + 6]);
        board.cursorCol = 7;
        assertEquals(0, board.playHumanMove());
        assertEquals(1, board.cells[6 * 14 + 7]);
        assertEquals(2, board.turn);
        assertEquals(-1, board.getStatus());
    }
}
