package background;

/**
 * Interface to implement to manage {@link BackgroundObject}s
 * 
 */
public interface IBackgroundObjectManager {

	/**
	 * Adds a BackgroundObject to the manager.
	 * @param bgo the BackgroundObject to add
	 */
	public void add(BackgroundObject bgo);
	
}
