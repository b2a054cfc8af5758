/*
 * A rectangular area, centered at position and sized in world units, whose members are paused or
 * resumed together. Switching state also drops members that report dead. Only the rectangle is
 * drawn for debugging and written to XML; members are not written.
 */
package entities.hibernation;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import utils.TextureLoader;
import utils.XMLUtils;

public class HibernationGroup {
	
	public HibernationGroup(List<IHibernating> members, Vector2 position, Vector2 size) {
		this.members.addAll(members);
		this.position.set(position);
		this.size.set(size);
	}
	
	public void hibernate(boolean h) {
		// Repeated calls with the current state do nothing, so dead members are pruned only on a
		// state change.
		if(h == isHibernating) return;
		int j = members.size();
		for(int i = 0; i < j; i++) {
			IHibernating m = members.get(i);
			if(m.isDead()) {
				members.remove(i);
				// Step back after a removal so the next member, now at index i, is not skipped.
				i--; j--;
			} else {
				m.hibernate(h);
			}
		}
		isHibernating = h;
	}
	
	public boolean isHibernating() {
		return isHibernating;
	}
	
	private final NinePatch debugArea = new NinePatch(TextureLoader.load("debugArea.9.png"));

	public void draw(SpriteBatch sb) {
		// Converts to pixels at 8 per unit and insets the frame by one pixel on each side.
		debugArea.draw(sb, (position.x - size.x / 2f) * 8f + 1, (position.y - size.y / 2f) * 8f + 1, size.x * 8f - 2, size.y * 8f - 2);
	}

	public void serialize(Document doc, Element root) {
		Element e = doc.createElement("hibernationGroup");
		e.setAttribute("position", XMLUtils.serializeVector(position));
		e.setAttribute("size", XMLUtils.serializeVector(size));
		root.appendChild(e);
	}

	public void move_(float dx, float dy) {
		position.x += dx;
		position.y += dy;
	}
	
	public final Vector2 position = new Vector2();

	public final Vector2 size = new Vector2();
	
	private boolean isHibernating = false;
	
	private final List<IHibernating> members = new ArrayList<>();
	
}
