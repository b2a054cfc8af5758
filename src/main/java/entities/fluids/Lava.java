/*
 * Builds a lava pool: a static Fluid with buoyancy 20 and speed multiplier 1. It is drawn like
 * acid but from the "lava" textures and with "lava" particles. When it has a surface, it seeds one
 * particle per unit of width along the top edge. Its representation draws the base and optional
 * surface strip, then animates a fixed pool of ten blubs that update() starts at random spots
 * along the surface. serialize writes position, size and withSurface to a "lava" element. parse
 * reads the same attributes and rebuilds the pool through the constructor.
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

public class Lava extends Fluid {

    private final boolean withSurface;

    public Lava(Fluid f, Vector2 position, Vector2 size, boolean withSurface, ParticleManager pm, Simulator s)
    {
        super(f, position, size, 20, 1, s);
        this.withSurface = withSurface;
        representation = new LavaRepresentation(withSurface);
        if (withSurface) {
            // Emitters sit at unit centres across the width; for example, position.x 2 and size.x
            // 3 give x 0.5, 1.5 and 2.5 at the top edge. Nothing is added when pm is null.
            int numPE = Math.round(size.x);
            for (int i = 0; i < numPE; i++)
            {
                if (pm != null)
                    pm.add("lava", position.x-size.x/2+.5f + i, position.y + size.y / 2);
            }
        }
    }


    private class LavaRepresentation extends Fluid.FluidRepresentation {

        public LavaRepresentation (boolean withSurface) {
            super(new TextureRegion(TextureLoader.loadPacked("entities", "lava"), 2, 1, 6, 6),
                    withSurface ? new TextureRegion(TextureLoader.loadPacked("entities", "lava"), 0, 8, 8, 8) : null);
            this.withSurface = withSurface;
            // The blubs vector is already initialised here. Its ten entries make up the whole pool
            // and are recycled, never replaced.
            for (int i = 0; i < MAX_BLUBS; i++) {
                blubs.add(new LavaBlub());
            }
        }


        private final Vector<LavaBlub> blubs = new Vector<>();
        private float blubSpawnTimer = 0;
        private final boolean withSurface;

        private class LavaBlub {
            /**
             * A blub begins idle and is skipped by draw and update until activate runs.
             */
            private boolean finished = true;
            private final SpriteSheet blub = new SpriteSheet("entities", "lava", 5, new int[]{1, 1, 4, 6, 3}, new float[]{1, 1, 0.07f, 0.07f, 0.07f}, new boolean[5], 8, 8);
            private final Vector2 position = new Vector2();

            public void activate(float x, float y) {
                // Stores the spawn point as rounded pixel coordinates, 8 pixels per unit.
                position.x = Math.round(x * 8);
                position.y = Math.round(y * 8);
                blub.setFrame(0);
                // Random choice among animations 2, 3 and 4 (4, 6 or 3 frames at 0.07 each).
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
                LavaBlub ab = blubs.get(i);
                if (!ab.finished())
                    ab.draw(sb);
            }
        }

        public void update(float dTime)
        {
            super.update(dTime);
            if (withSurface) {
                // Only one random slot is tried per frame; a busy slot means no spawn until a
                // later frame picks an idle one.
                LavaBlub n = blubs.get((int) Math.floor(Math.random() * MAX_BLUBS));
                // The threshold is drawn fresh each frame from [0, 64 / size.x); for example,
                // size.x 16 caps it at 4, so wide pools bubble more densely.
                if (blubSpawnTimer >= Math.random() * 64 / size.x && n.finished()) {
                    // x lies between half a unit inside each side edge, and y is 0.375 above
                    // surfaceY.
                    n.activate(position.x - size.x / 2 + BLUB_SPAWN_BORDER + (float) Math.random() * (size.x - 1), surfaceY + 0.5f - .125f);
                    blubSpawnTimer = 0;
                }

                for (int i = 0; i < MAX_BLUBS; i++) {
                    LavaBlub ab = blubs.get(i);
                    if (!ab.finished())
                        ab.update(dTime);
                }
            }
            // The timer is reset only on a successful spawn.
            blubSpawnTimer += dTime;
        }

    }

    @Override
    public void serialize(Document d, Element appendTo) {
        Element e = d.createElement("lava");
        e.setAttribute("position", XMLUtils.serializeVector(position));
        e.setAttribute("size", XMLUtils.serializeVector(size));
        e.setAttribute("withSurface", XMLUtils.serializeBoolean(withSurface));
        appendTo.appendChild(e);
    }

    public static Lava parse(Fluid f, Attributes atts, ParticleManager pm, Simulator s) {
        Vector2 position = XMLUtils.parseVector(atts, "position", true);
        Vector2 size = XMLUtils.parseVector(atts, "size", true);
        boolean withSurface = XMLUtils.parseBoolean(atts, "withSurface", false, true);
        return new Lava(f, position, size, withSurface, pm, s);
    }
}
