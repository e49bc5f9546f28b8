/*
 * Checks three screens reached from the main menu: the scores (state 40), the sound setting (state
 * 7), and the help and modes texts (states 4 and 5). Each test starts a fresh Phone, opens an
 * entry by its index, and returns to state 3 with a soft key. The scores test also clears
 * ScoreStore's instance, so the text must come back from the record store.
 */
package com.valroto.five;

import static com.valroto.five.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

import unnamed.AudioPlayer;
import unnamed.Game;

/** The scores, the sound and the help and modes texts. */
public class ScreensTest {
    @Test
    public void scoresShowAResultReadBackFromTheRecordStore() throws Exception {
        // A two-player game given up through the pause menu records one loss.
        Phone phone = new Phone().toMenu();
        phone.open(1);
        phone.press(FIRE);
        phone.waitFor(14);
        phone.press(SOFT_LEFT);
        phone.press(DOWN);
        phone.press(FIRE);
        phone.press(FIRE);
        phone.waitFor(21);
        phone.press(SOFT_RIGHT);
        phone.waitFor(3);
        // the next reader of the scores loads them from the record store
        set(ScoreStore.class, null, "instance", null);
        phone.open(3);
        phone.waitFor(40);
        // One game in all, a loss under the second heading; the lines are joined with nothing
        // between them, so the text runs together.
        assertEquals("总局数：1娱乐模式：胜： 0 败： 0 和： 0职业模式：胜：0 败： 1 和： 0", text(phone.screen.menu));
        phone.press(SOFT_RIGHT);
        phone.waitFor(3);
    }

    @Test
    public void soundOnLoopsTheMusicAndOffStopsIt() throws Exception {
        Phone phone = new Phone().toMenu();
        final AudioPlayer sound = Game.sound();
        phone.open(4);
        phone.waitFor(7);
        // The left soft key turns sound on; music then plays with loopCount -1, the value MMAPI
        // uses for endless looping.
        phone.press(SOFT_LEFT);
        phone.waitFor(3);
        assertTrue(sound.isEnabled());
        waitUntil(() -> get(sound, AudioPlayer.class, "player") != null
                && ((Player) get(sound, AudioPlayer.class, "player")).getState() == Player.STARTED);
        assertEquals(-1, get(sound, AudioPlayer.class, "loopCount"));
        phone.open(4);
        // The right soft key turns sound off, and the player field is cleared to null.
        phone.press(SOFT_RIGHT);
        phone.waitFor(3);
        assertFalse(sound.isEnabled());
        assertNull(get(sound, AudioPlayer.class, "player"));
    }

    @Test
    public void helpAndModesTurnPagesAndReturnWhereTheyWereOpened() throws Exception {
        Phone phone = new Phone().toMenu();
        phone.open(5);
        phone.waitFor(4);
        assertFalse(phone.screen.menu.canScrollLeft());
        assertTrue(phone.screen.menu.canScrollRight());
        // Help has exactly two pages: one DOWN reaches the last page, and UP goes back to the
        // first.
        phone.press(DOWN);
        assertTrue(phone.screen.menu.canScrollLeft());
        assertFalse(phone.screen.menu.canScrollRight());
        phone.press(UP);
        assertFalse(phone.screen.menu.canScrollLeft());
        phone.press(SOFT_RIGHT);
        phone.waitFor(3);

        phone.open(6);
        phone.waitFor(5);
        assertTrue(text(phone.screen.menu).startsWith("娱乐模式："));
        phone.press(SOFT_RIGHT);
        phone.waitFor(3);

        phone.open(0);
        phone.press(FIRE);
        phone.waitFor(14);
        // Help opened from the pause menu, its fifth entry after four DOWN presses, returns to the
        // board, which is still paused.
        phone.press(SOFT_LEFT);
        phone.press(DOWN, 4);
        phone.press(FIRE);
        phone.waitFor(4);
        phone.press(SOFT_RIGHT);
        assertEquals(14, phone.screen.state);
        assertTrue((Boolean) get(phone.screen, GameScreen.class, "paused"));
    }
}
