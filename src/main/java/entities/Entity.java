/*
 * Base for physics-backed game objects. Each entity owns or shares a Box2D body, mirrors its
 * position into a Vector2 on update, and delegates drawing to an optional Representation. Static
 * helpers build bodies with fixed rotation, and box or circle fixtures with collision filters.
 * Hibernation toggles whether the body is active and fires the onHibernate or onWakeUp hook.
 */
package entities;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;

import entities.hibernation.IHibernating;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import physics.Simulator;

public abstract class Entity implements IHibernating {
    
    /**
     * Drawing side of an entity; all hooks default to doing nothing.
     */
    protected abstract class Representation {
        public void draw(SpriteBatch sb) {}
        public void drawFront(SpriteBatch sb) {}
        public void update(float dTime) {}
        public void recreate() {}
        /**
         * Converts world units to pixels at 8 pixels per unit, then adds the offset, e.g. (2.3, 1)
         * with 0.5 gives (18.9, 8.5) and rounds to (19, 9). The result is the shared TMP,
         * so use it before the next call that writes TMP.
         */
        protected Vector2 getPixelPositionTMP(Vector2 SIPosition, float dx, float dy, boolean round) {
            TMP.set(SIPosition);
            TMP.x *= 8.0f;
            TMP.y *= 8.0f;
            TMP.x += dx;
            TMP.y += dy;
            if (round) {
                TMP.x = Math.round(TMP.x);
                TMP.y = Math.round(TMP.y);
            }
            return TMP;
        }
    }
    
    public Entity(Vector2 position, float sx, float sy, Simulator s) {
        // createBody is a subclass override called from this constructor, so it runs before
        // subclass fields are assigned and must rely only on its arguments.
        body = createBody(position, s);
        this.position.set(position);
        this.hasMasterBody = true;
        this.size.set(sx, sy);
    }
    
    public Entity(Entity e, Vector2 position, float sx, float sy, Simulator s) {
        // A null e makes this entity build and own its body; otherwise it shares e's body and will
        // not destroy it.
        if (e == null) {
            body = createBody(position, s);
            hasMasterBody = true;
        }
        else {
            this.body = e.body;
            hasMasterBody = false;
        }
        this.size.set(sx, sy);
        this.position.set(position);
    }
    
    public final void onResume() {
        if (representation != null) {
            representation.recreate();
        }
    }

    /**
     * The representation advances by dTime before it draws, so its animation reflects this frame.
     */
    public final void draw(SpriteBatch sb, float dTime) {
        if (representation != null) {
            representation.update(dTime);
            representation.draw(sb);
        }
    }
    
    public boolean needsFrontDrawing() {
        return false;
    }
    
    public final void drawFront(SpriteBatch sb) {
        if (representation != null) {
            representation.drawFront(sb);
        }
    }
    
    protected static Body createBody(Simulator s, Vector2 position, BodyType type, Object userData) {
        return createBody(s, position, type, 1f, userData);
    }
    public static Body createBody(Simulator s, Vector2 position, BodyType type, float gravityScale, Object userData) {
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = type;
        bodyDef.position.set(position);
        bodyDef.gravityScale = gravityScale;
        Body b = s.createBody(bodyDef);
        // Every body built here has fixed rotation; Coin passes itself as userData.
        b.setFixedRotation(true);
        b.setUserData(userData);
        return b;
    }
    
    protected abstract Body createBody(Vector2 position, Simulator s);
    
    public static Fixture createPolygonFixture(Body b, Vector2 size, float density, float friction, int category, int mask, boolean isSensor) {
        final PolygonShape shape = new PolygonShape();
        // Box2D takes half extents, so a 0.6 by 1.2 size gives a box from -0.3 to 0.3 and -0.6 to
        // 0.6 around the body.
        shape.setAsBox(size.x/2, size.y/2);
        final FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;
        fixtureDef.density = density;
        fixtureDef.friction = friction;
        // Category and mask are cast to short, so only their low 16 bits count.
        fixtureDef.filter.categoryBits = (short)category;
        fixtureDef.filter.maskBits = (short)mask;
        fixtureDef.isSensor = isSensor;
        Fixture f = b.createFixture(fixtureDef);
        // Box2D copies the shape into the fixture, so the native shape can be disposed here.
        shape.dispose();
        return f;
    }
    
    protected static Fixture createCircleFixture(Body b, float radius, float density, float friction, int category, int mask, boolean isSensor) {
        final CircleShape shape = new CircleShape();
        shape.setRadius(radius);
        final FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;
        fixtureDef.density = density;
        fixtureDef.friction = friction;
        fixtureDef.filter.categoryBits = (short)category;
        fixtureDef.filter.maskBits = (short)mask;
        fixtureDef.isSensor = isSensor;
        Fixture f = b.createFixture(fixtureDef);
        shape.dispose();
        return f;
    }
    
    protected static Fixture createPolygonFixture(Body b, float sx, float sy, Vector2 center, float density, float friction, int category, int mask, boolean isSensor) {
        final PolygonShape shape = new PolygonShape();
        // Same box, but its centre is offset from the body origin by center, with no rotation.
        shape.setAsBox(sx/2, sy/2, center, 0);
        final FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;
        fixtureDef.density = density;
        fixtureDef.friction = friction;
        fixtureDef.filter.categoryBits = (short)category;
        fixtureDef.filter.maskBits = (short)mask;
        fixtureDef.isSensor = isSensor;
        Fixture f = b.createFixture(fixtureDef);
        shape.dispose();
        return f;
    }
    
    public void destroy(Simulator s, boolean silent) {
        // Only the owner destroys the body, so an entity sharing another's body leaves it alive.
        if (hasMasterBody) s.destroyBody(body);
    }
    
    public Vector2 getPosition() {
        return position;
    }
    
    public final Vector2 getVisualSize() {
        return size;
    }
    
    public void move_(float dx, float dy) {
        // Shifts the body directly, keeping its angle, and syncs position at once instead of
        // waiting for update.
        body.setTransform(body.getPosition().x+dx, body.getPosition().y+dy, body.getAngle());
        position.set(body.getPosition());
    }
    
    public final boolean isHibernating() {
        return isHibernating;
    }
    
    public final void hibernate(boolean h) {
        // Calling with the current state does nothing, so the hooks fire only on a real change; a
        // hibernating body is inactive and takes no part in the simulation.
        if (isHibernating != h) {
            body.setActive(!h);
            isHibernating = h;
            if (isHibernating) onHibernate();
            else onWakeUp();
        }
    }
    
    protected void onHibernate() {
    
    }
    
    protected void onWakeUp() {
        
    }
    
    public boolean canHibernate() {
        return false;
    }
    
    public int getZ() {
        return 0;
    }
    
    public abstract boolean isDead();
    
    public abstract void serialize(Document d, Element appendTo);
    
    public void update(float dTime) {
        // position only follows the body here and in move_.
        position.set(body.getPosition());
    }
    
    private boolean isHibernating = false;

    protected Representation representation = null;
    protected final Vector2 position = new Vector2();
    protected final Body body;
    protected final Vector2 size = new Vector2();
    private final boolean hasMasterBody;
    /**
     * One vector shared by every entity, so each result of getPixelPositionTMP is overwritten by
     * the next call.
     */
    private static final Vector2 TMP = new Vector2();
}
