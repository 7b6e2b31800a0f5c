/**
 * State is static and shared. Constructing an instance replaces actors and gameScreen for every caller.
 */
class EntityUpdater {
    /**
     * Only indexes 0 and 1 are read here: index 1 is the hunter target in stages 1 and 8, and
     * index 0 is the target otherwise and for turrets and seekers.
     */
    static GameObject[] actors;
    static GameScreen gameScreen;
    static boolean paused = false;

    EntityUpdater(GameScreen screen, GameObject[] objects) {
        actors = objects;
        gameScreen = screen;
    }

    /**
     * Dispatches on phase: 2 goes to the hunter logic, 7 to the turret and 8 to the seeker, and
     * any other phase is ignored.
     */
    static void update(GameObject object) {
        if (paused) {
            return;
        }

        if (object.phase == 2) {
            updateHunter((Tank)object);
        } else if (object.phase == 7) {
            updateTurret((TurretSprite)object);
        } else if (object.phase == 8) {
            updateSeeker((Seeker)object);
        }
    }

    static void updateHunter(Tank tank) {
        // A missing or dead target is replaced; if the new candidate is also dead, the tank does
        // nothing this call.
        if (tank.nextObject == null || tank.nextObject.health <= 0) {
            if (Map.stage == 1 || Map.stage == 8) {
                if (actors[1].health <= 0) {
                    return;
                }

                tank.nextObject = actors[1];
            } else {
                if (actors[0].health <= 0) {
                    return;
                }

                tank.nextObject = actors[0];
            }
        }

        // The tank takes no action while Icons.isFree returns true for its variant and the
        // target's.
        if (Icons.isFree(tank.variant, tank.nextObject.variant)) {
            return;
        }

        int targetX = tank.nextObject.getCenterX();
        int targetY = tank.nextObject.getCenterY();
        // Beyond 80 the tank chases through aim; at 80 or less it stops moving, turns toward the
        // target and fires.
        if (GameScreen.worlds[1].distance(tank.nextObject, tank) > 80) {
            Tank.aim(tank, targetX, targetY);
        } else {
            tank.resetVelocity();
            Tank.aimAt(tank, targetX, targetY);
            tank.fire();
        }

    }

    static void updateTurret(TurretSprite turret) {
        if (turret.target == null || turret.target.health <= 0) {
            if (actors[0].health <= 0) {
                return;
            }

            turret.target = actors[0];
        }

        if (Icons.isFree(turret.variant, turret.target.variant)) {
            return;
        }

        int targetX = turret.target.getCenterX();
        int targetY = turret.target.getCenterY();
        // The range test uses actors[0]: under 100 the turret aims and fires once isTargeting
        // holds, from 100 to 199 it only aims, and at 200 or more it does nothing.
        if (GameScreen.worlds[1].distance(actors[0], turret) < 100) {
            TurretSprite.aimAt(turret, targetX, targetY);
            if (turret.isTargeting(targetX, targetY)) {
                turret.fire();
            }
        } else if (GameScreen.worlds[1].distance(actors[0], turret) < 200) {
            TurretSprite.aimAt(turret, targetX, targetY);
        }

    }

    static void updateSeeker(Seeker seeker) {
        // The variant doubles as state: 0 means chasing; 2 stops the seeker through reset, and
        // paint shows no ring for it.
        if (GameScreen.worlds[1].distance(actors[0], seeker) < 120) {
            seeker.variant = 0;
        } else {
            seeker.variant = 2;
        }

        if (seeker.variant != 0) {
            seeker.reset();
        } else {
            int targetX = actors[0].getCenterX();
            int targetY = actors[0].getCenterY();
            // Within 40 it neither turns nor thrusts, so update keeps moving it at its current
            // velocity.
            if (GameScreen.worlds[1].distance(actors[0], seeker) > 40) {
                Seeker.alignHeading(seeker, targetX, targetY);
                Seeker.steerToward(seeker, targetX, targetY);
            }

        }
    }
}
