/*
 * Counts coin elements in a level without building anything: each coin tag only increments
 * numAvailableCoins, and no simulator is stored.
 */
package levels;

import org.xml.sax.Attributes;

import physics.Simulator;

public class AvailableCoinParser extends LevelParser {
	
	public int getNumAvailableCoins() {
		return numAvailableCoins;
	}
	
	public AvailableCoinParser() {
		super(null);
		entityParser.put("coin", new EntityParser() {

			@Override
			public void parse(Attributes atts, Simulator s) {
				numAvailableCoins++;
			}
		});
	}
	
	
	private int numAvailableCoins = 0;
	
}
