/*
 * A fully elastic ball, launched at an angle, that moves through three states: it starts Bad,
 * becomes Neutral on a ground contact, and turns Good when the hero touches it while Neutral. Four
 * contact handlers on the simulator's listener drive these changes and share the state, hitCount
 * and dead fields. A Bad ball hurts the hero, a Good ball hurts a Rico1 or an unshielded Rico4,
 * and each of those hits ends the ball. It also dies on its fourth ground contact, after 13
 * seconds, or when hurt, and destroy shows a particle effect that matches its final state.
 */
package entities.enemies.rico;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;
import entities.enemies.IVulnerable;
import entities.hero.Hero;

import music.MusicManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import particles.ParticleManager;

import physics.FixtureEntityContactHandler;
import physics.FixtureGroundContactHandler;
import physics.Simulator;

import utils.SpriteSheet;
import utils.Timer;

public class BounceBall extends Entity implements IVulnerable {

    private class BounceBallRepresentation extends Representation {

        private BounceBallRepresentation() {
            super();
        }

        private final SpriteSheet main = new SpriteSheet("entities", "bounceBall", 3, new int[] {1, 1, 1}, new float[] {1f, 1f, 1f}, new boolean[] {true, true, true}, 10, 10);

        @Override
        public void draw(SpriteBatch sb) {
            super.draw(sb);
            // The animation index follows state: 0 for Bad, 1 for Neutral, 2 for Good.
            if (state == State.Bad) {
                main.setAnimation(0);
            } else if (state == State.Neutral) {
                main.setAnimation(1);
            } else {
                main.setAnimation(2);
            }
            Vector2 pp = getPixelPositionTMP(position, -1f, -1f, false);
            main.draw(sb, pp);
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
            main.update(dTime);
        }
    }

    public BounceBall(Vector2 position, float direction, final ParticleManager pm, Simulator s) {
        super(position, 1f, 1f, s);
        representation = new BounceBallRepresentation();
        this.pm = pm;
        Fixture main = createCircleFixture(body, size.x / 2f, 200f, 0.0f, 3, 7, false);
        // Restitution 1 makes every bounce keep the ball's speed.
        main.setRestitution(1.0f);
        main.setUserData(BounceBall.this);
        // direction is an angle in radians, split into components of length SPEED: 0 sends the
        // ball right at (4, 0), and π/4 gives about (2.83, 2.83).
        body.setLinearVelocity((float) Math.cos(direction) * SPEED, (float) Math.sin(direction) * SPEED);
        
        // On hero contact, a Bad ball hurts the hero and dies, a Neutral ball turns Good with a
        // particle burst, and a Good ball passes without effect.
        s.getContactListener().addHandler(new FixtureEntityContactHandler<Hero>(main, Hero.class) {
            @Override
            public void onBegin(Contact c, Fixture a, Fixture b) {
                super.onBegin(c, a, b);
                if (state == State.Bad) {
                    e.hurt(true, false);
                    dead = true;
                } else if (state == State.Neutral) {
                    state = State.Good;
                    pm.add("bounceBallTurn", position.x, position.y);
                }
            }

            @Override
            public boolean removeMe() {
                return dead;
            }
        });
        
        // A Good ball deals 1 damage to Rico1 and is used up; in other states nothing happens
        // here.
        s.getContactListener().addHandler(new FixtureEntityContactHandler<Rico1>(main, Rico1.class) {
            @Override
            public void onBegin(Contact c, Fixture a, Fixture b) {
                super.onBegin(c, a, b);
                if (state == State.Good) {
                    e.hurt(1);
                    dead = true;
                }
            }

            @Override
            public boolean removeMe() {
                return dead;
            }
        });
        
        
        // The same applies to Rico4, but only while it has no shield, so a shielded Rico4 lets the
        // ball carry on.
        s.getContactListener().addHandler(new FixtureEntityContactHandler<Rico4>(main, Rico4.class) {
            @Override
            public void onBegin(Contact c, Fixture a, Fixture b) {
                super.onBegin(c, a, b);
                if (state == State.Good && !e.hasShield()) {
                    e.hurt(1.0f);
                    dead = true;
                }
            }

            @Override
            public boolean removeMe() {
                return dead;
            }
        });

        
        
        s.getContactListener().addHandler(new FixtureGroundContactHandler(main) {
            @Override
            public void onBegin(Contact c, Fixture a, Fixture b) {
                super.onBegin(c, a, b);
                // Only a ground contact while Bad changes state, from Bad to Neutral.
                if (state == State.Bad) {
                    pm.add("bounceBallTurn", position.x, position.y);
                    state = State.Neutral;
                }
                // Every ground contact counts, including the one that neutralised the ball:
                // contacts 1 to 3 keep it alive and the fourth sets dead.
                hitCount++;
                if (hitCount > 3) {
                    dead = true;
                }
            }

            @Override
            public boolean removeMe() {
                return dead;
            }
        });

    }

    private State state = State.Bad;
    private boolean dead = false;
    private static final float SPEED = 4f;

    private static final float TTL = 13f;
    /**
     * Lifetime cap: this timer, ticked in update, sets dead after 13 seconds even if the ball
     * never hit anything.
     */
    private final Timer ttl = new Timer(TTL, new Timer.Delegate() {
        @Override
        public void fire(Timer t) {
            dead = true;
        }
    });

    @Override
    protected Body createBody(Vector2 position, Simulator s) {
        return createBody(s, position, BodyDef.BodyType.DynamicBody, 0f, this);
    }

    @Override
    public void update(float dTime) {
        super.update(dTime);
        ttl.update(dTime);
    }

    @Override
    public void destroy(Simulator s, boolean silent) {
        super.destroy(s, silent);
        // A silent destroy skips the state-coloured particles and the sound.
        if (silent) {
            return;
        }
        if (state == State.Good) {
            pm.add("bounceBallWhite", position.x, position.y);
        } else if (state == State.Bad) {
            pm.add("bounceBallBlack", position.x, position.y);
        } else {
            pm.add("bounceBallNeutral", position.x, position.y);
        }
        MusicManager.playSound("explosion.ogg", 0.2f, position);
    }

    @Override
    public boolean isDead() {
        return dead;
    }

    private enum State {
        Bad, Neutral, Good;
    }

    private int hitCount = 0;
    private final ParticleManager pm;

    @Override
    public void serialize(Document d, Element appendTo) {

    }

    @Override
    public void hurt(float amount) {
        dead = true;
    }
}
