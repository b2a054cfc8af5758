/*
 * Objects a HibernationGroup pauses and resumes; dead ones are dropped from it.
 */
package entities.hibernation;

public interface IHibernating {

	public boolean canHibernate();
	
	public boolean isHibernating();
	
	public void hibernate(boolean h);
	
	public boolean isDead();
	
}
