/*
 * A short-lived streak projectile that starts at a point with a direction index and is inserted
 * into its world. The constructor sets fixed-point coordinates, a velocity from directionToVector
 * and the streak's extents. update is throttled to one step per 10 ms through spawnTime. Each step
 * lengthens the streak, moves it with map wrapping, and removes it after 5000 ms or once it no
 * longer meets the viewport. paint draws the streak as three lines offset by one pixel.
 */
import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Graphics;

class Debris extends Bullet {
    /**
     * Length factor for the streak, raised by 4 per step up to 32; the extents are abs(velocity
     * component * spread / 90), so a component of 90 gives 4 pixels at first and 32 at the cap.
     */
    int spread = 4;

    Debris(World world, int x, int y, int angleIndex, int type, int variant) {
        // lastSpawn keeps the creation time for the 5000 ms limit, while spawnTime is moved
        // forward on each step to throttle update.
        this.lastSpawn = GameScreen.now;
        this.variant = variant;
        this.phase = 3;
        this.world = world;
        this.spawnTime = GameScreen.now;
        this.type = type;
        this.fixedX = x * scaleFactor;
        this.fixedY = y * scaleFactor;
        this.angleIndex = angleIndex;
        this.velocity = GameObject.directionToVector(this.angleIndex);
        this.bounds[0] = x;
        this.bounds[1] = y;
        // bounds[2] and bounds[3] hold the streak's extents rather than a sprite size, and they
        // are non-negative because of Math.abs.
        this.bounds[2] = Math.abs(this.velocity[0] * this.spread / 90);
        this.bounds[3] = Math.abs(this.velocity[1] * this.spread / 90);
        this.bounds[4] = 1;
        this.speed = 15;
        // Damage is 3 for type 0 and 5 for type 1.
        this.damage = 3 + type * 2;
        this.hitRadius = 1;
        world.insert(this, 0);
        if (variant == 0) {
            Sound.playLazer(1);
        }

    }

    void paint(Graphics graphics, DirectGraphics directGraphics) {
        if (this.type == 0) {
            graphics.setColor(0xffff00);
        } else {
            graphics.setColor(0xddddff);
        }

        int startX;
        int startY;
        int endX;
        int endY;
        // Slant of the streak depends on the travel direction
        if (this.angleIndex < 5 || this.angleIndex > 8 && this.angleIndex < 12) {
            startX = this.getWorldX() - this.world.getViewX() + this.bounds[2];
            startY = this.getWorldY() - this.world.getViewY();
            endX = this.getWorldX() - this.world.getViewX();
            endY = this.getWorldY() - this.world.getViewY() + this.bounds[3];
        } else {
            startX = this.getWorldX() - this.world.getViewX();
            startY = this.getWorldY() - this.world.getViewY();
            endX = this.getWorldX() - this.world.getViewX() + this.bounds[2];
            endY = this.getWorldY() - this.world.getViewY() + this.bounds[3];
        }

        graphics.drawLine(startX + 1, startY, endX + 1, endY);
        graphics.drawLine(startX, startY + 1, endX, endY + 1);
        graphics.drawLine(startX, startY, endX, endY);
    }

    void update(GameObject object) {
        Debris debris = (Debris)object;
        debris.expireTime = GameScreen.now;
        // A call less than 10 ms after the previous step changes nothing, not even spread.
        if (debris.expireTime.getTime() - debris.spawnTime.getTime() < 10L) {
            return;
        }

        if (debris.spread < 32) {
            debris.spread += 4;
        }

        debris.bounds[2] = Math.abs(debris.velocity[0] * debris.spread / 90);
        debris.bounds[3] = Math.abs(debris.velocity[1] * debris.spread / 90);
        // After 5000 ms from creation, remove runs instead of moving.
        if (debris.expireTime.getTime() - debris.lastSpawn.getTime() > 5000L) {
            debris.remove();
        } else {
            // With speed 15 and a velocity component of 90, the position advances by 15 *
            // scaleFactor fixed units, which is 15 pixels per step.
            debris.fixedX += scaleFactor * debris.speed * debris.velocity[0] / 90;
            debris.fixedY += scaleFactor * debris.speed * debris.velocity[1] / 90;
            // The wrap checks read bounds from the previous step, so a streak that left the map on
            // the last step is moved back by one world size now, before bounds is recomputed.
            if (debris.bounds[0] < 0) {
                debris.fixedX += scaleFactor * debris.world.width;
            }

            if (debris.bounds[1] < 0) {
                debris.fixedY += scaleFactor * debris.world.height;
            }

            if (debris.bounds[0] >= debris.world.width) {
                debris.fixedX -= scaleFactor * debris.world.width;
            }

            if (debris.bounds[1] >= debris.world.height) {
                debris.fixedY -= scaleFactor * debris.world.height;
            }

            debris.bounds[0] = debris.fixedX / scaleFactor;
            debris.bounds[1] = debris.fixedY / scaleFactor;
            debris.spawnTime = debris.expireTime;
            // remove also runs when intersectsWrapped reports false.
            if (!Bullet.intersectsWrapped(debris, debris.world.getViewport())) {
                debris.remove();
            }

        }
    }
}
