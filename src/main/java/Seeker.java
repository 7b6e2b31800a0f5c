/*
 * A steerable object in the world that moves by fixed-point velocity and is controlled through
 * synthetic key presses. update runs only in stage 7, at most once per 10 ms: it bends velocity
 * toward the heading, moves and wraps the position, then calls EntityUpdater.update. For phase 8
 * that call reaches updateSeeker, which steers through alignHeading and steerToward. Those go
 * through handleKey to turn, which steps through 16 directions, and to applyThrust, which runs at
 * most once per 50 ms. paint draws a rotated sprite from Icons.tankImages, a second image under
 * it, and a pulsing ring in stage 7.
 */
import com.nokia.mid.ui.DirectGraphics;

import java.util.Date;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

class Seeker extends GameObject {
    /**
     * thrust and maxSpeed are in whole cells; velocities are kept times 100, so maxSpeed 8 caps
     * abs(vx) + abs(vy) at 800.
     */
    private int thrust = 1;
    private int maxSpeed = 8;
    private int currentSpeed = 0;
    /**
     * heading is an angle in degrees and is kept within 0 to 360 by turn; direction is the vector
     * for the current direction index.
     */
    private int heading;
    /**
     * Counts calls to turn, so that a direction step happens on every second call.
     */
    private int turnStep = 0;
    /**
     * velocity divided by 100 and truncated toward zero; speed() reads it.
     */
    private int[] cellVelocity = new int[2];
    private int[] direction = new int[2];
    private static final int SCALE = 100;
    // Position in hundredths of a map cell
    private int fixedX;
    private int fixedY;
    int hitCount = 0;
    private Date lastThrustTime;
    private Date currentTime;
    private int[] velocity = new int[2];

    Seeker(World world, int x, int y, int type, int variant) {
        this.variant = variant;
        this.phase = 8;
        this.world = world;
        world.add(this);
        this.spawnTime = GameScreen.now;
        this.lastThrustTime = GameScreen.now;
        this.type = type;
        this.bounds[0] = x;
        this.bounds[1] = y;
        this.bounds[2] = 100;
        this.bounds[3] = 100;
        this.bounds[4] = 1;
        this.fixedX = this.bounds[0] * 100;
        this.fixedY = this.bounds[1] * 100;
        this.heading = StoryText.randomInt(4);
        this.direction[0] = this.heading;
        // Until the first turn, direction comes from the angle itself: heading 0 gives (0, -90).
        this.direction[1] = -(90 - this.heading);
    }

    void paint(Graphics graphics, DirectGraphics directGraphics) {
        GameObject.saveClip(graphics);
        // frame is the direction index times 4: frame / 16 picks the quarter and the rotation, and
        // frame / 4 % 4 picks one of four images. For direction 5, frame is 20, the rotation is
        // ROTATE_270 and the image is 1.
        int frame = GameObject.angleToDirection(this.heading) * 4;
        int rotation = 0;
        if (frame / 16 == 1) {
            rotation = DirectGraphics.ROTATE_270;
        } else if (frame / 16 == 2) {
            rotation = DirectGraphics.ROTATE_180;
        } else if (frame / 16 == 3) {
            rotation = DirectGraphics.ROTATE_90;
        }

        // Images 4 to 7 are drawn first, offset by (-20, -25) and clipped to a 100 by 100 box, so
        // the main image ends up on top.
        graphics.setClip(this.getWorldX() - this.world.getViewX() - 15, this.getWorldY() - this.world.getViewY() - 20, this.bounds[2], this.bounds[3]);
        directGraphics.drawImage(Icons.tankImages[0][4 + frame / 4 % 4], this.getWorldX() - this.world.getViewX() - 20, this.getWorldY() - this.world.getViewY() - 25, 0, rotation);
        GameObject.restoreClip(graphics);
        graphics.setClip(this.bounds[0] - this.world.getViewX(), this.bounds[1] - this.world.getViewY(), Icons.sizes[frame + 2], Icons.sizes[frame + 3]);
        directGraphics.drawImage(Icons.tankImages[0][frame / 4 % 4], this.getWorldX() - this.world.getViewX(), this.getWorldY() - this.world.getViewY(), 0, rotation);
        GameObject.restoreClip(graphics);
        // The ring is shown only while Map.stage is 7.
        if (Map.stage != 7) {
            return;
        }

        if (this.variant == 0) {
            graphics.setColor(0x00ff00);
        } else {
            // A variant other than 0 or 1 gets no ring.
            if (this.variant != 1) {
                GameObject.restoreClip(graphics);
                return;
            }

            graphics.setColor(0xff0000);
        }

        // Pulsing ring around the sprite
        int counter = (int)this.world.frames;
        // ringSize cycles through 0, 8, ..., 56 as the world frame counter advances; at frame 11
        // it is 24, and the arc is centred on the sprite's size from Icons.sizes.
        int ringSize = counter % 8 * 8;
        graphics.drawArc(this.getWorldX() - this.world.getViewX() + Icons.sizes[frame + 2] / 2 - ringSize / 2, this.getWorldY() - this.world.getViewY() + Icons.sizes[frame + 3] / 2 - ringSize / 2, ringSize, ringSize, 0, 360);
    }

    /**
     * Per-step movement. It runs only in Map.stage 7 and at most once per 10 ms; spawnTime holds
     * the time of the last step.
     */
    void update(GameObject object) {
        if (Map.stage != 7) {
            return;
        }

        Seeker seeker = (Seeker)object;
        seeker.expireTime = GameScreen.now;
        if (seeker.expireTime.getTime() - seeker.spawnTime.getTime() < 10L) {
            return;
        }

        // Bend the velocity towards the heading while keeping its magnitude
        int magnitude = Math.abs(seeker.velocity[0]) + Math.abs(seeker.velocity[1]);
        int directionLength = Math.abs(seeker.direction[0]) + Math.abs(seeker.direction[1]);
        int[] next = new int[]{seeker.velocity[0], seeker.velocity[1]};
        next[0] += seeker.direction[0] * magnitude / 4 / directionLength;
        next[1] += seeker.direction[1] * magnitude / 4 / directionLength;
        int nextLength = Math.abs(next[0]) + Math.abs(next[1]);
        // A zero length is skipped to avoid division by zero, which leaves next at zero.
        if (nextLength != 0 && nextLength != seeker.currentSpeed) {
            next[0] = next[0] * seeker.currentSpeed / nextLength;
            next[1] = next[1] * seeker.currentSpeed / nextLength;
        }

        seeker.velocity[0] = next[0];
        seeker.velocity[1] = next[1];
        seeker.cellVelocity[0] = seeker.velocity[0] / 100;
        seeker.cellVelocity[1] = seeker.velocity[1] / 100;
        seeker.fixedX += seeker.velocity[0];
        seeker.fixedY += seeker.velocity[1];
        // Wrap around the map edges
        if (seeker.bounds[0] < 0) {
            seeker.fixedX += 100 * seeker.world.width;
        }

        if (seeker.bounds[1] < 0) {
            seeker.fixedY += 100 * seeker.world.height;
        }

        if (seeker.bounds[0] >= seeker.world.width) {
            seeker.fixedX -= 100 * seeker.world.width;
        }

        if (seeker.bounds[1] >= seeker.world.height) {
            seeker.fixedY -= 100 * seeker.world.height;
        }

        seeker.bounds[0] = seeker.fixedX / 100;
        seeker.bounds[1] = seeker.fixedY / 100;
        seeker.spawnTime = seeker.expireTime;
        // The AI steering for this object therefore runs inside its own movement step;
        // EntityUpdater returns early while paused, but the radar dot is still drawn.
        EntityUpdater.update(seeker);
        // Radar dot
        GameScreen.radarGraphics.setColor(0xffffff);
        // The radar position is the offset from the view divided by 25 plus 13, so a seeker 250
        // pixels right of the view's origin is drawn at x 23.
        GameScreen.radarGraphics.fillArc((seeker.getCenterX() - seeker.world.getViewX()) / 25 + 13, (seeker.getCenterY() - seeker.world.getViewY()) / 25 + 13, 4, 4, 0, 386);
    }

    /**
     * Right or 6 and left or 4 turn the seeker, down or 8 slows it, up or 2 thrusts, and any other
     * key is ignored.
     */
    static void handleKey(Seeker seeker, int key) {
        switch(key) {
        case MainCanvas.KEY_RIGHT:
        case Canvas.KEY_NUM6:
            turn(seeker, 1);
            break;
        case MainCanvas.KEY_LEFT:
        case Canvas.KEY_NUM4:
            turn(seeker, -1);
            break;
        case MainCanvas.KEY_DOWN:
        case Canvas.KEY_NUM8:
            applyThrust(seeker, -1);
            break;
        case MainCanvas.KEY_UP:
        case Canvas.KEY_NUM2:
            applyThrust(seeker, 1);
        }

    }

    /**
     * currentSpeed is left as it is. With velocity zero, update adds nothing until the next
     * thrust.
     */
    void reset() {
        this.cellVelocity[0] = 0;
        this.cellVelocity[1] = 0;
        this.velocity[0] = 0;
        this.velocity[1] = 0;
    }

    private static void applyThrust(Seeker seeker, int sign) {
        seeker.currentTime = GameScreen.now;
        // Thrust and braking are limited to one per 50 ms, but turning has no such limit.
        if (seeker.currentTime.getTime() - seeker.lastThrustTime.getTime() < 50L) {
            return;
        }

        seeker.lastThrustTime = seeker.currentTime;
        if (sign < 0) {
            seeker.decelerate();
        } else {
            int[] next = new int[]{seeker.velocity[0], seeker.velocity[1]};
            // This adds thrust * 100 split along direction in proportion to its components:
            // direction (0, -90) adds (0, -100).
            next[0] += seeker.thrust * seeker.direction[0] * 100 / (Math.abs(seeker.direction[0]) + Math.abs(seeker.direction[1]));
            next[1] += seeker.thrust * seeker.direction[1] * 100 / (Math.abs(seeker.direction[0]) + Math.abs(seeker.direction[1]));
            seeker.velocity[0] = next[0];
            seeker.velocity[1] = next[1];
            // The sum is rescaled to the cap when it goes over: (700, -200), with length 900,
            // becomes (622, -177), because Java division truncates toward zero.
            if (Math.abs(next[0]) + Math.abs(next[1]) > seeker.maxSpeed * 100) {
                seeker.velocity[0] = next[0] * seeker.maxSpeed * 100 / (Math.abs(next[0]) + Math.abs(next[1]));
                seeker.velocity[1] = next[1] * seeker.maxSpeed * 100 / (Math.abs(next[0]) + Math.abs(next[1]));
            }

            seeker.cellVelocity[0] = seeker.velocity[0] / 100;
            seeker.cellVelocity[1] = seeker.velocity[1] / 100;
            // update rescales to this value on every step.
            seeker.currentSpeed = Math.abs(seeker.velocity[0]) + Math.abs(seeker.velocity[1]);
        }
    }

    private void decelerate() {
        // Below 200 the velocity is zeroed and the steps below then skip both components.
        // Otherwise each non-zero component moves 33 toward zero, so 300 becomes 267.
        if (Math.abs(this.velocity[0]) + Math.abs(this.velocity[1]) < 200) {
            this.reset();
        }

        if (this.velocity[0] != 0) {
            this.velocity[0] -= 100 * this.thrust * this.velocity[0] / 3 / Math.abs(this.velocity[0]);
        }

        if (this.velocity[1] != 0) {
            this.velocity[1] -= 100 * this.thrust * this.velocity[1] / 3 / Math.abs(this.velocity[1]);
        }

        this.cellVelocity[0] = this.velocity[0] / 100;
        this.cellVelocity[1] = this.velocity[1] / 100;
        this.currentSpeed = Math.abs(this.velocity[0]) + Math.abs(this.velocity[1]);
    }

    private static void turn(Seeker seeker, int sign) {
        // Turns one direction step on every second call
        ++seeker.turnStep;
        // With integer division, the first call adds sign * 1 / 2, which is 0 for either sign, and
        // the second adds sign * 2 / 2, one step, and resets the count.
        int newDirection = GameObject.angleToDirection(seeker.heading) + sign * seeker.turnStep / 2;
        if (seeker.turnStep > 1) {
            seeker.turnStep = 0;
        }

        // Keeps the index within the 16 directions, 0 to 15.
        if (newDirection > 15) {
            newDirection -= 16;
        }

        if (newDirection < 0) {
            newDirection += 16;
        }

        seeker.heading = GameObject.directionToAngle(newDirection);
        if (seeker.heading > 360) {
            seeker.heading -= 360;
        } else if (seeker.heading < 0) {
            seeker.heading += 360;
        }

        seeker.direction = GameObject.directionToVector(newDirection);
    }

    /**
     * If the target's direction differs by more than one index, the seeker stops and turns the
     * shorter way: a difference of up to 8 turns toward the target, and more turns the other way
     * across the wrap. For current 14 and target 2, the difference is 12, so it turns right
     * through 15 and 0. Otherwise it stops within 50 above speed 1, brakes within 100 above speed
     * 6, and thrusts in all other cases.
     */
    static void steerToward(Seeker seeker, int targetX, int targetY) {
        int[] offset = new int[]{targetX - seeker.getCenterX(), targetY - seeker.getCenterY()};
        int targetDirection = GameObject.vectorToDirection(offset);
        int currentDirection = GameObject.angleToDirection(seeker.heading);
        if (Math.abs(targetDirection - currentDirection) > 1) {
            seeker.reset();
            if (targetDirection - currentDirection < 0) {
                if (currentDirection - targetDirection <= 8) {
                    handleKey(seeker, MainCanvas.KEY_LEFT);
                } else {
                    handleKey(seeker, MainCanvas.KEY_RIGHT);
                }
            } else if (targetDirection - currentDirection <= 8) {
                handleKey(seeker, MainCanvas.KEY_RIGHT);
            } else {
                handleKey(seeker, MainCanvas.KEY_LEFT);
            }
        } else if (seeker.world.distance(seeker, targetX, targetY) < 50 && seeker.speed() > seeker.maxSpeed * 1 / 8) {
            seeker.reset();
        } else if (seeker.world.distance(seeker, targetX, targetY) < 100 && seeker.speed() > seeker.maxSpeed * 4 / 5) {
            handleKey(seeker, MainCanvas.KEY_DOWN);
        } else {
            handleKey(seeker, MainCanvas.KEY_UP);
        }

    }

    /**
     * Uses the same choice of turn as steerToward but acts on any mismatch and never stops or
     * thrusts. Because updateSeeker calls it first, a large mismatch leads to two turn calls in
     * one step, which with turnStep's rule make one direction step.
     */
    static void alignHeading(Seeker seeker, int targetX, int targetY) {
        int[] offset = new int[]{targetX - seeker.getCenterX(), targetY - seeker.getCenterY()};
        int targetDirection = GameObject.vectorToDirection(offset);
        int currentDirection = GameObject.angleToDirection(seeker.heading);
        if (targetDirection != currentDirection) {
            if (targetDirection - currentDirection < 0) {
                if (currentDirection - targetDirection <= 8) {
                    handleKey(seeker, MainCanvas.KEY_LEFT);
                } else {
                    handleKey(seeker, MainCanvas.KEY_RIGHT);
                }
            } else if (targetDirection - currentDirection <= 8) {
                handleKey(seeker, MainCanvas.KEY_RIGHT);
            } else {
                handleKey(seeker, MainCanvas.KEY_LEFT);
            }
        }

    }

    /**
     * True only when the direction indexes match exactly; no tolerance of one index is allowed
     * here.
     */
    boolean isFacing(int targetX, int targetY) {
        int[] offset = new int[]{targetX - this.getCenterX(), targetY - this.getCenterY()};
        int targetDirection = GameObject.vectorToDirection(offset);
        int currentDirection = GameObject.angleToDirection(this.heading);
        return targetDirection == currentDirection;
    }

    /**
     * Midpoint of bounds; with the width of 100 set in the constructor, this is x + 50.
     */
    int centerX() {
        return this.bounds[0] + this.bounds[2] / 2;
    }

    int centerY() {
        return this.bounds[1] + this.bounds[3] / 2;
    }

    /**
     * Sum of the whole-cell velocity components, each truncated, so a velocity of (150, -90) gives
     * 1.
     */
    private int speed() {
        return Math.abs(this.cellVelocity[0]) + Math.abs(this.cellVelocity[1]);
    }
}
