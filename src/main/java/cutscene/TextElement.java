/*
 * Cutscene element that draws a fixed string in a 16-point font at its position, faded by the base
 * alpha, with left, centre or right alignment parsed from XML.
 */
package cutscene;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;

import org.xml.sax.Attributes;

import utils.DrawUtils;
import utils.FontLoader;
import utils.XMLUtils;

public class TextElement extends CSElement {
    private TextElement(Vector2 position, float in, float out, String value, HAlignment alignment) {
        super(position, in, out);
        this.value = value;
        this.alignment = alignment;
    }
    public void draw(SpriteBatch sb, float time) {
        float a = getAlpha(time);
        if (a > 0) {
            // The tint is set on the font rather than the batch, and it is set again on every
            // draw.
            f.setColor(1, 1, 1, a);
            DrawUtils.drawText(sb, f, value, position.x, position.y, alignment == HAlignment.CENTER ? Align.center : alignment == HAlignment.RIGHT ? Align.right : Align.left);
        }
    }
    /**
     * Loads the font again, replacing the one the field initializer loaded at construction.
     */
    public void reload() {
        f = FontLoader.load("04b03.ttf", 16);
    }
    public static TextElement parse(Attributes atts) {
        Vector2 position = XMLUtils.parseVector(atts, "position", true);
        float in = XMLUtils.parseFloat(atts, "in", true, 0);
        float out = XMLUtils.parseFloat(atts, "out", true, 0);
        String value = XMLUtils.getValue(atts, "value", true);
        // Align is optional and falls back to LEFT.
        HAlignment alignment = XMLUtils.parseEnum(HAlignment.class, atts, "align", false, HAlignment.LEFT);
        return new TextElement(position, in, out, value, alignment);
    }
    private BitmapFont f = FontLoader.load("04b03.ttf", 16);
    private final String value;
    private final HAlignment alignment;
    private enum HAlignment { LEFT, CENTER, RIGHT }
}
