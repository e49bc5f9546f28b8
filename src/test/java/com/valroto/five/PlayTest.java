/*
 * Plays whole games through the Phone helper. Each test boots the MIDlet and walks the main menu
 * to the turn-order screen (state 39) and onto the board (state 14). It then drives the board with
 * key masks, by setting its cursor fields through reflection, or by writing cells directly. Board
 * writes happen inside the screen's lock, the same lock the game loop takes around updateTimer, so
 * the loop never sees a half-set board. Outcomes are read from the screen's result field, the
 * state 21 screen and the ScoreStore's stats array.
 */
package com.valroto.five;

import static com.valroto.five.Phone.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.ComputerBoard;
import unnamed.GomokuBoard;
import unnamed.HumanBoard;

/** The games, the turn order, the result, the items and the pause menu. */
public class PlayTest {
    private Phone phone;
    private GomokuBoard game;

    /** From the main menu's entry through the turn-order screen to the board. */
    private void startGame(int entry, int option) throws Exception {
        // option is the number of RIGHT presses on the turn-order screen before FIRE confirms the
        // choice.
        phone = new Phone().toMenu();
        phone.open(entry);
        phone.waitFor(39);
        phone.press(RIGHT, option);
        phone.press(FIRE);
        phone.waitFor(14);
        game = (GomokuBoard) get(phone.screen, GameScreen.class, "game");
    }

    /** Waits until the keys place a piece: the player's turn, the last piece no longer highlighted. */
    private void waitForKeys() throws Exception {
        waitUntil(() -> game.canHumanMove());
    }

    private void playAt(int row, int col) throws Exception {
        // Both cursor fields are set under the lock so the loop never acts on a cursor that is
        // only half moved; FIRE then plays that cell as a player's key would.
        synchronized (phone.screen) {
            set(GomokuBoard.class, game, "cursorRow", row);
            set(GomokuBoard.class, game, "cursorCol", col);
        }
        phone.press(FIRE);
    }

    /** Black pieces on row 0, columns 0 to 3: a piece on column 4 makes five. */
    private void fourInARow() {
        // Row 0 starts at index 0 of the 14-wide board, so cells 0 to 3 are (0, 0) to (0, 3);
        // moveCount is left as it was.
        synchronized (phone.screen) {
            for (int col = 0; col < 4; col++) {
                game.cells[col] = 1;
            }
        }
    }

    private int count(int piece) {
        int n = 0;
        for (int cell : game.cells) {
            n += cell == piece ? 1 : 0;
        }
        return n;
    }

    private int[] stats() {
        // A copy, so the value taken stays as it was whatever the store later does with its array.
        return ((int[]) get(ScoreStore.getInstance(), ScoreStore.class, "stats")).clone();
    }

    @Test
    public void againstTheComputer() throws Exception {
        startGame(0, 0);
        assertTrue(game instanceof ComputerBoard);
        // Option 0 puts the player on side 1, which places the first piece.
        assertEquals(1, game.mode);
        // The cursor starts on (6, 6), as GomokuBoardTest's refused move shows; seven UP presses
        // end on row 13 and RIGHT gives column 7, cell 13 * 14 + 7 = 189.
        phone.press(UP, 7);
        phone.press(RIGHT);
        phone.press(FIRE);
        assertEquals(1, game.cells[13 * 14 + 7]);
        // The player's piece is in at once, but the computer's reply only comes on a later loop
        // tick, so no side-2 piece exists until waitForKeys returns.
        assertEquals(0, count(2));
        waitForKeys();
        assertEquals(1, count(2));
        fourInARow();
        playAt(0, 4);
        phone.waitFor(21);
        assertEquals(1, game.getStatus());
        // A player win gives result code 0; the tests below show 2 for a draw and 1 for giving up.
        assertEquals(0, get(phone.screen, GameScreen.class, "result"));
    }

    @Test
    public void twoPlayersTakeTurnsWithTheSameKeys() throws Exception {
        startGame(1, 0);
        assertTrue(game instanceof HumanBoard);
        // Side 1's first move goes where the cursor starts.
        phone.press(FIRE);
        waitForKeys();
        // HumanBoard's playAiMove, run by the loop, sets mode to the side to move, so the same
        // keys now play side 2.
        assertEquals(2, game.mode);
        phone.press(RIGHT);
        phone.press(FIRE);
        // One RIGHT from the cell just played moves to column 7 on row 6, so cell 6 * 14 + 7 = 91
        // holds side 2's piece.
        assertEquals(2, game.cells[6 * 14 + 7]);
        waitForKeys();
        assertEquals(1, game.mode);
        // In a two-player game the right soft key does not switch to item mode.
        phone.press(SOFT_RIGHT);
        assertFalse((Boolean) get(phone.screen, GameScreen.class, "itemMode"));
    }

    @Test
    public void theTurnOrderScreenPicksWhoMovesFirst() throws Exception {
        phone = new Phone().toMenu();
        phone.open(0);
        phone.waitFor(39);
        // Three RIGHT presses and one LEFT leave option 2.
        phone.press(RIGHT, 3);
        phone.press(LEFT);
        assertEquals(2, get(phone.screen, GameScreen.class, "selectedOption"));
        // Leaving with the right soft key and reopening keeps the choice, so FIRE alone confirms
        // option 2.
        phone.press(SOFT_RIGHT);
        phone.waitFor(3);
        phone.open(0);
        phone.press(FIRE);
        phone.waitFor(14);
        game = (GomokuBoard) get(phone.screen, GameScreen.class, "game");
        // With option 2 the player is side 2 and the computer opens, so one side-1 piece stands
        // once the keys are handed over.
        assertEquals(2, game.mode);
        waitForKeys();
        assertEquals(1, count(1));
    }

    @Test
    public void resultsAreRecordedAndAFullBoardIsADraw() throws Exception {
        startGame(0, 1);
        fourInARow();
        playAt(0, 4);
        phone.waitFor(21);
        // FIRE on the result screen starts a new game: mode stays 1 and all of side 1's pieces are
        // gone.
        phone.press(FIRE);
        phone.waitFor(14);
        assertEquals(1, game.mode);
        assertEquals(0, count(1));
        // The win lands in the first of the six counters.
        assertArrayEquals(new int[] {1, 0, 0, 0, 0, 0}, stats());

        // Pairs of one colour across, turning every row: no five anywhere. Two cells stay empty.
        synchronized (phone.screen) {
            for (int i = 0; i < 196; i++) {
                // Cell i is row i / 14, column i % 14. Row 0, column 2 gives (1 + 0) % 2 + 1 = 2,
                // while row 1, column 2 gives (1 + 1) % 2 + 1 = 1, so each row's pairs swap colour
                // against the row above.
                game.cells[i] = ((i % 14) / 2 + i / 14) % 2 + 1;
            }
            // Cells 192 and 193 stay empty, and moveCount is set to 194 to match the pieces on the
            // board.
            game.cells[13 * 14 + 10] = 0;
            game.cells[13 * 14 + 11] = 0;
            set(GomokuBoard.class, game, "moveCount", 194);
        }
        playAt(13, 10);
        phone.waitFor(21);
        // When the result screen shows its prompt, FIRE closes the prompt, and the right soft key
        // then leads back to the main menu.
        assertTrue((Boolean) get(phone.screen, GameScreen.class, "promptShown"));
        phone.press(FIRE);
        assertFalse((Boolean) get(phone.screen, GameScreen.class, "promptShown"));
        assertEquals(2, get(phone.screen, GameScreen.class, "result"));
        phone.press(SOFT_RIGHT);
        phone.waitFor(3);
        // The draw is counted in the third counter, beside the earlier win.
        assertArrayEquals(new int[] {1, 0, 1, 0, 0, 0}, stats());
    }

    @Test
    public void itemsAreRefusedUntilTheirTurnThenHintAndUndoOnceEach() throws Exception {
        startGame(0, 1);
        // Before any move, the item key opens dialog 0, a notice, which FIRE dismisses.
        phone.press(SOFT_RIGHT);
        assertEquals(0, phone.screen.dialogResult());
        phone.press(FIRE);
        playAt(6, 6);
        // After one move the item key is still refused with a notice, and this time the right soft
        // key closes it.
        phone.press(SOFT_RIGHT);
        assertEquals(0, phone.screen.dialogResult());
        phone.press(SOFT_RIGHT);
        assertEquals(-1, phone.screen.dialogResult());
        waitForKeys();
        // earlier is the board after the first player move and its reply, the state the second
        // undo must bring back.
        int[] earlier = game.cells.clone();
        playAt(0, 0);
        waitForKeys();
        playAt(13, 13);
        waitForKeys();
        int[] before = game.cells.clone();

        phone.press(SOFT_RIGHT);
        // slot 0 is the hint, and its text tells of the hint
        assertTrue(text(phone.screen.menu).startsWith("\u8ba9\u7535\u8111"));
        phone.press(FIRE);
        // FIRE on the hint slot sets the board's showHint flag.
        assertTrue((Boolean) get(game, GomokuBoard.class, "showHint"));

        phone.press(SOFT_RIGHT);
        phone.press(RIGHT);
        assertTrue(text(phone.screen.menu).startsWith("\u64e6\u6389"));
        phone.press(FIRE);
        // Undo clears the player's last piece at 195, which is (13, 13), and the reply to it, so
        // the three side-2 pieces drop to two.
        waitUntil(() -> game.cells[195] == 0 && count(2) == 2);
        before[195] = 0;
        int reply = 0;
        // Every side-2 cell that was emptied is cleared in before and counted; exactly one may go,
        // and all other cells must match.
        for (int i = 0; i < 195; i++) {
            if (before[i] == 2 && game.cells[i] == 0) {
                before[i] = 0;
                reply++;
            }
        }
        assertEquals(1, reply);
        assertArrayEquals(before, game.cells);

        // Choosing the undo slot again closes item mode but takes nothing back: a second later the
        // board and its four moves are unchanged.
        phone.press(SOFT_RIGHT);
        phone.press(RIGHT);
        phone.press(FIRE);
        assertFalse((Boolean) get(phone.screen, GameScreen.class, "itemMode"));
        Thread.sleep(1000);
        assertArrayEquals(before, game.cells);
        assertEquals(4, game.getMoveCount());

        // a second undo takes back the two moves before those
        synchronized (phone.screen) {
            // Under the lock, as the loop's own calls are, because beginUndo changes the board the
            // loop reads.
            game.beginUndo();
        }
        waitForKeys();
        assertArrayEquals(earlier, game.cells);
        assertEquals(2, game.getMoveCount());
    }

    @Test
    public void thePauseMenuResumesShowsScoresAndGivesUp() throws Exception {
        startGame(0, 1);
        // The left soft key opens the pause menu; two DOWN presses and FIRE open state 40, the
        // scores screen that the main menu also reaches.
        phone.press(SOFT_LEFT);
        phone.press(DOWN, 2);
        phone.press(FIRE);
        phone.waitFor(40);
        // From scores opened here, the right soft key returns to the board, not to the main menu.
        phone.press(SOFT_RIGHT);
        assertEquals(14, phone.screen.state);
        // Two UP presses cancel the two DOWN presses, and that entry resumes the game.
        phone.press(UP, 2);
        phone.press(FIRE);
        assertFalse((Boolean) get(phone.screen, GameScreen.class, "paused"));

        // One DOWN reaches giving up, which asks with dialog 1; confirming ends the game with
        // result 1.
        phone.press(SOFT_LEFT);
        phone.press(DOWN);
        phone.press(FIRE);
        assertEquals(1, phone.screen.dialogResult());
        phone.press(FIRE);
        phone.waitFor(21);
        assertEquals(1, get(phone.screen, GameScreen.class, "result"));
        phone.press(FIRE);
        phone.waitFor(14);

        // One UP opens a confirm-or-cancel dialog with code 2; confirming it goes to the main
        // menu, and that game also counts as a loss.
        phone.press(SOFT_LEFT);
        phone.press(UP);
        phone.press(FIRE);
        assertEquals(2, phone.screen.dialogResult());
        phone.press(FIRE);
        phone.waitFor(3);
        assertArrayEquals(new int[] {0, 2, 0, 0, 0, 0}, stats());
    }
}
