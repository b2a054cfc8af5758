/*
 * A collectible upgrade placed in the level: a static body that bobs under a halo, with three
 * colored particle effects around it. Each holdUp call moves the item two units above the given
 * position and moves its particles with it. From the first call on, a timer runs while a caption
 * and the upgrade name are drawn, and holdUp reports when that timer is finished. collect marks
 * the item dead, which ends both the entity and its particle effects. Only the position and type
 * are saved.
 */
package entities.hero;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.utils.Align;

import entities.Entity;

import music.MusicManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;

import particles.ParticleManager;

import physics.Simulator;

import utils.DrawUtils;
import utils.FontLoader;
import utils.SB;
import utils.SpriteSheet;
import utils.Timer;
import utils.XMLUtils;

public class Upgrade extends Entity
{
    /**
     * Declaration order matches animation rows 0 to 4, as mapped in the draw switch.
     */
    public enum Type
    {
        HighJump,
        Pistol,
        Whip,
        DoubleJump,
        UltimatePower;
    }

    /**
     * Reads back the position and type attributes that serialize writes.
     */
    public static Upgrade parse (final Attributes atts, final ParticleManager pm, final Simulator s)
    {
        final Vector2 position = XMLUtils.parseVector(atts, "position", true);
        final Type type = XMLUtils.parseEnum(Type.class, atts, "type", true, Type.HighJump);
        return new Upgrade(position, type, pm, s);
    }
    public Upgrade (final Vector2 position, final Type type, final ParticleManager pm, final Simulator s)
    {
        super(position, 0.8f, 0.8f, s);
        representation = new UpgradeRepresentation();
        this.type = type;

        // The last argument, true, marks a sensor as in Spawnpoint; the shape is only 0.1 by 0.1.
        createPolygonFixture(body, new Vector2(0.1f, 0.1f), 80.f, 1, 2, 1, true);

        // The particles start half a unit above the body. All three share one remove checker, so
        // they end together once collect sets dead.
        final Vector2 pp = new Vector2(position);
        pp.y += 0.5f;
        final ParticleManager.RemoveChecker rc = new ParticleManager.RemoveChecker()
        {
            @Override
            public boolean shouldRemove ()
            {
                return dead;
            }
        };
        red = pm.add("upgradeRed", pp.x, pp.y, rc, null);
        green = pm.add("upgradeGreen", pp.x, pp.y, rc, null);
        blue = pm.add("upgradeBlue", pp.x, pp.y, rc, null);
    }

    @Override
    protected Body createBody (final Vector2 position, final Simulator s)
    {
        return createBody(s, position, BodyDef.BodyType.StaticBody, this);
    }
    /**
     * Null until the first holdUp call. While it is null, the timer does not advance and the item
     * bobs in place.
     */
    private Vector2 heldUpPosition = null;
    private final Timer holdUpTimer = new Timer(9.f);

    @Override
    public void update (final float dTime)
    {
        super.update(dTime);
        if (heldUpPosition != null)
            holdUpTimer.update(dTime);
    }
    /**
     * Name drawn under the caption. The empty string is returned only when no case matches.
     */
    private String getTypeString ()
    {
        switch (type)
        {
        case HighJump:
            return "High Jump";
        case Pistol:
            return "Pistol";
        case Whip:
            return "Whip";
        case DoubleJump:
            return "Double Jump";
        case UltimatePower:
            return "Ultimate Power";
        }
        return "";
    }
    private class UpgradeRepresentation extends Representation
    {
        @Override
        public void draw (final SpriteBatch sb)
        {
            super.draw(sb);

            // At rest, the third argument swings between 1.5 and 4.5 (3 ± 1.5·cos(bounce·3)), one
            // cycle about every 2.1 seconds. While held, the item uses heldUpPosition with a fixed
            // 0.2 offset instead.
            final Vector2 pp = heldUpPosition != null ? getPixelPositionTMP(heldUpPosition, 0.2f, 0.f, false) : getPixelPositionTMP(position, 0, 3 + (float) Math.cos(bounce * 3) * 1.5f, false);
            int ani = 0;
            switch (type)
            {
            case HighJump:
                ani = 0;
                break;
            case Pistol:
                ani = 1;
                break;
            case Whip:
                ani = 2;
                break;
            case DoubleJump:
                ani = 3;
                break;
            case UltimatePower:
                ani = 4;
                break;
            }
            main.setAnimation(ani);
            // The halo is drawn first and one pixel to the left, so the upgrade sprite lies on top
            // of it.
            halo.draw(sb, pp.x - 1.f, pp.y);
            main.draw(sb, pp);
        }

        @Override
        public void drawFront (final SpriteBatch sb)
        {
            if (heldUpPosition != null)
            {
                f.setColor(Color.WHITE);
                fb.setColor(Color.WHITE);
                final Vector2 pp = getPixelPositionTMP(heldUpPosition, 0.2f, 40.f, false);
                // The caption word depends on the type: Pistol and Whip say got, UltimatePower
                // says gained, and the rest say learned. It shows while the timer's time is at
                // most 7. The name, in the 16-size font 16 pixels lower, shows while it is at most
                // 4.
                if (holdUpTimer.time <= 7)
                {
                    if (type == Type.Pistol || type == Type.Whip)
                        DrawUtils.drawText(sb, f, SB.i().add("You got...").get(), pp.x, pp.y, Align.center);
                    else if (type == Type.UltimatePower)
                        DrawUtils.drawText(sb, f, SB.i().add("You gained...").get(), pp.x, pp.y, Align.center);
                    else
                        DrawUtils.drawText(sb, f, SB.i().add("You learned...").get(), pp.x, pp.y, Align.center);
                }
                if (holdUpTimer.time <= 4)
                    DrawUtils.drawText(sb, fb, SB.i().add(getTypeString()).add("!").get(), pp.x, pp.y - 16.f, Align.center);
            }
        }

        @Override
        public void update (final float dTime)
        {
            super.update(dTime);
            main.update(dTime);
            halo.update(dTime);
            bounce += dTime;
        }

        private float bounce = 0.f;
        private final SpriteSheet main = new SpriteSheet("entities", "upgrades", 5, new int[] { 1, 1, 1, 1, 1 }, new float[] { 1, 1, 1, 1, 1 }, new boolean[] { true, true, true, true, true }, 10, 10);
        private BitmapFont f = FontLoader.load("04b03.ttf", 8);
        private BitmapFont fb = FontLoader.load("04b03.ttf", 16);
        private final SpriteSheet halo = new SpriteSheet("entities", "powerBringerHalo", 1, new int[] { 2 }, new float[] { 0.15f }, new boolean[] { true }, 31, 31);

        @Override
        public void recreate ()
        {
            f = FontLoader.load("04b03.ttf", 8);
            fb = FontLoader.load("04b03.ttf", 16);
        }
    };
    private boolean dead = false;

    /**
     * Also ends the particle effects, since their remove checker reads dead.
     */
    public void collect ()
    {
        dead = true;
    }
    /**
     * The sound and the vector allocation happen only on the first call. Every call re-anchors the
     * item 2 units above position. Returns true once holdUpTimer reports finished; that timer only
     * advances after the first call.
     */
    public boolean holdUp (final Vector2 position)
    {
        if (heldUpPosition == null)
        {
            MusicManager.playSound("spawnpoint.ogg", 1, position);
            heldUpPosition = new Vector2();
        }
        heldUpPosition.set(position.x, position.y + 2.f);
        // The particle effects take positions scaled by 8, unlike heldUpPosition.
        red.setPosition(heldUpPosition.x * 8.f, heldUpPosition.y * 8.f);
        green.setPosition(heldUpPosition.x * 8.f, heldUpPosition.y * 8.f);
        blue.setPosition(heldUpPosition.x * 8.f, heldUpPosition.y * 8.f);
        return holdUpTimer.isFinished();
    }
    public Type getType ()
    {
        return type;
    }
    @Override
    public boolean isDead ()
    {
        return dead;
    }

    private final Type type;
    private final ParticleEffect red, green,blue;
    @Override
    public boolean needsFrontDrawing ()
    {
        return true;
    }
    @Override
    public void serialize (final Document document, final Element appendTo)
    {
        final Element element = document.createElement("upgrade");
        element.setAttribute("position", XMLUtils.serializeVector(position));
        element.setAttribute("type", XMLUtils.serializeEnum(type));
        appendTo.appendChild(element);
    }
}
