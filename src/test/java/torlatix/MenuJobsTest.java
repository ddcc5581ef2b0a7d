/*
 * Checks the logo, start screen, main menu, help, about, speed and quit jobs by sending keys
 * through Phone and reading MenuCanvas fields right after each press. Every test but the first
 * reaches the main menu through toMainMenu. Menu items are then reached by counting presses from
 * cursor 0, so each path depends on the order and wrap-around of the seven main menu items.
 */
package torlatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.microedition.rms.RecordStoreNotOpenException;

import org.junit.Test;

import seabattle.Phone;

/** Jobs 1 to 5 and 10, through torlatix.MyMIDlet as the emulator starts it. */
public class MenuJobsTest {

    /** Starts the MIDlet (with the emulator's options) and leaves the start screen with a key. */
    static MenuCanvas toMainMenu(String... options) throws Exception {
        Phone.start("torlatix.MyMIDlet", options);
        MenuCanvas game = (MenuCanvas) MyMIDlet.instance.screen;
        // The key is sent only once the start state is up, so it cannot be spent on the logo; the
        // second wait returns the canvas already on the main menu.
        Phone.waitFor(() -> game.screenState == game.stateStart);
        Phone.press('1');
        Phone.waitFor(() -> game.screenState == game.stateMainMenu);
        return game;
    }

    @Test
    public void startShowsLogoThenStartScreenAndAKeyOpensTheMenu() throws Exception {
        Phone.start("torlatix.MyMIDlet");
        MenuCanvas game = (MenuCanvas) MyMIDlet.instance.screen;
        assertSame(game, Phone.current());
        assertEquals(game.stateLogo, game.screenState);
        assertTrue(game.logoImage != null);
        // The clock starts after the logo checks, so the real logo time is at least the measured
        // 1.5 s.
        long shown = System.currentTimeMillis();
        Phone.waitFor(() -> game.screenState == game.stateStart);
        assertTrue(System.currentTimeMillis() - shown >= 1500);
        assertEquals(null, game.playerShip);
        Phone.press('#');
        Phone.waitFor(() -> game.screenState == game.stateMainMenu);
        assertTrue(game.shellImage != null && game.smallSinkImage != null);
        assertTrue(game.bigShips[1] != null && game.smallShips[2] != null && game.missile != null);
        assertEquals(null, game.startImage);
    }

    @Test
    public void mainMenuCyclesItsItemsBothWays() throws Exception {
        MenuCanvas game = toMainMenu();
        String[] expected = {"开始游戏", "游戏帮助", "关于", "设置", "退出游戏", "推荐给好友", "购买游戏"};
        for (int i = 0; i < expected.length; i++) {
            // Items are read through shortMenuIndexes, and seven RIGHT presses wrap the cursor
            // back to 0.
            assertEquals(expected[i], game.menuItems[game.shortMenuIndexes[game.menuCursor]]);
            Phone.press(Phone.RIGHT);
        }
        assertEquals(0, game.menuCursor);
        // '4' moves left, so 0 wraps to 6; three LEFT presses then give 3, the settings item,
        // which SOFT1 opens.
        Phone.press('4');
        assertEquals(6, game.menuCursor);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.LEFT);
        assertEquals(3, game.menuCursor);
        Phone.press(Phone.SOFT1);
        assertEquals(game.stateSpeed, game.screenState);
    }

    @Test
    public void helpTurnsAndScrollsItsThreePagesAndGoesBack() throws Exception {
        MenuCanvas game = toMainMenu();
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.SELECT);
        assertEquals(game.stateHelp, game.screenState);
        assertEquals(3, game.pageCount);
        assertEquals(0, game.pageIndex);
        // LEFT from page 0 wraps to the last page, whose line count, pageScroll[2][0], is more
        // than one screen.
        Phone.press(Phone.LEFT);
        assertEquals(2, game.pageIndex);
        assertTrue(game.pageScroll[2][0] > game.linesPerPage);
        // DOWN and '8' each scroll one line, reaching 2, and UP takes it back to 1.
        Phone.press(Phone.DOWN);
        Phone.press('8');
        assertEquals(2, game.pageScroll[2][1]);
        Phone.press(Phone.UP);
        assertEquals(1, game.pageScroll[2][1]);
        // Fifty direct keyPressed calls are more than the page can scroll, so the offset must stop
        // at the line count minus linesPerPage.
        for (int i = 0; i < 50; i++) {
            game.keyPressed(game.keyDown);
        }
        assertEquals(game.pageScroll[2][0] - game.linesPerPage, game.pageScroll[2][1]);
        Phone.press('6');
        assertEquals(0, game.pageIndex);
        Phone.press('5');
        assertEquals(game.stateMainMenu, game.screenState);
    }

    @Test
    public void aboutShowsTheCreditsAndAnyOfItsKeysGoesBack() throws Exception {
        MenuCanvas game = toMainMenu();
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.SELECT);
        assertEquals(game.stateAbout, game.screenState);
        assertEquals("制作：星海游戏工作室", game.creditLines[0]);
        // '3' leaves the about screen in place, while SOFT2 returns to the menu.
        Phone.press('3');
        assertEquals(game.stateAbout, game.screenState);
        Phone.press(Phone.SOFT2);
        assertEquals(game.stateMainMenu, game.screenState);
    }

    @Test
    public void speedMovesBy20Within20To200AndOnlyConfirmSetsIt() throws Exception {
        MenuCanvas game = toMainMenu();
        int before = game.gameSpeed;
        // Four '4' presses wrap the cursor 0, 6, 5, 4, 3 onto settings.
        for (int i = 0; i < 4; i++) {
            Phone.press('4');
        }
        Phone.press(Phone.SELECT);
        assertEquals(game.stateSpeed, game.screenState);
        Phone.press(Phone.RIGHT);
        assertEquals(before + 20, game.speedSetting);
        // SOFT2 discards the pending speedSetting, so gameSpeed keeps its old value.
        Phone.press(Phone.SOFT2);
        assertEquals(game.stateMainMenu, game.screenState);
        assertEquals(before, game.gameSpeed);
        Phone.press('5');
        // Twelve steps of 20 cover 240, more than the 180 between the limits, so the setting
        // reaches 200, and then 20, from any starting value in range.
        for (int i = 0; i < 12; i++) {
            Phone.press('6');
        }
        assertEquals(200, game.speedSetting);
        for (int i = 0; i < 12; i++) {
            Phone.press(Phone.LEFT);
        }
        assertEquals(20, game.speedSetting);
        Phone.press(Phone.SOFT1);
        assertEquals(20, game.gameSpeed);
        assertEquals(game.stateMainMenu, game.screenState);
    }

    @Test
    public void quitClosesTheRecordStoreAndEndsTheMidlet() throws Exception {
        MenuCanvas game = toMainMenu();
        for (int i = 0; i < 4; i++) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.SELECT);
        // Quit stops the loop, drops the sound player and closes the record store, so
        // getNumRecords must throw; a null context shows the emulator has ended the MIDlet.
        assertFalse(game.running);
        assertEquals(null, game.shootPlayer);
        try {
            game.recordStore.getNumRecords();
            fail("record store still open");
        } catch (RecordStoreNotOpenException closed) {
            // closed, as it should be
        }
        assertEquals(null, org.microemu.MIDletBridge.getMIDletContext(MyMIDlet.instance));
    }

    @Test
    public void quitEndsTheMidletWhenTheSoundFailedToOpen() throws Exception {
        MenuCanvas game = toMainMenu();
        // Quit must still end the MIDlet when there is no player left to close.
        game.shootPlayer.close();
        game.shootPlayer = null; // what loadSound leaves on a phone that can't play the sound
        for (int i = 0; i < 4; i++) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.SELECT);
        assertEquals(null, org.microemu.MIDletBridge.getMIDletContext(MyMIDlet.instance));
    }
}
