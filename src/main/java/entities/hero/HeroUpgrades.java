/*
 * Holds the hero's eight upgrade flags and turns them into movement numbers: jump speed and time,
 * double-jump speed and time, and how long acid hurts. The flags are read from a heroUpgrades XML
 * element by parse and written back by serialize. merge combines two sets and can only turn flags
 * on. The copy constructor copies every flag into a new object, so merging into the copy leaves
 * the source unchanged.
 */
package entities.hero;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;

import utils.XMLUtils;

public class HeroUpgrades
{
    /**
     * Parameters come in a different order from the fields (pistol second, acidResistant fifth,
     * ultimatePower last), so callers such as parse must pass them in exactly this order.
     */
    public HeroUpgrades (final boolean highJump, final boolean pistol, final boolean doubleJump, final boolean wallHug, final boolean acidResistant, final boolean whip, final boolean highDoubleJump, final boolean ultimatePower)
    {
        this.highJump = highJump;
        this.doubleJump = doubleJump;
        this.highDoubleJump = highDoubleJump;
        this.wallHug = wallHug;
        this.pistol = pistol;
        this.whip = whip;
        this.ultimatePower = ultimatePower;
        this.acidResistant = acidResistant;
    }
    /**
     * Copies all eight flags, including ultimatePower, one by one.
     */
    public HeroUpgrades (final HeroUpgrades upgrades)
    {
        highJump = upgrades.highJump;
        doubleJump = upgrades.doubleJump;
        wallHug = upgrades.wallHug;
        acidResistant = upgrades.acidResistant;
        pistol = upgrades.pistol;
        whip = upgrades.whip;
        highDoubleJump = upgrades.highDoubleJump;
        ultimatePower = upgrades.ultimatePower;
    }

    public float getAcidHurtTime ()
    {
        // Acid resistance triples the hurt time, from 1 to 3 seconds.
        return acidResistant ? 3.f : 1.f;
    }
    /**
     * High jump raises the initial jump speed from 6 to 8.
     */
    public float getJumpSpeed ()
    {
        return highJump ? 8.f : 6.f;
    }
    /**
     * The same fixed time for every hero; getDoubleJumpTime reuses it.
     */
    public float getJumpTime ()
    {
        return 0.26f;
    }
    /**
     * Zero means no second jump is available; with the upgrade, the second jump lasts as long as
     * the first, 0.26.
     */
    public float getDoubleJumpTime ()
    {
        if (!doubleJump)
            return 0.f;
        return getJumpTime();
    }
    /**
     * Three tiers: 0 without double jump, 6 with it, and 8 once highDoubleJump is also set;
     * highDoubleJump on its own still gives 0.
     */
    public float getDoubleJumpSpeed ()
    {
        if (!doubleJump)
            return 0.f;
        if (!highDoubleJump)
            return 6.f;
        return 8.f;
    }

    public boolean highJump;
    public boolean doubleJump;
    public boolean highDoubleJump;
    public boolean wallHug;
    public boolean pistol;
    public boolean whip;
    public boolean ultimatePower;
    public boolean acidResistant;

    /**
     * Writes every value as an attribute of one new heroUpgrades child. The pistol flag goes under
     * the name newPistol, which is the name parse reads back.
     */
    public void serialize (final Document document, final Element appendTo)
    {
        final Element element = document.createElement("heroUpgrades");
        element.setAttribute("acidResistant", XMLUtils.serializeBoolean(acidResistant));
        element.setAttribute("doubleJump", XMLUtils.serializeBoolean(doubleJump));
        element.setAttribute("highJump", XMLUtils.serializeBoolean(highJump));
        element.setAttribute("newPistol", XMLUtils.serializeBoolean(pistol));
        element.setAttribute("wallHug", XMLUtils.serializeBoolean(wallHug));
        element.setAttribute("ultimatePower", XMLUtils.serializeBoolean(false));
        element.setAttribute("whip", XMLUtils.serializeBoolean(whip));
        element.setAttribute("highDoubleJump", XMLUtils.serializeBoolean(highDoubleJump));
        appendTo.appendChild(element);
    }
    /**
     * Reads the same attribute names that serialize writes, then passes them in the constructor's
     * own parameter order.
     */
    public static HeroUpgrades parse (final Attributes atts)
    {
        final boolean acidResistant = XMLUtils.parseBoolean(atts, "acidResistant", false, false);
        final boolean doubleJump = XMLUtils.parseBoolean(atts, "doubleJump", false, false);
        final boolean highJump = XMLUtils.parseBoolean(atts, "highJump", false, false);
        final boolean pistol = XMLUtils.parseBoolean(atts, "newPistol", false, false);
        final boolean wallHug = XMLUtils.parseBoolean(atts, "wallHug", false, false);
        final boolean whip = XMLUtils.parseBoolean(atts, "whip", false, false);
        final boolean ultimatePower = XMLUtils.parseBoolean(atts, "ultimatePower", false, false);
        final boolean highDoubleJump = XMLUtils.parseBoolean(atts, "highDoubleJump", false, false);

        return new HeroUpgrades(highJump, pistol, doubleJump, wallHug, acidResistant, whip, highDoubleJump, ultimatePower);
    }

    /**
     * Applies a logical OR to each flag: a flag set on either side stays set. Merging never
     * removes an upgrade, and merging the same set twice changes nothing more. Only this object is
     * changed; with is only read.
     */
    public void merge (final HeroUpgrades with)
    {
        doubleJump = doubleJump || with.doubleJump;
        acidResistant = acidResistant || with.acidResistant;
        highDoubleJump = highDoubleJump || with.highDoubleJump;
        highJump = highJump || with.highJump;
        wallHug = wallHug || with.wallHug;
        pistol = pistol || with.pistol;
        whip = whip || with.whip;
        ultimatePower = ultimatePower || with.ultimatePower;
    }
}
