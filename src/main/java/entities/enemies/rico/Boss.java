/*
 * Abstract base for boss entities that holds a health value starting at 3, exposes it read-only,
 * and makes subclasses report visibility; HeroLocator supplies the hero's position on demand.
 */
package entities.enemies.rico;

import com.badlogic.gdx.math.Vector2;

import entities.Entity;

import physics.Simulator;

public abstract class Boss extends Entity {
    public Boss(Vector2 position, float sx, float sy, Simulator s) {
        super(position, sx, sy, s);
    }
    
    public float getHealth() {
        return health;
    }
    
    public abstract boolean isVisible();
    
    public static interface HeroLocator {
        public Vector2 locate();
    }
    
    protected float health = 3f;
}
