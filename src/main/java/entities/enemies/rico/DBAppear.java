/*
 * A static placeholder that fades in over one second, then passes its position and size to a
 * DestructibleBlockSpawner and marks itself dead. The timer built in the constructor is ticked by
 * update, and its delegate does the spawn. The representation reads the same timer to set the draw
 * alpha, and a sound plays as soon as the placeholder is created.
 */
package entities.enemies.rico;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import entities.Entity;

import music.MusicManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import physics.Simulator;

import utils.TextureLoader;
import utils.Timer;

public class DBAppear extends Entity {

    public static interface DestructibleBlockSpawner {

        public void spawn(Vector2 position, Vector2 size);
    }

    public DBAppear(Vector2 position, final Vector2 size, final DestructibleBlockSpawner dbs, Simulator s) {
        super(position, size.x, size.y, s);
        representation = new DBAppearRepresentation();
        // The delegate captures the constructor's position and size, so the spawned block gets
        // exactly this footprint.
        ttl = new Timer(TTL, new Timer.Delegate() {
            @Override
            public void fire(Timer t) {
                dbs.spawn(position, size);
                dead = true;
            }
        });
        MusicManager.playSound("DBAppear.ogg", 0.3f, position);
    }

    @Override
    public void update(float dTime) {
        super.update(dTime);
        ttl.update(dTime);
    }

    @Override
    protected Body createBody(Vector2 position, Simulator s) {
        return createBody(s, position, BodyDef.BodyType.StaticBody, this);
    }

    private class DBAppearRepresentation extends Representation {

        private DBAppearRepresentation() {
            super();
        }

        private final NinePatch m = new NinePatch(TextureLoader.loadPacked("entities", "destructibleBlock"), 2, 2, 2, 2);

        @Override
        public void draw(SpriteBatch sb) {
            super.draw(sb);
            // World size times 8 gives pixels, so 2 by 1 becomes 16 by 8, drawn centred on the
            // pixel position; the nine-patch keeps its 2-pixel borders unstretched.
            float pixelWidth = size.x * 8f;
            float pixelHeight = size.y * 8f;
            Vector2 pp = getPixelPositionTMP(position, 0, 0, true);
            // Alpha follows the timer's progress, capped at 1.
            sb.setColor(1f, 1f, 1f, Math.min(1f, ttl.percentageFinished()));
            m.draw(sb, pp.x - pixelWidth/2f, pp.y - pixelHeight/2f, pixelWidth, pixelHeight);
            // SpriteBatch keeps its colour between draws, so it is reset to white here so that
            // whatever draws next is not tinted.
            sb.setColor(Color.WHITE);
        }

    }

    private boolean dead = false;

    @Override
    public boolean isDead() {
        return dead;
    }

    private final Timer ttl;
    private static final float TTL = 1f;

    @Override
    public void serialize(Document d, Element appendTo) {

    }

}
