/*
 * Checks Fleet's combat rules directly on the ships built at the main menu: shell hits and misses,
 * the sink-and-return cycle, healing per level, the end of a round, the shell pool and the
 * missile's stun. Each test places the ships it needs with place. It then either calls Fleet
 * methods by hand or runs step.
 */
package torlatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules a round rests on, on the ships the game built when it left the start screen. No round
 * runs (the menu is up), so each test steps the frames itself, in the order paint updates sprites.
 */
public class FleetRulesTest {
    MenuCanvas game;
    Fleet me;

    @Before
    public void ships() throws Exception {
        game = MenuJobsTest.toMainMenu();
        me = game.bigShips[0];
        // playerShip must be set, because aim counts shots only for that ship and only its sinking
        // ends the round.
        game.playerShip = me;
    }

    /** Frames in which your ship, every shell and the missile move; the given enemy holds still. */
    void step(int frames, Fleet still) {
        for (int f = 0; f < frames; f++) {
            for (int i = 0; i < game.spriteCount; i++) {
                Actor sprite = game.sprites[i];
                if (sprite == me || sprite instanceof Ship || sprite instanceof Missile) {
                    sprite.update();
                }
            }
            // The held enemy gets the same −4 shift that update gives every sprite, so it keeps
            // its place relative to your ship without sailing or firing.
            still.offsetX -= 4;
            still.screenX = still.offsetX;
        }
    }

    @Test
    public void aShellUnderTheHullHitsAndOneShortOrAsideMisses() {
        Fleet enemy = game.smallShips[1];
        me.place(80, 6, 0);
        enemy.place(103, 94, 0);
        me.fire(2);
        step(60, enemy);
        assertEquals(75, enemy.health);
        assertEquals(1, game.shipsHit);
        // fire(0) falls short. Then, with the enemy moved 60 px aside, fire(2) misses, so health
        // and shipsHit stay as they were.
        me.fire(0);
        step(60, enemy);
        enemy.offsetX -= 60;
        me.fire(2);
        step(60, enemy);
        assertEquals(75, enemy.health);
        assertEquals(1, game.shipsHit);
        // All five shells are back once they have landed.
        assertEquals(5, me.shellCount);
    }

    @Test
    public void anEnemyAtNoHealthSinksOnceAndComesBackOnlyWhileTargetsRemain() {
        Fleet enemy = game.smallShips[0];
        game.level = 2;
        enemy.place(10, 90, 0);
        game.smallShips[1].place(90, 94, 0);
        enemy.health = 25;
        // From 25 health the first hit sinks the ship; the second is ignored because status is no
        // longer 1, so sunkCount stays 1.
        enemy.registerHit();
        enemy.registerHit();
        assertEquals(2, enemy.status);
        assertEquals(1, game.sunkCount);
        // 28 updates: 12 for the blast and 16 for the sinking.
        for (int i = 0; i < 28; i++) {
            enemy.update();
        }
        assertEquals(4, enemy.status);
        assertFalse(enemy.isActive() || enemy.isOnScreen());
        for (int i = 0; i < 30; i++) {
            enemy.update();
        }
        assertEquals(1, enemy.status);
        assertEquals(100, enemy.health);
        assertEquals(90, enemy.lineY);

        // With sunkCount raised to 2, the next sinking makes 3; with ship 1 afloat the sum reaches
        // the target, so the ship stays at status 4.
        game.sunkCount = 2;
        enemy.health = 25;
        enemy.registerHit();
        for (int i = 0; i < 100; i++) {
            enemy.update();
        }
        assertEquals("3 sunk and 1 afloat already make level 3's 4", 4, enemy.status);
    }

    @Test
    public void enemiesHealOnlyWhereTheLevelSays() {
        // Rows are level indexes 0 to 5 and columns are ships 0 and 1; each ship gets exactly 20
        // updates, one heal interval.
        boolean[][] heals = {{true, true}, {true, false}, {true, true}, {false, false}, {true, false}, {true, true}};
        for (int level = 0; level < 6; level++) {
            game.level = level;
            for (int n = 0; n < 2; n++) {
                Fleet enemy = game.smallShips[n];
                enemy.place(50, 90, 0);
                enemy.health = 50;
                for (int i = 0; i < 20; i++) {
                    enemy.update();
                }
                assertEquals("level " + (level + 1) + " ship " + n, heals[level][n] ? 51 : 50, enemy.health);
            }
        }
    }

    @Test
    public void losingYourShipEndsTheRoundButLosingTheSecondDoesNot() {
        me.place(80, 6, 0);
        // The second big ship, on a negative line, sinks on one hit from 5 health, without ending
        // the round or counting as a sinking.
        game.bigShips[1].place(30, -6, 0);
        game.bigShips[1].health = 5;
        game.bigShips[1].registerHit();
        assertEquals(2, game.bigShips[1].status);
        assertFalse(game.roundOver);
        assertEquals(0, game.sunkCount);
        me.health = 5;
        me.registerHit();
        assertTrue(game.roundOver);
        assertEquals(0, me.health);
    }

    @Test
    public void fiveShellsAtMostAndEachComesBackWhenItLands() {
        me.place(80, 6, 0);
        // Six calls to fire: the pool of five empties, and the sixth aim finds no idle shell.
        for (int i = 0; i < 6; i++) {
            me.fire(i % 3);
        }
        assertEquals(5, game.shotsFired);
        assertEquals(0, me.shellCount);
        step(60, game.smallShips[0]);
        assertEquals(5, me.shellCount);
    }

    @Test
    public void theEnemysMissileStopsYourGunsFor20Frames() {
        Fleet enemy = game.smallShips[1];
        me.place(80, 6, 0);
        enemy.place(103, 94, 0);
        // The missile leaves from the enemy's gun right above your hull; the loop steps until its
        // state is no longer 1, for at most 80 frames.
        game.missile.stepFlight(enemy.offsetX + 23, enemy.lineY, 10);
        int frames = 0;
        while (game.missile.state == 1 && frames++ < 80) {
            step(1, enemy);
        }
        assertEquals(me, game.missile.target);
        // Right after the hit, fire does nothing; after 20 frames the cooldown has run out and the
        // shot counts.
        me.fire(1);
        assertEquals(0, game.shotsFired);
        step(20, enemy);
        me.fire(1);
        assertEquals(1, game.shotsFired);
    }
}
