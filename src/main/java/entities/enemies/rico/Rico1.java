/*
 * Runs a boss fight as a state machine over Mode, advanced once per update. The boss stays hidden
 * until trigger, waits 2 s and spends 6 s appearing. It then absorbs any coins the player left
 * uncollected, each one raising its health. After that it cycles: hover 1 s, glide to a random
 * point on a 6-unit half circle above centerPosition, wait 1 s and spawn a bounce ball toward the
 * hero. A hit pauses it for 2 s, and health at or below zero starts 5 s of dying, then 3 s dead,
 * before isDead and isTriggered report true. The representation both draws the boss and drives the
 * absorb sequence, writing health and mode itself.
 */
package entities.enemies.rico;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.trigger.ITrigger;
import entities.trigger.ITriggerable;

import music.MusicManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;

import particles.ParticleManager;

import physics.HeroHurtContactHandler;
import physics.Simulator;

import utils.Debug;
import utils.DrawUtils;
import utils.SpriteSheet;
import utils.TextureLoader;
import utils.Timer;
import utils.XMLUtils;

public class Rico1 extends Boss implements ITrigger, ITriggerable
{
    /**
     * Draws the boss and, during Absorbing, the coin spiral. Its update also advances the absorb
     * sequence and ends it by setting mode to Hovering.
     */
    private class RicoRepresentation extends Representation
    {
        private float bounce = 0.0f;
        
        /**
         * Holds one timer per uncollected coin, each counting up to COIN_TIME as that coin flies
         * in.
         */
        private final float[] coinTimes = new float[numAvailableCoins - numCollectedCoins];
        private int currentCoin = 0, lastCoin = 0;
        /**
         * A new coin starts every 0.01 s, so coins begin at almost one per frame.
         */
        private final Timer currentCoinTime = new Timer(0.01f);
        private static final float COIN_TIME = 1.6f;
        private final TextureRegion coin = new TextureRegion(TextureLoader.loadPacked("entities", "coin"), 0, 0, 8, 8);
        private final SpriteSheet main = new SpriteSheet("entities", "rico", 5, new int[] { 1, 4, 1, 1, 4 }, new float[] { 1.0f, 0.25f, 1.0f, 1.0f, 0.4f }, new boolean[] { true, true, true, true, false },
                16, 32);
        
        @Override
        public void draw(SpriteBatch sb)
        {
            super.draw(sb);
            if (mode != Mode.Hiding && mode != Mode.Waiting && mode != Mode.Dead)
            {
                // bounce is elapsed seconds, so the vertical offset bobs between 7.5 and 10.5 with
                // a period of π seconds.
                final Vector2 pp = getPixelPositionTMP(position, 0, 1 + (float)Math.cos(bounce * 2.0f) * 1.5f + 8.0f, false);
                if (mode == Mode.Dying && !dyingTimer.isFinished())
                {
                    // Flashes by drawing only on even fifteenths of a second, tinted red. The tint
                    // is set back to white so later draws are not affected.
                    final boolean even = (int)(dyingTimer.time * 15) % 2 == 0;
                    if (even)
                    {
                        sb.setColor(Color.RED);
                        main.draw(sb, pp, facingRight);
                        sb.setColor(Color.WHITE);
                    }
                }
                else if (mode == Mode.Hurt && !hurtTimer.isFinished())
                {
                    final boolean even = (int)(hurtTimer.time * 15) % 2 == 0;
                    if (even)
                    {
                        sb.setColor(Color.RED);
                        main.draw(sb, pp, facingRight);
                        sb.setColor(Color.WHITE);
                    }
                }
                else
                    main.draw(sb, pp, facingRight);
            }
            if (mode == Mode.Absorbing)
            {
                final int numRounds = 5;
                final float dd = (float)(Math.PI * 2) / numAvailableCoins * numRounds;
                // Draws from lastCoin, the latest coin already found arrived, up to the newest one
                // started. The radius scales by 1.03 - t/COIN_TIME, so it shrinks from 1.03 to
                // 0.03 of its starting size. For coin 0 that start is 5 × 4 = 20 units, giving
                // 20.6 down to 0.6.
                for (int i = lastCoin; i <= currentCoin; i++)
                {
                    final float round = (float)i / numAvailableCoins * (numRounds - 1);
                    final float ddOffset = -(round - numAvailableCoins) / 12.0f;
                    final float x = position.x + (float)Math.cos(dd * ddOffset * i) * 5.0f * ((1.0f - round / numRounds) * 3 + 1) * (1.03f - coinTimes[i] / COIN_TIME);
                    final float y = position.y + (float)Math.sin(dd * ddOffset * i) * 5.0f * ((1.0f - round / numRounds) * 3 + 1) * (1.03f - coinTimes[i] / COIN_TIME);
                    // Coordinates are in units. Multiplying by 8 gives pixels, and subtracting 4
                    // centres the 8-pixel coin.
                    DrawUtils.draw(sb, coin, x * 8.0f - 4.0f, y * 8.0f - 4.0f);
                }
            }
        }
        
        @Override
        public void update(float dTime)
        {
            super.update(dTime);
            main.update(dTime);
            // Picks one of the sheet's five animations: 1 for throw, 2 for hurt and dying, 3 for
            // absorbing, 4 for appearing and 0 otherwise.
            if (mode == Mode.Throw)
                main.setAnimation(1);
            else if (mode == Mode.Hurt || mode == Mode.Dying)
                main.setAnimation(2);
            else if (mode == Mode.Absorbing)
                main.setAnimation(3);
            else if (mode == Mode.Appearing)
                main.setAnimation(4);
            else
                main.setAnimation(0);
            bounce += dTime;
            if (mode == Mode.Absorbing)
            {
                // lastCoin is updated before the increment, so it records coins that had already
                // arrived on an earlier frame.
                for (int i = 0; i <= currentCoin; i++)
                {
                    boolean possibleCandidate = false;
                    if (coinTimes[i] >= COIN_TIME)
                        lastCoin = i;
                    else
                        possibleCandidate = true;
                    coinTimes[i] += dTime;
                    if (coinTimes[i] > COIN_TIME)
                    {
                        coinTimes[i] = COIN_TIME;
                        // Health is added only on the frame the coin first reaches COIN_TIME,
                        // never again on later frames. Each coin is worth 7/numAvailableCoins, and
                        // the sound plays only when ceil(health) changes. For example, with 14
                        // coins each coin adds 0.5, so the sound plays on every second coin.
                        if (possibleCandidate)
                        {
                            final int h1 = (int)Math.ceil(health);
                            // Summed over every uncollected coin, the gain is 7 × uncollected /
                            // available. With 14 available and 4 collected, the 10 remaining coins
                            // add 5 health.
                            health += 1.0f / numAvailableCoins * 7.0f;
                            final int h2 = (int)Math.ceil(health);
                            if (h1 != h2)
                                MusicManager.playSound("coin.ogg", 0.2f, position);
                        }
                    }
                }
                currentCoinTime.update(dTime);
                // The else belongs to the inner if. Once the last coin has started, absorbing ends
                // only after that coin reaches COIN_TIME.
                if (currentCoinTime.isFinished())
                    if (currentCoin + 1 < numAvailableCoins - numCollectedCoins)
                    {
                        currentCoin++;
                        currentCoinTime.reset();
                    }
                    else if (coinTimes[currentCoin] >= COIN_TIME)
                        mode = Mode.Hovering;
            }
        }
    }
    
    /**
     * Supplied by the caller, it receives the spawn point and the throw angle in radians from
     * atan2.
     */
    public static interface BounceBallSpawner
    {
        void spawn(Vector2 position, float direction);
    }
    
    @SuppressWarnings("hiding")
    private static enum Mode
    {
        Appearing, Absorbing, Hovering, MoveArc, Throw, Hurt, Hiding, Waiting, Dying, Dead
    }
    
    /**
     * numAvailableCoins and numCollectedCoins decide how many coins are absorbed, and so how much
     * health is gained.
     */
    public Rico1(long id, Vector2 position, int numAvailableCoins, int numCollectedCoins, BounceBallSpawner es, HeroLocator hl, ParticleManager pm, Simulator s)
    {
        super(position, 1.0f, 1.2f, s);
        this.id = id;
        this.pm = pm;
        this.numAvailableCoins = numAvailableCoins;
        // Debug.WEAKEN_BOSS treats every coin as collected, so the boss gains no health from
        // absorbing. Collected coins are clamped to the available count, as the coin array is sized
        // from their difference.
        this.numCollectedCoins = Debug.WEAKEN_BOSS ? numAvailableCoins : Math.min(numCollectedCoins, numAvailableCoins);
        representation = new RicoRepresentation();
        this.es = es;
        this.hl = hl;
        facingRight = true;
        // The hover circle's centre is 3 units left of and 3 units below the spawn position.
        centerPosition.set(position);
        centerPosition.y -= 3;
        centerPosition.x -= 3;
        // Both fixtures share the box shape and differ in their last two arguments. Only the
        // second is handed to the HeroHurtContactHandler, which update ticks every frame.
        createPolygonFixture(body, size, 80.0f, 0.0f, 2, 4, false);
        final Fixture mainSensor = createPolygonFixture(body, size, 80.0f, 0.0f, 2, 3, true);
        s.getContactListener().addHandler(heroHurt = new HeroHurtContactHandler(mainSensor));
    }
    
    @Override
    protected Body createBody(Vector2 position, Simulator s)
    {
        return createBody(s, position, BodyDef.BodyType.DynamicBody, 0.0f, this);
    }
    
    @Override
    public void destroy(Simulator s, boolean silent)
    {
        super.destroy(s, silent);
        if (!silent)
            MusicManager.playSound("spawnpoint.ogg", 1.0f, position);
    }
    
    @Override
    public int getZ()
    {
        return 5;
    }
    
    @Override
    public boolean isVisible()
    {
        // Hidden while Hiding, Waiting or Dead. hurt also checks this, so hits land only while the
        // boss is visible.
        if (mode == Mode.Hiding || mode == Mode.Waiting || mode == Mode.Dead)
            return false;
        return true;
    }
    
    @Override
    public boolean isDead()
    {
        return dead;
    }
    
    public boolean isFacingRight()
    {
        return facingRight;
    }
    
    public void hurt(int amount)
    {
        // Hits are ignored while the hurt timer is still running, which gives 2 seconds of
        // invulnerability after each hit, and before the boss has appeared or once it is dying.
        if (mode != Mode.Hurt && mode != Mode.Appearing && mode != Mode.Dying && isVisible())
        {
            health -= amount;
            mode = Mode.Hurt;
            MusicManager.playSound("rico_hurt.ogg", 1.0f, position);
            pm.add("ricoHurt", position.x, position.y);
        }
    }
    
    @Override
    public void serialize(Document d, Element appendTo)
    {
        // Writes only position and id. Coin counts, spawner, locator and particle manager are
        // supplied again by the caller of parse.
        final Element e = d.createElement("rico1");
        e.setAttribute("position", XMLUtils.serializeVector(position));
        e.setAttribute("id", XMLUtils.serializeLong(id));
        appendTo.appendChild(e);
    }
    
    @Override
    public void update(float dTime)
    {
        super.update(dTime);
        // Checked before the mode switch each frame, so zero health overrides any mode, including
        // Hurt, until the boss is Dead.
        if (health <= 0.0f && mode != Mode.Dead)
            mode = Mode.Dying;
        if (mode == Mode.Hovering)
        {
            if (hoverTimer.isFinished())
            {
                // dir lies in [0, π), so the target is on the upper half of a circle of radius 6
                // around centerPosition.
                final float dir = (float)(Math.random() * Math.PI);
                tPosition.set(centerPosition.x + (float)Math.cos(dir) * 6, centerPosition.y + (float)Math.sin(dir) * 6);
                mode = Mode.MoveArc;
                hoverTimer.reset();
            }
            else
                hoverTimer.update(dTime);
        }
        else if (mode == Mode.MoveArc)
        {
            // Velocity equals the remaining offset, so speed falls with distance: at 6 units away
            // the boss moves at 6 units/s. Arriving within 0.3 units on each axis starts the
            // throw.
            if (position.epsilonEquals(tPosition, 0.3f))
                mode = Mode.Throw;
            else
                body.setLinearVelocity(tPosition.x - position.x, tPosition.y - position.y);
        }
        else if (mode == Mode.Throw)
        {
            if (throwTimer.isFinished())
            {
                // The ball spawns one unit above the boss, aimed at where the hero is now.
                final Vector2 hp = hl.locate();
                final float dir = (float)Math.atan2(hp.y - position.y, hp.x - position.x);
                es.spawn(new Vector2(position.x, position.y + 1), dir);
                mode = Mode.Hovering;
                throwTimer.reset();
            }
            else
                throwTimer.update(dTime);
        }
        else if (mode == Mode.Hurt)
        {
            body.setLinearVelocity(0.0f, 0.0f);
            if (hurtTimer.isFinished())
            {
                mode = Mode.Hovering;
                hurtTimer.reset();
                // Resetting throwTimer as well means a throw cut short by a hit waits its full
                // second again.
                throwTimer.reset();
            }
            else
                hurtTimer.update(dTime);
        }
        else if (mode == Mode.Appearing)
        {
            // Absorbing is entered only when at least one coin is uncollected, so the coin array
            // is never empty in that mode.
            if (appearTimer.isFinished())
                if (numAvailableCoins - numCollectedCoins > 0)
                    mode = Mode.Absorbing;
                else
                    mode = Mode.Hovering;
            else
                appearTimer.update(dTime);
        }
        else if (mode == Mode.Waiting)
        {
            if (waitTimer.isFinished())
            {
                mode = Mode.Appearing;
                MusicManager.playSound("rico_appear.ogg", 0.3f, position);
            }
            else
                waitTimer.update(dTime);
        }
        else if (mode == Mode.Dying)
        {
            body.setLinearVelocity(0.0f, 0.0f);
            if (dyingTimer.isFinished())
            {
                // This final burst marks the switch to Dead, which hides the boss and starts the 3
                // s deadTimer.
                mode = Mode.Dead;
                pm.add("ricoDie", position.x, position.y);
                MusicManager.playSound("rico_hurt.ogg", 1.0f, position);
            }
            else
            {
                // Math.round(time × 2) changes at 0.25, 0.75, … s, so a hurt burst and sound play
                // every half second, ten times over the 5 s of dying.
                final float oldTime = dyingTimer.time;
                dyingTimer.update(dTime);
                if (Math.round(oldTime * 2) != Math.round(dyingTimer.time * 2))
                {
                    pm.add("ricoHurt", position.x, position.y);
                    MusicManager.playSound("rico_hurt.ogg", 1.0f, position);
                }
            }
        }
        else if (mode == Mode.Dead)
        {
            if (deadTimer.isFinished())
                dead = true;
            else
                deadTimer.update(dTime);
        }
        // The boss faces right when it is at or to the right of centerPosition.x.
        facingRight = position.x >= centerPosition.x;
        heroHurt.update(dTime);
    }
    
    /**
     * Reads the position and id written by serialize; numCoins is the collected count.
     */
    public static Rico1 parse(Attributes atts, int numAvailableCoins, int numCoins, BounceBallSpawner es, HeroLocator hl, ParticleManager pm, Simulator s)
    {
        final Vector2 position = XMLUtils.parseVector(atts, "position", true);
        final long id = XMLUtils.parseLong(atts, "id", true, 0);
        return new Rico1(id, position, numAvailableCoins, numCoins, es, hl, pm, s);
    }
    
    @Override
    public void trigger()
    {
        // Starts the Waiting countdown, during which the boss stays hidden and cannot be hurt
        // until its 2 s pass.
        mode = Mode.Waiting;
    }
    
    @Override
    public boolean isTriggered()
    {
        // Reports triggered only once the boss is fully dead, after both dying and deadTimer have
        // run out.
        return dead;
    }
    
    @Override
    public long getID()
    {
        return id;
    }
    
    /**
     * Set only when deadTimer finishes, and read by both isDead and isTriggered.
     */
    private boolean dead = false;
    private boolean facingRight = true;
    private Mode mode = Mode.Hiding;
    private final Vector2 tPosition = new Vector2();
    private final Timer hoverTimer = new Timer(1.0f);
    private final Timer throwTimer = new Timer(1.0f);
    private final Timer hurtTimer = new Timer(2.0f);
    private final Timer appearTimer = new Timer(6.0f);
    private final Timer waitTimer = new Timer(2.0f);
    private final Timer dyingTimer = new Timer(5.0f);
    private final Timer deadTimer = new Timer(3.0f);
    /**
     * Centre of the hover circle, fixed at construction.
     */
    private final Vector2 centerPosition = new Vector2();
    private final int numAvailableCoins, numCollectedCoins;
    private final BounceBallSpawner es;
    private final HeroLocator hl;
    private final HeroHurtContactHandler heroHurt;
    private final long id;
    private final ParticleManager pm;
}
