/*
 * A static block that triggers switch between present and absent; it is saved with its id,
 * position, size and state. While it is inactive its Box2D body is deactivated, so it takes no
 * part in collisions, and the representation draws nothing. trigger flips both together and plays
 * a matching sound.
 */
package entities.blocks;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import entities.Entity;
import entities.trigger.ITriggerable;

import music.MusicManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;

import physics.Simulator;
import physics.userdata.GroundUserData;

import utils.IDGenerator;
import utils.TextureLoader;
import utils.XMLUtils;

public class ToggleBlock extends Entity implements ITriggerable {

    private final long id;

    private boolean active;

    public ToggleBlock(long id, Vector2 position, Vector2 size, boolean active, Simulator s) {
        super(position, size.x, size.y, s);

        representation = new ToggleBlockRepresentation();

        this.id = id;
        this.active = active;
        // Applies the initial state to the body at once, so a block loaded as inactive is never
        // collidable.
        body.setActive(active);
        createPolygonFixture(body, size, 80.0f, 0.0f, 6, 3, false);
    }

    @Override
    protected Body createBody(Vector2 position, Simulator s) {
        // Static, with an x offset of 0, since the block never moves.
        return createBody(s, position, BodyDef.BodyType.StaticBody, 0.0f, new GroundUserData() {
            @Override
            public float getOffsetX() {
                return 0;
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
        Element e = d.createElement("toggleBlock");
        e.setAttribute("id", XMLUtils.serializeLong(id));
        e.setAttribute("position", XMLUtils.serializeVector(position));
        e.setAttribute("active", XMLUtils.serializeBoolean(active));
        e.setAttribute("size", XMLUtils.serializeVector(size));
        appendTo.appendChild(e);
    }

    /**
     * Adds nothing to the Entity update; the block has no state that changes per frame.
     */
    @Override
    public void update(float dTime) {
        super.update(dTime);
    }

    @Override
    public void trigger() {
        active = !active;
        // An inactive Box2D body is left out of collision and simulation until it is reactivated;
        // drawing follows the same flag.
        body.setActive(active);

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

    public static ToggleBlock parse(Attributes atts, Simulator s) {
        // Falls back to a generated id and to active true; position and size are passed no
        // fallback.
        long id = XMLUtils.parseLong(atts, "id", true, IDGenerator.create());
        Vector2 position = XMLUtils.parseVector(atts, "position", true);
        boolean active = XMLUtils.parseBoolean(atts, "active", false, true);
        Vector2 size = XMLUtils.parseVector(atts, "size", true);
        return new ToggleBlock(id, position, size, active, s);
    }

    private class ToggleBlockRepresentation extends Representation {

        private final NinePatch m;

        private ToggleBlockRepresentation() {
            // The whole packed region is used as a nine-patch with 2-pixel borders and is
            // stretched to the block's size at 8 pixels per unit.
            m = new NinePatch(TextureLoader.loadPacked("entities", "toggleBlock"), 2, 2, 2, 2);
        }

        @Override
        public void draw(SpriteBatch sb) {
            super.draw(sb);

            // Nothing is drawn while inactive, matching the deactivated body.
            if (active) {
                int pixelWidth = (int) (size.x * 8.0f);
                int pixelHeight = (int) (size.y * 8.0f);
                Vector2 pp = getPixelPositionTMP(position, 0, 0, false);
                m.draw(sb, pp.x - pixelWidth / 2, pp.y - pixelHeight / 2, pixelWidth, pixelHeight);
            }
        }

    }

}
