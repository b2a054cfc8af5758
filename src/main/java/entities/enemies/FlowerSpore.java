/*
 * A small projectile launched at an angle that flies at a fixed speed, bursts on its first contact
 * with the hero or the ground, and then reports itself dead. The constructor builds one circle
 * fixture and attaches two contact handlers to it. Both handlers go through explode, which sets
 * the dead flag that isDead and each handler's removeMe read. When the hero is struck, the burst
 * happens before one point of damage is dealt.
 */
package entities.enemies;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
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

import utils.SpriteSheet;

public class FlowerSpore extends Entity {
    private boolean dead = false;

    private static final float SPEED = 7;

    public FlowerSpore(Vector2 position, float direction, ParticleManager pm, Simulator s) {
        super(position, 0.2f, 0.2f, s);
        representation = new FlowerSporeRepresentation();
        this.pm = pm;

        // The radius is half the 0.2 width, so 0.1.
        Fixture main = createCircleFixture(body, this.size.x / 2, 20, 0, 2, 5, true);

        // direction is an angle in radians turned into a unit vector and scaled by SPEED; for
        // example, π/2 gives a velocity of (0, 7). It is set only here, so later motion is left to
        // the physics step.
        body.setLinearVelocity((float) Math.cos(direction) * SPEED, (float) Math.sin(direction) * SPEED);

        s.getContactListener().addHandler(new FixtureEntityContactHandler<Hero>(main, Hero.class) {
            @Override
            public void onBegin(Contact contact, Fixture fixtureA, Fixture fixtureB) {
                super.onBegin(contact, fixtureA, fixtureB);
                explode();
                // e is the handler's hero, read after super.onBegin; explode runs first, so dead
                // is already set when the damage lands.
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
                super.onBegin(contact, fixtureA, fixtureB);
                explode();
            }

            @Override
            public boolean removeMe() {
                return dead;
            }
        });
    }

    /**
     * A hero hit and a ground hit in the same step both call this; the dead check plays the effect
     * and the sound only once.
     */
    private void explode() {
        if (dead) {
            return;
        }
        dead = true;
        // The burst appears 0.2 above the spore's centre.
        pm.add("flowerSpore", position.x, position.y + 0.2f);
        MusicManager.playSound("explosion.ogg", 0.5f, position);
    }

    @Override
    protected Body createBody(Vector2 position, Simulator s) {
        return createBody(s, position, BodyDef.BodyType.DynamicBody, 0.4f, this);
    }

    @Override
    public void update(float dTime) {
        super.update(dTime);
    }

    @Override
    public void destroy(Simulator s, boolean silent) {
        super.destroy(s, silent);
    }

    @Override
    public boolean isDead() {
        return dead;
    }

    /**
     * Writes nothing, so spores are never kept in saved level data.
     */
    @Override
    public void serialize(Document d, Element appendTo) {

    }

    private class FlowerSporeRepresentation extends Entity.Representation {

        private final SpriteSheet main = new SpriteSheet("entities", "flowerSpore", 1, new int[]{1}, new float[]{1}, new boolean[]{true}, 3, 3);

        @Override
        public void draw(SpriteBatch sb) {
            super.draw(sb);
            Vector2 pp = getPixelPositionTMP(position, 0, 0, false);
            main.draw(sb, pp);
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
            main.update(dTime);
        }

    }

    /**
     * Assigned once in the constructor; explode uses it to spawn the burst effect.
     */
    private final ParticleManager pm;
}
