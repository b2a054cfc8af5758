/*
 * An enemy that patrols a platform, stops at ledges and fires bullets at a hero it can see ahead.
 * Each update runs a small state machine over Mode. S stands until stopTimer runs out. WL and WR
 * walk at WALK_SPEED until the ground sensor on that side loses contact. SL and SR hold still
 * until shootTimer fires one bullet through the GuardBulletSpawner, after which the previous mode
 * is restored. A raycast in the facing direction switches the guard into SL or SR, and hurt and
 * the representation read the same mode, facing and timer fields.
 */
package entities.enemies;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.badlogic.gdx.physics.box2d.World;

import entities.Entity;
import entities.hero.Hero;

import music.MusicManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;

import particles.ParticleManager;

import physics.BeginEndContactHandler;
import physics.FixtureGroundContactHandler;
import physics.HeroHurtContactHandler;
import physics.Simulator;
import physics.userdata.GroundUserData;

import utils.SpriteSheet;
import utils.Timer;
import utils.XMLUtils;

@SuppressWarnings("unused")
public class Guard extends Entity implements IVulnerable {
    private boolean dead = false;
    private boolean facingRight = true;

    private static final float WALK_SPEED = 2f;

    private Mode mode = Mode.S;
    private Mode lastMode = Mode.S;
    private static enum Mode {
		S, WL, WR, SL, SR;
    }

    /**
     * Reads only the position attribute, matching what serialize writes; mode, facing and health
     * start fresh on every load.
     */
    public static Guard parse(Attributes atts, GuardBulletSpawner gbs, ParticleManager pm, Simulator s) {
        Vector2 position = XMLUtils.parseVector(atts, "position", true);

        return new Guard(position, gbs, pm, s);
    }

    @Override
    public boolean canHibernate() {
        return true;
    }

    @Override
    public void onHibernate() {
        // Clears both ground sensors' hit counts, so isHitting starts from zero contacts after
        // hibernation.
        leftIsOnGround.resetHitCount();
        rightIsOnGround.resetHitCount();
    }

    public Guard(Vector2 position, GuardBulletSpawner gbs, ParticleManager pm, Simulator s) {
        super(position, 1, 1.25f, s);
        representation = new GuardRepresentation();
        this.pm = pm;
        this.world = s.getWorld();
        this.gbs = gbs;

        facingRight = true;
        hurtTimer.setToZero();

        // main and mainSensor both span the body's full size and both carry this guard as user
        // data; the hero-hurt handler watches the sensor copy.
        Fixture main = createPolygonFixture(body, size, 80, 0, 2, 4, false);
        main.setUserData(this);
        Fixture mainSensor = createPolygonFixture(body, size, 80, 0, 2, 1, true);
        mainSensor.setUserData(this);
        // A 0.1 by 0.3 probe set 1 unit right of the centre and 0.5 below it; update treats loss
        // of contact here as a ledge on the right. The left probe below mirrors it.
        Fixture rightGroundSensor = createPolygonFixture(body, 0.1f, 0.3f, new Vector2(1f, -0.5f), 0, 0, 2, 4, true);
        rightIsOnGround = s.getContactListener().addHandler(new FixtureGroundContactHandler(rightGroundSensor) {
            @Override
            public boolean removeMe() {
                return dead;
            }
        });

        Fixture leftGroundSensor = createPolygonFixture(body, 0.1f, 0.3f, new Vector2(-1f, -0.5f), 0, 0, 2, 4, true);
        leftIsOnGround = s.getContactListener().addHandler(new FixtureGroundContactHandler(leftGroundSensor) {
            @Override
            public boolean removeMe() {
                return dead;
            }
        });

        s.getContactListener().addHandler(heroHurt = new HeroHurtContactHandler(mainSensor));
    }

    @Override
    protected Body createBody(Vector2 position, Simulator s) {
        return createBody(s, position, BodyDef.BodyType.DynamicBody, this);
    }

    @Override
    public boolean isDead() {
        return dead;
    }

    public boolean isFacingRight() {
        return facingRight;
    }

    @Override
    public void serialize(Document d, Element appendTo) {
        Element e = d.createElement("guard");
        e.setAttribute("position", XMLUtils.serializeVector(position));
        appendTo.appendChild(e);
    }

    /**
     * Amounts of zero or less are ignored. With health 1.5, a first hit of 1 leaves 0.5 and a
     * second leaves -0.5, which sets dead. Outside SL and SR, a hit also turns the guard round and
     * drops it to S with stopTimer restarted, so it pauses before walking again. While aiming, it
     * keeps its facing.
     */
    public void hurt(float amount) {
        if(amount > 0) {
            health -= amount;

            hurtTimer.reset();

            if(health <= 0) {
                dead = true;
            }

            if(!(mode == Mode.SL || mode == Mode.SR)) {
                facingRight = !facingRight;
                mode = Mode.S;
                stopTimer.reset();
            }

            MusicManager.playSound("enemy_hurt.ogg", 0.6f, position);
        }
    }

    @Override
    public void update(float dTime) {
        super.update(dTime);
        Vector2 velocity = body.getLinearVelocity();

        // A walker whose leading sensor loses the floor drops to S before it steps off the ledge.
        // These checks come before the S branch, so stopping and setting off again always take
        // separate updates.
        if(!rightIsOnGround.isHitting() && mode == Mode.WR) {
            mode = Mode.S;
            stopTimer.reset();
        } else if(!leftIsOnGround.isHitting() && mode == Mode.WL) {
            mode = Mode.S;
            stopTimer.reset();
        } else if(mode == Mode.S) {
            // When the pause ends, a missing left floor sends it right, a missing right floor
            // sends it left, and floor on both sides defaults to left. For example, after it stops
            // at a right ledge the left probe is hitting and the right is not, so it walks left.
            if(stopTimer.isFinished()) {
                if(!leftIsOnGround.isHitting()) {
                    mode = Mode.WR;
                } else if(!rightIsOnGround.isHitting()) {
                    mode = Mode.WL;
                } else {
                    mode = Mode.WL;
                }
            } else {
                stopTimer.update(dTime);
            }
        } else if(mode == Mode.SL || mode == Mode.SR) {
			// shootTimer only advances here, so the charge-up runs only while aiming. After a shot
			// the mode returns to lastMode. If the ray below still finds the hero in the same
			// update, the guard re-enters SL or SR and fires again each time the timer completes.
			shootTimer.update(dTime);
			if(shootTimer.isFinished()) {
                shootTimer.reset();
				gbs.spawn(position.x + getBulletSpawnOffsetX(), position.y + getBulletSpawnOffsetY(), facingRight);
                MusicManager.playSound("guard_shoot.ogg", 0.5f, position);
				mode = lastMode;
			}
        }

        // The ray is skipped while aiming, so lastMode keeps the stand or walk mode the guard was
        // in when the hero was first seen.
        if(mode != Mode.SR && mode != Mode.SL) {
            if(facingRight) {
                tmpEnd.set(position.x + 10, position.y);
            } else {
                tmpEnd.set(position.x - 10, position.y);
            }

            // Cleared first so a hero found in an earlier update cannot trigger a shot; the
            // callback sets it only if this 10-unit ray reaches the hero before any ground.
            sensingHero = null;
            world.rayCast(rcb, position, tmpEnd);

            if(sensingHero != null)
            {
				lastMode = mode;
				if(facingRight){
					mode = Mode.SR;
				} else {
					mode = Mode.SL;
				}
            }
        }

        // Only x is driven; the current y velocity is kept, so falling and landing stay with the
        // physics step.
        if(mode == Mode.WL) {
            body.setLinearVelocity(-WALK_SPEED, velocity.y);
            facingRight = false;
        } else if(mode == Mode.WR) {
            body.setLinearVelocity(WALK_SPEED, velocity.y);
            facingRight = true;
        } else {
            body.setLinearVelocity(0, velocity.y);
        }

        heroHurt.update(dTime);
        hurtTimer.update(dTime);
    }

    /**
     * Bullets spawn 0.66 ahead of the centre in the facing direction and 0.125 below it; the
     * charge sprite reuses these offsets.
     */
    private float getBulletSpawnOffsetX()
    {
	    return (facingRight) ? 0.66f : -0.66f;
    }

    private float getBulletSpawnOffsetY()
    {
	   return -0.125f;
    }

    private class GuardRepresentation extends Entity.Representation {

        private final SpriteSheet main = new SpriteSheet("entities", "guard", 2, new int[]{1, 6}, new float[]{1,0.06f}, new boolean[]{true, true}, 16, 16);
        private final SpriteSheet charge = new SpriteSheet("entities", "charge", 1, new int[]{4}, new float[]{0.1f}, new boolean[1], 8, 8);

        @Override
        public void draw(SpriteBatch sb) {
            super.draw(sb);
            Vector2 pp = getPixelPositionTMP(position, 0, 1.875f, false);
            // While hurtTimer runs, the sprite shows only when (int)(time * 15) is even, so it
            // blinks. For example, time 0.1 gives 1 and the sprite is hidden, while 0.15 gives 2
            // and it is shown.
            if(hurtTimer.isFinished() || (int)(hurtTimer.time * 15) % 2 == 0) {
                main.draw(sb, pp, !facingRight);
            }
            if(shootTimer.time <= 0.4f)
            {
				// The spawn offsets are scaled by 8 and shifted by half; facing right, this gives
				// 5.78 and -1.5.
				pp = getPixelPositionTMP(position, getBulletSpawnOffsetX() * 8 + 0.5f, getBulletSpawnOffsetY() * 8 - 0.5f, true);
				charge.draw(sb, pp, false);
            }
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
            main.update(dTime);

			// Animation 0 is used whenever the guard stands or aims, and animation 1 while it
			// walks.
			if(mode == Mode.S || mode == Mode.SL || mode == Mode.SR) {
				main.setAnimation(0);
			} else {
				main.setAnimation(1);
			}

			// Outside the 0.4 window the charge is held at frame 0, so each charge-up starts from
			// its first frame.
			if(shootTimer.time <= 0.4f)
			{
				charge.update(dTime);
			}
			else
			{
				charge.setFrame(0);
			}
        }

    }

    private final RayCastCallback rcb = new RayCastCallback()
    {
		@Override
		public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction)
		{
			// A hero hit sets sensingHero and clips the ray there; ground clips it and clears a hero
			// reported beyond it, so walls block sight.
			Object udb = fixture.getBody().getUserData();

			if(udb != null && udb instanceof Hero)
			{
				sensingHero = (Hero)udb;
				return fraction; // clip the ray at this hit
			}

			if(udb != null && udb instanceof GroundUserData)
			{
				sensingHero = null;
				return fraction;
			}

			return 1; // ignore, continue ray
		}
    };

    private Hero sensingHero = null;

    /**
     * The ray's end point, reused and set on each update instead of being allocated.
     */
    private final Vector2 tmpEnd = new Vector2();

    private final Timer stopTimer = new Timer(1.1f);
    private final Timer shootTimer = new Timer(0.8f);

    /**
     * Creates a bullet at a world point heading right or left; update calls it once per completed
     * shootTimer.
     */
    public interface GuardBulletSpawner {
        public void spawn(float x, float y, boolean right);
    }

    private final GuardBulletSpawner gbs;

    private float health = 1.5f;

    private final Timer hurtTimer = new Timer(0.4f);

    private final World world;

    private final ParticleManager pm;

    /**
     * Ground-sensor handlers that report removal once dead is set; update reads isHitting from
     * both.
     */
    private final BeginEndContactHandler leftIsOnGround;
    private final BeginEndContactHandler rightIsOnGround;

    private final HeroHurtContactHandler heroHurt;
}
