/*
 * Base for rectangular fluid volumes. The constructor builds a static body with one box fixture at
 * the given position and tags that fixture with a FluidData record holding surface height,
 * buoyancy, speed multiplier and a reference back to the fluid. Subclasses pass their own buoyancy
 * and speed values, install a representation, and may override the splash hooks, which do nothing
 * here. move_ keeps position and surfaceY in step with the body.
 */
package entities.fluids;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;

import physics.Simulator;

import utils.DrawUtils;

public abstract class Fluid extends Entity {

    /**
     * Attached to the main fixture as user data. All fields are final and set once, when the Fluid
     * constructor runs.
     */
    public class FluidData {

        public FluidData(float surfaceY, float buoyancy, float speedMultiplier, Fluid fluid) {
            this.surfaceY = surfaceY;
            this.buoyancy = buoyancy;
            this.fluid = fluid;
            this.speedMultiplier = speedMultiplier;
        }

        /** Determines the y position of the surface in game units. */
        public final float surfaceY, buoyancy, speedMultiplier;
        public final Fluid fluid;
    }

    protected class FluidRepresentation extends Entity.Representation {

        public FluidRepresentation(TextureRegion main, TextureRegion surface) {
            this.main = main;
            this.surface = surface;
        }

        private final TextureRegion main, surface;

        public void draw(SpriteBatch sb)
        {
            super.draw(sb);
            // Lower-left corner in pixels: the centre position shifted by half the size, at 8
            // pixels per unit.
            Vector2 pp = getPixelPositionTMP(position, -size.x / 2 * 8, - size.y / 2 * 8, true);
            DrawUtils.drawStretched(sb, main, pp.x, pp.y, Math.round(size.x * 8) + 0.01f, Math.round(size.y * 8));
            // The surface strip is 8 pixels tall, with its bottom one pixel below the surface
            // line; for example, surfaceY 4 puts it at pixel y 31. Subclasses pass null to skip
            // it.
            if (surface != null)
                DrawUtils.drawStretched(sb, surface, pp.x, Math.round(surfaceY * 8) - 1, size.x * 8, 8);
        }
    }

    public Fluid(Fluid f, Vector2 position, Vector2 size, float buoyancy, float speedMultiplier, Simulator s)
    {
        super(f, new Vector2(), size.x, size.y, s);
        Fixture main = createPolygonFixture(body, size.x, size.y, position, 80, 1, 2, 1, true);
        this.position.set(position);
        // The surface is the top edge of the box, e.g. position.y 3 with size.y 2 gives surfaceY
        // 4. move_ shifts it along with the body.
        this.surfaceY = position.y + size.y / 2;
        main.setUserData(new FluidData(surfaceY, buoyancy, speedMultiplier, this));
    }


    @Override
    protected Body createBody(Vector2 position, Simulator s) {
        return createBody(s, position, BodyDef.BodyType.StaticBody, this);
    }

    @Override
    public int getZ() { return 10; }

    /**
     * Centre of the box in game units. getPosition returns this same vector, so any change made
     * through it alters the stored position.
     */
    protected final Vector2 position = new Vector2();
    protected float surfaceY;

    @Override
    public boolean isDead() {
        // A fluid never reports itself dead.
        return false;
    }

    public final Vector2 getPosition()
    {
        return position;
    }

    @Override
    public void move_(float dx, float dy)
    {
        super.move_(dx, dy);
        position.x += dx;
        position.y += dy;
        surfaceY += dy;
    }

    /**
     * Hooks called for objects crossing the surface. They are empty here; Water overrides both.
     */
    public void addEnteringSplash(float x) {

    }

    public void addLeavingSplash(float x) {

    }
}
