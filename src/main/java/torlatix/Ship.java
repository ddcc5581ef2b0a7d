/*
 * Models one shell fired by a fleet's ship as a small state machine: idle, ready, flying, then
 * splashing or bursting, then done, and back to idle through collect. The constructor registers
 * the shell in world.sprites, and update dispatches on state each frame. Ready shells count down a
 * launch delay, flying shells recompute a ballistic point from speed and test line crossings, and
 * splash and burst states count animation ticks. Type 'B' shells move toward larger y and test
 * world.smallShips. Type 'S' shells move toward smaller y and test world.bigShips. draw picks
 * sprite frames from the tick counters.
 */
package torlatix;

import javax.microedition.lcdui.Graphics;

public class Ship extends Actor {
   RenreLixCanvas world;
   /**
    * Position within the fleet, assigned by the constructor.
    */
   int index = -1;
   Fleet fleet;
   /**
    * Copied from the fleet. Only 'B' and 'S' select path, targeting and drawing branches.
    */
   char type;
   /**
    * The fleet that was hit, set by isInside and cleared by setParams and at the end of a burst.
    */
   Fleet target;
   int state;
   static final int STATE_IDLE = 0;
   static final int STATE_READY = 1;
   static final int STATE_FLYING = 2;
   static final int STATE_SPLASHING = 3;
   static final int STATE_BURSTING = 4;
   static final int STATE_DONE = 5;
   int delayCount;
   int launchDelay;
   /**
    * Counts advance calls since launch and drives the launch animation. It is reset to 0 on
    * impact.
    */
   int flightTicks;
   int splashTicks;
   int burstTicks;
   int horizontalOffset;
   int verticalOffset;
   /**
    * Acts as elapsed time. It starts at 0 on launch and grows by accel on each advance.
    */
   int speed;
   int accel;
   int baseSpeed = 30000;
   int horizontalSpeed;
   int verticalSpeed;
   int startX;
   int startY;
   /**
    * Height of the launch point, added to the vertical offset in computePath.
    */
   int baseHeight;
   /**
    * Newly computed path point. tryStrike compares it with the previous point still held in
    * screenX, screenY and height.
    */
   int impactX;
   int impactY;
   int impactZ;
   /**
    * Point where the path crosses a fleet line, filled by findTarget and used by startBurst.
    */
   int crossX;
   int boundaryY;
   int crossZ;
   /**
    * range and angle are table keys in degrees. rangeRow and angleRow are the row indices found
    * for them.
    */
   int range;
   int angle;
   int rangeRow;
   int angleRow;
   /**
    * Looked up by range: the cosine column scales horizontalSpeed and the sine column scales
    * verticalSpeed.
    */
   int[][] rangeTable;
   {
      // Each row holds an angle in degrees, its sine times 1000 and its cosine times 1000.
      // angleTable below uses the same layout.
      this.rangeTable = new int[][] {

            {
               30, 500, 866
            },
         {
            31, 515, 857
         },
         {
            32, 529, 848
         },
         {
            33, 545, 839
         },
         {
            34, 559, 829
         },
         {
            35, 574, 819
         },
         {
            36, 588, 809
         },
         {
            37, 602, 799
         },
         {
            38, 616, 788
         },
         {
            39, 629, 777
         },
         {
            40, 643, 766
         }
      };
   }
   int[][] angleTable;
   {
      // Angles run from 80 to 100, so the cosine turns negative above 90 and the x shift in
      // computePath changes direction.
      this.angleTable = new int[][] {

            {
               80, 984, 173
            },
         {
            81, 987, 156
         },
         {
            82, 990, 139
         },
         {
            83, 992, 121
         }, 
         {
            84, 994, 104
         },
         {
            85, 996, 87
         },
         {
            86, 997, 69
         },
         {
            87, 998, 52
         },
         {
            88, 999, 34
         },
         {
            89, 999, 17
         },
         {
            90, 1000, 0
         },
         {
            91, 999, -17
         },
         {
            92, 999, -34
         },
         {
            93, 999, -52
         },
         {
            94, 997, -69
         },
         {
            95, 996, -87
         },
         {
            96, 994, -104
         },
         {
            97, 993, -121
         },
         {
            98, 990, -139
         },
         {
            99, 987, -156
         },
         {
            100, 984, -173
         }
      };
   }
   
   /**
    * Appends itself at world.spriteCount, so the sprites array must have room, and starts idle.
    */
   public Ship(final RenreLixCanvas world, final Fleet fleet, final int n) {
      super();
      this.world = world;
      this.auxValue = 0;
      this.fleet = fleet;
      this.index = n;
      this.type = fleet.type;
      this.accel = ((this.type == 'B') ? 100 : 100);
      world.sprites[world.spriteCount++] = this;
      this.reset();
   }
   
   public void drift() {
      // Only ready, flying, splashing and bursting shells follow the 200-unit shift.
      if (this.state >= STATE_READY && this.state <= STATE_BURSTING) {
         this.screenX += 200;
         this.startX += 200;
      }
   }
   
   /**
    * Ready shells are excluded; only shells in flight, splash or burst count as active.
    */
   public boolean isActive() {
      return this.state == STATE_FLYING || this.state == STATE_SPLASHING || this.state == STATE_BURSTING;
   }
   
   public void reset() {
      this.state = STATE_IDLE;
   }
   
   public void markReady() {
      this.state = STATE_READY;
   }
   
   /**
    * With speed 0, the first computePath gives zero offsets, so the impact point equals (startX,
    * startY, baseHeight). advance then moves the sprite there and raises speed to accel.
    */
   public void launch() {
      this.state = STATE_FLYING;
      this.speed = 0;
      this.computePath();
      this.advance();
   }
   
   public void startSplash() {
      this.state = STATE_SPLASHING;
      this.tickSplash();
   }
   
   /**
    * Places the burst at the crossing point, one unit short of the line on the side the shell came
    * from.
    */
   public void startBurst() {
      this.state = STATE_BURSTING;
      this.screenX = this.crossX;
      this.screenY = ((this.type == 'B') ? (this.boundaryY - 1) : (this.boundaryY + 1));
      this.height = this.crossZ;
      this.tickBurst();
   }
   
   public void finish() {
      this.state = STATE_DONE;
   }
   
   /**
    * Only finished shells are counted into fleet.collectedCount and returned to idle for reuse.
    */
   public void collect() {
      if (this.state == STATE_DONE) {
         ++this.fleet.collectedCount;
         this.reset();
      }
   }
   
   public void update() {
      if (this.state == STATE_READY) {
         // The -1 arguments are ignored because a ready shell only counts its delay.
         this.prepare(-1, -1, -1, -1, -1, -1);
      }
      else if (this.state == STATE_FLYING) {
         this.computePath();
         this.tryStrike();
      }
      else if (this.state == STATE_SPLASHING) {
         this.updateSplash();
      }
      else if (this.state == STATE_BURSTING) {
         this.updateBurst();
      }
   }
   
   /**
    * The first call from idle stores parameters without launching. Example with launchDelay 2: two
    * calls raise delayCount to 2 and shift startX by 8, and the third call launches. launchDelay
    * must be zero or more for the counts ever to match.
    */
   public void prepare(final int startX, final int startY, final int baseHeight, final int range, final int angle, final int launchDelay) {
      if (this.state == STATE_IDLE) {
         this.setParams(startX, startY, baseHeight, range, angle, launchDelay);
         this.markReady();
      }
      else if (this.state == STATE_READY) {
         // delayCount counts up from 0 until it equals launchDelay, shifting the start left 4 per
         // update. A launchDelay of 0 launches on the first update.
         if (this.delayCount == this.launchDelay) {
            this.launchDelay = 0;
            this.delayCount = 0;
            this.launch();
         }
         else {
            this.countDelay();
         }
      }
   }
   
   public void tryStrike() {
      if (this.state == STATE_FLYING) {
         // The crossing test runs before the ground test, so a shell that crosses a fleet line on
         // the same tick it goes below ground bursts instead of splashing.
         if (this.findTarget()) {
            this.flightTicks = 0;
            this.startBurst();
            this.target.registerHit();
            // shipsHit is checked after registerHit, using the firing fleet's own hitsLeft and
            // only for 'B' shells.
            if (this.fleet.type == 'B' && this.fleet.hitsLeft == 0) {
               world.shipsHit++;
            }
         } else if (this.impactZ < 0) {
            // The splash is drawn at the new point, flattened to height 0.
            this.screenX = this.impactX;
            this.screenY = this.impactY;
            this.height   = 0;
            this.flightTicks = 0;
            this.startSplash();
         } else {
            this.advance();
         }
      }
   }
   
   /**
    * startSplash already counted tick 1, so the splash lasts until splashTicks reaches 10. draw
    * maps ticks 1–10 to frames 0–4.
    */
   public void updateSplash() {
      if (this.state == STATE_SPLASHING) {
         if (this.splashTicks == 10) {
            this.splashTicks = 0;
            this.finish();
         }
         else {
            this.tickSplash();
         }
      }
   }
   
   /**
    * draw uses burstTicks-1 as frame 0–5, so the count must stay within 1–6.
    */
   public void updateBurst() {
      if (this.state == STATE_BURSTING) {
         if (this.burstTicks == 6) {
            this.burstTicks = 0;
            this.target = null;
            this.finish();
         }
         else {
            this.tickBurst();
         }
      }
   }
   
   /**
    * Skips flight entirely; the shell goes straight to done, so collect still counts it.
    */
   public void cancelReady() {
      if (this.state == STATE_READY) {
         this.delayCount = 0;
         this.finish();
      }
   }
   
   public void setParams(final int startX, final int startY, final int baseHeight, final int range, final int angle, final int launchDelay) {
      this.startX = startX;
      this.startY = startY;
      this.baseHeight = baseHeight;
      this.range = range;
      this.angle = angle;
      this.launchDelay = launchDelay;
      this.target = null;
      // updateStats must follow the range and angle assignments because it looks them up.
      this.updateStats();
   }
   
   public void countDelay() {
      ++this.delayCount;
      this.startX -= 4;
   }
   
   /**
    * speed acts as elapsed time t. horizontalOffset is the distance horizontalSpeed*t and
    * verticalOffset the height verticalSpeed*t - 5*t², both divided by 100000 and measured from
    * the start point on every call. With range 30 and speed 100: distance = 25980*100/100000 =
    * 25, and height = (15000-500)*100/100000 = 14.
    */
   public void computePath() {
      this.horizontalOffset = this.horizontalSpeed * this.speed;
      this.verticalOffset = (this.verticalSpeed - 5 * this.speed) * this.speed;
      this.horizontalOffset /= 100000;
      this.verticalOffset /= 100000;
      // The angleTable cosine column moves the shell along x and the sine column along y. At
      // angle 90 with distance 25 this gives n = 0 and n2 = 25*1000/1000/10 = 2.
      final int n = this.horizontalOffset * this.angleTable[this.angleRow][2] / 1000 / 10;
      int n2 = this.horizontalOffset * this.angleTable[this.angleRow][1] / 1000 / 10;
      int n3 = 0;
      // 'B' heights are divided by 4 and 'S' heights by 3, so the same time gives different arcs.
      if (this.type == 'B') {
         n3 = this.verticalOffset / 4;
      }
      else if (this.type == 'S') {
         n3 = this.verticalOffset / 3;
         // Late in an 'S' flight the shell is pushed further along y and pulled down. Speed 2600
         // adds 10 to n2 and subtracts 10 from n3. Speed 3000 adds 23+2=25 to n2 and subtracts
         // 23+2=25 from n3.
         if (this.speed > 2900) {
            n2 += (this.speed - 2300) / 30 + (this.speed - 2900) / 50;
            n3 -= (this.speed - 2300) / 30 + (this.speed - 2900) / 40;
         }
         else if (this.speed > 2300) {
            n2 += (this.speed - 2300) / 30;
            n3 -= (this.speed - 2300) / 30;
         }
      }
      // Both types subtract the x shift, so x decreases for angles below 90 and increases above
      // 90.
      this.impactX = this.startX - n;
      this.impactY = ((this.type == 'B') ? (this.startY + n2) : (this.startY - n2));
      // A negative value here makes tryStrike splash the shell.
      this.impactZ = this.baseHeight + n3;
   }
   
   public void advance() {
      ++this.flightTicks;
      // Commits the computed point as the drawn position before speed grows for the next
      // computePath.
      this.screenX = this.impactX;
      this.screenY = this.impactY;
      this.height = this.impactZ;
      this.speed += this.accel;
      // Moves the launch point left 4 per tick, the same step used in countDelay and tickBurst.
      this.startX -= 4;
   }
   
   public void tickSplash() {
      ++this.splashTicks;
   }
   
   public void tickBurst() {
      ++this.burstTicks;
      this.screenX -= 4;
   }
   
   /**
    * Linear search that returns the first row whose column 0 equals n, or -1 if no row matches.
    */
   public int findRow(final int[][] array, final int n) {
      int n2 = -1;
      for (int i = 0; i < array.length; ++i) {
         if (array[i][0] == n) {
            n2 = i;
            break;
         }
      }
      return n2;
   }
   
   /**
    * range must be one of 30–40 and angle one of 80–100. Otherwise findRow returns -1 and the
    * table lookups throw. Range 30 gives horizontalSpeed 30000*866/1000 = 25980 and
    * verticalSpeed 15000.
    */
   public void updateStats() {
      this.rangeRow = this.findRow(this.rangeTable, this.range);
      this.angleRow = this.findRow(this.angleTable, this.angle);
      this.horizontalSpeed = this.baseSpeed * this.rangeTable[this.rangeRow][2] / 1000;
      this.verticalSpeed = this.baseSpeed * this.rangeTable[this.rangeRow][1] / 1000;
   }
   
   /**
    * Treats the move from the previous point (screenX, screenY, height) to the new impact point as
    * a segment and interpolates where it crosses a fleet's lineY. Example: screenY 4, impactY 8,
    * lineY 6, height 10, impactZ 2 gives crossZ = (6-8)*(10-2)/(4-8)+2 = 6. The first on-screen
    * fleet whose line is crossed decides the result; later fleets are not tried.
    */
   public boolean findTarget() {
      if (this.type == 'B') {
         for (int i = 0; i < 3; ++i) {
            final Fleet fleet = this.world.smallShips[i];
            if (fleet.isOnScreen()) {
               if (this.impactY > fleet.lineY) {
                  if (this.screenY < fleet.lineY) {
                     this.boundaryY = fleet.lineY;
                     // The divisor cannot be zero here because the line lies strictly between
                     // screenY and impactY.
                     this.crossZ = (this.boundaryY - this.impactY) * (this.height - this.impactZ) / (
                           this.screenY - this.impactY) + this.impactZ;
                     this.crossX = (this.boundaryY - this.impactY) * (this.screenX - this.impactX) / (
                           this.screenY - this.impactY) + this.impactX;
                     return this.isInside(fleet, this.crossX, this.crossZ);
                  }
               }
               else if (this.impactY == fleet.lineY) {
                  this.boundaryY = fleet.lineY;
                  this.crossZ = this.impactZ;
                  this.crossX = this.impactX;
                  return this.isInside(fleet, this.crossX, this.crossZ);
               }
            }
         }
      }
      else if (this.type == 'S') {
         for (int j = 0; j < 2; ++j) {
            final Fleet fleet2 = this.world.bigShips[j];
            if (fleet2.isOnScreen()) {
               if (this.impactY < fleet2.lineY) {
                  if (this.screenY > fleet2.lineY) {
                     this.boundaryY = fleet2.lineY;
                     this.crossZ = (this.boundaryY - this.impactY) * (this.height - this.impactZ) / (
                           this.screenY - this.impactY) + this.impactZ;
                     this.crossX = (this.boundaryY - this.impactY) * (this.screenX - this.impactX) / (
                           this.screenY - this.impactY) + this.impactX;
                     return this.isInside(fleet2, this.crossX, this.crossZ);
                  }
               }
               else if (this.impactY == fleet2.lineY) {
                  this.boundaryY = fleet2.lineY;
                  this.crossZ = this.impactZ;
                  this.crossX = this.impactX;
                  return this.isInside(fleet2, this.crossX, this.crossZ);
               }
            }
         }
      }
      return false;
   }
   
   public boolean isInside(final Fleet target, final int n, final int n2) {
      // 'B' targets test five hit zones and others test four. x is taken relative to
      // target.offsetX and z is absolute, and the first matching zone sets target.
      for (int n3 = (target.type == 'B') ? 5 : 4, i = 0; i < n3; ++i) {
         if (n >= target.offsetX + target.hitZones[i][0] && n <= target.offsetX + target.hitZones[i][1] && 
               n2 >= target.hitZones[i][2] && n2 <= target.hitZones[i][3]) {
            this.target = target;
            return true;
         }
      }
      return false;
   }
   
   /**
    * Screen y is bottomY minus (y + height + margin), so larger y or height draws higher, and the
    * scroll offsets shift everything. 'S' shells draw nothing while splashing.
    */
   public void draw(final Graphics graphics) {
      if (this.type == 'B') {
         if (this.state == STATE_FLYING) {
            // Launch frames: (flightTicks-1)/2 shows each of frames 0–3 for two ticks.
            if (this.flightTicks <= 8) {
               this.world.drawImagePart(graphics, this.world.bigBaseImage, 55 + (this.flightTicks - 1) / 2 * 17, 20, 17, 
                     16, this.startX - 8 + this.world.scrollOffsetX, 
                     this.world.bottomY -(this.startY + 12 + ((this.fleet.lineY == 6) ? 8 : 0)) + this.world.scrollOffsetY, 'A');
            }
            // Shell frame grows every 20 units travelled, capped at 3, and is reversed for 'B'.
            // Example: a distance of 45 gives n=2, which draws frame 1 at source x 9.
            int n = (this.screenY - this.startY) / 20;
            if (n > 3) {
               n = 3;
            }
            this.world.drawImagePart(graphics, this.world.shellImage, (3 - n) * 9, 0, 9, 9, this.screenX - 4 + 
                  this.world.scrollOffsetX, this.world.bottomY - (this.screenY + this.height + 5) + this.world.scrollOffsetY, 'A');
         }
         else if (this.state == STATE_SPLASHING) {
            this.world.drawImagePart(graphics, this.world.bigBaseImage, 60 + (this.splashTicks - 1) / 2 * 5, 36, 5, 5, 
                  this.screenX - 2 + this.world.scrollOffsetX, this.world.bottomY - (this.screenY + this.height + 5) + 
                  this.world.scrollOffsetY, 'A');
         }
         else if (this.state == STATE_BURSTING) {
            // Burst frames are 20 pixels wide, so burstTicks 1–6 selects source x 0–100.
            this.world.drawImagePart(graphics, this.world.bigBaseImage, (this.burstTicks - 1) * 20, 0, 20, 20, 
                  this.screenX - 10 + this.world.scrollOffsetX, this.world.bottomY - (this.screenY + this.height + 15) + 
                  this.world.scrollOffsetY, 'A');
         }
      }
      else if (this.type == 'S') {
         if (this.state == STATE_FLYING) {
            if (this.flightTicks <= 8) {
               // Same two-ticks-per-frame launch animation as 'B', using 7-pixel frames starting
               // at source x 150.
               this.world.drawImagePart(graphics, this.world.smallBaseImage, 150 + (this.flightTicks - 1) / 2 * 7, 16, 7, 
                     6, this.startX - 3 + this.world.scrollOffsetX, 
                     this.world.bottomY - (this.startY + this.baseHeight + 3) + 
                  this.world.scrollOffsetY, 'A');
            }
            int n2 = (this.startY - this.screenY) / 20;
            if (n2 > 3) {
               n2 = 3;
            }
            this.world.drawImagePart(graphics, this.world.shellImage, n2 * 9, 0, 9, 9, this.screenX - 4 + this.world.scrollOffsetX, 
                  this.world.bottomY - (this.screenY + this.height + 5) + this.world.scrollOffsetY, 'A');
         }
         else if (this.state == STATE_BURSTING) {
            // Uses 25-pixel-wide 'S' burst frames, so burstTicks 1–6 selects source x 0–125.
            this.world.drawImagePart(graphics, this.world.smallBaseImage, (this.burstTicks - 1) * 25, 0, 25, 26, 
                  this.screenX - 12 + this.world.scrollOffsetX, 
                  this.world.bottomY - (this.screenY + this.height + 20) + this.world.scrollOffsetY, 'A');
         }
      }
   }
}
