package com.valroto.five;

import java.util.Calendar;

/** The clock on the board screen. */
public final class BoardSource {
    private static final BoardSource instance = new BoardSource();

    public static BoardSource instance() {
        return instance;
    }

    /** The time of day as num0.png frames, HH:MM:SS, frame 10 being the separator. */
    public int[] getDigits() {
        Calendar now = Calendar.getInstance();
        int h = now.get(Calendar.HOUR_OF_DAY);
        int m = now.get(Calendar.MINUTE);
        int s = now.get(Calendar.SECOND);
        return new int[] {h / 10, h % 10, 10, m / 10, m % 10, 10, s / 10, s % 10};
    }
}
