/*
 * Builds a water volume: a Fluid with buoyancy 5 and speed multiplier 1 that reacts to bodies
 * crossing its surface. Both splash hooks show a splash animation at the crossing x on surfaceY
 * and play a splash sound; entering also adds a "water" particle there. The representation draws
 * the textured box and surface through Fluid.FluidRepresentation and keeps a four-slot ring of
 * splash animations that are drawn and advanced only while active. Only position and size are
 * written to the "water" element.
 */
package entities.fluids;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import java.util.Vector;

import music.MusicManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;

import particles.ParticleManager;

import physics.Simulator;

import utils.SpriteSheet;
import utils.TextureLoader;
import utils.XMLUtils;

public class Water extends Fluid {

    private final ParticleManager pm;

    public Water(Fluid f, Vector2 position, Vector2 size, ParticleManager pm, Simulator s)
    {
        super(f, position, size, 5, 1, s);
        representation = new WaterRepresentation();
        this.pm = pm;
    }

    private class WaterRepresentation extends Fluid.FluidRepresentation {
        public WaterRepresentation() {
            super(new TextureRegion(TextureLoader.loadPacked("entities", "water"), 2, 1, 6, 6),
                    new TextureRegion(TextureLoader.loadPacked("entities", "water"), 0, 8, 8, 8));
            for (int i = 0; i < MAX_SPLASHES; i++)
                splashes.add(new Splash());
        }

        /**
         * Cycles through the ring without checking active, so a fifth splash while four are
         * playing restarts the oldest slot; after slots 0 to 3, the next call reuses slot 0.
         */
        public void addSplash(float x, float y) {
            Splash s = splashes.get(curSplash);
            s.activate(x, y);
            curSplash++;
            if (curSplash == MAX_SPLASHES)
                curSplash = 0;
        }

        public class Splash {
            public float x, y;
            public void activate(float x, float y) {
                this.x = x; this.y = y;
                // Animation 2 is the six-frame splash at 0.08 per frame; resetting the frame
                // restarts it from the beginning.
                splash.setAnimation(2);
                splash.setFrame(0);
                active = true;
            }

            public final SpriteSheet splash = new SpriteSheet("entities", "water", 3, new int[]{1, 1, 6}, new float[]{1, 1, 0.08f}, new boolean[3], 15, 8);
            public boolean active = false;
        }

        private final Vector<Splash> splashes = new Vector<>();
        private int curSplash = 0;
        private static final int MAX_SPLASHES = 4;

        @Override
        public void draw(SpriteBatch sb) {
            super.draw(sb);
            for (int i = 0; i < MAX_SPLASHES; i++) {
                Splash s = splashes.get(i);
                if (s.active) {
                    // Drawn in absolute pixels at 8 per unit, raised 2 pixels.
                    s.splash.draw(sb, Math.round(s.x * 8), Math.round(s.y * 8 + 2));
                }
            }
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
            for (int i = 0; i < MAX_SPLASHES; i++) {
                Splash s = splashes.get(i);
                if (s.active) {
                    s.splash.update(dTime);
                    // Once the animation ends, the slot goes idle until addSplash reuses it.
                    if (s.splash.isAnimationFinished())
                        s.active = false;
                }
            }
        }
    }

    @Override
    public void addEnteringSplash(float x) {
        // The cast holds because the constructor always installs a WaterRepresentation.
        WaterRepresentation r = (WaterRepresentation) representation;
        r.addSplash(x, surfaceY);
        // pm must be non-null here, because it is dereferenced without a check.
        pm.add("water", x, surfaceY);
        MusicManager.playOmnipresentSound("hero_splash.ogg", 1f);
    }

    @Override
    public void addLeavingSplash(float x) {
        WaterRepresentation r = (WaterRepresentation) representation;
        // Leaving shows a splash and plays the sound but adds no particle.
        r.addSplash(x, surfaceY);
        MusicManager.playOmnipresentSound("hero_splash.ogg", 1f);
    }

    @Override
    public void serialize(Document d, Element appendTo) {
        Element e = d.createElement("water");
        e.setAttribute("position", XMLUtils.serializeVector(position));
        e.setAttribute("size", XMLUtils.serializeVector(size));
        appendTo.appendChild(e);
    }

    public static Water parse(Fluid f, Attributes atts, ParticleManager pm, Simulator s) {
        Vector2 position = XMLUtils.parseVector(atts, "position", true);
        Vector2 size = XMLUtils.parseVector(atts, "size", true);
        return new Water(f, position, size, pm, s);
    }
}
