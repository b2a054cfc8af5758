/*
 * Base for cutscene elements placed at a position and fully visible from in to out seconds;
 * getAlpha turns the cutscene clock into the opacity that subclasses draw with.
 */
package cutscene;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

public abstract class CSElement {
    
    protected float getAlpha(float time) {
        if (time >= in && time <= out) {
            return 1;
        }
        else if (time < in) {
            // Fades in during the second before in, e.g. in=3 at time 2.5 gives 0.5; the same
            // one-second fade follows out.
            return Math.max(0, 1.0f-(in-time));
        }
        else {
            return Math.max(0, 1.0f-(time-out));
        }
    }
    
    protected CSElement(Vector2 position, float in, float out) {
        this.position.set(position);
        this.in = in;
        this.out = out;
    }
    
    public abstract void reload();
    public abstract void draw(SpriteBatch sb, float time);
    protected final Vector2 position = new Vector2();
    protected final float in, out;
}
