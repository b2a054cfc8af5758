/*
 * Cutscene element that draws a PNG from cutscenes/images/, named by its filename attribute,
 * scaled three times, centred on its position and faded by the base alpha.
 */
package cutscene;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import org.xml.sax.Attributes;

import utils.DrawUtils;
import utils.TextureLoader;
import utils.XMLUtils;

public class ImageElement extends CSElement {
    private ImageElement(Vector2 position, float in, float out, String filename) {
        super(position, in, out);
        t = TextureLoader.load("cutscenes/images/"+filename+".png");
    }
    public void draw(SpriteBatch sb, float time) {
        float a = getAlpha(time);
        if (a > 0) {
            sb.setColor(1, 1, 1, a);
            // A 16x8 texture at (100, 50) is drawn 48x24 from (76, 38).
            DrawUtils.drawStretched(sb, t, position.x-(t.getWidth()/2f)*3, position.y-(t.getHeight()/2f)*3, 3*t.getWidth(), 3*t.getHeight());
            // Resets the batch tint so later draws are not faded.
            sb.setColor(Color.WHITE);
        }
    }
    /**
     * Nothing to refresh; the texture is loaded once in the constructor.
     */
    public void reload() {}
    public static ImageElement parse(Attributes atts) {
        Vector2 position = XMLUtils.parseVector(atts, "position", true);
        float in = XMLUtils.parseFloat(atts, "in", true, 0);
        float out = XMLUtils.parseFloat(atts, "out", true, 0);
        String filename = XMLUtils.getValue(atts, "filename", true);
        return new ImageElement(position, in, out, filename);
    }
    private final Texture t;
}
