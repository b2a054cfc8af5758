/*
 * Marks a body as ground for FixtureGroundContactHandler and tells whether it is solid.
 */
package physics.userdata;

public interface GroundUserData extends UserData {
	public float getOffsetX();

	public boolean isSolidGround();
}
