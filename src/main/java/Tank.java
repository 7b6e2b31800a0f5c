/*
 * Models a tank in a World: position kept in hundredths, momentum, a heading in 16 steps, health,
 * a shared ammo pool for weapons 0–2 and counted rounds for weapons 3–5. Player keys, and the AI
 * helpers aim and aimAt, drive it mostly through handleKey, which maps keys to firing, turning,
 * thrusting, braking and weapon cycling. update advances a given tank: it regenerates ammo, steers
 * momentum toward the heading at constant speed, moves and wraps the tank, passes it to
 * EntityUpdater and marks the radar. takeDamage starts the hit-flash or explosion effects that
 * paint plays out. All timing reads GameScreen.now, which paintGame refreshes.
 */
import com.nokia.mid.ui.DirectGraphics;

import java.util.Date;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

class Tank extends GameObject {

	/**
	 * Runs at most once per 100 ms. Each run adds 10×ammoRegen hundredths, capped at 100×maxAmmo,
	 * and ammo takes the whole part. Example for type 0: +70 per run, so refilling 30 ammo from
	 * empty takes about 43 runs, roughly 4.3 s.
	 */
	private void updateAmmo() {
		moveNow = GameScreen.now;
		if (moveNow.getTime() - lastMoveTime.getTime() < 100)
			return;
		lastMoveTime = moveNow;

		ammoAccum += 10 * ammoRegen;
		if (ammoAccum > 100 * maxAmmo) {
			ammoAccum = 100 * maxAmmo;
		}
		ammo = ammoAccum / 100;
	}

	int getHealth() {
		return health;
	}

	int getMaxHealth() {
		return maxHealth;
	}

	int getAmmo() {
		return ammo;
	}

	int getMaxAmmo() {
		return maxAmmo;
	}
	/**
	 * Whole pixels per update, always momentum/100.
	 */
	private int[] velocity = new int[2];
	int maxAmmo;
	private int ammoRegen;
	private int brakeForce; 
	private int maxSpeed;
	/**
	 * L1 length of momentum in hundredths.
	 */
	private int speed = 0;
	int ammo;

	/**
	 * Only the 0/1/2 cycle in rotate uses this.
	 */
	private int turnCounter = 0;

	/**
	 * Unit-step vector for the current heading. update steers momentum toward it.
	 */
	private int[] direction = new int[2];
	/**
	 * posX and posY are the bounds position times SCALE, so sub-pixel motion accumulates there.
	 */
	static final int SCALE = 100;
	int posX;
	int posY;
	private int shotCost;
	/**
	 * Minimum number of milliseconds between accepted fire calls.
	 */
	int fireDelay = 0;

	/**
	 * Throttle stamp for updateAmmo.
	 */
	private Date lastMoveTime;
	private Date moveNow;

	/**
	 * Throttle stamp for accelerate, which accepts a call at most every 50 ms.
	 */
	private Date lastTurnTime;
	private Date nowTime;

	private Date lastFireTime;
	private Date fireNow;

	/**
	 * The ammo pool in hundredths. ammo is this value divided by 100.
	 */
	private int ammoAccum;
	/**
	 * Per-update motion in hundredths of a pixel.
	 */
	private int[] momentum = new int[2];

	Tank(World world, int tankX, int tankY, int tankType, int tankVariant) {
		// Field initializers run before this body, so ammoCounts already exists here. Slots 0–2
		// hold 2, 3 and 4, which fire uses as per-shot costs from the pool. Slots 3–5 start with
		// 99 rounds.
		for (int j = 0; j < 3; j++) 
			ammoCounts[j]=j+2;
		for (int j = 3; j < 6; j++) 
			ammoCounts[j]=99;
		variant = tankVariant;
		phase = 2;
		this.world = world;
		// The tank is added to the world before its stats and bounds are set.
		world.add(this);
		// update treats spawnTime as the time of the previous step.
		spawnTime = GameScreen.now;
		lastMoveTime = GameScreen.now;
		lastTurnTime = GameScreen.now;
		type = tankType;
		initType(tankType);
		bounds[0] = tankX;
		bounds[1] = tankY;
		bounds[2] = Icons.tankImages[tankType][0].getWidth();
		bounds[3] = Icons.tankImages[tankType][0].getHeight();
		// the hover sprite holds 16 frames stacked vertically
		if (tankType == 1)
			bounds[3] /= 16;
		bounds[4] = 1;
		// Converts the starting bounds position into hundredths.
		posX = tankX * SCALE;
		posY = tankY * SCALE;

	}

	/**
	 * 0, 1 or 2. It selects the stats, sprites and firing pattern.
	 */
	private int type;
	/**
	 * An angle in degrees. angleToDirection maps it to a 0–15 step.
	 */
	private int heading;

	void update(GameObject obj) {
		// This test reads this tank's health, while everything after it acts on obj, which must be
		// a Tank or the cast throws.
		if (health <= 0)
			return;
		Tank other = (Tank) obj;
		other.updateAmmo();
		other.expireTime = GameScreen.now;
		// A step that comes less than 10 ms after the last one is skipped. spawnTime is not
		// advanced, so the time carries into the next call.
		if (other.expireTime.getTime() - other.spawnTime.getTime() < 10)
			return;

		// Adds a quarter of the current speed along direction, then rescales so the L1 speed is
		// unchanged. Example: momentum (400,0) with direction (0,-1) gives (400,-100), with L1
		// 500, which rescales to (320,-80).
		int oldMomentum = Math.abs(other.momentum[0]) + Math.abs(other.momentum[1]);
		int oldHeading =  Math.abs(other.direction[0]) + Math.abs(other.direction[1]);
		int[] newMomentum = { other.momentum[0], other.momentum[1] };
		newMomentum[0] += other.direction[0] * oldMomentum / 4 /oldHeading;
		newMomentum[1] += other.direction[1] * oldMomentum / 4 /oldHeading;
		int newSpeed = Math.abs(newMomentum[0]) + Math.abs(newMomentum[1]);
		if (newSpeed != 0 && newSpeed != other.speed) {
			newMomentum[0] = newMomentum[0] * other.speed / newSpeed;
			newMomentum[1] = newMomentum[1] * other.speed / newSpeed;
		}
		other.momentum[0] = newMomentum[0];
		other.momentum[1] = newMomentum[1];
		other.velocity[0] = other.momentum[0] / 100;
		other.velocity[1] = other.momentum[1] / 100;
		other.posX += other.momentum[0];
		other.posY += other.momentum[1];
		// wrap around the world edges
		if (other.bounds[0] < 0)
			other.posX += SCALE * other.world.width;
		if (other.bounds[1] < 0)
			other.posY += SCALE * other.world.height;
		if (other.bounds[0] >= other.world.width)
			other.posX -= SCALE * other.world.width;
		if (other.bounds[1] >= other.world.height)
			other.posY -= SCALE * other.world.height;
		other.bounds[0] = other.posX / SCALE;
		other.bounds[1] = other.posY / SCALE;
		other.spawnTime = other.expireTime;
		if (other.health > 0)
			EntityUpdater.update(other);

		// radar marker
		if (other.phase == 2) {
			GameScreen.radarGraphics.setColor(0xffff00);
			GameScreen.radarGraphics.fillRect(13 + (other.getCenterX() - other.world.getViewX()) / 25,
					13 + (other.getCenterY() - other.world.getViewY()) / 25, 2, 2);
		} else {
			GameScreen.radarGraphics.setColor(0x22ff22);
			GameScreen.radarGraphics.fillRect(11 + (other.getCenterX() - other.world.getViewX()) / 25,
					13 + (other.getCenterY() - other.world.getViewY()) / 25, 6, 2);
			GameScreen.radarGraphics.fillRect(13 + (other.getCenterX() - other.world.getViewX()) / 25,
					11 + (other.getCenterY() - other.world.getViewY()) / 25, 2, 6);
		}

	}

	/**
	 * 0 means no effect, 1 a hit flash and 2 the explosion. effectTimer counts the paints left.
	 */
	int shootState = 0;
	int effectX = 0;
	int effectY = 0;
	int effectTimer = 0;
	int offsetX = -25;
	int offsetY = -30;

	void paint(Graphics g, DirectGraphics dg) {
		saveClip(g);
		
		// The explosion replaces the body. effectTimer/2 picks a frame in Icons.frameRects, four
		// ints per frame giving its x, y, width and height in effectImages[1]. That frame is
		// clipped centred on the tank. Timer 9 shows frame 4, and timer 1 shows frame 0.
		if (shootState == 2) {
			
			int si = effectTimer / 2;
			int effectCenterX = getWorldX() - world.getViewX()
			- Icons.frameRects[si * 4 + 2] / 2 + bounds[2] / 2;
	int effectCenterY = getWorldY() - world.getViewY()
			- Icons.frameRects[si * 4 + 3] / 2 + bounds[3] / 2;
	
			g.setClip(effectCenterX, effectCenterY,
					Icons.frameRects[si * 4 + 2],
					Icons.frameRects[si * 4 + 3]);
			int frameX = effectCenterX - Icons.frameRects[si * 4];
			int frameY = effectCenterY - Icons.frameRects[si * 4 + 1];
			g.drawImage(Icons.effectImages[1], frameX, frameY, 0);
			effectTimer--;
			if (effectTimer <= 0)
				shootState = 0;
			restoreClip(g);
			return;
		}
		if (health <= 0)
			return;

		// heading/4 picks a quarter turn, and heading%4 picks one of the four sprites within that
		// quarter. Example: step 6 draws sprite 2 rotated 270.
		int heading = angleToDirection(this.heading);
		int rot = 0;
		if (heading / 4 == 1)
			rot = DirectGraphics.ROTATE_270;
		else if (heading / 4 == 2)
			rot = DirectGraphics.ROTATE_180;
		else if (heading / 4 == 3)
			rot = DirectGraphics.ROTATE_90;

		// shadow
		int wobbleX = (getWorldX() - world.getViewX() + offsetX) % 2;
		int wobbleY = (getWorldY() - world.getViewY() + offsetX) % 2;
		// Type 2 draws an unrotated shadow image. Type 1 uses shadow frames 1–4 and type 0 uses
		// frames 4–7.
		if (type != 2) { 
			g.setClip(getWorldX() - world.getViewX() + offsetX + wobbleX,
					getWorldY() - world.getViewY() + offsetX + wobbleY,
					bounds[2], bounds[3]);
			if (type != 0) {
				dg.drawImage(Icons.tankImages[type][1 + heading
						% 4], getWorldX() - world.getViewX()
						+ offsetX + wobbleX, getWorldY() - world.getViewY()
						+ offsetY + wobbleY, Graphics.TOP
						| Graphics.LEFT, rot);
			} else {
				dg.drawImage(Icons.tankImages[type][4 + heading
						% 4], getWorldX() - world.getViewX()
						+ offsetX + wobbleX, getWorldY() - world.getViewY()
						+ offsetY + wobbleY, Graphics.TOP
						| Graphics.LEFT, rot);
			}
		} else {
			g.drawImage(Icons.tankImages[type][1],
					getWorldX() - world.getViewX() + offsetX, getWorldY()
							- world.getViewY() + offsetY, 0);
		}
		restoreClip(g);
		g.setClip(getWorldX() - world.getViewX(), getWorldY() - world.getViewY(),
				bounds[2], bounds[3]);
		// Type 0 rotates one of four frames. Type 1 slides a vertical strip up by heading frame
		// heights inside the clip.
		if (type == 0) {
			dg.drawImage(Icons.tankImages[type][heading % 4],
					getWorldX() - world.getViewX(), getWorldY()
							- world.getViewY(), Graphics.TOP
							| Graphics.LEFT, rot);
		} else if (type == 1) {
			g.drawImage(Icons.tankImages[type][0],
					getWorldX() - world.getViewX(), getWorldY() - world.getViewY()
							- heading * bounds[3],
					Graphics.TOP | Graphics.LEFT);
		} else if (type == 2) {
			g.drawImage(Icons.tankImages[type][0], getWorldX()
					- world.getViewX(), getWorldY() - world.getViewY(),
					Graphics.TOP | Graphics.LEFT);
		}

		// effectImages[0] holds three frames side by side. Timer 5 shows frame 0, timer 3 frame 1
		// and timer 1 frame 2.
		if (shootState == 1) {
			int si = effectTimer / 2;
			int flashX = getWorldX() - world.getViewX() + effectX;
			int flashY = getWorldY() - world.getViewY() + effectY;
			g.setClip(flashX, flashY,
					Icons.effectImages[0].getWidth() / 3,
					Icons.effectImages[0].getHeight());
			g.drawImage(Icons.effectImages[0], flashX
					- (2 - si) * (Icons.effectImages[0].getWidth() / 3),
					flashY, Graphics.TOP | Graphics.LEFT);
			effectTimer--;
			if (effectTimer <= 0)
				shootState = 0;
		}
		restoreClip(g);
		if (health > 0)
			drawHealthBar(health, maxHealth, variant, getWorldX()
					- world.getViewX(),
					getWorldY() - world.getViewY() - 1, bounds[2] - 1,
					bounds[3] - 1, g);
		if (Map.stage == 7) {
			if (Map.stage != 8)
				return;
			g.setColor(0xff0000);
			int iradius = 2 * ((int) world.frames % 8);
			g.drawArc(getWorldX() - world.getViewX() + bounds[2] / 2
					- iradius / 2, getWorldY() - world.getViewY() + bounds[3]
					/ 2 - iradius / 2, iradius, iradius, 0, 360);
		}


	}

	/**
	 * Dead tanks ignore every key. This is the single entry point for both the player and the AI.
	 */
	static void handleKey(Tank tank, int key) {
		if (tank.health <= 0)
			return;
		switch (key) {
		case GameScreen.FIRE_KEY:
		case Canvas.KEY_NUM5:
			tank.fire();
			break;
		case MainCanvas.KEY_RIGHT:
		case Canvas.KEY_NUM6:
			rotate(tank, 1);
			break;
		case Canvas.KEY_NUM4:
		case MainCanvas.KEY_LEFT:
			rotate(tank, -1);
			break;
		case MainCanvas.KEY_UP:
		case Canvas.KEY_NUM2:
			accelerate(tank, 1);
			break;
		case Canvas.KEY_NUM8:
		case MainCanvas.KEY_DOWN:
			accelerate(tank, -1);
			break;
		case Canvas.KEY_NUM1:
		case MainCanvas.KEY_SOFT_LEFT:
			tank.nextWeapon();
			break;
		}
	}

	void resetVelocity() {
		velocity[0] = 0;
		velocity[1] = 0;
		momentum[0] = 0;
		momentum[1] = 0;
	}

	/**
	 * Thrust adds brakeForce×SCALE split along direction, then rescales so the L1 length stays
	 * within maxSpeed×SCALE. Example for type 0: each accepted call adds 100 up to a cap of 1000,
	 * so ten calls reach top speed.
	 */
	private static void accelerate(Tank tank, int thrust) {
		tank.nowTime = GameScreen.now;
		if (tank.nowTime.getTime() - tank.lastTurnTime.getTime() < 50)
			return;
		tank.lastTurnTime = tank.nowTime;

		if (thrust < 0) {
			tank.decelerate();
		} else {

			int[] newMomentum = new int[2];
			newMomentum[0] = tank.momentum[0];
			newMomentum[1] = tank.momentum[1];
			newMomentum[0] += tank.brakeForce
					* tank.direction[0]
					* SCALE
					/ (Math.abs(tank.direction[0]) + Math
							.abs(tank.direction[1]));
			newMomentum[1] += tank.brakeForce
					* tank.direction[1]
					* SCALE
					/ (Math.abs(tank.direction[0]) + Math
							.abs(tank.direction[1]));

			tank.momentum[0] = newMomentum[0];
			tank.momentum[1] = newMomentum[1];
			if (Math.abs(newMomentum[0]) + Math.abs(newMomentum[1]) > tank.maxSpeed
					* SCALE) {
				tank.momentum[0] = newMomentum[0]
						* tank.maxSpeed
						* SCALE
						/ (Math.abs(newMomentum[0]) + Math.abs(newMomentum[1]));
				tank.momentum[1] = newMomentum[1]
						* tank.maxSpeed
						* SCALE
						/ (Math.abs(newMomentum[0]) + Math.abs(newMomentum[1]));

			}

			tank.velocity[0] = tank.momentum[0] / 100;
			tank.velocity[1] = tank.momentum[1] / 100;

			// speed is in hundredths and is what update keeps constant while steering.
			tank.speed = Math.abs(tank.momentum[0]) + Math.abs(tank.momentum[1]);

		}
	}

	/**
	 * Under 200 in total it zeroes the motion. Otherwise each non-zero component loses
	 * 100×brakeForce×|m|/3/|m| toward zero, which is 33 per call for brakeForce 1.
	 */
	private void decelerate() {
		if (Math.abs(momentum[0]) + Math.abs(momentum[1]) < 200)
			resetVelocity();
		if (momentum[0] != 0)
			momentum[0] -= 100 * brakeForce * momentum[0] / 3
					/ Math.abs(momentum[0]);
		if (momentum[1] != 0)
			momentum[1] -= 100 * brakeForce * momentum[1] / 3
					/ Math.abs(momentum[1]);
		velocity[0] = momentum[0] / 100;
		velocity[1] = momentum[1] / 100;

		speed = Math.abs(momentum[0]) + Math.abs(momentum[1]);

	}

	private static void rotate(Tank tank, int direction) {
		// turns one step on every second call
		tank.turnCounter++;
		// Integer division gives a step of 0 on the first call of a pair and ±1 on the second,
		// because -1/2 truncates to 0. Steps wrap inside 0..15, for example 15+1 becomes 0.
		int newDirection = angleToDirection(tank.heading) + direction
				* tank.turnCounter / 2;
		if (tank.turnCounter > 1)
			tank.turnCounter = 0;
		if (newDirection > 15)
			newDirection -= 16;
		if (newDirection < 0)
			newDirection += 16;

		tank.heading = directionToAngle(newDirection);
		if (tank.heading > 360)
			tank.heading -= 360;
		else if (tank.heading < 0)
			tank.heading += 360;
		tank.direction = directionToVector(newDirection);
	}

	/**
	 * Ignored once dead, so the death branch runs only once. A hit picks a random flash spot
	 * inside the tank, where a flash frame is a third of the image width. A kill starts the 9-step
	 * explosion and, on map 9, takes one from spawnCounter for types above 0.
	 */
	void takeDamage(int damage) {
		if (health <= 0)
			return;
		health -= damage;
		if (health > 0) {
			effectX = StoryText.randomInt(bounds[2]
					- Icons.effectImages[0].getWidth() / 3);
			effectY = StoryText
					.randomInt(bounds[3] - Icons.effectImages[0].getHeight());
			effectTimer = 5;
			shootState = 1;
		} else {
			if (type > 0 && Map.stage == 9)
				Map.spawnCounter--;

			Sound.playBoom(1);
			effectX = bounds[2] / 2;
			effectY = bounds[3] / 2;
			effectTimer = 9;
			shootState = 2;
		}
	}

	void collideWith(GameObject obj) {
		if (health <= 0 )
			return;
		// The other object is considered only in phase 3, and on overlap it decides the outcome
		// through its own collideWith.
		int[] rect1 = { getWorldX(), getWorldY(), getWidth(), getHeight() };
		int[] rect2 = { obj.getWorldX(), obj.getWorldY(), obj.getWidth(),
				obj.getHeight() };
		if (obj.getPhase() != 3)
			return;
		else if (rectsIntersect(rect1, rect2))
			obj.collideWith(this);

	}

	void fire() {
		fireNow = GameScreen.now;
		// The first call only stamps lastFireTime. Later calls inside fireDelay are ignored, and
		// lastFireTime advances even when no bullet is made.
		if (lastFireTime == null)
			lastFireTime = GameScreen.now;
		else 	if (fireNow.getTime() - lastFireTime.getTime() < fireDelay)
				return;
		if (type == 0) {
			int posX = getMuzzleOffsets(angleToDirection(heading))[0][0]
					+ bounds[0];
			int posY = getMuzzleOffsets(angleToDirection(heading))[0][1]
					+ bounds[1];
			// Each muzzle fires separately. Weapons 3–5 use one counted round per shot. Weapons
			// 0–2 need ammo strictly above the cost and deduct it from both ammo and ammoAccum.
			// Example: with ammo 5 and weapon 2 (cost 4), only the first muzzle fires.
			if(weaponIndex>2){
					if (ammoCounts[weaponIndex]>0)
					{ 
				new Bullet(world, posX, posY, angleToDirection(heading),weaponIndex,variant);
				ammoCounts[weaponIndex]--;
				}
				}
			else{
				if (ammoCounts[weaponIndex] < ammo) {
					new Bullet(world, posX, posY, angleToDirection(heading),weaponIndex,variant);
					ammo -=  ammoCounts[weaponIndex];
					ammoAccum -= 100 * ammoCounts[weaponIndex];
				}
				}
			posX = getMuzzleOffsets(angleToDirection(heading))[1][0] + bounds[0];
			posY = getMuzzleOffsets(angleToDirection(heading))[1][1] + bounds[1];
			if(weaponIndex>2){
			if (ammoCounts[weaponIndex]>0)
			{new Bullet(world, posX, posY, angleToDirection(heading),weaponIndex,variant);
			ammoCounts[weaponIndex]--;
			}
			}
			else{
				if (ammoCounts[weaponIndex] < ammo) {
					new Bullet(world, posX, posY, angleToDirection(heading), weaponIndex,variant);
					ammo -= ammoCounts[weaponIndex];
					ammoAccum -= 100 * ammoCounts[weaponIndex];
				}
			}
		} else if (type == 1) {
			int posX = getMuzzleOffsets(angleToDirection(heading))[0][0]
					+ bounds[0];
			int posY = getMuzzleOffsets(angleToDirection(heading))[0][1]
					+ bounds[1];
			new Bullet(world, posX, posY, angleToDirection(heading),0,variant);
			posX = getMuzzleOffsets(angleToDirection(heading))[1][0] + bounds[0];
			posY = getMuzzleOffsets(angleToDirection(heading))[1][1] + bounds[1];
			new Bullet(world, posX, posY, angleToDirection(heading),0,variant);
		} else if (type == 2) {
			// Type 2 always fires from the first offset in the heading-0 table, with weapon 1 or 2
			// picked at random.
			int posX = Icons.muzzleOffsets[2][0][0][0] + bounds[0];
			int posY = Icons.muzzleOffsets[2][0][0][1] + bounds[1];
			new Bullet(world, posX, posY, angleToDirection(heading),StoryText.randomInt(2)+1,variant);
		}
		lastFireTime = fireNow;
	}

	private void nextWeapon() {
		// Cycles 0..5 with wraparound and skips empty slots. The shown firing code decrements only
		// slots 3–5, so slots 0–2 stop the loop.
		weaponIndex += weaponIndex == 5 ? -5 : 1;
		while (ammoCounts[weaponIndex] <= 0)
			weaponIndex += weaponIndex == 5 ? -5 : 1;
	}

	private void initType(int type) {
		switch (type) {
		case 0:
			maxHealth = 800;
			health = 800; 
			maxAmmo = 30;
			ammo = 30;
			ammoRegen = 7;
			brakeForce = 1; 
			maxSpeed = 10;
			velocity[0] = 0;
			velocity[1] = 0;
			shotCost = 2;
			fireDelay = 500;
			weaponIndex = 0;
			heading = StoryText.randomInt(4);
			direction[0] = heading;
			direction[1] = -(90 - heading);
			break;
		case 1:
			maxHealth = 6;
			health = 6; 
			maxAmmo = 30;
			ammo = 30;
			ammoRegen = 5;
			brakeForce = 1;
			maxSpeed = 15;
			velocity[0] = 0;
			velocity[1] = 0;

			shotCost = 2;
			fireDelay = 1000;
			heading = StoryText.randomInt(4);
			direction[0] = heading;
			direction[1] = -(90 - heading);
			break;
		case 2:
			maxHealth = 25;
			health = 25; 
			maxAmmo = 30;
			ammo = 30;
			ammoRegen = 5;
			brakeForce = 1; 
			maxSpeed = 18;
			velocity[0] = 0;
			velocity[1] = 0;

			shotCost = 2;
			fireDelay = 800;
			heading = StoryText.randomInt(4);
			direction[0] = heading;
			direction[1] = -(90 - heading);
			break;
		}
		// Starts with a full pool, and momentum starts from the velocity just set.
		ammoAccum = maxAmmo * 100;
		momentum[0] = velocity[0] * 100;
		momentum[1] = velocity[1] * 100;
	}

	/**
	 * Type 0's initType resets this to 0, because that runs after field initialization.
	 */
	int weaponIndex = 2;
	int[] ammoCounts = new int[6];

	/**
	 * Tests rect against obj.bounds through overlaps.
	 */
	static boolean intersectsWrapped(GameObject obj, int[] rect) {
		return overlaps(obj, obj.bounds, rect);
	}

	/**
	 * The table covers steps 0–3, and other quarters are derived from it. Steps 4–7 give (width−y,
	 * x), steps 8–11 give (width−x, height−y), and steps 12–15 give (y, height−x). Example: step 9
	 * with (5,10) on a 30×40 tank gives (25,30).
	 */
	private int[][] getMuzzleOffsets(int heading) {
		int[][] retVal = new int[2][2];
		for (int j = 0; j < 2; j++)
			for (int k = 0; k < 2; k++)
				if (heading < 4)
					retVal[j][k] = Icons.muzzleOffsets[type][heading][j][k];
				else if (heading < 8) {
					retVal[j][0] = bounds[2]
							- Icons.muzzleOffsets[type][heading - 4][j][1];
					retVal[j][1] = Icons.muzzleOffsets[type][heading - 4][j][0];
				} else if (heading < 12) {
					retVal[j][0] = bounds[2]
							- Icons.muzzleOffsets[type][heading - 8][j][0];
					retVal[j][1] = bounds[3]
							- Icons.muzzleOffsets[type][heading - 8][j][1];
				} else {
					retVal[j][0] = Icons.muzzleOffsets[type][heading - 12][j][1];
					retVal[j][1] = bounds[3]
							- Icons.muzzleOffsets[type][heading - 12][j][0];
				}
		return retVal;
	}

	static void aim(Tank tank, int targetX, int targetY) {

		if (tank.health <= 0)
			return;
		int targetHeading = vectorToDirection(new int[] { targetX - tank.getCenterX(),
				targetY - tank.getCenterY() });
		int currentHeading = angleToDirection(tank.heading);
		// If the tank is more than 2 steps off, it stops and turns. A difference of up to 8 turns
		// directly, and a larger one turns the other way across 0, for example current 2 and
		// target 14 turns left. When randomInt(5) returns 0 or less, the turn is reversed.
		if (Math.abs(targetHeading - currentHeading) > 2) {
			tank.resetVelocity();
			if (targetHeading - currentHeading < 0) {
				if (currentHeading - targetHeading <= 8)
					if (StoryText.randomInt(5) > 0)
						handleKey(tank, MainCanvas.KEY_LEFT);
					else
						handleKey(tank, MainCanvas.KEY_RIGHT);
				else if (StoryText.randomInt(5) > 0)
					handleKey(tank, MainCanvas.KEY_RIGHT);
				else
					handleKey(tank, MainCanvas.KEY_LEFT);
			} else if (targetHeading - currentHeading <= 8) 
				if (StoryText.randomInt(5) > 0)
					handleKey(tank, MainCanvas.KEY_RIGHT);
				else
					handleKey(tank, MainCanvas.KEY_LEFT);
			else if (StoryText.randomInt(5) > 0)
				handleKey(tank, MainCanvas.KEY_LEFT);
			else
				handleKey(tank, MainCanvas.KEY_RIGHT);
		} else {
			// Once roughly aimed, it stops within 50 if faster than an eighth of maxSpeed, brakes
			// within 100 if faster than four fifths, and otherwise thrusts.
			if (tank.world.distance(tank,targetX, targetY) < 50 && tank.getSpeed() > tank.maxSpeed * 1 / 8)
				tank.resetVelocity();
			else 
				if (tank.world.distance(tank,targetX, targetY) < 100 && tank.getSpeed() > tank.maxSpeed * 4 / 5) 
					handleKey(tank, MainCanvas.KEY_DOWN);
				else 
					handleKey(tank, MainCanvas.KEY_UP);
		}
	}

	/**
	 * Uses the same turn choice as aim, with no randomness or movement, until the heading matches
	 * exactly.
	 */
	static void aimAt(Tank tank, int targetX, int targetY) {

		if (tank.health <= 0)
			return;
		int targetHeading = vectorToDirection(new int[] { targetX - tank.getCenterX(),
				targetY - tank.getCenterY() });
		int currentHeading = angleToDirection(tank.heading);
		if (targetHeading != currentHeading) 
			if (targetHeading - currentHeading < 0) {
				if (currentHeading - targetHeading <= 8)
						handleKey(tank, MainCanvas.KEY_LEFT);
				else 
						handleKey(tank, MainCanvas.KEY_RIGHT);
			} else if (targetHeading - currentHeading <= 8) 
					handleKey(tank, MainCanvas.KEY_RIGHT);
			else 
					handleKey(tank, MainCanvas.KEY_LEFT);
	}

	/**
	 * True only when the 16-step direction matches exactly.
	 */
	boolean isFacing(int targetX, int targetY) {
		int targetHeading = vectorToDirection(new int[] { targetX - getCenterX(),
				targetY - getCenterY() });
		int currentHeading = angleToDirection(heading);
		return targetHeading == currentHeading;
	}

	int getCenterX2() {
		return bounds[0] + bounds[2] / 2;
	}

	int getCenterY2() {
		return bounds[1] + bounds[3] / 2;
	}

	/**
	 * The L1 length of whole-pixel velocity.
	 */
	private int getSpeed() {
		return Math.abs(velocity[0]) + Math.abs(velocity[1]);
	}

}
