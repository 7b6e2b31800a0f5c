/*
 * Builds and drives the plain gun shot. The constructor either sets up a type 0 shot and inserts
 * it into the world, or hands types 1 to 5 to Debris and Mine and returns without inserting
 * itself. Positions are kept in fixed point (pixel times scaleFactor) and converted back into
 * bounds on each update, which moves, wraps and expires the shot. collideWith damages overlapping
 * tanks, explosions and turrets and removes the shot after a hit.
 */
import com.nokia.mid.ui.DirectGraphics;

import java.util.Date;

import javax.microedition.lcdui.Graphics;

// bullet class
class Bullet extends GameObject
{
    int speed; // movement speed multiplier
    int damage; // applied damage
    int hitRadius; // crude collision radius
    /**
     * Fixed-point scale: a pixel x of 37 is stored as fixedX 3700, so sub-pixel steps add up
     * between updates.
     */
    static int scaleFactor = 100; // movement scale factor
    int kind; // projectile kind
    int fixedX; // x coordinate scaled
    int fixedY; // y coordinate scaled
    int angleIndex; // direction index
    int[] velocity = new int[2]; // movement vector
    /**
     * Creation time; it drives the 5 s lifetime in update and the 100 ms hit grace in collideWith,
     * while spawnTime is overwritten on every update.
     */
    Date lastSpawn; // creation time


    Bullet() { }


    Bullet(World world, int xPos, int yPos, int direction, int type, int mod)
    {
        switch (type)
        {
            // --- GUN BULLET (type == 0) ---
            case 0:
            {
                lastSpawn = GameScreen.now;
                variant = mod;
                phase = 3;
                this.world = world;
                spawnTime = GameScreen.now;
                kind = type;
                speed = 15; // movement speed
                damage = 1; // damage value
                hitRadius = 1; // crude collision check radius

                bounds[0] = xPos;
                bounds[1] = yPos;
                bounds[2] = 4;
                bounds[3] = 4;
                bounds[4] = 1;
                // compute scaled coordinates
                fixedX = xPos * scaleFactor;
                fixedY = yPos * scaleFactor;
                angleIndex = direction;
                // compute direction vector
                velocity = directionToVector(angleIndex);
                world.insert(this, 0);

                if (mod == 0)
                {
                    Sound.playPlazma(1);
                }
            }
            break;


            // --- DEBRIS --- //
            case 1:
            case 2:
            {
                // Types 1 and 2 become Debris kinds 0 and 1, and turret fire passes type 1; this
                // Bullet itself is never inserted into the world.
                new Debris(world, xPos, yPos, direction, type-1, mod);
            }
            return;

            // --- MINE --- //
            case 3:
            case 4:
            case 5:
            {
                // Types 3 to 5 map to Mine kinds 0 to 2 in the same way.
                new Mine(world, xPos, yPos, direction, type-3, mod);
            }
            return;

            default: break;
        }
    }


    void paint(Graphics gr, DirectGraphics dg)
    {
        gr.setColor(0x00ff00);
        gr.fillArc(getWorldX() - world.getViewX(),getWorldY() - world.getViewY(), bounds[2], bounds[3], 0, 360);
    }

    void update(GameObject obj)
    {
        Bullet bullet = (Bullet) obj;
        bullet.expireTime = GameScreen.now;
        // spawnTime holds the previous update's time, so updates less than 10 ms apart are
        // skipped.
        if (bullet.expireTime.getTime() - bullet.spawnTime.getTime() < 10){
            return;
        }

        if (bullet.expireTime.getTime() - bullet.lastSpawn.getTime() > 5000){
            bullet.remove();
            return;
        }

        // The step per update is scaleFactor times speed times component over 90: a component of
        // 90 adds 100*15*90/90 = 1500, which is 15 pixels.
        bullet.fixedX += scaleFactor * bullet.speed * bullet.velocity[0] / 90;
        bullet.fixedY += scaleFactor * bullet.speed * bullet.velocity[1] / 90;

        // Wrapping tests the pixel position from the previous update, so a shot that crosses an
        // edge moves to the opposite side on the following update.
        if (bullet.bounds[0] < 0)  bullet.fixedX += scaleFactor * bullet.world.width;
        if (bullet.bounds[1] < 0)  bullet.fixedY += scaleFactor * bullet.world.height;
        if (bullet.bounds[0] >= bullet.world.width)  bullet.fixedX -= scaleFactor * bullet.world.width;
        if (bullet.bounds[1] >= bullet.world.height)  bullet.fixedY -= scaleFactor * bullet.world.height;

        bullet.bounds[0] = bullet.fixedX / scaleFactor;
        bullet.bounds[1] = bullet.fixedY / scaleFactor;

        bullet.spawnTime = bullet.expireTime;

        // The shot is removed once overlaps reports no overlap with the viewport rectangle.
        if (!intersectsWrapped(bullet, bullet.world.getViewport())){
            bullet.remove();
        }
    }


    void collideWith(GameObject obj)
    {
        // ignore collisions during the first 100 ms
        if (GameScreen.now.getTime()-lastSpawn.getTime()<100)
        {
            return;
        }
        // blockedGrid is indexed by the target's variant, then this bullet's; only 1 lets it hit.
        if (blockedGrid[obj.variant][variant] != 1)
        {
            return; // not configured to collide
        }
        if (obj.health <= 0)
        {
            return; // already dead
        }
        // The phase is checked only after the grace time, the grid, a living target and box
        // overlap all pass. Phases 1 and 2 are Tanks, 5 an Explosion and 7 a TurretSprite, and any
        // other phase leaves the shot in flight.
        if (!rectsIntersect(new int[]{getWorldX(),getWorldY(),getWidth(),getHeight()}, new int[]{obj.getWorldX(), obj.getWorldY(), obj.getWidth(), obj.getHeight()}))
        {

            return;
        }

        // apply collision effects
        if (obj.getPhase() == 2)
        {
            ((Tank) obj).takeDamage(damage);
            remove();
        }
        else if (obj.getPhase() == 1)
        {
            ((Tank) obj).takeDamage(damage);
            remove();
        }
        else if (obj.getPhase() == 5)
        {
            ((Explosion) obj).applyDamage(damage);
            remove();
        }
        else if (obj.getPhase() == 7)
        {
            ((TurretSprite) obj).takeDamage(damage);
            remove();
        }
        
    }

    static boolean intersectsWrapped(GameObject obj, int[] rect)
    {
        return overlaps(obj, obj.bounds, rect);
    }
}
