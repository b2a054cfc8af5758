/*
 * A platform that disappears after the hero stands on it and returns after a pause, driven by a
 * four-state cycle in update. It stays in THERE until the sensor reports the hero, and stays in
 * VANISHING while a timer runs. In GONE the body is parked far away with collision off. In
 * REAPPEARING it is back in place but still without collision until that timer ends. Drawing fades
 * with the same timers; on vanishing the platform spawns one particle per unit cell and plays a
 * sound. Only position and size are saved, so a loaded platform starts in THERE.
 */
package entities.blocks;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;
import entities.hero.Hero;

import music.MusicManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;

import particles.ParticleManager;

import physics.BeginEndContactHandler;
import physics.FixtureEntityContactHandler;
import physics.Simulator;
import physics.userdata.GroundUserData;

import utils.TextureLoader;
import utils.Timer;
import utils.XMLUtils;

public class VanishingPlatform extends Entity {
    
    /**
     * A copy of the spawn position, so it stays the home point while the body is moved away and
     * back.
     */
    private final Vector2 pos;
    
    public VanishingPlatform(Vector2 position, Vector2 size, ParticleManager pm, Simulator s) {
        super(position, size.x, size.y, s);
        
        representation = new VanishingPlatformRepresentation();
        
        pos = new Vector2(position);
        
        // Main collision fixture, slightly shorter than the full size; f1 and f2 below are its
        // filters for the present and vanished states.
        main = createPolygonFixture(body, new Vector2(size.x, size.y - 0.07f), 80.0f, 999.0f, 2, 3, false);
        // f1 collides with category-1 fixtures; f2 has mask 0 and collides with nothing.
        f1.categoryBits = 2;
        f1.maskBits = 1;
        f2.categoryBits = 2;
        f2.maskBits = 0;
        
        // Sensor above the top edge that detects the Hero; removeMe returning false keeps its
        // handler registered.
        Fixture floorSensor = createPolygonFixture(body, size.x - 0.49f, 0.3f, new Vector2(0, size.y / 2 + 0.015f), 80.0f, 0, 2, 1, true);
        floorSensorCH = s.getContactListener().addHandler(new FixtureEntityContactHandler<Hero>(floorSensor, Hero.class) {
            @Override
            public boolean removeMe() {
                return false;
            }
        });
        
        
        this.pm = pm;
        
    }
    
    @Override
    protected Body createBody(Vector2 position, Simulator s) {
        // A static body has zero velocity, even when setTransform moves it, so getOffsetX always
        // gives 0 here.
        return createBody(s, position, BodyDef.BodyType.StaticBody, 0.0f, new GroundUserData() {
            @Override
            public float getOffsetX() {
                return body.getLinearVelocity().x;
            }

            @Override
            public boolean isSolidGround() {
                return false;
            }
        });
    }

    @Override
    public boolean isDead() {
        return false;
    }
    
    @Override
    public void serialize(Document d, Element appendTo) {
        Element e = d.createElement("vanishingPlatform");
        e.setAttribute("position", XMLUtils.serializeVector(position));
        e.setAttribute("size", XMLUtils.serializeVector(size));
        appendTo.appendChild(e);
    }

    private enum State {
        THERE,
        VANISHING,
        GONE,
        REAPPEARING
    }

    /**
     * Turning off collision and moving the body to (9999, 9999) also carries the sensor away, so
     * the hero cannot retrigger it while the platform is gone.
     */
    private void vanish() {
        main.setFilterData(f2);
        body.setTransform(9999, 9999, 0);
    }
    
    /**
     * Restores collision and the home position; it is called only when REAPPEARING ends.
     */
    private void reappear() {
        main.setFilterData(f1);
        body.setTransform(pos.x, pos.y, 0);
    }

    private class VanishingPlatformRepresentation extends Representation {
        
        private final Color tmpColor = new Color();
        
        /**
         * This nine-patch is distinct from the outer fixture that has the same name.
         */
        private final NinePatch main;
        
        private VanishingPlatformRepresentation() {
            main = new NinePatch(new TextureRegion(TextureLoader.loadPacked("entities", "vanishingPlatform"), 0, 0, 8, 8), 3, 3, 3, 3);
        }

        @Override
        public void draw(SpriteBatch sb) {
            super.draw(sb);
            
            // GONE draws nothing; the other states draw with an alpha taken from their timer.
            if (state != State.GONE) {
            
                int pixelWidth = (int) (size.x * 8.0f);
                int pixelHeight = (int) (size.y * 8.0f);
                Vector2 pp = getPixelPositionTMP(position, 0, 0, false);

                float alpha = 1;
                if (state == State.VANISHING) {
                    // With p = percentageFinished, alpha is (1 - p) * 0.5 + 0.5, e.g. p 0.4 gives
                    // 0.8, so p from 0 to 1 fades from 1 down to 0.5. REAPPEARING instead uses p
                    // directly and fades in.
                    alpha = ((1 - vanishTimer.percentageFinished()) * 0.5f + 0.5f);
                } else if (state == State.REAPPEARING) {
                    alpha = reappearTimer.percentageFinished();
                }
                
                tmpColor.set(1, 1, 1, alpha);
                sb.setColor(tmpColor);
                
                main.draw(sb, pp.x - pixelWidth/2, pp.y - pixelHeight/2, pixelWidth, pixelHeight);

                // Resets the batch tint so later sprites are not drawn translucent.
                sb.setColor(Color.WHITE);
            }
            
        }
        
    }

    @Override
    public void update(float dTime) {
        super.update(dTime);

        switch (state) {
            case THERE:
                // Only entering VANISHING depends on the hero; once started, the cycle runs to the
                // end even if the hero leaves.
                if (floorSensorCH.isHitting()) {
                    state = State.VANISHING;
                }
                break;
            case VANISHING: {
                vanishTimer.update(dTime);
                if (vanishTimer.isFinished()) {
                    state = State.GONE;
                    // Each timer is reset when its state ends, so the next cycle starts from zero.
                    vanishTimer.reset();

                    vanish();

                    // One particle per whole unit cell, at each cell's center: size 3x1 at pos
                    // (10, 5) gives particles at x 9, 10 and 11, y 5. A non-integer size rounds up
                    // because the loop runs while i < size.x, e.g. width 2.5 gives 3 columns.
                    for (int i = 0; i < size.x; i++) {
                        for (int j = 0; j < size.y; j++) {
                            pm.add("vanishingPlatform", pos.x - size.x / 2 + i + 0.5f, pos.y - size.y / 2 + j + 0.5f);
                        }
                    }
                    MusicManager.playSound("vanishingPlatform.ogg", 0.6f, pos);
                }
            }
            break;
            case GONE: {
                goneTimer.update(dTime);
                if (goneTimer.isFinished()) {
                    state = State.REAPPEARING;
                    goneTimer.reset();
                    // Back in place for the fade-in, still without collision.
                    body.setTransform(pos.x, pos.y, 0);
                }
            }
            break;
            case REAPPEARING: {
                reappearTimer.update(dTime);
                // Collision returns only here, after the fade-in, through reappear.
                if (reappearTimer.isFinished()) {
                    state = State.THERE;
                    reappearTimer.reset();

                    reappear();
                }
            }
            break;
        }
    }
    
    public static VanishingPlatform parse(Attributes atts, ParticleManager pm, Simulator s) {
        Vector2 position = XMLUtils.parseVector(atts, "position", true);
        Vector2 size = XMLUtils.parseVector(atts, "size", true);
        return new VanishingPlatform(position, size, pm, s);
    }

    @Override
    public boolean canHibernate() {
        return true;
    }

    @Override
    public void onHibernate() {
        // Clears the sensor's contact count so a count held at hibernation does not carry over
        // into isHitting.
        floorSensorCH.resetHitCount();
    }
    
    private State state = State.THERE;

    /**
     * One timer per timed state (VANISHING, GONE and REAPPEARING); each is updated only in its own
     * state and reset when that state ends.
     */
    private final Timer vanishTimer = new Timer(1f);
    private final Timer goneTimer = new Timer(5f);
    private final Timer reappearTimer = new Timer(0.2f);
    
    private final Fixture main;
    private final BeginEndContactHandler floorSensorCH;
    
    private final Filter f1 = new Filter();
    private final Filter f2 = new Filter();
    
    private final ParticleManager pm;
    
}
