/*
 * A 2x2 dynamic block that can be pushed around and is saved and loaded with only its position.
 * Very heavy linear damping stops it almost at once when nothing pushes it. Its ground data
 * reports its x velocity through getOffsetX and says it is not solid ground.
 */
package entities.blocks;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import entities.Entity;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;

import particles.ParticleManager;

import physics.Simulator;
import physics.userdata.GroundUserData;

import utils.SpriteSheet;
import utils.XMLUtils;

public class MovableBlock extends Entity {

    public MovableBlock(Vector2 position, ParticleManager pm, Simulator s) {
        super(position, 2.0f, 2.0f, s);

        representation = new MovableBlockRepresentation();

        createPolygonFixture(body, size, 20.0f, 22.0f, 2, 7, false);

    }

    @Override
    protected Body createBody(Vector2 position, Simulator s) {
        // getOffsetX reads the body field each time it is called, so it always reflects the
        // current velocity.
        Body result = createBody(s, position, BodyDef.BodyType.DynamicBody, new GroundUserData() {
            @Override
            public float getOffsetX() {
                return body.getLinearVelocity().x;
            }

            @Override
            public boolean isSolidGround() {
                return false;
            }
        });
        // Damping of 1000 removes nearly all velocity every step, so the block moves only while a
        // force acts on it and does not slide afterwards.
        result.setLinearDamping(1000f);
        return result;
    }

    @Override
    public int getZ() {
        return 1;
    }

    @Override
    public boolean isDead() {
        return false;
    }

    @Override
    public void serialize(Document d, Element appendTo) {
        // Only the position is saved, because the constructor fixes the size at 2x2 and parse
        // needs nothing else.
        Element e = d.createElement("movableBlock");
        e.setAttribute("position", XMLUtils.serializeVector(position));
        appendTo.appendChild(e);
    }

    public static MovableBlock parse(Attributes atts, ParticleManager pm, Simulator s) {
        Vector2 position = XMLUtils.parseVector(atts, "position", true);
        return new MovableBlock(position, pm, s);
    }

    @Override
    public boolean canHibernate() {
        return true;
    }

    private class MovableBlockRepresentation extends Representation {

        private final SpriteSheet main;

        private MovableBlockRepresentation() {
            main = new SpriteSheet("entities", "movableBlock", 2,
                    new int[]{1, 1},
                    new float[]{1, 1},
                    new boolean[]{true, true},
                    16, 16);
        }

        /**
         * The SpriteSheet is drawn at the body's pixel position and advanced in update below.
         */
        @Override
        public void draw(SpriteBatch sb) {
            super.draw(sb);
            Vector2 pp = getPixelPositionTMP(position, 0, 0, true);
            main.draw(sb, pp);
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
            main.update(dTime);
        }

    }

}
