/*
 * A fixed two-barrel turret: a base image plus a head frame for one of 16 directions, with health,
 * recoil and one cooldown shared by firing and turning. aimAt picks the shorter way round and
 * sends the same key codes dispatchCommand handles. rotateTurret steps the direction, and fire
 * spawns two shots at barrel points read from spriteData. update runs EntityUpdater only while
 * health is positive and draws a radar marker. Overlapping shots (phase 3) get their own
 * collideWith called, so they apply the damage.
 */
import com.nokia.mid.ui.DirectGraphics;

import java.util.Date;

import javax.microedition.lcdui.Graphics;

class TurretSprite extends GameObject
{
    /**
     * Selects the image pair turretImages[turretType]: index 0 is the base, index 1 the head sheet.
     */
    private int turretType; // turret type, 0..1
    /**
     * Passed through angleToDirection to get the direction index, which rotateTurret keeps in
     * 0..15.
     */
    private int direction;

    private int turnCounter = 0; // rotation step counter
    int cooldownMs = 0; // firerate
    /**
     * Aim vector from directionToVector; it pushes the head back while recoilFrames is positive.
     */
    private int[] rotation = new int[2]; // rotation vector
    private Date now; // current time
    /**
     * Time of the last shot. Both fire and rotateTurret wait cooldownMs from it, so a shot also
     * delays turning.
     */
    private Date lastShot;
    GameObject target = null; // current target
    int recoilFrames = 0;



    TurretSprite(World world, int xPos, int yPos, int type, int mod)
    {
        variant = mod;
        phase = 7;
        this.world = world;
        spawnTime = GameScreen.now;
        turretType = type;
        maxHealth = 20;
        health = maxHealth;
        // Replaces the health of 20 set above for types 0 and 1; other types keep 20 health,
        // direction 0 and no cooldown.
        configure(type);
        bounds[0] = xPos;
        bounds[1] = yPos;
        bounds[2] = turretImages[type][0].getWidth();
        bounds[3] = turretImages[type][0].getHeight();
        bounds[4] = 0;
        world.add(this);
    }

    void paint(Graphics gr, DirectGraphics dg)
    {
        saveClip(gr);
        // spriteData holds six entries per direction: the source x and y in the head sheet, the
        // frame width and height, and the x and y by which the frame origin sits left of and above
        // the base centre.
        int angleValue = 6 * angleToDirection(direction);
        // draw base at local coordinates
        gr.setClip(getWorldX() - world.getViewX(), getWorldY() - world.getViewY(), bounds[2], bounds[3]);
        gr.drawImage(turretImages[turretType][0], getWorldX() - world.getViewX(), getWorldY() - world.getViewY(), 0);
        restoreClip(gr);

        if (health > 0)
        {
            // compute head position
            int xPos = bounds[0] + bounds[2]/2 - spriteData[angleValue + 4];
            int yPos = bounds[1] + bounds[3]/2 - spriteData[angleValue + 5];
            int width = spriteData[angleValue + 2];
            int height = spriteData[angleValue + 3];

            // Recoil shifts the head against the aim vector by component*recoilFrames/45 and fades
            // by one frame per paint. With a component of 90 and the 5 frames fire adds, the shift
            // is 10, 8, 6, 4, then 2 pixels.
            if (recoilFrames > 0)
            {
                // interpolate between aim and recoil position
                int recoilX = rotation[0] * recoilFrames / 45;
                int recoilY = rotation[1] * recoilFrames / 45;
                // apply to head origin
                xPos -= recoilX;
                yPos -= recoilY;
                recoilFrames--;
            }
            gr.setClip(xPos - world.getViewX(), yPos - world.getViewY(), width, height);
            gr.drawImage(turretImages[turretType][1], xPos - world.getViewX() - spriteData[angleValue], yPos - world.getViewY() - spriteData[angleValue + 1], 0);
            restoreClip(gr);
            // healthbar
            if (variant != 3)
            {
                drawHealthBar(health, maxHealth, variant, getWorldX() - world.getViewX(), getWorldY() - world.getViewY() - 1, bounds[2] - 1, bounds[3] - 1, gr);
            }
        }
    }

    void update(GameObject obj)
    {
        spawnTime = expireTime;
        // idle update for active towers
        if (health > 0)
        {
            EntityUpdater.update(this);
        }

        // radar marker
        GameScreen.radarGraphics.setColor(0xff99bb);
        // The radar position is the distance from the view origin divided by 25, plus 13: a centre
        // 250 pixels right of the view's left edge lands at x 23.
        GameScreen.radarGraphics.fillRect((getCenterX() - world.getViewX()) / 25 + 13, (getCenterY() - world.getViewY()) / 25 + 13, 3, 3);
    }

    static void dispatchCommand(GameObject obj, int cmd)
    {
    	TurretSprite tower = (TurretSprite) obj;
        // Turns key codes into turret actions; aimAt steers the turret through these same codes.
        switch (cmd)
        {
            case MainCanvas.KEY_SOFT_LEFT:
                tower.idle();
                break;
            case MainCanvas.KEY_SELECT: // fire
                tower.fire();
                break;
            case MainCanvas.KEY_RIGHT:
                rotateTurret(tower, 1);
                break;
            case MainCanvas.KEY_LEFT:
                rotateTurret(tower, -1);
                break;
            default:
                break;
        }
    }

    // try to rotate left or right
    private static void rotateTurret(TurretSprite tower, int direction)
    {

        tower.now = GameScreen.now;

        // The first call only records the time, so the first turn is not delayed.
        if (tower.lastShot == null)
        {
            tower.lastShot = GameScreen.now;
        }
        else if (tower.now.getTime()-tower.lastShot.getTime() < tower.cooldownMs)
        {
            return; // barrel is still cooling
        }

        tower.turnCounter++;
        // turnCounter makes a turn happen on every second call. The first call gives 1/2 = 0 in
        // integer division and the second gives 2/2 = 1; then the counter resets to 0.
        int step = angleToDirection(tower.direction) + direction * tower.turnCounter/2;
        if (tower.turnCounter > 1)
        {
            tower.turnCounter = 0;
        }

        // Wraps the index into 0..15, so 15+1 becomes 0 and 0-1 becomes 15.
        if (step > 15)  step -= 16;
        if (step < 0)  step += 16;

        tower.direction = directionToAngle(step);

        if (step > 360)
        {
            step -= 360;
        }
        else if (step < 0)
        {
            step += 360;
        }

        tower.rotation = directionToVector(step);
    }

    void collideWith(GameObject obj)
    {
        int[] bounds1 = new int[] {getWorldX(), getWorldY(), getWidth(), getHeight()};
        int[] bounds2 = new int[] {obj.getWorldX(), obj.getWorldY(), obj.getWidth(), obj.getHeight()};

        // Only shots (phase 3) are checked. The shot's own collideWith applies the grace time, the
        // grid check and the damage, then removes the shot.
        if (obj.getPhase() == 3)
        {
            if (!rectsIntersect(bounds1, bounds2))
            {

                return;
            }
            obj.collideWith(this);
        }
    }

    void takeDamage(int amount)
    {
        // Health can drop below zero; any value of 0 or less hides the head and stops the update
        // logic.
        health -= amount;
    }

    private void idle()
    {
    }

    // -------------------- //

    // configure for turret type
    private void configure(int type)
    {
        switch (type)
        {
            case 0:
            {
                maxHealth = 80;
                health = maxHealth;
                // The start direction comes from randomInt(4), and rotation becomes (direction,
                // -(90 - direction)); for example, 2 gives (2, -88).
                direction = StoryText.randomInt(4);
                rotation[0] = direction;
                rotation[1] = -(90 - direction);
                cooldownMs = 1000;
            }
            break;

            case 1:
            {
                maxHealth = 60;
                health = maxHealth;
                direction = StoryText.randomInt(4);
                rotation[0] = direction;
                rotation[1] = -(90 - direction);
                cooldownMs = 1000;
            }
            break;

            default:
                break;
        }
    }

    int getHealth()
    {
        return health;
    }
    int getMaxHealth()
    {
        return maxHealth;
    }

    static boolean intersectsWrapped(GameObject obj, int[] rect)
    {
        return overlaps(obj, obj.bounds, rect);
    }

    // compute pair of barrel coordinates from tables
    private int[][] getBarrelPoints(int index)
    {
        int[][] result = new int[2][2]; // two barrels, each with x and y offsets
        int angleValue = angleToDirection(direction) * 6;
        // 96 = 16 directions times 6 entries, so the barrel rows start right after the head
        // records, four values per row: barrel 0 x and y, then barrel 1 x and y.
        int tableOffset = 96;

        for (int barrelRow = 0; barrelRow < 2; barrelRow++)
        {
            for (int barrelCol = 0; barrelCol < 2; barrelCol++)
            {
                // Rows are stored only for indices 0..3, and other indices reuse them by turning
                // within the head frame. 4..7 give (width-y, x), 8..11 give (width-x, height-y)
                // and 12..15 give (y, height-x).
                if (index < 4)
                {
                    result[barrelRow][barrelCol] = spriteData[tableOffset + index*4 + barrelRow*2 + barrelCol];
                }
                else if (index < 8)
                {
                    // alternate coordinates (rotate 90 degrees)
                    result[barrelRow][0] = spriteData[angleValue + 2] - spriteData[tableOffset + (index - 4)*4 + barrelRow*2 + 1];
                    result[barrelRow][1] = spriteData[tableOffset + (index - 4)*4 + barrelRow*2 + 0];
                }
                else if (index < 12)
                {
                    result[barrelRow][0] = spriteData[angleValue + 2] - spriteData[tableOffset + (index - 8)*4 + barrelRow*2 + 0];
                    result[barrelRow][1] = spriteData[angleValue + 3] - spriteData[tableOffset + (index - 8)*4 + barrelRow*2 + 1];
                }
                else
                {
                    // alternate coordinates (rotate -90 degrees)
                    result[barrelRow][0] = spriteData[tableOffset + (index - 12)*4 + barrelRow*2 + 1];
                    result[barrelRow][1] = spriteData[angleValue + 3] - spriteData[tableOffset + (index - 12)*4 + barrelRow*2 + 0];
                }
            }
        }

        return result;
    }
    static void aimAt(TurretSprite tower, int targetX, int targetY)
    {
    	
        int[] vector = new int[] {targetX - tower.getCenterX(), targetY - tower.getCenterY()};

        // find direction code
        int desired = vectorToDirection(vector);
        int current = angleToDirection(tower.direction);

        if (desired != current)
        {
            // Takes the shorter way round the 16 steps, where a gap over 8 goes the other way.
            // From 1 to 14 the gap is 13, so KEY_LEFT turns 1, 0, 15, 14. Each call sends at most
            // one request, which still passes through the cooldown and the every-second-call turn.
            if (desired - current < 0)
            {
                dispatchCommand(tower, ((current - desired > 8) ? MainCanvas.KEY_RIGHT : MainCanvas.KEY_LEFT));
            }
            else
            {
                dispatchCommand(tower, ((desired - current > 8) ? MainCanvas.KEY_LEFT : MainCanvas.KEY_RIGHT));
            }
        }
    }

    // check if turret aims at a point
    boolean isTargeting(int x, int y)
    {
        int desired = vectorToDirection(new int[] {x - getCenterX(), y - getCenterY()});
        int current = angleToDirection(direction);
        return desired == current;
    }

    int getCenterX3()
    {
        return bounds[0] + bounds[2]/2;
    }
    int getCenterY3()
    {
        return bounds[1] + bounds[3]/2;
    }
    void fire()
    {
        now = GameScreen.now;
        if (lastShot == null)
        {
            lastShot = GameScreen.now;
        }
        else if (now.getTime()-lastShot.getTime() < cooldownMs)
        {
            return; // not ready yet
        }
 

        int angleIndex = angleToDirection(direction);
        int angleValue = 6 * angleIndex;
        // spawn two projectiles from barrel positions
        int spawnX = getBarrelPoints(angleIndex)[0][0] + bounds[0] + bounds[2]/2 - spriteData[angleValue + 4];
        int spawnY = getBarrelPoints(angleIndex)[0][1] + bounds[1] + bounds[3]/2 - spriteData[angleValue + 5];
        // Bullet hands type 1 on to Debris kind 0, with this turret's variant.
        new Bullet(world, spawnX, spawnY, angleIndex, 1, variant);
        spawnX = getBarrelPoints(angleIndex)[1][0] + bounds[0] + bounds[2]/2 - spriteData[angleValue + 4];
        spawnY = getBarrelPoints(angleIndex)[1][1] + bounds[1] + bounds[3]/2 - spriteData[angleValue + 5];
        new Bullet(world, spawnX, spawnY, angleIndex, 1, variant);
        // Starts five frames of recoil; a shot inside the cooldown never gets this far.
        recoilFrames += 5;
        // remember shot time
        lastShot = now;
    }
}
