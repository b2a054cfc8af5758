/*
 * Common type for body user data, giving a horizontal offset.
 */
package physics.userdata;

public interface UserData {
	public float getOffsetX();
}
