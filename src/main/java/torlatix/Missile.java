/*
 * Simulates a projectile flying in an arc through (x, depth y, height z) space and tests whether
 * it strikes either of the game's two big ships. The constructor adds the object to the canvas's
 * sprite array, so the canvas drives it through update and draw. The first stepFlight call on an
 * idle missile fixes the origin and launches it. After that, each update advances one time step,
 * checks the segment just travelled for a hit, and ends the flight on a hit or once height drops
 * below zero. A finished missile waits through a short countdown, then returns to idle.
 */
package torlatix;

import javax.microedition.lcdui.Graphics;

// 导弹
public class Missile extends Actor {
    RenreLixCanvas game;
    /**
     * STATE_IDLE, STATE_ACTIVE in flight, or STATE_DONE finished and counting down.
     */
    int state;
    static final int STATE_IDLE = 0;
    static final int STATE_ACTIVE = 1;
    static final int STATE_DONE = 2;
    int steps;
    int delayCount;
    int delayLimit = 10;
    int horizontalOffset;
    int verticalOffset;
    int elapsedTime;
    int timeStep = 100;
    int launchSpeed = 30000;
    int horizontalSpeed;
    int verticalSpeed;
    int baseX;
    int baseY;
    int baseZ;
    int posX;
    int posY;
    int posZ;
    int hitX;
    int hitY;
    int hitZ;
    Fleet target;

    public Missile(RenreLixCanvas g) {
        this.game = g;
        this.auxValue = 2;
        // Takes the next free slot, so the array must have room.
        g.sprites[g.spriteCount++] = this;
        reset();
    }

    /**
     * Shifting baseX as well as screenX keeps later trajectory steps, which start from baseX,
     * moved by the same 200.
     */
    public void drift() {
        if (this.state == STATE_ACTIVE) {
            this.screenX = this.screenX + 200;
            this.baseX = this.baseX + 200;
        }
    }

    public boolean isActive() {
        return this.state == STATE_ACTIVE;
    }

    public void reset() {
        this.state = STATE_IDLE;
        clearState();
    }

    /**
     * At elapsedTime 0 both offsets are zero, so the first drawn point is the origin itself.
     */
    public void launch() {
        this.state = STATE_ACTIVE;
        this.elapsedTime = 0;
        computeTrajectory();
        applyStep();
    }

    public void finish() {
        this.state = STATE_DONE;
    }

    /**
     * The coordinates matter only when idle; update passes -1 for each because the missile is
     * already in flight by then.
     */
    public void stepFlight(int x, int y, int z) {
        if (this.state == STATE_IDLE) {
            setOrigin(x, y, z);
            launch();
            return;
        }
        if (this.state == STATE_ACTIVE) {
            // computeTrajectory overwrites only pos*, while screen* and height still hold the
            // previous drawn point. checkHit needs both ends of that step, so applyStep must come
            // after it.
            computeTrajectory();
            if (checkHit()) {
                this.steps = 0;
                finish();
                this.target.tickCooldown(20);
            } else if (this.posZ < 0) {
                this.steps = 0;
                finish();
            } else {
                applyStep();
            }
        }
    }

    /**
     * delayCount is 0 after reset, so with delayLimit 10 the first ten calls count up to 10 and
     * the eleventh returns the missile to idle.
     */
    public void tickCooldown() {
        if (this.state == STATE_DONE) {
            if (this.delayCount == this.delayLimit) {
                this.delayCount = 0;
                reset();
            } else {
                countDelay();
            }
        }
    }

    public void clearState() {
        this.height = 0;
        this.screenY = 0;
        this.screenX = 0;
        this.delayCount = 0;
        this.steps = 0;
    }

    public void setOrigin(int x, int y, int z) {
        this.baseX = x;
        this.baseY = y;
        this.baseZ = z;
        this.target = null;
        computeSpeeds();
    }

    /**
     * Multiplying by time before dividing by 100000 keeps precision. With speeds 19290 and 22980,
     * at t 1000 the horizontal offset is 192, giving depth 19, and the vertical offset is
     * (22980-5000)*1000/100000 = 179, giving vOff 59. Past t 2700 the path gains extra depth and
     * extra drop: at t 3300, depth is 63+10+6 = 79 and vOff is 71-20 = 51.
     */
    public void computeTrajectory() {
        this.horizontalOffset = this.horizontalSpeed * this.elapsedTime;
        this.verticalOffset = (this.verticalSpeed - (5 * this.elapsedTime)) * this.elapsedTime;
        this.horizontalOffset = this.horizontalOffset / 100000;
        this.verticalOffset = this.verticalOffset / 100000;
        int depth = this.horizontalOffset / 10;
        int vOff = this.verticalOffset / 3;
        if (this.elapsedTime > 3000) {
            depth = (depth + ((this.elapsedTime - 2700) / 60)) + ((this.elapsedTime - 3000) / 50);
            vOff = vOff - ((this.elapsedTime - 2700) / 30);
        } else if (this.elapsedTime > 2700) {
            depth = depth + ((this.elapsedTime - 2700) / 60);
            vOff = vOff - ((this.elapsedTime - 2700) / 30);
        }
        // Horizontal position follows baseX alone, which moves by applyStep's -4 and drift's +200.
        this.posX = this.baseX;
        this.posY = this.baseY - depth;
        this.posZ = this.baseZ + vOff;
    }

    /**
     * After this step, screen* and height mark the start of the next step's segment.
     */
    public void applyStep() {
        this.steps++;
        this.screenX = this.posX;
        this.screenY = this.posY;
        this.height = this.posZ;
        this.elapsedTime += this.timeStep;
        // The origin creeps 4 units left every step, and posX follows it.
        this.baseX -= 4;
    }

    public void countDelay() {
        this.delayCount++;
    }

    /**
     * Treats the step as a line from the previous point (screenX, screenY, height) to the new one
     * (posX, posY, posZ); posY shrinks as depth grows. For each ship with status 1 whose y the
     * step crosses, it interpolates x and height at that y. A hit needs x within screenX+14..+74
     * and height within 0..60. The first ship hit becomes the target.
     */
    public boolean checkHit() {
        for (int i = 0; i < 2; i++) {
            Fleet ship = this.game.bigShips[i];
            if (ship.status == 1) {
                if (this.posY < ship.screenY) {
                    if (this.screenY > ship.screenY) {
                        this.hitY = ship.screenY;
                        // The denominator is positive because screenY > ship.screenY > posY.
                        // Example: previous point (50, 100, 40), new point (46, 90, 30), ship at y
                        // 95 gives hitZ = 5*10/10+30 = 35 and hitX = 5*4/10+46 = 48.
                        this.hitZ = (((this.hitY - this.posY) * (this.height - this.posZ)) / (this.screenY - this.posY)) + this.posZ;
                        this.hitX = ((this.hitY - this.posY) * (this.screenX - this.posX)) / (this.screenY - this.posY);
                        this.hitX += this.posX;
                        if (this.hitX >= ship.screenX + 14
                                && this.hitX <= ship.screenX + 74
                                && this.hitZ >= 0
                                && this.hitZ <= 60) {
                            this.target = ship;
                            return true;
                        }
                    }
                } else if (this.posY == ship.screenY) {
                    this.hitY = ship.screenY;
                    this.hitZ = this.posZ;
                    this.hitX = this.posX;
                    if (this.hitX >= ship.screenX + 14
                            && this.hitX <= ship.screenX + 74
                            && this.hitZ >= 0
                            && this.hitZ <= 60) {
                        this.target = ship;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean isInHitZone(Fleet ship, int x, int y) {
        return x >= ship.screenX + 14
                && x <= ship.screenX + 74
                && y >= 0
                && y <= 60;
    }

    /**
     * With the default launchSpeed of 30000, this gives 19290 and 22980.
     */
    public void computeSpeeds() {
        this.horizontalSpeed = (this.launchSpeed * 643) / 1000;
        this.verticalSpeed = (this.launchSpeed * 766) / 1000;
    }

    /**
     * Frames are 18 by 18 and centred by the -9 offsets. Above height 45 the frame at x 0 is used,
     * otherwise the one at x 18. Both depth and height raise the sprite on screen because they are
     * subtracted from bottomY.
     */
    public void draw(Graphics g) {
        if (this.state == STATE_ACTIVE) {
            if (this.height > 45) {
                this.game.drawImagePart(g, this.game.bloodFlagImage, 0, 0, 18, 18,
                        (this.screenX - 9) + this.game.scrollOffsetX,
                        (this.game.bottomY - ((this.screenY + this.height) + 9)) + this.game.scrollOffsetY,
                        'A');
            } else {
                this.game.drawImagePart(g, this.game.bloodFlagImage, 18, 0, 18, 18,
                        (this.screenX - 9) + this.game.scrollOffsetX,
                        (this.game.bottomY - ((this.screenY + this.height) + 9)) + this.game.scrollOffsetY,
                        'A');
            }
        }
    }

    /**
     * Idle missiles do nothing here; they start only through a stepFlight call from outside.
     */
    public void update() {
        if (this.state == STATE_ACTIVE) {
            stepFlight(-1, -1, -1);
        } else if (this.state == STATE_DONE) {
            tickCooldown();
        }
    }
}
