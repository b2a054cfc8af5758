/*
 * Collectible coin: a static sensor body in the physics world plus a two-animation sprite that
 * switches to its second animation once collected. Parsing marks a coin collected when its id is
 * in the given set, and collect plays a particle effect the first time only. The saved form holds
 * position and id but not the collected flag.
 */
package entities;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;

import particles.ParticleManager;

import physics.Simulator;

import utils.SpriteSheet;
import utils.XMLUtils;

public class Coin extends Entity {
    
    public interface CoinCollected {
        public void collected(long id);
    }

    private class CoinRepresentation extends Entity.Representation {
        
        private final SpriteSheet main = new SpriteSheet("entities", "coin", 2, new int[] {1, 1}, new float[] {1, 1}, new boolean[] {true, true}, 8, 8);
        
        private CoinRepresentation() {}
        
        @Override
        public void draw(SpriteBatch sb) {
            super.draw(sb);
            Vector2 pp = getPixelPositionTMP(position, 0.5f, 0.5f, true);
            main.draw(sb, pp);
        }
        @Override
        public void update(float dTime) {
            super.update(dTime);
            main.update(dTime);
            // Chosen every frame from the flag, so a collect call shows up on the next update.
            main.setAnimation(collected ? 1 : 0);
        }
    }
    
    public Coin(Vector2 position, long id, boolean collected, ParticleManager pm, Simulator s) {
        super(position, 0.6f, 1.2f, s);
        representation = new CoinRepresentation();
        this.collected = collected;
        this.id = id;
        // Runs after super, where createBody has made body; the box matches size, 0.6 by 1.2
        // units, as a sensor with category 2 and mask 1.
        createPolygonFixture(body, size, 80.0f, 1.0f, 2, 1, true);
        this.pm = pm;
    }
    
    @Override
    protected Body createBody(Vector2 position, Simulator s) {
        // Static, so the coin never moves under physics.
        return Coin.createBody(s, position, BodyDef.BodyType.StaticBody, this);
    }
    
    public void collect() {
        // Repeated calls do nothing; pm may be null, which skips the effect.
        if (!collected) {
            collected = true;
            if (pm != null) pm.add("coin", position.x, position.y);
        }
    }
    
    public int getZ() {
        return 8;
    }
    
    public long getID() {
        return id;
    }
    
    public boolean isDead() {
        return false;
    }
    
    public boolean isCollected() {
        return collected;
    }
    
    /**
     * Lets addHibernationGroup include coins.
     */
    public boolean canHibernate() {
        return true;
    }
    
    public void serialize(Document d, Element appendTo) {
        Element e = d.createElement("coin");
        e.setAttribute("position", XMLUtils.serializeVector(position));
        e.setAttribute("id", XMLUtils.serializeLong(id));
        appendTo.appendChild(e);
    }
    
    public static Coin parse(Attributes atts, Set<Long> collectedCoins, ParticleManager pm, Simulator s) {
        Vector2 position = XMLUtils.parseVector(atts, "position", true);
        long id = XMLUtils.parseLong(atts, "id", true, 0);
        return new Coin(position, id, collectedCoins.contains(id), pm, s);
    }
    
    private boolean collected = false;
    private final long id;
    private final ParticleManager pm;
}
