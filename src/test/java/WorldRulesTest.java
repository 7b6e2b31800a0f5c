/*
 * Checks the world rules on World objects directly, without a stage: which shots damage which
 * objects, wrapping at the world's edge, turning and the ammo rule for firing, grid and phase
 * lists after clear, and how enemies pick and chase targets. The setup builds a 2000 by 2000 world
 * with its view at (900, 900), registers it as GameScreen.worlds[1] and puts the player tank at
 * (1000, 1000). step runs one frame as render then update, with real time passing between frames.
 */
import static org.junit.Assert.*;

import java.util.Date;

import javax.microedition.lcdui.Image;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import org.junit.Before;
import org.junit.Test;

/** The rules the stages rest on: who hits whom, wrapping, damage, and how enemies go for the player. */
public class WorldRulesTest extends GameHarness {

    World world;
    DirectGraphics dg;
    Tank player;

    @Before
    public void world() throws Exception {
        startGame();
        Icons.loadCargoAndBuilds();
        Icons.loadTurrets();
        Map.stage = 0;
        world = new World(2000, 2000, 176, 208, false, true);
        // With the view at (900, 900), world point (950, 950) lands on screen pixel (50, 50).
        world.setView(900, 900, 176, 178);
        GameScreen.worlds[1] = world;
        GameScreen.now = new Date();
        player = new Tank(world, 1000, 1000, 0, 0);
        player.phase = 1;
        new EntityUpdater(null, new GameObject[] {player, player});
        dg = DirectUtils.getDirectGraphics(g);
    }

    /** One frame of the play world, as GameScreen runs it. */
    void step() throws InterruptedException {
        // Real time passes between frames so the clock-based steps move on.
        Thread.sleep(12);
        GameScreen.now = new Date();
        world.render(g, dg);
        world.update();
    }

    /** A gun shot that flies up 15 pixels in the next step, past its first 100 ms. */
    Bullet shot(int x, int y, int side) {
        Bullet bullet = new Bullet(world, x, y, 0, 0, side);
        bullet.lastSpawn = new Date(GameScreen.now.getTime() - 200);
        return bullet;
    }

    @Test
    public void shotsHitOnlyTheOtherSideAndDestroyedObjectsStop() throws Exception {
        Tank enemy = new Tank(world, 1200, 1000, 1, 1);
        Explosion target = new Explosion(world, 1100, 1100, 0, 0, 1);
        // Side-1 shots leave the enemy and target untouched and take 1 from the player's 800.
        shot(1210, 1020, 1);
        shot(1110, 1120, 1);
        shot(1005, 1020, 1);
        step();
        assertEquals(6, enemy.health);
        assertEquals(18, target.health);
        assertEquals(799, player.health);

        // Side-0 shots take 1 from each of them, and the damaged target's effectState becomes 1.
        shot(1210, 1020, 0);
        shot(1110, 1120, 0);
        step();
        assertEquals(5, enemy.health);
        assertEquals(17, target.health);
        assertEquals(1, target.effectState);

        // Damage to zero sets the tank's shootState and the target's effectState to 2; over five
        // steps the tank stays put and the target reaches phase 6.
        enemy.takeDamage(5);
        target.applyDamage(17);
        assertEquals(2, enemy.shootState);
        assertEquals(2, target.effectState);
        int x = enemy.bounds[0], y = enemy.bounds[1];
        for (int i = 0; i < 5; i++)
            step();
        assertEquals(x, enemy.bounds[0]);
        assertEquals(y, enemy.bounds[1]);
        assertEquals(6, target.phase);

        // a damaged single-image target is still drawn in its place
        Image screen = Image.createImage(176, 208);
        // At (950, 950) with health 1, screen pixel (51, 51) must match pixel (1, 1) of
        // buildImages[5].
        Explosion label = new Explosion(world, 950, 950, 0, 5, 3);
        label.health = 1;
        label.paint(screen.getGraphics(), dg);
        int[] drawn = new int[1], image = new int[1];
        screen.getRGB(drawn, 0, 1, 51, 51, 1, 1);
        Icons.buildImages[5].getRGB(image, 0, 1, 1, 1, 1, 1);
        assertEquals(image[0], drawn[0]);
    }

    @Test
    public void shotsWrapRoundTheWorldEdge() throws Exception {
        // The view straddles the left edge, starting at x -50.
        world.setView(-50, 0, 176, 178);
        Bullet bullet = new Bullet(world, 4, 100, 12, 0, 0);
        // ships standing on the edge stay there
        Map.stage = 7;
        Seeker seeker = new Seeker(world, 0, 100, 0, 1);
        Tank tank = new Tank(world, 0, 300, 1, 0);
        for (int i = 0; i < 3; i++)
            step();
        // Three steps after starting at x 4, the bullet is past 1900 of the 2000-wide world.
        assertTrue(bullet.bounds[0] > 1900);
        assertEquals(0, seeker.bounds[0]);
        assertEquals(0, tank.bounds[0]);
    }

    /** Turns right until the ship faces up, then a full turn right and one left: each ends facing up. */
    static void fullTurns(java.util.function.IntConsumer key, java.util.function.BooleanSupplier facingUp) {
        // Up to 32 RIGHT presses bring the ship to face up from wherever it starts; 32 more in
        // each direction must end facing up again.
        for (int i = 0; i < 32 && !facingUp.getAsBoolean(); i++)
            key.accept(Actor.KEY_RIGHT);
        for (int i = 0; i < 32; i++)
            key.accept(Actor.KEY_RIGHT);
        assertTrue(facingUp.getAsBoolean());
        for (int i = 0; i < 32; i++)
            key.accept(Actor.KEY_LEFT);
        assertTrue(facingUp.getAsBoolean());
    }

    @Test
    public void shipsTurnThroughAllSixteenHeadingsAndFireOnlyWithTheRounds() {
        fullTurns(key -> Tank.handleKey(player, key),
                () -> player.isFacing(player.getCenterX(), player.getCenterY() - 100));
        Seeker seeker = new Seeker(world, 1000, 900, 0, 1);
        fullTurns(key -> Seeker.handleKey(seeker, key),
                () -> seeker.isFacing(seeker.getCenterX(), seeker.getCenterY() - 100));

        // weapon 2 takes 4 rounds a muzzle: with 4 left, nothing is fired or spent
        player.weaponIndex = 2;
        player.ammo = 4;
        Tank.handleKey(player, Actor.KEY_5);
        assertEquals(4, player.ammo);
    }

    @Test
    public void gridAndListsFindTheirObjectsAgainAfterClear() {
        assertTrue(world.getObjectsInPhase(player.phase).contains(player));
        Icons.loadGalaxy(0);
        // The fifth argument true builds a grid world; after clear, a sprite placed where an
        // earlier one stood must still be found in its phase list.
        World grid = new World(1056, 1248, 176, 208, true, false);
        new ImageSprite(grid, 300, 300, 0, 1);
        grid.clear();
        ImageSprite star = new ImageSprite(grid, 300, 300, 0, 1);
        assertTrue(grid.getAllInPhase(star.phase).contains(star));
    }

    @Test
    public void huntersTurretsAndSeekersGoForThePlayer() throws Exception {
        Tank hunter = new Tank(world, 1000, 1300, 1, 1);
        TurretSprite turret = new TurretSprite(world, 1000, 1080, 0, 1);
        Map.stage = 7;
        Seeker seeker = new Seeker(world, 1000, 900, 0, 1);
        int seekerFar = world.distance(seeker, player);
        int fired = 0;
        // Up to 300 steps, until the turret has recoiled at least once and the hunter is within
        // 100 of the player; resetting the player's health each step keeps it alive.
        for (int i = 0; i < 300 && (fired == 0 || world.distance(hunter, player) > 100); i++) {
            step();
            fired += turret.recoilFrames;
            player.health = 800;
        }
        assertSame(player, hunter.nextObject);
        assertTrue(world.distance(hunter, player) <= 100);
        assertSame(player, turret.target);
        assertTrue(fired > 0);
        assertTrue(world.distance(seeker, player) < seekerFar);

        Map.stage = 1;
        Explosion base = new Explosion(world, 1500, 1500, 0, 3, 0);
        // With stage 1 and a base in slot 1, a raider picks the base over the player.
        new EntityUpdater(null, new GameObject[] {player, base});
        Tank raider = new Tank(world, 1400, 1400, 1, 1);
        step();
        assertSame(base, raider.nextObject);
    }
}
