/*
 * Drives the game end to end through the emulated phone. Each test starts the MIDlet, reaches the
 * main menu by key presses, then checks the screen states and fields those keys lead to.
 * toMainMenu and startRound hold the key paths the other tests build on. Every step relies on the
 * fixed delays in Phone to let the game act between keys. A temporary user.home, set once for the
 * class, keeps file-based record stores out of the real home; those stores are shared by the tests
 * in this class.
 */
package renrelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import seabattle.Phone;

/** Jobs 1 to 11 through renrelix.MyMIDlet as the emulator starts it. */
public class JobsTest {

    @BeforeClass
    public static void ownHome() throws Exception {
        System.setProperty("user.home", Files.createTempDirectory("phone").toString());
    }

    static PurchaseScreen toMainMenu() throws Exception {
        // Record stores are kept in files, so an unlock saved before quitting is still there after
        // the next start.
        Phone.start("renrelix.MyMIDlet", "--rms", "file");
        PurchaseScreen game = (PurchaseScreen) MyMIDlet.instance.screen;
        // The intro moves on by itself; a key on the start screen then leads to the main menu,
        // state 4.
        Phone.waitFor(() -> game.screenState == game.stateStart);
        Phone.press('7');
        Phone.waitFor(() -> game.screenState == 4);
        return game;
    }

    /** Speed 20 ms a frame, then level 1 and the given difficulty. */
    static PurchaseScreen startRound(int difficulty) throws Exception {
        PurchaseScreen game = toMainMenu();
        // Three steps right reach the settings item, where four lefts and SOFT1 set a speed of 20
        // ms a frame; three lefts then return to the first item for level and difficulty.
        for (int i = 0; i < 3; i++) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.SELECT);
        for (int i = 0; i < 4; i++) {
            Phone.press(Phone.LEFT);
        }
        Phone.press(Phone.SOFT1);
        for (int i = 0; i < 3; i++) {
            Phone.press(Phone.LEFT);
        }
        Phone.press(Phone.SELECT);
        Phone.press(Phone.SELECT);
        if (difficulty == 1) {
            // DOWN moves the difficulty choice from 0 to 1.
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.SELECT);
        assertEquals(20, game.gameSpeed);
        return game;
    }

    @Test
    public void startShowsTheLogoThenTheStartScreen() throws Exception {
        Phone.start("renrelix.MyMIDlet");
        PurchaseScreen game = (PurchaseScreen) MyMIDlet.instance.screen;
        assertEquals(game.stateIntro, game.screenState);
        assertTrue(game.introImage != null);
        Phone.waitFor(() -> game.screenState == game.stateStart);
        Phone.press(Phone.DOWN);
        Phone.waitFor(() -> game.screenState == 4);
        assertTrue(game.bigShipImage1 != null && game.missile != null && game.smallShips[2] != null);
    }

    @Test
    public void mainMenuCyclesItsItems() throws Exception {
        PurchaseScreen game = toMainMenu();
        String[] expected = {"开始游戏", "游戏帮助", "关于", "设置", "退出游戏", "推荐给好友", "购买游戏"};
        for (int i = 0; i < expected.length; i++) {
            // startMenuShort maps the selected index to an entry of menuItems. '6' steps forward
            // and wraps to 0 after the seventh press, while LEFT wraps back to 6.
            assertEquals(expected[i], game.menuItems[game.startMenuShort[game.startSelected]]);
            Phone.press('6');
        }
        assertEquals(0, game.startSelected);
        Phone.press(Phone.LEFT);
        assertEquals(6, game.startSelected);
    }

    @Test
    public void helpTurnsAndScrollsPagesAndGoesBack() throws Exception {
        PurchaseScreen game = toMainMenu();
        // RIGHT selects help and '5' opens it as state 6; LEFT then wraps round to page 2, the
        // last of three.
        Phone.press(Phone.RIGHT);
        Phone.press('5');
        assertEquals(6, game.screenState);
        assertEquals(3, game.helpPageCount);
        Phone.press(Phone.LEFT);
        assertEquals(2, game.helpPage);
        Phone.press(Phone.DOWN);
        // Page 2's scroll is kept in helpScroll[2][1]; DOWN raises it and '2' lowers it back.
        assertEquals(1, game.helpScroll[2][1]);
        Phone.press('2');
        assertEquals(0, game.helpScroll[2][1]);
        Phone.press(Phone.SOFT2);
        assertEquals(4, game.screenState);
    }

    @Test
    public void aboutShowsTheCreditsAndGoesBack() throws Exception {
        PurchaseScreen game = toMainMenu();
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.SELECT);
        assertEquals(7, game.screenState);
        assertEquals("制作：星河工作室", game.credits[0]);
        Phone.press(Phone.SOFT1);
        assertEquals(4, game.screenState);
    }

    @Test
    public void speedIsSetOnConfirmOnly() throws Exception {
        PurchaseScreen game = toMainMenu();
        int before = game.gameSpeed;
        for (int i = 0; i < 4; i++) {
            Phone.press(Phone.LEFT);
        }
        Phone.press(Phone.SELECT);
        assertEquals(8, game.screenState);
        // RIGHT changes the pending speed, but SOFT2 leaves without applying it. Later, two LEFTs
        // confirmed with SELECT take 20 ms off.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.SOFT2);
        assertEquals(before, game.gameSpeed);
        Phone.press(Phone.SELECT);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.SELECT);
        assertEquals(before - 20, game.gameSpeed);
    }

    @Test
    public void levelAndDifficultyStartTheRound() throws Exception {
        PurchaseScreen game = toMainMenu();
        Phone.press(Phone.SELECT);
        assertEquals(9, game.screenState);
        Phone.press(Phone.DOWN);
        assertEquals(0, game.levelChoice);
        Phone.press(Phone.SELECT);
        assertEquals(10, game.screenState);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        assertEquals(11, game.screenState);
        assertEquals(1, game.difficultyChoice);
        // Level 1 puts your ship and enemy 1 at sea and leaves enemy 0 out.
        assertEquals(1, game.playerShip.status);
        assertEquals(1, game.smallShips[1].status);
        assertEquals(0, game.smallShips[0].status);
    }

    @Test
    public void aRoundIsPlayedToItsResults() throws Exception {
        PurchaseScreen game = startRound(1);
        Ship me = game.playerShip;
        Ship enemy = game.smallShips[1];
        long end = System.currentTimeMillis() + 60000;
        // A simple autopilot lines your gun up with the point 30 px ahead of enemy 1's gun in its
        // sailing direction. It presses '8' once within 6 px, and stops when the round leaves
        // state 11 or a minute has passed.
        while (game.screenState == 11 && System.currentTimeMillis() < end) {
            int dx = me.offsetX + 46 - (enemy.offsetX + 23 + 30 * enemy.direction);
            if (dx > 6) {
                Phone.hold(Phone.LEFT, 40);
            } else if (dx < -6) {
                Phone.hold('6', 40);
            } else {
                Phone.press('8');
            }
        }
        Phone.waitFor(() -> game.screenState == 12);
        assertTrue(game.shotsFired > 0);
        // The round ends either with level 1's single sinking or with the loss of your ship.
        assertTrue(game.sunkCount == 1 || game.roundOver);
        // hitPercent uses integer division, so 1 hit in 3 shots gives 33.
        assertEquals(game.hits * 100 / game.shotsFired, game.hitPercent);
        Phone.press(Phone.SELECT);
        assertEquals(9, game.screenState);
    }

    @Test
    public void inGameMenuContinuesOrRestarts() throws Exception {
        PurchaseScreen game = startRound(0);
        // '2' fires one shot before SOFT2 opens the in-game menu, state 5. Continuing keeps that
        // shot counted, while restarting through the level list sets shotsFired back to 0.
        Phone.press('2');
        Phone.press(Phone.SOFT2);
        assertEquals(5, game.screenState);
        Phone.press(Phone.SELECT);
        assertEquals(11, game.screenState);
        assertEquals(1, game.shotsFired);
        Phone.press(Phone.SOFT2);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.SELECT);
        assertEquals(9, game.screenState);
        Phone.press(Phone.SELECT);
        Phone.press(Phone.SELECT);
        assertEquals(11, game.screenState);
        assertEquals(0, game.shotsFired);
    }

    @Test
    public void quitEndsTheMidletAndLevelsStayUnlockedForTheNextStart() throws Exception {
        PurchaseScreen game = toMainMenu();
        // The unlock is saved with writeRecord before quitting and must be read back on the next
        // start; the test then saves 0 so later tests start locked.
        game.unlockedLevels = 2;
        game.writeRecord();
        for (int i = 0; i < 4; i++) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.SELECT);
        // After quitting, running is false and the emulator no longer holds a context for the
        // MIDlet.
        assertFalse(game.running);
        assertEquals(null, org.microemu.MIDletBridge.getMIDletContext(MyMIDlet.instance));
        PurchaseScreen again = toMainMenu();
        assertEquals(2, again.unlockedLevels);
        again.unlockedLevels = 0;
        again.writeRecord();
    }

    @Test
    public void quitEndsTheMidletWhenTheSoundFailedToOpen() throws Exception {
        PurchaseScreen game = toMainMenu();
        // Closing and nulling the player sends quitting down the path where no sound was opened.
        game.player.close();
        game.player = null; // what initSound leaves on a phone that can't play the sound
        for (int i = 0; i < 4; i++) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.SELECT);
        assertEquals(null, org.microemu.MIDletBridge.getMIDletContext(MyMIDlet.instance));
    }

    @Test
    public void aShellHitsOnlyUnderTheHullAndTheMissileStopsTheGuns() throws Exception {
        PurchaseScreen game = toMainMenu();
        Ship me = game.bigShips[0];
        Ship enemy = game.smallShips[1];
        game.playerShip = me;
        // Both guns end up at x 126 (80+46 and 103+23). The enemy is shifted -4 a frame by hand,
        // because only your ship, the shells and the missile are updated.
        me.init(80, 6, 0);
        enemy.init(103, 94, 0);
        me.fire(2);
        me.fire(0);
        game.missile.stepFlight(enemy.offsetX + 23, enemy.lineY, 10);
        for (int f = 0; f < 60; f++) {
            for (int i = 0; i < game.effectCount; i++) {
                Effect effect = game.effects[i];
                if (effect == me || effect instanceof Shell || effect instanceof Battlefield) {
                    effect.update();
                }
            }
            enemy.offsetX -= 4;
        }
        // One of the two shells hits (100 − 25), and the missile launched from the enemy's gun
        // ends up targeting your ship.
        assertEquals(75, enemy.health);
        assertEquals(1, game.hits);
        assertEquals(2, game.shotsFired);
        assertEquals(5, me.shells);
        assertEquals(me, game.missile.target);
    }
}
