/*
 * Plays rounds through the canvas's own keys. startRound opens level 1 at a chosen difficulty
 * after lowering the speed, and fight steers and fires at one enemy until a condition holds. The
 * tests check level choice, moving and firing, round results and the in-game menu, waiting up to
 * 60 s where the outcome depends on play.
 */
package torlatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import seabattle.Phone;

/** Jobs 6 to 9: a round chosen, played, ended and paused through the canvas's own keys and paints. */
public class RoundTest {

    /** Main menu, speed set to 20 ms a frame, then level 1 and the given difficulty. */
    static MenuCanvas startRound(int difficulty) throws Exception {
        MenuCanvas game = MenuJobsTest.toMainMenu();
        // Four LEFT presses wrap the cursor 0, 6, 5, 4, 3 onto settings.
        for (int i = 0; i < 4; i++) {
            Phone.press(Phone.LEFT);
        }
        Phone.press(Phone.SELECT);
        // Four LEFT presses lower the setting by up to 80, clamped at 20, so the check below holds
        // only when the saved speed starts at 100 or less.
        for (int i = 0; i < 4; i++) {
            Phone.press(Phone.LEFT);
        }
        Phone.press(Phone.SELECT);
        assertEquals(20, game.gameSpeed);
        // Three LEFT presses bring the cursor back from 3 to 0, the start-game item.
        for (int i = 0; i < 3; i++) {
            Phone.press(Phone.LEFT);
        }
        Phone.press(Phone.SELECT);
        assertEquals(game.stateLevel, game.screenState);
        Phone.press(Phone.SELECT);
        assertEquals(game.stateDifficulty, game.screenState);
        if (difficulty == 1) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.SELECT);
        return game;
    }

    /**
     * Steers under the point the enemy will have sailed to while a shell flies (about 30 frames at
     * 1 a frame) and fires with 5, until the condition holds or the round ends.
     */
    static void fight(MenuCanvas game, Fleet enemy, java.util.concurrent.Callable<Boolean> until) throws Exception {
        Fleet me = game.playerShip;
        long end = System.currentTimeMillis() + 60000;
        while (!until.call() && game.screenState == game.stateGame && System.currentTimeMillis() < end) {
            // The aim point is the enemy's offset plus 23, shifted 30 px along its direction,
            // against the player's offset plus 46. For example, me at 100 and an enemy at 50
            // heading +1 give dx = 146 - 103 = 43, so the ship holds LEFT; within 6 px either way
            // it fires.
            int dx = me.offsetX + 46 - (enemy.offsetX + 23 + 30 * enemy.direction);
            if (dx > 6) {
                Phone.hold(Phone.LEFT, 40);
            } else if (dx < -6) {
                Phone.hold(Phone.RIGHT, 40);
            } else {
                Phone.press('5');
            }
        }
    }

    @Test
    public void onlyUnlockedLevelsAreChosenThenDifficultyStartsTheRound() throws Exception {
        MenuCanvas game = MenuJobsTest.toMainMenu();
        Phone.press(Phone.SELECT);
        assertEquals(game.stateLevel, game.screenState);
        // With unlockedLevel 0, DOWN cannot leave level 0. Raised to 2, three '8' presses stop at
        // 2, so the cursor is capped by unlockedLevel.
        Phone.press(Phone.DOWN);
        assertEquals(0, game.levelCursor);
        game.unlockedLevel = 2;
        Phone.press('8');
        Phone.press('8');
        Phone.press('8');
        assertEquals(2, game.levelCursor);
        Phone.press(Phone.UP);
        Phone.press(Phone.SOFT1);
        assertEquals(1, game.level);
        assertEquals(game.stateDifficulty, game.screenState);
        // Two DOWN presses still give difficulty 1, so that cursor stops at 1.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        assertEquals(game.stateGame, game.screenState);
        assertEquals(1, game.chosenDifficulty);
        assertEquals(1, game.playerShip.status);
        assertEquals(1, game.smallShips[0].status);
        assertEquals(1, game.smallShips[1].status);
        assertEquals(0, game.smallShips[2].status);
        assertEquals(0, game.bigShips[1].status);
    }

    @Test
    public void playMovesFiresHitsAndTheEnemyFightsBack() throws Exception {
        MenuCanvas game = startRound(1);
        Fleet me = game.playerShip;
        Fleet enemy = game.smallShips[1];
        int frames = game.frameCount + game.elapsed;
        Phone.waitFor(() -> game.frameCount != frames);
        // Position is offsetX plus scrollOffsetX, so the check holds whether the ship moves or the
        // view scrolls.
        int x = me.offsetX + game.scrollOffsetX;
        Phone.hold('6', 300);
        assertTrue(me.offsetX + game.scrollOffsetX > x);
        x = me.offsetX + game.scrollOffsetX;
        Phone.hold(Phone.LEFT, 300);
        assertTrue(me.offsetX + game.scrollOffsetX < x);
        // '2' and '8' both fire, so two shots leave 3 of the 5 shells, which then refill.
        Phone.press('2');
        Phone.press('8');
        assertEquals(2, game.shotsFired);
        assertEquals(3, me.shellCount);
        Phone.waitFor(() -> me.shellCount == 5);
        Phone.press('*');
        assertFalse(game.soundOn);
        Phone.press('#');
        assertFalse(game.showHud);
        Phone.press('#');
        fight(game, enemy, () -> game.shipsHit > 0);
        assertTrue(game.shipsHit > 0);
        assertTrue(enemy.health < 100 || enemy.status != 1);
        // The enemy's answer shows as lost health, a cooldown or a restart.
        Phone.waitFor(() -> me.health < 100 || me.cooldown > 0 || game.restartCount > 0, 60000);
    }

    @Test
    public void theRoundEndsWithItsResultsAndAKeyReturnsToLevelChoice() throws Exception {
        MenuCanvas game = startRound(1);
        fight(game, game.smallShips[1], () -> false);
        Phone.waitFor(() -> game.screenState == game.stateEnd);
        assertTrue(game.sunkCount == 1 || game.roundOver);
        // hitPercent is hits times 100 over shots in integer division, or 0 with no shots; 3 hits
        // of 7 shots give 42.
        assertEquals(game.shotsFired == 0 ? 0 : game.shipsHit * 100 / game.shotsFired, game.hitPercent);
        assertFalse(game.playing);
        assertEquals(0, game.playerShip.status);
        Phone.press(Phone.SELECT);
        assertEquals(game.stateLevel, game.screenState);
    }

    @Test
    public void inGameMenuContinuesTheSameRoundOrRestartsANewOne() throws Exception {
        MenuCanvas game = startRound(0);
        // The shot fired here must survive the pause, and an unchanged frameCount over 300 ms
        // shows the loop has stopped.
        Phone.press('5');
        Phone.press(Phone.SOFT2);
        assertEquals(game.stateGameMenu, game.screenState);
        int frame = game.frameCount;
        Thread.sleep(300);
        assertEquals(frame, game.frameCount);
        assertEquals("继续游戏", game.menuItems[game.shortSubmenuIndexes[game.submenuCursor]]);
        Phone.press(Phone.SELECT);
        assertEquals(game.stateGame, game.screenState);
        assertEquals(1, game.shotsFired);
        Phone.press(Phone.SOFT2);
        // Two RIGHT presses move from continue to restart, which returns to level choice; the new
        // round starts with no shots, full health and 5 shells.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        assertEquals("重新开始", game.menuItems[game.shortSubmenuIndexes[game.submenuCursor]]);
        Phone.press(Phone.SELECT);
        assertEquals(game.stateLevel, game.screenState);
        Phone.press(Phone.SELECT);
        Phone.press(Phone.SELECT);
        assertEquals(game.stateGame, game.screenState);
        assertEquals(0, game.shotsFired);
        assertEquals(100, game.playerShip.health);
        assertEquals(5, game.playerShip.shellCount);
    }
}
