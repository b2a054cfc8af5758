/*
 * A straight horizontal projectile that moves left or right at a fixed speed and is destroyed on
 * its first hit with the hero or the ground. Both contact handlers call explode, which sets the
 * dead flag once, spawns a burst and plays a sound. That flag also drives isDead and each
 * handler's removeMe. A hero hit deals one point of damage after the burst.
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

public class GuardBullet extends Entity {
    private boolean dead = false;

    private final boolean right;

    private final ParticleManager pm;

    private static final int SPEED = 5;

    public GuardBullet(Vector2 position, boolean right, ParticleManager pm, Simulator s) {
        super(position, 0.25f, 0.25f, s);
        representation = new GuardBulletRepresentation();
        this.pm = pm;
        this.right = right;

        // A single square fixture of the bullet's 0.25 size, watched by both contact handlers.
        Fixture main = createPolygonFixture(body, size, 80, 1, 2, 5, true);

        s.getContactListener().addHandler(new FixtureEntityContactHandler<Hero>(main, Hero.class) {
            @Override
            public void onBegin(Contact contact, Fixture fixtureA, Fixture fixtureB) {
                super.onBegin(contact, fixtureA, fixtureB);
                explode();
                e.hurt(1, true, false);
            }

            @Override
            public boolean removeMe() {
                return dead;
            }
        });

        s.getContactListener().addHandler(new FixtureGroundContactHandler(main) {
            @Override
            public void onBegin(Contact contact, Fixture fixtureA, Fixture fixtureB) {
                explode();
            }

            @Override
            public boolean removeMe() {
                return dead;
            }
        });
    }

    @Override
    protected Body createBody(Vector2 position, Simulator s) {
        return createBody(s, position, BodyDef.BodyType.DynamicBody, 0, this);
    }

    @Override
    public void update(float dTime) {
        super.update(dTime);

        // Velocity is set again on every update, so whatever the physics step did to it, the
        // bullet goes back to a level speed of 5 in its fixed direction with no vertical motion.
        if(right) {
            body.setLinearVelocity(SPEED, 0);
        } else {
            body.setLinearVelocity(-SPEED, 0);
        }
    }

    /**
     * Only the first call marks the bullet dead, spawns the burst at its centre and plays the
     * sound; a second contact in the same step then does nothing.
     */
    public void explode() {
        if(!dead)
        {
            dead = true;

            pm.add("guardBullet", position.x, position.y);
            MusicManager.playSound("explosion.ogg", 0.5f, position);
        }
    }

    @Override
    public boolean isDead() {
        return dead;
    }

    /**
     * Writes nothing, so bullets are never saved with the level.
     */
    @Override
    public void serialize(Document d, Element appendTo) {

    }

    private class GuardBulletRepresentation extends Entity.Representation {

        private GuardBulletRepresentation() {

        }

        private final TextureRegion main = TextureLoader.loadPacked("entities", "guardBullet");

        @Override
        public void draw(SpriteBatch sb) {
            super.draw(sb);
            // Drawn offset by -1 on each axis from the body's pixel position.
            Vector2 pp = getPixelPositionTMP(position, -1, -1, false);
            DrawUtils.draw(sb, main, pp.x, pp.y);
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
        }

    }
}
