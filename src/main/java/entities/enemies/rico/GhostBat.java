/*
 * A bat that shuttles between a start point and an end point along a curve that dips toward the
 * hero; it hurts the hero on contact and dies from any hurt. update runs a four-mode cycle: wait
 * one second at one end, aim the dip at two units below the hero's current position, fly for five
 * seconds by setting the body's transform along a quadratic curve, then snap to the far end and
 * wait again. The constructor also creates a second static body at the end point, and destroy
 * removes it together with the bat.
 */
package entities.enemies.rico;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;
import entities.enemies.IVulnerable;

import music.MusicManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import particles.ParticleManager;

import physics.HeroHurtContactHandler;
import physics.Simulator;

import utils.Debug;
import utils.DrawUtils;
import utils.SpriteSheet;
import utils.TextureLoader;
import utils.Timer;

public class GhostBat extends Entity implements IVulnerable {

    private class BatRepresentation extends Representation {

        private BatRepresentation() {
            super();
        }

        private final SpriteSheet main = new SpriteSheet("entities", "ghostBat", 1, new int[]{4}, new float[]{0.075f}, new boolean[]{true}, 10, 8);
        private final Texture dot = TextureLoader.load("dot.png");

        @Override
        public void draw(SpriteBatch sb) {
            super.draw(sb);
            // Inside this method sb is the SpriteBatch parameter, which shadows the bat's body
            // field of the same name.
            Vector2 pp = getPixelPositionTMP(position, 0, 1, true);
            main.draw(sb, pp);
            // Debug guides mark start, the low point and end, scaling world units by 8 to get
            // pixels.
            if (Debug.SHOW_ENTITY_GUIDES) {
                DrawUtils.draw(sb, dot, start.x * 8, start.y * 8);
                DrawUtils.draw(sb, dot, low.x * 8, low.y * 8);
                DrawUtils.draw(sb, dot, end.x * 8, end.y * 8);
            }
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
            main.update(dTime);
        }
    }

    @Override
    public void destroy(Simulator s, boolean silent) {
        super.destroy(s, silent);
        // The extra static body from the constructor is removed whether or not the destroy is
        // silent; only the particles and sound depend on silent.
        s.destroyBody(sb);
        if (!silent) {
            pm.add("ghostBat", position.x, position.y);
            MusicManager.playSound("explosion.ogg", 0.6f, position);
        }
    }

    public GhostBat(Vector2 start, Vector2 end, Boss.HeroLocator hl, final ParticleManager pm, Simulator s) {
        super(start, 0.6f, 0.9f, s);
        this.representation = new BatRepresentation();
        this.pm = pm;
        this.start = start;
        this.end = end;
        // low is a copy of end, so later low.set calls move only the control point and leave end
        // unchanged; start is kept as passed.
        this.low = new Vector2(end);
        // Each one-way flight lasts 5 seconds.
        maxMoveTime = 5f;
        Fixture main = createPolygonFixture(body, size, 80.0f, 0.0f, 2, 3, true);
        main.setUserData(this);
        // This static body is placed at low's initial value, which equals end, and it is not moved
        // when low changes.
        sb = createBody(s, low, BodyDef.BodyType.StaticBody, 0f, null);
        s.getContactListener().addHandler(heroHurt = new HeroHurtContactHandler(main));
        this.hl = hl;
        // Spawning already shows the ghostBat particles and plays a sound.
        pm.add("ghostBat", position.x, position.y);
        MusicManager.playSound("enemy_hurt.ogg", 0.6f, position);
    }

    @Override
    protected Body createBody(Vector2 position, Simulator s) {
        return createBody(s, position, BodyDef.BodyType.DynamicBody, 0f, this);
    }

    @Override
    public boolean isDead() {
        return dead;
    }

    @Override
    public void serialize(Document d, Element appendTo) {

    }

    @Override
    public void hurt(float amount) {
        dead = true;
    }

    private boolean dead = false;
    private enum Mode {
        FLYING_TO_START, FLYING_TO_END, WAITING_AT_START, WAITING_AT_END;
    }
    private Mode mode = Mode.WAITING_AT_START;
    /**
     * A one-second wait with no delegate: update polls isFinished, ticks the timer only while it
     * is unfinished, and resets it on each arrival.
     */
    private final Timer waitTimer = new Timer(1f);
    private float moveTime;
    private final float maxMoveTime;
    private final Body sb;
    private final Vector2 start;
    private final Vector2 end;
    private final Vector2 low;
    private final HeroHurtContactHandler heroHurt;
    private final Boss.HeroLocator hl;
    private final ParticleManager pm;

    @Override
    public void update(float dTime) {
        super.update(dTime);
        if (mode == Mode.WAITING_AT_START) {
            // The mode starts as WAITING_AT_START, so the first flight begins once this timer has
            // run for 1 second.
            if (waitTimer.isFinished()) {
                mode = Mode.FLYING_TO_END;
                moveTime = maxMoveTime;
                // The dip target is fixed at takeoff, two units below the hero, so the hero moving
                // later does not bend the current flight.
                Vector2 hp = hl.locate();
                low.set(new Vector2(hp.x, hp.y - 2));
                MusicManager.playSound("bat.ogg", 0.3f, position);
            } else {
                waitTimer.update(dTime);
            }
        } else if (mode == Mode.WAITING_AT_END) {
            if (waitTimer.isFinished()) {
                mode = Mode.FLYING_TO_START;
                moveTime = maxMoveTime;
                Vector2 hp = hl.locate();
                low.set(new Vector2(hp.x, hp.y - 2));
                MusicManager.playSound("bat.ogg", 0.3f, position);
            } else {
                waitTimer.update(dTime);
            }
        } else if (mode == Mode.FLYING_TO_START && position.epsilonEquals(start, 0.3f)) {
            body.setTransform(start, 0f);
            mode = Mode.WAITING_AT_START;
            waitTimer.reset();
        } else if (mode == Mode.FLYING_TO_END && position.epsilonEquals(end, 0.3f)) {
            body.setTransform(end, 0f);
            mode = Mode.WAITING_AT_END;
            waitTimer.reset();
        }
        if (mode == Mode.FLYING_TO_END || mode == Mode.FLYING_TO_START) {
            // quadratic Bezier from start over a control point below the hero to end
            float ly = low.y - ((start.y + end.y)/2f - low.y);
            float cx, cy;
            if (mode == Mode.FLYING_TO_END) {
                // p runs from 0 to 1 as moveTime drops from 5 to 0, so the bat moves from start to
                // end; 2 seconds in gives p = 0.4.
                float p = Math.max(0f, Math.min(1f, 1f - (moveTime / maxMoveTime)));
                cx = (1f - p) * (1f - p) * start.x + 2f * p * (1f - p) * low.x + p * p * end.x;
                cy = (1f - p) * (1f - p) * start.y + 2f * p * (1f - p) * ly + p * p * end.y;
            } else {
                // The return leg uses the same curve backwards: p runs from 1 to 0, so the bat
                // goes from end to start.
                float p = Math.max(0f, Math.min(1f, moveTime / maxMoveTime));
                cx = (1f - p) * (1f - p) * start.x + 2f * p * (1f - p) * low.x + p * p * end.x;
                cy = (1f - p) * (1f - p) * start.y + 2f * p * (1f - p) * ly + p * p * end.y;
            }
            // Position is written directly each frame instead of through velocity.
            body.setTransform(cx, cy, 0f);
            moveTime -= dTime;
        }
        // The hurt handler is ticked every frame in every mode.
        heroHurt.update(dTime);
    }
}
