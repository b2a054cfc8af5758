/*
 * Spawns a missile that steers toward the hero each frame and casts a 20-unit ray along its
 * heading. When that ray reaches a Hero body, it locks a point 4 units past the hit and
 * accelerates straight at it; once the distance starts to grow it drops back to homing. A
 * one-second arm timer gates three contact handlers, so only an armed missile hurts the hero or
 * shatters a Rico3 or Rico4 shield, and either hit sets dead. The handlers, the particle effect's
 * remove check and isDead all read that one dead flag, so setting it tears all of them down
 * together.
 */
package entities.enemies.rico;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.badlogic.gdx.physics.box2d.World;

import entities.Entity;
import entities.enemies.IVulnerable;
import entities.hero.Hero;

import music.MusicManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import particles.ParticleManager;

import physics.FixtureEntityContactHandler;
import physics.Simulator;

import utils.SpriteSheet;
import utils.Timer;

public class HomingMissile extends Entity implements IVulnerable
{
    /**
     * Draws in the front pass, because needsFrontDrawing returns true, and picks animation 1 while
     * charging and 0 otherwise.
     */
    private class HomingMissileRepresentation extends Representation
    {
        private final SpriteSheet main = new SpriteSheet("entities", "homingMissile", 2, new int[] { 1, 2 }, new float[] { 1.0f, 0.1f }, new boolean[] { true, true }, 8, 8);
        
        @Override
        public void drawFront(SpriteBatch sb)
        {
            super.drawFront(sb);
            final Vector2 pp = getPixelPositionTMP(position, 0, 0, false);
            main.draw(sb, pp, direction + (float)Math.PI);
        }
        
        @Override
        public void update(float dTime)
        {
            super.update(dTime);
            int index = 0;
            if (state == State.CHARGING)
                index = 1;
            main.setAnimation(index);
            main.update(dTime);
        }
    }
    
    @SuppressWarnings("hiding")
    private enum State
    {
        MOVING, CHARGING
    }
    
    /**
     * The missile is half a unit square. Its first heading is atan2 of missile minus hero, so it
     * starts pointing directly away from the hero and must turn around at TURN_SPEED before its
     * ray can find the hero.
     */
    public HomingMissile(Vector2 position, final Boss.HeroLocator hl, final ParticleManager pm, Simulator s)
    {
        super(position, 1.0f / 2, 1.0f / 2, s);
        representation = new HomingMissileRepresentation();
        this.pm = pm;
        world = s.getWorld();
        final Vector2 hp = hl.locate();
        direction = (float)Math.atan2(position.y - hp.y, position.x - hp.x);
        this.hl = hl;
        // The circle radius is half the width, 0.25 units. This one fixture is handed to all three
        // contact handlers below.
        final Fixture main = createCircleFixture(body, size.x / 2, 200.0f, 0.0f, 3, 3, true);
        main.setUserData(this);
        // Touching the hero does nothing during the first second. After arming it hurts the hero
        // and spends the missile, and removeMe reports true once dead so the listener can drop the
        // handler.
        s.getContactListener().addHandler(new FixtureEntityContactHandler<Hero>(main, Hero.class)
		{
			@Override
			public void onBegin(Contact c, Fixture a, Fixture b)
			{
				super.onBegin(c, a, b);
				if (armed)
				{
    				e.hurt(true, false);
    				dead = true;
				}
			}
			
			@Override
			public boolean removeMe()
			{
				return dead;
			}
		});
        // The same arming rule applies to the boss variants: an armed hit breaks the shield and
        // spends the missile.
        s.getContactListener().addHandler(new FixtureEntityContactHandler<Rico3>(main, Rico3.class)
        {
            @Override
            public void onBegin(Contact c, Fixture a, Fixture b)
            {
                super.onBegin(c, a, b);
                if (armed)
                {
                    e.shatterShield();
                    dead = true;
                }
            }
            
            @Override
            public boolean removeMe()
            {
                return dead;
            }
        });
        s.getContactListener().addHandler(new FixtureEntityContactHandler<Rico4>(main, Rico4.class)
        {
            @Override
            public void onBegin(Contact c, Fixture a, Fixture b)
            {
                super.onBegin(c, a, b);
                if (armed)
                {
                    e.shatterShield();
                    dead = true;
                }
            }
            
            @Override
            public boolean removeMe()
            {
                return dead;
            }
        });
        // The exhaust effect starts at -100,-100 and is moved on every update. Its remove check
        // reads the dead flag, so it ends together with the missile.
        pe = pm.add("homingMissile", -100.0f, -100.0f, new ParticleManager.RemoveChecker()
        {
            @Override
            public boolean shouldRemove()
            {
                return dead;
            }
        }, null);
        // The looping exhaust sound keeps its id so that destroy can stop it whether the
        // destruction is silent or not.
        exhaustSoundID = MusicManager.playOmnipresentSound("missile.ogg", 0.5f);
        MusicManager.setLooping("missile.ogg", exhaustSoundID, true);
        MusicManager.playSound("enemy_hurt.ogg", 0.6f, position);
        pm.add("ghostBat", position.x, position.y);
    }
    
    @Override
    protected Body createBody(Vector2 position, Simulator s)
    {
        return createBody(s, position, BodyDef.BodyType.DynamicBody, 0.0f, this);
    }
    
    /**
     * Used by the forward ray cast. A non-hero fixture returns 1, which leaves the ray unclipped
     * and keeps the cast going. A hero hit switches to CHARGING and returns fraction, clipping the
     * ray at that hit.
     */
    private final RayCastCallback rcb = new RayCastCallback()
    {
        @Override
        public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction)
        {
            final Object udb = fixture.getBody().getUserData();

            if (udb == null || !(udb instanceof Hero))
                return 1.0f;
            // Begin charge
            state = State.CHARGING;
            // This reset means the first charging frame can never count as an overshoot.
            lastDistance = Float.MAX_VALUE;
            MusicManager.playSound("homingMissile.ogg", 0.2f, position);
            final float angle = (float)Math.atan2(point.y - position.y, point.x - position.x);
            // The target sits 4 units beyond the hit point on the same line, so the charge carries
            // through the hero. For example, a hit 10 units east gives a target 14 units east.
            final float dst = position.dst(point) + 4.0f;
            chargePosition.set(position.x + (float)Math.cos(angle) * dst, position.y + (float)Math.sin(angle) * dst);
            return fraction;
        }
    };
    
    @Override
    public void update(float dTime)
    {
        super.update(dTime);
        armTimer.update(dTime);
        if (state == State.MOVING)
        {
            // Turn towards the hero
            final Vector2 hp = hl.locate();
            // The heading turns at a fixed TURN_SPEED in rad/s instead of snapping to the hero.
            // diff is wrapped into [0, 2π), and above π the shorter way is clockwise. Example:
            // direction 3.0 with the hero at -3.0 gives diff -6.0 + 2π ≈ 0.28, so the heading
            // grows past π and wraps to about -3.0.
            final float centerDir = (float)Math.atan2(hp.y - position.y, hp.x - position.x);
            float diff = centerDir - direction;
            if (diff < 0)
                diff += (Math.PI * 2);
            if (diff > Math.PI)
                direction -= dTime * TURN_SPEED;
            else
                direction += dTime * TURN_SPEED;
            // Keeping direction in [-π, π] means the next frame's diff needs at most one wrap.
            if (direction > Math.PI)
                direction -= Math.PI * 2;
            if (direction < -Math.PI)
                direction += Math.PI * 2;
            // Speed left over from a charge decays at 6 units/s² back down to SPEED.
            if (speed > SPEED)
                speed -= dTime * 6;
            body.setLinearVelocity((float)Math.cos(direction) * speed, (float)Math.sin(direction) * speed);
            // The ray runs 20 units ahead of the current position, and a hero hit changes the
            // state from inside this call.
            world.rayCast(rcb, position, new Vector2(position.x + (float)Math.cos(direction) * 20.0f, position.y + (float)Math.sin(direction) * 20.0f));
        }
        else if (state == State.CHARGING)
        {
            final float chargeDirection = (float)Math.atan2(chargePosition.y - position.y, chargePosition.x - position.x);
            final float distance = chargePosition.dst(position);
            // lastDistance holds the previous frame's distance. On the first frame that the
            // distance grows, the target has been passed, so the missile stops and goes back to
            // homing.
            if (distance > lastDistance)
            {
                // Overshot the charge target, resume homing
                body.setLinearVelocity(0.0f, 0.0f);
                lastDistance = Float.MAX_VALUE;
                state = State.MOVING;
            }
            else
            {
                // Speed ramps up at 6 units/s². Going from SPEED 3 to CHARGE_SPEED 8 takes about
                // 0.83 s, and the last step may go slightly over 8.
                if (speed < CHARGE_SPEED)
                    speed += dTime * 6;
                // Charge!
                body.setLinearVelocity((float)Math.cos(chargeDirection) * speed, (float)Math.sin(chargeDirection) * speed);
                lastDistance = distance;
            }
        }
        // Positions are scaled by 8 into pixels. The emitter angle is the heading in degrees plus
        // 180, so the exhaust points backwards, with a spread of ±0.1 rad. A heading of 0 gives
        // about 174.3 to 185.7 degrees.
        pe.setPosition((position.x - (float)Math.cos(direction) * 0.0f) * 8.0f, (position.y - (float)Math.sin(direction) * 0.0f) * 8.0f - 1.0f / 2);
        pe.getEmitters().get(0).getAngle().setHigh((direction - 0.1f) * 180.0f / (float)Math.PI + 180.0f, (direction + 0.1f) * 180.0f / (float)Math.PI + 180.0f);
    }
    
    @Override
    public void destroy(Simulator s, boolean silent)
    {
        // The burst and the explosion play only when not silent, but the exhaust loop is stopped
        // in both cases.
        super.destroy(s, silent);
        if (!silent)
        {
            pm.add("homingMissileDie", position.x, position.y);
            MusicManager.playSound("explosion.ogg", 0.2f, position);
        }
        MusicManager.stopSound("missile.ogg", exhaustSoundID);
    }
    
    /**
     * Any amount of damage kills the missile at once.
     */
    @Override
    public void hurt(float amount)
    {
        dead = true;
    }
    
    @Override
    public boolean needsFrontDrawing()
    {
        return true;
    }
    
    @Override
    public boolean isDead()
    {
        return dead;
    }
    
    /**
     * Adds nothing to the document.
     */
    @Override
    public void serialize(Document d, Element appendTo)
    {
    }
    
    @Override
    public int getZ()
    {
        return -1;
    }
    
    /**
     * state and dead are also read by the representation, the ray callback and the contact
     * handlers, not only by update.
     */
    private State state = State.MOVING;
    private boolean dead = false;
    /**
     * Stays false for the first second after spawning, so touching anything at launch neither
     * hurts nor shatters.
     */
    private boolean armed = false;
    
    private final Timer armTimer = new Timer(1.0f, new Timer.Delegate()
    {
        @Override
        public void fire(Timer t)
        {
            armed = true;
        }
    });
    
    /**
     * SPEED and CHARGE_SPEED are in units per second, and TURN_SPEED is in radians per second.
     */
    private static final float SPEED = 3.0f;
    private static final float CHARGE_SPEED = 8.0f;
    private static final float TURN_SPEED = 1.4f;
    private float speed = SPEED;
    
    private final Boss.HeroLocator hl;
    private final Vector2 chargePosition = new Vector2();
    /**
     * Float.MAX_VALUE marks that there is no previous charging distance.
     */
    private float lastDistance = Float.MAX_VALUE;
    private float direction;
    private final World world;
    private final ParticleEffect pe;
    private final long exhaustSoundID;
    private final ParticleManager pm;
}
