package unnamed;

/** Two people on one phone, taking turns with the same keys. */
public final class HumanBoard extends GomokuBoard {

    /** Places nothing: hands the keys to the person whose turn it is. */
    public byte playAiMove() {
        mode = turn;
        return 0;
    }
}
