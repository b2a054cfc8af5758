/*
 * Builds an acid pool: a static Fluid with buoyancy 10 and speed multiplier 1. When it has a
 * surface, it places one "acid" particle per unit of width along its top edge and shows bubbling
 * blubs. The inner representation draws the base texture and optional surface strip through
 * Fluid.FluidRepresentation. On top of that it keeps a fixed pool of blub animations that update()
 * restarts at random. serialize and parse carry position, size and withSurface through an "acid"
 * element, and parse goes through the constructor, so particles and the representation are built
 * again on load.
 */
package entities.fluids;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;

import particles.ParticleManager;

import physics.Simulator;

import utils.SpriteSheet;
import utils.TextureLoader;
import utils.XMLUtils;

public class Acid extends Fluid {

    private final boolean withSurface;

    public Acid(Fluid f, Vector2 position, Vector2 size, boolean withSurface, ParticleManager pm, Simulator s)
    {
        super(f, position, size, 10, 1, s);
        this.withSurface = withSurface;
        representation = new AcidRepresentation(withSurface);
        if (withSurface) {
            // There is one emitter per whole unit of width, shifted half a unit so each sits at a
            // unit centre; for example, position.x 5 and size.x 4 give x 3.5, 4.5, 5.5 and 6.5 on
            // the top edge. With a null ParticleManager the loop runs but adds nothing.
            int numPE = Math.round(size.x);
            for (int i = 0; i < numPE; i++)
            {
                if (pm != null)
                    pm.add("acid", position.x-size.x/2+.5f + i, position.y + size.y / 2);
            }
        }
    }


    private class AcidRepresentation extends Fluid.FluidRepresentation {

        public AcidRepresentation (boolean withSurface) {
            super(new TextureRegion(TextureLoader.loadPacked("entities", "acid"), 2, 1, 6, 6),
                    withSurface ? new TextureRegion(TextureLoader.loadPacked("entities", "acid"), 0, 8, 8, 8) : null);
            this.withSurface = withSurface;
            // Field initialisers have already run at this point, so blubs exists. All MAX_BLUBS
            // entries are created here once and reused; none are added later.
            for (int i = 0; i < MAX_BLUBS; i++) {
                blubs.add(new AcidBlub());
            }
        }


        private final Vector<AcidBlub> blubs = new Vector<>();
        private float blubSpawnTimer = 0;
        private final boolean withSurface;

        private class AcidBlub {
            /**
             * Starts finished, so a blub stays idle (not drawn, not updated) until activate is
             * called.
             */
            private boolean finished = true;
            private final SpriteSheet blub = new SpriteSheet("entities", "acid", 5, new int[]{1, 1, 4, 6, 3}, new float[]{1, 1, 0.07f, 0.07f, 0.07f}, new boolean[5], 8, 8);
            private final Vector2 position = new Vector2();

            public void activate(float x, float y) {
                // Converts game units to whole pixels at 8 pixels per unit.
                position.x = Math.round(x * 8);
                position.y = Math.round(y * 8);
                blub.setFrame(0);
                // Picks animation 2, 3 or 4 at random; animations 0 and 1 are never used for
                // blubs.
                blub.setAnimation(2 + (int) Math.floor(Math.random() * 3));
                finished = false;
            }

            public void draw(SpriteBatch sb) {
                blub.draw(sb, position);
            }

            public boolean finished() {
                return finished;
            }

            public void update(float dTime) {
                blub.update(dTime);
                if (blub.isAnimationFinished())
                    finished = true;
            }
        };

        private static final int MAX_BLUBS = 10;
        private static final float BLUB_SPAWN_BORDER = 0.5f;



        public void draw(SpriteBatch sb)
        {
            super.draw(sb);
            for (int i = 0; i < MAX_BLUBS; i++) {
                AcidBlub ab = blubs.get(i);
                if (!ab.finished())
                    ab.draw(sb);
            }
        }

        public void update(float dTime)
        {
            super.update(dTime);
            if (withSurface) {
                // Tries one random slot per frame. If that slot is still playing, no blub spawns
                // this frame and the timer keeps growing.
                AcidBlub n = blubs.get((int) Math.floor(Math.random() * MAX_BLUBS));
                // The threshold is random in [0, 64 / size.x), so wider pools spawn more often;
                // for example, size.x 8 needs at most 8 time units.
                if (blubSpawnTimer >= Math.random() * 64 / size.x && n.finished()) {
                    // x runs from half a unit inside the left edge to half a unit inside the right
                    // edge; for example, position.x 5 and size.x 4 give 3.5 to 6.5. y sits 0.375
                    // above surfaceY.
                    n.activate(position.x - size.x / 2 + BLUB_SPAWN_BORDER + (float) Math.random() * (size.x - 1), surfaceY + 0.5f - .125f);
                    blubSpawnTimer = 0;
                }

                for (int i = 0; i < MAX_BLUBS; i++) {
                    AcidBlub ab = blubs.get(i);
                    if (!ab.finished())
                        ab.update(dTime);
                }
            }
            // The timer counts up even without a surface, but it is only read when withSurface is
            // true.
            blubSpawnTimer += dTime;
        }

    }

    @Override
    public void serialize(Document d, Element appendTo) {
        Element e = d.createElement("acid");
        e.setAttribute("position", XMLUtils.serializeVector(position));
        e.setAttribute("size", XMLUtils.serializeVector(size));
        e.setAttribute("withSurface", XMLUtils.serializeBoolean(withSurface));
        appendTo.appendChild(e);
    }

    /**
     * Position and size come from required attributes. withSurface defaults to true.
     */
    public static Acid parse(Fluid f, Attributes atts, ParticleManager pm, Simulator s) {
        Vector2 position = XMLUtils.parseVector(atts, "position", true);
        Vector2 size = XMLUtils.parseVector(atts, "size", true);
        boolean withSurface = XMLUtils.parseBoolean(atts, "withSurface", false, true);
        return new Acid(f, position, size, withSurface, pm, s);
    }
}
