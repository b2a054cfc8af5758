/*
 * A static checkpoint in the level that holds a respawn spot. Its sensor fixture reports each hero
 * contact to the SpawnpointReached callback given at construction. setReached marks it touched;
 * update then starts a short floating Checkpoint caption, and the sprite switches animation.
 * Whether it is active is fixed at parse time from the difficulty. The first spawnpoint of a level
 * has no representation, so it draws nothing.
 */
package entities.hero;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.utils.Align;

import entities.Entity;

import levels.Difficulty;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;

import particles.ParticleManager;

import physics.FixtureEntityContactHandler;
import physics.Simulator;

import utils.Debug;
import utils.DrawUtils;
import utils.FontLoader;
import utils.SpriteSheet;
import utils.XMLUtils;

public class Spawnpoint extends Entity
{
    /**
     * Called on every begin-contact between a Hero and the spawnpoint fixture, not only the first.
     */
    public interface SpawnpointReached
    {
        public void reached (Spawnpoint sp, Hero h);
    }

    /**
     * active is passed in rather than read from XML; parse derives it from the difficulty.
     */
    public Spawnpoint (final Vector2 position, final boolean first, final boolean facingRight, final boolean onHardDifficulty, final boolean active, final boolean withJetpack, final ParticleManager pm, final SpawnpointReached cb, final Simulator s)
    {
        super(position, 1.1f, 1.f, s);
        this.first = first;
        this.facingRight = facingRight;
        this.active = active;
        this.onHardDifficulty = onHardDifficulty;
        this.withJetpack = withJetpack;

        if (!first)
            representation = new SpawnPointRepresentation();

        // The last argument, true, makes the fixture a sensor, so the hero passes through and
        // only contact events fire.
        final Fixture main = createPolygonFixture(body, size, 1, 1, 2, 1, true);

        // A separate vector from the argument, raised 0.15 above the placed position, so the hero
        // respawns slightly above it.
        spawnPosition = new Vector2(position);
        spawnPosition.y += 0.15f;

        // The handler is never removed, because removeMe returns false, so each new contact by a
        // Hero calls cb again.
        s.getContactListener().addHandler(new FixtureEntityContactHandler<Hero>(main, Hero.class)
        {
            @Override
            public void onBegin (final Contact contact, final Fixture fixtureA, final Fixture fixtureB)
            {
                cb.reached(Spawnpoint.this, e);
            }

            @Override
            public boolean removeMe ()
            {
                return false;
            }
        });
    }

    @Override
    protected Body createBody (final Vector2 position, final Simulator s)
    {
        return createBody(s, position, BodyDef.BodyType.StaticBody, this);
    }

    public Vector2 getSpawnPosition ()
    {
        return spawnPosition;
    }

    @Override
    public int getZ ()
    {
        // The first spawnpoint sits one layer further back, at -2 instead of -1.
        return first ? -2 : -1;
    }

    @Override
    public boolean isDead ()
    {
        return false;
    }
    public boolean isFirst ()
    {
        return first;
    }

    /**
     * Starts the caption timer only on the frame where isTouched turns from false to true, so
     * later setReached calls do not restart it. cpTime may drop slightly below zero, which
     * drawFront treats as finished.
     */
    @Override
    public void update (final float dTime)
    {
        super.update(dTime);
        if (!wasTouched && isTouched)
            cpTime = CP_TIME;
        if (cpTime > 0.f)
            cpTime -= dTime;
        wasTouched = isTouched;
    }

    private boolean wasTouched = false;
    private float cpTime = 0.f;
    /**
     * How long the Checkpoint caption shows, in seconds.
     */
    private static final float CP_TIME = 0.9f;
    private final boolean facingRight;
    private final boolean withJetpack;
    private final boolean first;
    private boolean isTouched = false;
    private final boolean onHardDifficulty;
    private final boolean active;
    private final Vector2 spawnPosition;

    private class SpawnPointRepresentation extends Representation
    {
        @Override
        public void draw (final SpriteBatch sb)
        {
            super.draw(sb);
            final Vector2 pp = getPixelPositionTMP(position, 0, 0, true);
            main.draw(sb, pp);
        }

        @Override
        public void drawFront (final SpriteBatch sb)
        {
            // Over 0.9 seconds the caption rises from 10 to 28 pixels above the spawnpoint and
            // fades out. At cpTime 0.45 it sits 19 pixels above with alpha 0.5.
            if (cpTime > 0)
            {
                final Vector2 pp = getPixelPositionTMP(position, 0, 0, true);
                final float x = pp.x;
                final float y = pp.y + (CP_TIME - cpTime) * 20 + 10;
                final float alpha = cpTime / CP_TIME;
                f.setColor(1, 1, 1, alpha);
                DrawUtils.drawText(sb, f, "Checkpoint", x + 1, y - 1, Align.center);
            }
        }

        @Override
        public void update (final float dTime)
        {
            super.update(dTime);
            main.update(dTime);
            // Inactive takes priority over touched, so an inactive point shows animation 2 even
            // after it is reached. Otherwise the sheet keeps its current animation until the point
            // is touched.
            if (!active)
                main.setAnimation(2);
            else if (isTouched)
                main.setAnimation(1);
        }

        private final SpriteSheet main = new SpriteSheet("entities", "spawnpoint", 3, new int[] { 1, 1, 1 }, new float[] { 1, 1, 1 }, new boolean[] { true, true, true }, 8, 10);
        private BitmapFont f = FontLoader.load("04b03.ttf", 8);

        /**
         * Reloads the font whenever the representation is recreated; the sprite sheet is kept.
         */
        @Override
        public void recreate ()
        {
            f = FontLoader.load("04b03.ttf", 8);
        }
    };

    @Override
    public boolean needsFrontDrawing ()
    {
        return true;
    }

    @Override
    public void serialize (final Document document, final Element appendTo)
    {
        final Element element = document.createElement("spawnpoint");
        element.setAttribute("position", XMLUtils.serializeVector(position));
        element.setAttribute("first", XMLUtils.serializeBoolean(first));
        element.setAttribute("facingRight", XMLUtils.serializeBoolean(facingRight));
        element.setAttribute("onHardDifficulty", XMLUtils.serializeBoolean(onHardDifficulty));
        element.setAttribute("withJetpack", XMLUtils.serializeBoolean(withJetpack));
        appendTo.appendChild(element);
    }
    public void setReached ()
    {
        isTouched = true;
    }

    public boolean shouldSpawnFacingRight ()
    {
        return facingRight;
    }

    /**
     * The first spawnpoint always counts as active, whatever the difficulty.
     */
    public boolean isActive ()
    {
        if (!active && !first)
            return false;
        return true;
    }
    /**
     * True if the spawnpoint was placed with a jetpack, or if the debug switch is on for every
     * spawnpoint.
     */
    public boolean withJetpack ()
    {
        if (!withJetpack && !Debug.SPAWN_WITH_JETPACK)
            return false;
        return true;
    }

    /**
     * Worked values for active: Insane gives false; Hard with onHardDifficulty false gives false;
     * Hard with it true gives true; any other difficulty gives true.
     */
    public static Spawnpoint parse (final Attributes atts, final ParticleManager pm, final Difficulty difficulty, final SpawnpointReached cb, final Simulator s)
    {
        final Vector2 position = XMLUtils.parseVector(atts, "position", true);
        final boolean first = XMLUtils.parseBoolean(atts, "first", false, false);
        final boolean facingRight = XMLUtils.parseBoolean(atts, "facingRight", true, true);
        final boolean onHardDifficulty = XMLUtils.parseBoolean(atts, "onHardDifficulty", true, true);
        final boolean withJetpack = XMLUtils.parseBoolean(atts, "withJetpack", false, false);
        // never active on Insane; on Hard only when flagged for it
        final boolean active = difficulty != Difficulty.Insane && (difficulty != Difficulty.Hard || onHardDifficulty);
        return new Spawnpoint(position, first, facingRight, onHardDifficulty, active, withJetpack, pm, cb, s);
    }
}
