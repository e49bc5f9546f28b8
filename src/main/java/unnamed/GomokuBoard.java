/*
 * Holds a gomoku game on a square board of size by size cells stored row-major in cells (0 empty,
 * 1 and 2 the sides' pieces, 10 a winning-line marker), with the cursor, the turn and the result.
 * reset must run first, since it allocates the arrays. A move goes through play and placePiece,
 * then checkEnd, which reruns findBestMove's full scoring pass to refresh the suggested cell and
 * detect five in a row. draw renders each frame and also advances timed state: it clears the
 * new-piece highlight and takes pieces off one by one during an undo. Subclasses supply
 * playAiMove.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public abstract class GomokuBoard {

    protected int size = 14;
    private int dx = 7;
    private int dy = 7;
    /**
     * Side to move, 1 or 2; reset sets it to 1.
     */
    public int turn = 0;

    private int animTick = 0;

    protected int hintCell = 0; //电脑自动算出来的建议可落子位置

    public int[] cells;
    private int[] winLine = new int[5];
    private int[][] scoreAttack;
    private int[][] maxRun;
    /**
     * Index offsets for the four line directions, set in reset: 1 across, size down, size - 1
     * down-left, size + 1 down-right.
     */
    private int[] directionStep = new int[4];
    int cursorCol;
    int cursorRow;
    private int moveCount = 0;
    /**
     * The human's side: canHumanMove lets input through only when turn equals it.
     */
    public int mode = 0;
    /**
     * -1 while playing, the winning side after a five or a concession, 10 for a draw.
     */
    private int status = -1;
    /**
     * Set to the newly placed cell; while set, input is blocked and that stone is always drawn.
     * draw moves it to blinkCell once animTick reaches 7, which lets the human move again.
     */
    private int highlightCell = -1;
    private int blinkCell = -1;
    private int[] recentMoves = new int[3];

    private boolean showHint = false;
    private boolean undoing = false;
    private int undoSteps = 0;
    /**
     * Score added to each empty cell of a window, indexed by how many of the owning side's pieces
     * the window holds, 0 to 4.
     */
    private int[] scoreWeights = {
            1, 2, 4, 12, 24};

    /**
     * Needs more than three moves, like canUndo. It only arms the undo; draw then removes the two
     * latest moves, one each time animTick passes 10, without changing turn.
     */
    public final void beginUndo()
    {
        if (moveCount <= 3)
        {
            return;
        }
        undoing = true;
        undoSteps = 2;
        animTick = 0;
    }

    public final boolean canHumanMove()
    {
        if (undoing || (turn != mode) || (highlightCell != -1))
        {
            return false;
        }
        return true;
    }

    public final void resetTick(boolean flag)
    {
        animTick = 0;
    }

    public final int getStatus()
    {
        return status;
    }

    public final void setStatus(int status)
    {
        this.status = status;
    }

    /**
     * Conceding gives the win to the other side: status becomes 2 when the human holds side 1,
     * else 1.
     */
    public final void giveUp()
    {
        if (mode == 1)
        {
            status = 2;
            return;
        }
        status = 1;
    }

    /**
     * Only the first matching mask acts per call; each moves the cursor one cell and wraps, e.g.
     * with size 14 row 13 moving down becomes row 0.
     */
    public final void handleKey(int keys)
    {
        if (!canHumanMove())
        {
            return;
        }
        // the cursor wraps around at the board edges
        if (isKeyPressed(keys, 2304))
        {
            cursorRow++;
            if (cursorRow == size)
            {
                cursorRow = 0;
            }
        }
        else if (isKeyPressed(keys, 1028))
        {
            cursorRow--;
            if (cursorRow == -1)
            {
                cursorRow = size - 1;
            }
        }
        else if (isKeyPressed(keys, 4112))
        {
            cursorCol--;
            if (cursorCol == -1)
            {
                cursorCol = size - 1;
            }
        }
        else if (isKeyPressed(keys, 8256))
        {
            cursorCol++;
            if (cursorCol == size)
            {
                cursorCol = 0;
            }
        }
    }

    private static boolean isKeyPressed(int keys, int key)
    {
        if ( (keys & key) != 0)
        {
            return true;
        }
        return false;
    }

    /**
     * Called once per frame; animTick counts up to 100 and wraps to 0. A cell is drawn centred at
     * 22 + 7 + col * 14 across and 39 + 7 + row * 14 down, e.g. index 15 on a 14-wide board (row
     * 1, col 1) lands at 43, 60.
     */
    public final void draw(Graphics g, int x, int y)
    {
        if (++animTick > 100)
        {
            animTick = 0;
        }
        Image img = null;
        for (int i = 0, len = cells.length; i < len; i++)
        {
            if (cells[i] > 0)
            {
                // Winning-line cells show a star, taking one of the image's two halves at random
                // each frame so it flickers.
                if (cells[i] == 10)
                {
                    img = GameUtil.loadImage("/xing.png");
                    int sw = img.getWidth() / 2;
                    GameUtil.drawImage(g,
                        img,
                        GameUtil.random(0, 1) * sw,
                        0,
                        sw,
                        img.getHeight(),
                        Sprite.TRANS_NONE,
                        22 + cellScreenX(i),
                        39 + cellScreenY(i),
                        Graphics.HCENTER | Graphics.VCENTER);
                }
                else
                {
                    if (cells[i] == 1)
                    {
                        img = GameUtil.loadImage("/hei.png");
                    }
                    else if (cells[i] == 2)
                    {
                        img = GameUtil.loadImage("/hong.png");
                    }
                    // The last finished move blinks: its stone is skipped on frames where animTick
                    // is a multiple of 8.
                    int imgSw = img.getWidth();

                    //闪烁
                    if ( (i == highlightCell) || (blinkCell != i)
                        || ( (animTick % 8) != 0))
                    {
                        GameUtil.drawImage(g,
                            img,
                            0,
                            0,
                            imgSw,
                            img.getHeight(),
                            Sprite.TRANS_NONE,
                            22 + cellScreenX(i),
                            39 + cellScreenY(i),
                            Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
            }
            if (showHint)
            {
                img = GameUtil.loadImage("/xing.png");
                int sw = img.getWidth() / 2;
                GameUtil.drawImage(g,
                    img,
                    GameUtil.random(0, 1) * sw,
                    0,
                    sw,
                    img.getHeight(),
                    Sprite.TRANS_NONE,
                    22 + cellScreenX(hintCell),
                    39 + cellScreenY(hintCell),
                    Graphics.HCENTER | Graphics.VCENTER);
            }
            // This sits inside the per-cell loop, but animTick is reset after a removal, so at
            // most one piece comes off per frame. While playing, the cursor image bobs one pixel
            // with animTick's parity.
            if (undoing)
            {
                if (animTick > 10)
                {
                    cells[recentMoves[--moveCount]] = 0;
                    undoSteps--;
                    animTick = 0;
                    if (undoSteps == 0)
                    {
                        undoing = false;
                        undoSteps = 0;
                    }
                }
            }
            else if (status == -1)
            {
                GameUtil.drawImage(g, GameUtil.loadImage("/b1.png"), 22 + cursorScreenX(),
                        39 + cursorScreenY() + (animTick % 2), 0);
                if ( (highlightCell != -1) && (animTick >= 7))
                {
                    blinkCell = highlightCell;
                    highlightCell = -1;
                }
            }
        }

    }

    /**
     * winLine is filled only when a window holds five of one side, and then winLine[1] is the
     * window's start plus a positive step, so it is at least 1; a nonzero value therefore means a
     * win even for a line starting at cell 0. On a win status takes the mover's side and the five
     * cells become 10. A draw is reported once size * size - 1 moves are down, 195 for size 14.
     */
    public final boolean checkEnd()
    {
        hintCell = findBestMove();
        if (winLine[1] != 0)
        {
            status = turn;
            for (int i = 0; i < winLine.length; i++)
            {
                cells[winLine[i]] = 10;
            }
            return true;
        }

        if (moveCount >= ( (size * size) - 1))
        {
            status = 10;
            return true;
        }
        return false;
    }

    public final void switchTurn()
    {
        turn = (turn == 1 ? 2 : 1);
    }

    /**
     * gamemode 0 flips the human's side between 1 and 2 on each reset, so with turn always
     * starting at 1 the human alternates moving first and second; any other value sets the side
     * directly. The cursor starts at (size - 1) >> 1, i.e. 6 on 14.
     */
    public final void reset(int gamemode)
    {
        highlightCell = blinkCell = -1;
        status = -1;
        moveCount = 0;
        //棋盘初始化
        cells = new int[size * size];
        scoreAttack = new int[3][size * size];
        maxRun = new int[3][size * size];
        directionStep[0] = 1;
        directionStep[1] = size;
        directionStep[2] = size - 1;
        directionStep[3] = size + 1;

        for (int i = 0; i < (size * size); i++)
        {
            cells[i] = 0;
            scoreAttack[0][i] = scoreAttack[1][i] = scoreAttack[2][i] = 0;
            maxRun[0][i] = maxRun[1][i] = maxRun[2][i] = 0;
        }
        for (int i = 0; i < 5; i++)
        {
            winLine[i] = 0;
        }

        //光标初始化
        cursorCol = cursorRow = size - 1 >> 1;

        turn = 1;
        if (gamemode == 0)
        {
            mode = (mode == 1 ? 2 : 1);
        }
        else
        {
            mode = gamemode;
        }
        recentMoves = new int[size * size];
        showHint = false;
        undoing = false;
    }

    /**
     * The side to move places its piece on the cursor's cell. 0: placed and the turn has passed,
     * 1: nothing placed (it is not that side's turn, or the cell is taken), 2: five in a row,
     * 3: the board is full.
     */
    public byte playHumanMove()
    {
        if (!canHumanMove())
        {
            return 1;
        }
        return play(cursorRow * size + cursorCol);
    }
    public abstract byte playAiMove();

    protected final byte play(int index)
    {
        if (cells[index] != 0)
        {
            return 1;
        }
        placePiece(index, turn);
        if (checkEnd())
        {
            return (byte) (status == 10 ? 3 : 2);
        }
        switchTurn();
        return 0;
    }

    private int cursorScreenX()
    {
        return dx + (cursorCol * 14);
    }
    private int cursorScreenY()
    {
        return dy + (cursorRow * 14);
    }
    private int cellScreenX(int index)
    {
        return dx + ( (index % size) * 14);
    }
    private int cellScreenY(int index)
    {
        return dy + ( (index / size) * 14);
    }

    public final int getMode()
    {
        return mode;
    }

    /**
     * Scores every empty cell and returns the highest, also filling winLine when a five exists.
     * Each window of five is visited once from its first cell; as every direction step is
     * positive, all windows covering a cell start at or before it, so a cell's scores are complete
     * when the outer loop reaches its threat and best checks below.
     */
    protected final int findBestMove()
    {
        int[] counts = new int[3];
        int best = 0;
        int ties = 0;
        for (int y = 0; y < 3; y++)
        {
            for (int x = 0; x < (size * size); x++)
            {
                scoreAttack[y][x] = maxRun[y][x] = 0;
            }
        }
        for (int x = 0; x < (size * size); x++)
        {
            // The test keeps windows on the board: downward directions need a start row below size
            // - 4, rightward ones a start column below size - 4, and down-left a start column
            // above 3; e.g. on 14, cell 13 with step 13 covers columns 13 down to 9.
            for (int i = 0; i < 4; i++)
            {
                // only lines of five that fit on the board
                if ( ( ( (x / size) < (size - 4)) || (i == 0))
                        && ( ( (x % size) < (size - 4)) || (i == 1) || (i == 2))
                        && ( ( (x % size) > 3) || (i != 2)))
                {
                    counts[1] = 0;
                    counts[2] = 0;
                    for (int l = 0; l < 5; l++)
                    {
                        counts[cells[x + (l * directionStep[i])]]++;
                    }
                    // the player owning this line, 0 when both have pieces in it
                    int owner;
                    // A window with no piece of side 1, including an empty one, counts for side 2;
                    // windows holding both sides score nothing.
                    if (counts[1] == 0)
                    {
                        owner = 2;
                    }
                    else if (counts[2] == 0)
                    {
                        owner = 1;
                    }
                    else
                    {
                        owner = 0;
                    }
                    if (owner != 0)
                    {
                        for (int l = 0; l < 5; l++)
                        {
                            if (counts[owner] == 5)
                            {
                                winLine[l] = x + (l * directionStep[i]);
                            }
                            else if (cells[x + (l * directionStep[i])] == 0)
                            {
                                int target = x + (l * directionStep[i]);
                                // Example: an empty cell in a window with three of side 2 gets 12
                                // in the total row and 12 in side 2's row; windows with fewer than
                                // two pieces only feed the total.
                                scoreAttack[0][target] += scoreWeights[counts[owner]];
                                if (counts[owner] >= 2)
                                {
                                    scoreAttack[owner][target] += scoreWeights[counts[owner]];
                                }
                                if (counts[owner] > maxRun[owner][target])
                                {
                                    maxRun[owner][target] = counts[owner];
                                }
                            }
                        }
                    }
                }
            }
            for (int i = 1; i < 3; i++)
            {
                // A cell whose score for one side reaches 24 is lifted far above ordinary scores:
                // multiplier is twice the longest run through it plus 1 for side 2, so side 2's
                // threats outrank equal ones of side 1. Example on 14: a cell completing four of
                // side 2 gets multiplier 9; a total below 196 becomes itself plus 1764, and one
                // already at 196 or more is raised to at least 1764.
                if (scoreAttack[i][x] >= scoreWeights[4])
                {
                    int multiplier = (maxRun[i][x] * 2) + ( (i == 2) ? 1 : 0);
                    if (scoreAttack[0][x] < (size * size))
                    {
                        scoreAttack[0][x] += (size * size) * (multiplier);
                    }
                    else if (scoreAttack[0][x] < ( (size * size) * multiplier))
                    {
                        scoreAttack[0][x] = (size * size) * (multiplier);
                    }
                }
            }
            // Equal scores are counted, and each equal cell replaces best when random(0, 999) *
            // ties is under 1000, so the fourth equal cell wins on draws below 250; a strictly
            // higher score restarts the count.
            if (scoreAttack[0][x] > scoreAttack[0][best])
            {
                ties = 0;
            }
            if (scoreAttack[0][x] >= scoreAttack[0][best])
            {
                ties++;
                if ( (GameUtil.random(0, 999) * ties / 1000) < 1)
                {
                    best = x;
                }
            }
        }
        return best;
    }

    /**
     * Writes the piece, blocks input via highlightCell, moves the cursor onto the cell, appends it
     * to recentMoves and hides a shown hint when the human moved.
     */
    protected final void placePiece(int index, int turnNo)
    {
        cells[index] = turnNo;
        highlightCell = index;
        blinkCell = -1;
        setCursor(index);
        // recentMoves holds every move in order, so each undo step takes back the latest one.
        recentMoves[moveCount++] = index;
        if (turnNo == mode)
        {
            showHint = false;
        }
        animTick = 0;
    }

    protected final void setCursor(int index)
    {
        cursorCol = index % size;
        cursorRow = index / size;
    }

    public final int getMoveCount()
    {
        return moveCount;
    }

    public final boolean canUndo()
    {
        if (moveCount > 3)
        {
            return true;
        }
        return false;
    }

    /**
     * Shows hintCell, the best cell from the latest checkEnd, until the human's next move.
     */
    public final void showHintCell()
    {
        showHint = true;
    }
}
