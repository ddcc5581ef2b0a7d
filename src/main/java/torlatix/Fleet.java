/*
 * Models one ship of the sea battle, either a big one on your side or a small enemy, and moves it
 * frame by frame. Each Fleet adds itself to the canvas's sprite array and owns a fixed pool of
 * Ship shells. aim hands an idle shell its launch values, and update adds whatever collectedCount
 * gathered back into shellCount. status moves from 1 to 2, 3 and 4 through registerHit and update;
 * only enemies loop back to 1, through comeBack. The canvas holds the shared counters (shots,
 * sinkings, the missile pace) that these methods increase.
 */
package torlatix;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 船只：大船'B'为己方（bigShips[0]为玩家），小船'S'为敌方
public class Fleet extends Actor {
    RenreLixCanvas world;
    char type;
    int number;
    /**
     * 0 not at sea, 1 afloat, 2 blast frames, 3 sink frames, 4 sunk and waiting to come back.
     */
    int status;
    /**
     * Height line counted up from the bottom: draw subtracts it from bottomY, and aim gives a
     * negative value the higher gun.
     */
    int lineY;
    /**
     * World position; adding the canvas's scrollOffsetX gives the on-screen x, as move, sail and
     * draw do.
     */
    int offsetX;
    int color;
    int health;
    /**
     * Shells ready to fire: aim takes one away, and update adds back those counted in
     * collectedCount.
     */
    int shellCount;
    int collectedCount;
    /**
     * 0 for the ship you command: only its hits go to the round's hit count.
     */
    int hitsLeft;
    int[][] hitZones;
    Ship[] shells;
    /**
     * Frames left before aim will fire again; tickCooldown sets it, and it counts down only while
     * the ship is afloat.
     */
    int cooldown;
    /**
     * Either +1 or -1: the starting sign alternates with number, and sail flips it at the screen
     * edges.
     */
    int direction;
    /**
     * Frame counter used by attack and escort, reset whenever a shot goes.
     */
    int fireTick;
    int healTick;
    /**
     * Frames spent at status 4; comeBack waits until it reaches 30.
     */
    int waitTick;
    static Random random = new Random();

    public Fleet(RenreLixCanvas world, char type, int n) {
        this.world = world;
        this.type = type;
        this.number = n;
        this.auxValue = 1;
        this.hitsLeft = (type == 'B' && n == 0) ? 0 : 1;
        this.hitZones = (type == 'B') ? world.bigShipPieces : world.smallShipPieces;
        // The ship adds itself to the canvas's sprite array, which must still have a free slot at
        // spriteCount.
        world.sprites[world.spriteCount++] = this;
        // 宽128的屏幕同时最多4颗炮弹，大屏幕5颗
        this.shells = new Ship[(world.screenWidth <= 128) ? 4 : 5];
        for (int i = 0; i < this.shells.length; i++) {
            this.shells[i] = new Ship(world, this, i);
        }
        // clear leaves the ship at status 0 with a full shell count, so nothing is at sea until
        // place is called.
        clear();
    }

    public void clear() {
        this.status = 0;
        this.health = 0;
        for (int i = 0; i < this.shells.length; i++) {
            this.shells[i].reset();
        }
        this.shellCount = this.shells.length;
        this.collectedCount = 0;
        this.cooldown = 0;
    }

    public void place(int x, int y, int color) {
        // Resetting first returns every shell to idle and ends any cooldown, which lets comeBack
        // use place to respawn.
        clear();
        this.status = 1;
        this.offsetX = x;
        this.lineY = y;
        this.screenX = x;
        this.screenY = y;
        this.color = color;
        this.health = 100;
        // Even numbers start moving right and odd ones left: ships 0 and 2 get +1, ship 1 gets -1.
        this.direction = (this.number % 2 == 0) ? 1 : -1;
        this.fireTick = 0;
        this.healTick = 0;
        this.waitTick = 0;
    }

    public boolean isOnScreen() {
        return this.status == 1;
    }

    public boolean isActive() {
        return this.status >= 1 && this.status <= 3;
    }

    public void drift() {
        if (this.status >= 1 && this.status <= 3) {
            this.offsetX += 200;
            this.screenX = this.offsetX;
        }
    }

    /**
     * k 0, 1, 2 (keys 2, 5, 8) fire at elevation 30, 35, 40: each reaches further out to sea.
     */
    public void fire(int k) {
        aim(30 + 5 * k, 90);
    }

    /**
     * Readies an idle shell at the gun. Returns false when the ship is not afloat, still stunned by
     * a missile, or has no shell ready.
     */
    public boolean aim(int range, int angle) {
        if (this.status != 1 || this.cooldown > 0) {
            return false;
        }
        for (int i = 0; i < this.shells.length; i++) {
            if (this.shells[i].state == Ship.STATE_IDLE) {
                // 后排大船的炮位较高，炮弹才能打到敌船
                int gunHeight = (this.lineY < 0) ? 30 : 10;
                // The gun sits 46 px in from the left edge of a big hull and 23 px in on a small
                // one; attack and escort measure dx between these same points.
                int gunX = this.offsetX + ((this.type == 'B') ? 46 : 23);
                this.shells[i].prepare(gunX, this.lineY, gunHeight, range, angle, 0);
                // A shell counts again only after update collects it, so at most shells.length
                // shots are in flight; FleetRulesTest fires six and sees five go.
                this.shellCount--;
                // Only your own ship's shots count towards shotsFired and play the sound; shots
                // from enemies and the escort do not.
                if (this == this.world.playerShip) {
                    this.world.shotsFired++;
                    this.world.playSound();
                }
                return true;
            }
        }
        return false;
    }

    public void move(char direction) {
        // Example with screenWidth 176: a ship at screen x 95 can still step right to 98, but at
        // 96 it cannot, because 96 + 80 is not below 176.
        int x = this.offsetX + this.world.scrollOffsetX;
        if (this.status != 1) {
            return;
        }
        if (direction == 'L' && x > 0) {
            this.offsetX -= 3;
        } else if (direction == 'R' && x + 80 < this.world.screenWidth) {
            this.offsetX += 3;
        }
        this.screenX = this.offsetX;
    }

    public void registerHit() {
        if (this.status != 1) {
            return;
        }
        // Big ships lose 5 per hit and small ones 25, so from full health an enemy sinks on the
        // fourth hit and a big ship on the twentieth.
        this.health -= (this.type == 'B') ? 5 : 25;
        // The sinking bookkeeping runs only once, because status leaves 1 here and the guard above
        // ignores any later hits.
        if (this.health <= 0) {
            this.health = 0;
            this.status = 2;
            this.auxIndex = 0;
            this.auxCount = 0;
            if (this.type == 'S') {
                this.world.sunkCount++;
            } else if (this == this.world.playerShip) {
                this.world.roundOver = true;
            }
        }
    }

    /**
     * A missile hit keeps the ship from firing for n frames.
     */
    public void tickCooldown(int n) {
        this.cooldown = n;
    }

    public void update() {
        for (int i = 0; i < this.shells.length; i++) {
            // collect runs on every shell before the status check, even for a ship at status 0.
            this.shells[i].collect();
        }
        this.shellCount += this.collectedCount;
        this.collectedCount = 0;
        if (this.status == 0) {
            return;
        }
        // 与其他精灵一样每帧左移4，镜头右移4，船在屏幕上不动
        this.offsetX -= 4;
        if (this.status == 1) {
            // Cooldown counts down only while afloat, so a ship stunned and then sunk keeps its
            // remaining frames until place clears them.
            if (this.cooldown > 0) {
                this.cooldown--;
            }
            if (this.type == 'S') {
                sail();
                heal();
                attack();
            } else if (this != this.world.playerShip) {
                escort();
            }
        } else if (this.status == 2 || this.status == 3) {
            // 爆炸6帧、下沉8帧，每帧显示2次
            this.auxCount++;
            // With two updates per image, the blast covers auxIndex 0 to 5 over 12 updates and the
            // sinking covers 6 to 13 over 16 more, so status reaches 4 after 28 updates.
            if (this.auxCount == 2) {
                this.auxCount = 0;
                this.auxIndex++;
                if (this.auxIndex == 6) {
                    this.status = 3;
                } else if (this.auxIndex == 14) {
                    this.status = 4;
                    this.waitTick = 0;
                }
            }
        } else if (this.status == 4 && this.type == 'S') {
            comeBack();
        }
        this.screenX = this.offsetX;
    }

    public void sail() {
        int x = this.offsetX + this.world.scrollOffsetX;
        // The ship turns around at the left edge or 40 px short of the right edge, then moves one
        // pixel in its direction.
        if (x <= 0) {
            this.direction = 1;
        } else if (x >= this.world.screenWidth - 40) {
            this.direction = -1;
        }
        this.offsetX += this.direction;
    }

    /**
     * 第1、3、6局所有敌船，第2、5局0号敌船，每20帧补1点血。
     */
    public void heal() {
        int level = this.world.level;
        // level is zero-based, so level 0 is the first round in the comment above.
        boolean heals = level == 0 || level == 2 || level == 5 || ((level == 1 || level == 4) && this.number == 0);
        if (heals && this.health < 100) {
            this.healTick++;
            // One point every 20 afloat frames: from 50 health, 20 updates give 51, which
            // FleetRulesTest checks level by level.
            if (this.healTick == 20) {
                this.healTick = 0;
                this.health++;
            }
        }
    }

    /**
     * Fires a shell at your ship now and then, aimed at its hull; difficulty 高 fires more often and
     * aims truer. The missile goes when the fleet's pace is due and this ship is over your hull.
     */
    public void attack() {
        Fleet player = this.world.playerShip;
        if (player == null || player.status != 1) {
            return;
        }
        int hard = this.world.chosenDifficulty;
        // Distance from this ship's gun to your gun; a positive value means your ship is to the
        // right.
        int dx = player.offsetX + 46 - (this.offsetX + 23);
        this.fireTick++;
        // The pace is staggered per ship. On 高, ship 0 fires every 40 frames and ship 2 every 54;
        // otherwise every 70 and 84.
        if (this.fireTick >= ((hard == 1) ? 40 : 70) + this.number * 7) {
            this.fireTick = 0;
            // The angle is 90 plus three quarters of a degree per pixel of dx, clamped to 80..100:
            // dx 8 on 高 gives 96. On other difficulties, up to 5 either way is added at random.
            int angle = 90 + dx * 3 / 4 + ((hard == 1) ? 0 : random.nextInt(11) - 5);
            aim(35 + random.nextInt(6), Math.max(80, Math.min(100, angle)));
        }
        // resetTick is shared by every enemy on the canvas, so each afloat enemy raises it once
        // per frame and the missile is due sooner when more enemies are afloat.
        this.world.resetTick++;
        // The single missile launches only while it is idle and only when this ship's gun is
        // within 20 px of yours.
        if (this.world.resetTick >= ((hard == 1) ? 100 : 160) && this.world.missile.state == Missile.STATE_IDLE
                && dx >= -20 && dx <= 20) {
            this.world.resetTick = 0;
            this.world.restartCount++;
            this.world.missile.stepFlight(this.offsetX + 23, this.lineY, 10);
        }
    }

    /**
     * The second big ship (levels 5 and 6) fires on its own at the nearest enemy.
     */
    public void escort() {
        this.fireTick++;
        if (this.fireTick < 50) {
            return;
        }
        // Fires at the first afloat enemy in index order. While none is afloat, fireTick keeps
        // rising past 50, so the shot goes in the first frame one appears.
        for (int i = 0; i < 3; i++) {
            Fleet enemy = this.world.smallShips[i];
            if (enemy.status == 1) {
                this.fireTick = 0;
                int dx = enemy.offsetX + 23 - (this.offsetX + 46);
                // Range 40 is the longest that fire uses; only the angle follows the target.
                aim(40, Math.max(80, Math.min(100, 90 + dx * 3 / 4)));
                return;
            }
        }
    }

    /**
     * A sunk enemy returns to its place after 30 frames, as long as the ships afloat are fewer than
     * the sinkings still needed, so the sunk count stops exactly at the level's target.
     */
    public void comeBack() {
        this.waitTick++;
        if (this.waitTick < 30) {
            return;
        }
        // This ship is at status 4 here, so the tally counts only the other enemies.
        int afloat = 0;
        for (int i = 0; i < 3; i++) {
            if (this.world.smallShips[i].status == 1) {
                afloat++;
            }
        }
        // Example with a target of 4: 1 sunk plus 1 afloat is 2, which is below 4, so the ship
        // returns. With 3 sunk and 1 afloat the sum is 4, so it stays down.
        if (this.world.sunkCount + afloat < this.world.sinkTargets[this.world.level]) {
            int[] at = this.world.smallShipLayout[this.number];
            // The layout x is a screen position, so the current scroll is subtracted to give the
            // world offsetX that place expects.
            place(at[0] - this.world.scrollOffsetX, at[1], at[2]);
        }
    }

    public void draw(Graphics g) {
        int x = this.offsetX + this.world.scrollOffsetX;
        // A larger lineY draws the ship further up, and scrollOffsetY shifts the whole scene
        // vertically.
        int y = this.world.bottomY - this.lineY + this.world.scrollOffsetY;
        Image ship = (this.type == 'B') ? this.world.bigShipImage : this.world.smallShipImage;
        if (this.status == 1 || this.status == 2) {
            // The hull still shows under the blast frames but not under the sinking frames.
            g.drawImage(ship, x, y - ship.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
        if (this.status == 2 || this.status == 3) {
            int[] frame = ((this.type == 'B') ? this.world.bigFrames : this.world.smallFrames)[this.auxIndex];
            Image image;
            if (this.status == 2) {
                image = (this.type == 'B') ? this.world.bigBlastImage : this.world.smallBlastImage;
            } else {
                image = (this.type == 'B') ? this.world.bigSinkImage : this.world.smallSinkImage;
            }
            this.world.drawImagePart(g, image, frame[0], frame[1], frame[2], frame[3],
                    x + (ship.getWidth() - frame[2]) / 2, y - frame[3], 'A');
        }
    }
}
