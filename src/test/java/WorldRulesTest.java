import static org.junit.Assert.*;

import java.util.Date;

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
        world.setView(900, 900, 176, 178);
        GameScreen.turrets[1] = world;
        GameScreen.now = new Date();
        player = new Tank(world, 1000, 1000, 0, 0);
        player.phase = 1;
        new EntityUpdater(null, new GameObject[] {player, player});
        dg = DirectUtils.getDirectGraphics(g);
    }

    /** One frame of the play world, as GameScreen runs it. */
    void step() throws InterruptedException {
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
        shot(1210, 1020, 1);
        shot(1110, 1120, 1);
        shot(1005, 1020, 1);
        step();
        assertEquals(6, enemy.health);
        assertEquals(18, target.health);
        assertEquals(799, player.health);

        shot(1210, 1020, 0);
        shot(1110, 1120, 0);
        step();
        assertEquals(5, enemy.health);
        assertEquals(17, target.health);
        assertEquals(1, target.effectState);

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
    }

    @Test
    public void shotsWrapRoundTheWorldEdge() throws Exception {
        world.setView(-50, 0, 176, 178);
        Bullet bullet = new Bullet(world, 4, 100, 12, 0, 0);
        for (int i = 0; i < 3; i++)
            step();
        assertTrue(bullet.bounds[0] > 1900);
    }

    @Test
    public void huntersTurretsAndSeekersGoForThePlayer() throws Exception {
        Tank hunter = new Tank(world, 1000, 1300, 1, 1);
        TurretSprite turret = new TurretSprite(world, 1000, 1080, 0, 1);
        Map.stage = 7;
        Seeker seeker = new Seeker(world, 1000, 900, 0, 1);
        int seekerFar = world.distance(seeker, player);
        int fired = 0;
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
        new EntityUpdater(null, new GameObject[] {player, base});
        Tank raider = new Tank(world, 1400, 1400, 1, 1);
        step();
        assertSame(base, raider.nextObject);
    }
}
