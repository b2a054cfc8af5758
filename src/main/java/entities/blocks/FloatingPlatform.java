/*
 * A kinematic platform that either shuttles between two coordinates on one axis or circles a
 * center point; triggers switch it on and off, and it is saved to and loaded from XML. The fields
 * a and b hold the two endpoints on the x or y axis in back-and-forth mode, and the circle's
 * center in circular mode. move_ shifts them with the body so the path travels along. update sets
 * the body velocity each frame rather than moving the body directly, and in back-and-forth mode
 * also makes the thin top floor strip solid only while the hero touches the sensor under it.
 */
package entities.blocks;

import com.badlogic.gdx.graphics.Texture;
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
import entities.trigger.ITriggerable;

import music.MusicManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;

import particles.ParticleManager;

import physics.BeginEndContactHandler;
import physics.FixtureEntityContactHandler;
import physics.Simulator;
import physics.userdata.GroundUserData;

import utils.Debug;
import utils.DrawUtils;
import utils.IDGenerator;
import utils.TextureLoader;
import utils.Timer;
import utils.XMLUtils;

public class FloatingPlatform extends Entity implements ITriggerable {

    /**
     * Thin strip along the top edge; update swaps its filter between f1 and f2.
     */
    private final Fixture floor;
    private final BeginEndContactHandler floorSensorCH;

    private final long id;

    /**
     * In back-and-forth mode these are the two target values on the moving axis; in circular mode
     * they are the center's x and y.
     */
    private float a, b;
    private final boolean horizontal;

    private final boolean circular;
    /**
     * Radius of the circle, zero outside circular mode; dir is the current angle in radians,
     * measured from the center.
     */
    private final float distToCenter;
    private float dir;

    private boolean active;

    public FloatingPlatform(long id, Vector2 position, boolean horizontal, float a, float b, boolean circular, Vector2 size, boolean active, float waitTime, ParticleManager pm, Simulator s) {
        super(position, size.x, size.y, s);

        representation = new FloatingPlatformRepresentation();

        // The timer starts with its time set to waitTime; it gates each leg of the back-and-forth
        // movement and is reset on every arrival.
        this.waitTimer = new Timer(1.5f);
        this.waitTimer.time = waitTime;
        this.waitTime = waitTime;
        this.pm = pm;

        this.id = id;
        this.active = active;
        this.circular = circular;
        if (circular) {
            // Radius and starting angle come from the spawn position relative to the center (a,
            // b); e.g. position (3, 2) with center (1, 2) gives radius 2 and angle 0.
            this.distToCenter = position.dst(a, b);
            this.dir = (float) Math.atan2(position.y - b, position.x - a);
        } else this.distToCenter = 0;

        createPolygonFixture(body, new Vector2(size.x, size.y - 0.07f), 80.0f, 0, 2, 1, false);
        // Box2D lets two fixtures collide only when each one's category matches the other's mask,
        // so f1 collides with category-1 fixtures and f2, with mask 0, collides with nothing.
        f1.categoryBits = 2;
        f1.maskBits = 1;
        f2.categoryBits = 2;
        f2.maskBits = 0;

        // floor collision is toggled depending on whether the hero stands on the sensor
        floor = createPolygonFixture(body, size.x - 0.01f, 0.04f, new Vector2(0, size.y / 2 + 0.02f), 80.0f, 0, 2, 0, false);
        // Sensor narrower than the platform that reaches down below the floor strip; its handler
        // reports contact with a Hero, and removeMe returning false keeps it registered with the
        // contact listener.
        Fixture floorSensor = createPolygonFixture(body, size.x - 0.49f, 0.3f, new Vector2(0, size.y / 2 + 0.015f), 80.0f, 0, 2, 1, true);
        floorSensorCH = s.getContactListener().addHandler(new FixtureEntityContactHandler<Hero>(floorSensor, Hero.class) {
            @Override
            public boolean removeMe() {
                return false;
            }
        });

        this.a = a;
        this.b = b;
        this.horizontal = horizontal;

        // Field initializers run before this body, so this overrides the true initializer and the
        // first leg heads toward b.
        toA = false;
    }

    @Override
    protected Body createBody(Vector2 position, Simulator s) {
        // A kinematic body moves only by the velocity set in update and ignores gravity and
        // collisions; getOffsetX reads the body field when it is called, not when the data is
        // created.
        return createBody(s, position, BodyDef.BodyType.KinematicBody, 0.0f, new GroundUserData() {
            @Override
            public boolean isSolidGround() {
                return false;
            }

            @Override
            public float getOffsetX() {
                return body.getLinearVelocity().x;
            }
        });
    }

    @Override
    public boolean isDead() {
        return false;
    }

    @Override
    public void move_(float dx, float dy) {
        super.move_(dx, dy);

        // Keeps the path attached to the body: circular mode shifts the center by both deltas, and
        // linear mode shifts both endpoints by the delta on its own axis. E.g. horizontal with
        // a=2, b=6, moved by dx=1, gives a=3, b=7 and ignores dy.
        if (circular) {
            a += dx;
            b += dy;
        } else if (horizontal) {
            a += dx;
            b += dx;
        } else {
            a += dy;
            b += dy;
        }
    }

    @Override
    public void serialize(Document d, Element appendTo) {
        // Writes the current a and b, so a platform shifted through move_ saves its shifted path;
        // waitTime is the constructor value, not the timer's remaining time.
        Element e = d.createElement("floatingPlatform");
        e.setAttribute("id", XMLUtils.serializeLong(id));
        e.setAttribute("position", XMLUtils.serializeVector(position));
        e.setAttribute("horizontal", XMLUtils.serializeBoolean(horizontal));
        e.setAttribute("active", XMLUtils.serializeBoolean(active));
        e.setAttribute("circular", XMLUtils.serializeBoolean(circular));
        e.setAttribute("waitTime", XMLUtils.serializeFloat(waitTime));
        e.setAttribute("a", XMLUtils.serializeFloat(a));
        e.setAttribute("b", XMLUtils.serializeFloat(b));
        e.setAttribute("size", XMLUtils.serializeVector(size));
        appendTo.appendChild(e);
    }

    @Override
    public void update(float dTime) {
        super.update(dTime);

        if (circular) {
            if (active) {

                // The angular step is 3 / radius per second, which gives a speed of 3 units per
                // second along the circle; horizontal runs clockwise, otherwise counterclockwise.
                // E.g. radius 2 and dTime 0.02 advance dir by 0.03 rad.
                dir += dTime / distToCenter * 3.0f * (horizontal ? -1 : 1);
                float nx = a + (float) Math.cos(dir) * distToCenter;
                float ny = b + (float) Math.sin(dir) * distToCenter;

                // The velocity is the gap to the next point on the circle divided by dTime, so the
                // next frame's steps carry the platform onto it.
                body.setLinearVelocity((nx - position.x) / dTime, (ny - position.y) / dTime);
            } else {
                // Inactive: dir is not advanced, so on reactivation the platform resumes from the
                // same angle.
                body.setLinearVelocity(0, 0);
            }
        } else {

            // move back and forth
            if (waitTimer.isFinished()) {

                // The target keeps the current coordinate on the other axis, so that axis gets a
                // velocity sign of zero below.
                float tX = position.x, tY = position.y;
                if (toA) {
                    if (horizontal)
                        tX = a;
                    else
                        tY = a;
                } else {
                    if (horizontal)
                        tX = b;
                    else
                        tY = b;
                }

                // Full leg length; dist / maxDist places the platform along the leg for the speed
                // curve.
                float maxDist = Math.abs(b - a);
                float dist = position.dst(tX, tY);

                final float MIN_DIST = 0.2f;
                final float MIN_SPEED = 1.5f;
                final float MAX_SPEED = 3.0f;

                float speed = 0;
                // The expression reduces to sin(dist / maxDist * PI) * 3, floored at 1.5. E.g.
                // with maxDist 4: dist 2 gives 3.0, dist 1 about 2.12, and dist 0.3 gives 1.5
                // through the floor. If dist exceeds maxDist the sine turns negative and the floor
                // holds 1.5. Within 0.2 speed falls linearly, e.g. dist 0.1 gives 0.75.
                if (dist > MIN_DIST)
                    // start and end slowly, move quickly in between
                    // TODO: speed should make an 'S' (something with an additional sine), now it's simply a half sine
                    speed = Math.max(MIN_SPEED, (float) Math.sin(dist / maxDist * 2.0 * Math.PI / 2.0) * (MAX_SPEED));
                else
                    // arrived (nearly) at the end: slow down for smooth arrival
                    speed = (dist / MIN_DIST) * MIN_SPEED;
                
                // Each axis gets signum times speed, not a normalized direction; since only one
                // axis differs from the target, this amounts to a plain speed along that axis.
                body.setLinearVelocity(Math.signum(tX - position.x) * speed, Math.signum(tY - position.y) * speed);

                final float EPS = 0.035f;
                // Within 0.035 on both axes the body is snapped exactly onto the target so small
                // errors do not pile up over legs; then the direction flips and the wait restarts.
                if (Math.abs(position.x - tX) < EPS && Math.abs(position.y - tY) < EPS) {
                    body.setTransform(tX, tY, 0);
                    toA = !toA;
                    waitTimer.reset();
                }
            } else {
                // The platform is held still while it waits.
                body.setLinearVelocity(0, 0);
            }

            // Only an active platform advances its wait timer, so an inactive one stays at the
            // endpoint where its timer was last reset.
            if (active) {
                waitTimer.update(dTime);
            }

            if (floorSensorCH.isHitting()) {
                floor.setFilterData(f1);
            } else {
                floor.setFilterData(f2);
            }

        }
    }

    @Override
    public void trigger() {
        // Only flips the flag; update reads it on the next frame, and the sound plays at the
        // platform's position.
        active = !active;

        if (active) {
            MusicManager.playSound("blockOn.ogg", 0.2f, position);
        } else {
            MusicManager.playSound("blockOff.ogg", 0.2f, position);
        }
    }

    @Override
    public long getID() {
        return id;
    }

    public static FloatingPlatform parse(Attributes atts, ParticleManager pm, Simulator s) {
        // Fallbacks passed here: a generated id, horizontal true, active true, circular false,
        // waitTime 1.5, and a and b spanning from position.x to one unit right of it.
        long id = XMLUtils.parseLong(atts, "id", false, IDGenerator.create());
        Vector2 position = XMLUtils.parseVector(atts, "position", true);
        boolean horizontal = XMLUtils.parseBoolean(atts, "horizontal", true, true);
        boolean active = XMLUtils.parseBoolean(atts, "active", false, true);
        boolean circular = XMLUtils.parseBoolean(atts, "circular", false, false);
        float a = XMLUtils.parseFloat(atts, "a", true, position.x);
        float b = XMLUtils.parseFloat(atts, "b", true, position.x + 1);
        float waitTime = XMLUtils.parseFloat(atts, "waitTime", false, 1.5f);
        Vector2 size = XMLUtils.parseVector(atts, "size", true);
        return new FloatingPlatform(id, position, horizontal, a, b, circular, size, active, waitTime, pm, s);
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

    private class FloatingPlatformRepresentation extends Representation {

        private final Texture dot;
        private final NinePatch mActive, mInactive;

        private FloatingPlatformRepresentation() {
            dot = TextureLoader.load("dot.png");
            // Both states come from the same packed texture, as 8x8 cells at y 8 (active) and y 0
            // (inactive), with 3-pixel borders that are not stretched.
            mActive = new NinePatch(new TextureRegion(TextureLoader.loadPacked("entities", "floatingPlatform"), 0, 8, 8, 8), 3, 3, 3, 3);
            mInactive = new NinePatch(new TextureRegion(TextureLoader.loadPacked("entities", "floatingPlatform"), 0, 0, 8, 8), 3, 3, 3, 3);
        }

        @Override
        public void draw(SpriteBatch sb) {
            super.draw(sb);

            // Uses 8 pixels per world unit and draws the patch centered on the pixel position;
            // e.g. size 4x1 gives 32x8 pixels, offset by 16 and 4.
            int pixelWidth = (int) (size.x * 8.0f);
            int pixelHeight = (int) (size.y * 8.0f);
            Vector2 pp = getPixelPositionTMP(position, 0, 0, false);

            if (active) {
                mActive.draw(sb, pp.x - pixelWidth/2, pp.y - pixelHeight/2, pixelWidth, pixelHeight);
            } else {
                mInactive.draw(sb, pp.x - pixelWidth/2, pp.y - pixelHeight/2, pixelWidth, pixelHeight);
            }
            
            // Guide dots mark the circle's center, or both endpoints on the platform's own row or
            // column.
            if (Debug.SHOW_ENTITY_GUIDES) {
                if (circular) {
                    DrawUtils.draw(sb, dot, a * 8.0f, b * 8.0f);
                } else if (horizontal) {
                    DrawUtils.draw(sb, dot, a * 8.0f, pp.y);
                    DrawUtils.draw(sb, dot, b * 8.0f, pp.y);
                } else {
                    DrawUtils.draw(sb, dot, pp.x, a * 8.0f);
                    DrawUtils.draw(sb, dot, pp.x, b * 8.0f);
                }
            }
            
        }

    }

    private boolean toA = true;

    private final Timer waitTimer;
    private final float waitTime;

    private final Filter f1 = new Filter();
    private final Filter f2 = new Filter();

    private final ParticleManager pm;

}
