/*
 * Lets callers damage something by an amount and ask whether it has died.
 */
package entities.enemies;

public interface IVulnerable {
    public void hurt(float amount);
    public boolean isDead();
}
