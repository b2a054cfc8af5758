/*
 * Builds a quicksand volume: a Fluid with buoyancy 10 and speed multiplier 0.22. It is drawn by
 * tiling one animated sprite sheet across the box, with a one-pixel surface line on top, instead
 * of the textured box and surface strip. The constructor stores the ParticleManager. serialize
 * writes only position and size to a "quicksand" element, and parse rebuilds the volume through
 * the constructor.
 */
package entities.fluids;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import entities.Entity;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;

import particles.ParticleManager;

import physics.Simulator;

import utils.DrawUtils;
import utils.SpriteSheet;
import utils.TextureLoader;
import utils.XMLUtils;

public class QuickSand extends Fluid {

    private final ParticleManager pm;

    public QuickSand(Fluid f, Vector2 position, Vector2 size, ParticleManager pm, Simulator s)
    {
        super(f, position, size, 10, 0.22f, s);
        representation = new QuickSandRepresentation();
        this.pm = pm;
    }

    /**
     * Extends Entity.Representation directly, so none of Fluid.FluidRepresentation's textures are
     * drawn.
     */
    private class QuickSandRepresentation extends Entity.Representation {
        public QuickSandRepresentation() {
        }

        private final SpriteSheet ss = new SpriteSheet("entities", "quicksand", 1, new int[]{8}, new float[]{0.25f}, new boolean[]{true}, 10, 10);
        private final TextureRegion surface = TextureLoader.loadPacked("entities", "quicksandSurface");

        @Override
        public void draw(SpriteBatch sb) {
            super.draw(sb);
            // Tile counts are whole units, and each tile is placed 8 pixels from the next.
            int w = Math.round(size.x);
            int h = Math.round(size.y);
            Vector2 pp = getPixelPositionTMP(position, 0, 0, true);
            for (int i = 0; i < w; i++)
            {
                for (int j = 0; j < h; j++)
                {
                    // The offsets centre the tile grid on position; for example, w 3 gives x
                    // offsets of -8, 0 and 8 pixels.
                    ss.draw(sb, pp.x + i * 8 - w / 2f * 8 + 4, pp.y + j * 8 - h / 2f * 8 + 4);
                }
            }
            pp = getPixelPositionTMP(position, -size.x / 2 * 8, - size.y / 2 * 8, true);
            // One pixel tall, reaching one pixel past each side edge, one pixel below the surface
            // line.
            DrawUtils.drawStretched(sb, surface, pp.x - 1, Math.round(surfaceY * 8) - 1, size.x * 8 + 2, 1);
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
            // The single sheet is shared, so every tile shows the same frame at once.
            ss.update(dTime);
        }
    }

    @Override
    public int getZ() {
        return -10;
    }

    @Override
    public void serialize(Document d, Element appendTo) {
        Element e = d.createElement("quicksand");
        e.setAttribute("position", XMLUtils.serializeVector(position));
        e.setAttribute("size", XMLUtils.serializeVector(size));
        appendTo.appendChild(e);
    }

    public static QuickSand parse(Fluid f, Attributes atts, ParticleManager pm, Simulator s) {
        Vector2 position = XMLUtils.parseVector(atts, "position", true);
        Vector2 size = XMLUtils.parseVector(atts, "size", true);
        return new QuickSand(f, position, size, pm, s);
    }
}
