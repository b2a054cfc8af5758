/*
 * A turret projectile that flies in a straight line along one of four axis directions and blows up
 * on its first contact with the hero or the ground. The constructor gives the fixture a thin shape
 * along the flight axis and registers two contact handlers on the simulator's listener. Both
 * handlers call explode, which sets the shared dead flag, and both report removal once that flag
 * is set. Each update forces the velocity again, and the inner representation draws a stretched
 * texture oriented by the same direction.
 */
package entities.enemies;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;
import entities.hero.Hero;

import music.MusicManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import particles.ParticleManager;

import physics.FixtureEntityContactHandler;
import physics.FixtureGroundContactHandler;
import physics.Simulator;

import utils.DrawUtils;
import utils.TextureLoader;

public class TurretBullet extends Entity {

    public TurretBullet(Vector2 position, Turret.Direction direction, final ParticleManager pm, Simulator s) {
        super(position, 1/4f, 1/4f, s);
        // Size is reassigned before the fixture is built, so the fixture takes the oriented shape:
        // Up or Down gives 1/10 wide by 1/2 tall, and Left or Right gives 1/2 wide by 1/10 tall.
        size.x = direction == Turret.Direction.Down || direction == Turret.Direction.Up ? 1/10f : 1/2f;
        size.y = direction == Turret.Direction.Down || direction == Turret.Direction.Up ? 1/2f : 1/10f;
        representation = new TurretBulletRepresentation();
        this.pm = pm;
        this.direction = direction;
        Fixture main = createPolygonFixture(body, size, 80.0f, 1.0f, 2, 5, true);
        // On hero contact the super call runs before e is used, then the bullet explodes and deals
        // 1 damage to the hero.
        s.getContactListener().addHandler(new FixtureEntityContactHandler<Hero>(main, Hero.class) {
            @Override
            public void onBegin(Contact c, Fixture a, Fixture b) {
                super.onBegin(c, a, b);
                explode();
                e.hurt(1, true, false);
            }

            @Override
            public boolean removeMe() {
                return dead;
            }
        });
        // Ground contact only explodes the bullet and deals no damage.
        s.getContactListener().addHandler(new FixtureGroundContactHandler(main) {
            @Override
            public void onBegin(Contact c, Fixture a, Fixture b) {
                explode();
            }

            @Override
            public boolean removeMe() {
                return dead;
            }
        });
    }

    private final Turret.Direction direction;

    @Override
    protected Body createBody(Vector2 position, Simulator s) {
        return createBody(s, position, BodyDef.BodyType.DynamicBody, 0f, this);
    }

    @Override
    public void update(float dTime) {
        super.update(dTime);
        // Velocity is set again on every update, so the bullet keeps a constant SPEED of 4 world
        // units per second along its single axis, whatever the body picked up since the last step.
        switch(direction) {
            case Left:
                body.setLinearVelocity(-SPEED, 0f);
                break;
            case Right:
                body.setLinearVelocity(SPEED, 0f);
                break;
            case Up:
                body.setLinearVelocity(0f, SPEED);
                break;
            case Down:
                body.setLinearVelocity(0f, -SPEED);
                break;
        }
    }

    public void explode() {
        // The dead check makes the particle effect and sound play once, even when the hero and
        // ground handlers both fire.
        if (!dead) {
            dead = true;
            pm.add("turretBullet", position.x, position.y);
            MusicManager.playSound("explosion.ogg", 0.5f, position);
        }
    }

    @Override
    public boolean isDead() {
        return dead;
    }

    private boolean dead = false;
    private final ParticleManager pm;
    private static final int SPEED = 4;

    @Override
    public void serialize(Document d, Element appendTo) {

    }

    private class TurretBulletRepresentation extends Representation {

        private TurretBulletRepresentation() {
            super();
        }

        private final TextureRegion main = TextureLoader.loadPacked("entities", "turretBullet");

        @Override
        public void draw(SpriteBatch sb) {
            super.draw(sb);
            Vector2 pp = getPixelPositionTMP(position, 0, 0, false);
            // Vertical bullets draw as a 1 by 4 pixel strip and horizontal ones as 4 by 1, each
            // offset by half its extent so it is centred on the pixel position.
            if (direction == Turret.Direction.Down || direction == Turret.Direction.Up) {
                DrawUtils.drawStretched(sb, main, pp.x - .5f, pp.y - 2, 1f, 4f);
            } else {
                DrawUtils.drawStretched(sb, main, pp.x - 2, pp.y - .5f, 4f, 1f);
            }
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
        }

    }
}
