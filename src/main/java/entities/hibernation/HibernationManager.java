/*
 * Keeps the level's hibernation groups and, on each update, puts every group outside the camera
 * view to sleep and wakes those inside it. Drawing and serializing are passed to each group in
 * turn, while move_ and destroyAt_ shift all groups or delete one by position.
 */
package entities.hibernation;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class HibernationManager {

	public HibernationManager() {
		
	}

	public void add(HibernationGroup h) {
		groups.add(h);
	}
	
	// camera position is in pixels (8 per unit), camera size already in units
	private boolean intersect(Vector2 p1, Vector2 s1, Vector3 cp, Vector2 cs) {
		// Edges that only touch count as overlapping. E.g. camera x at 80 pixels with width 20
		// units views 0 to 20; a group at -3 of width 4 spans -5 to -1 and fails here.
		if(p1.x + s1.x / 2f < cp.x / 8f - cs.x / 2f) return false;
		if(p1.x - s1.x / 2f > cp.x / 8f + cs.x / 2f) return false;
		if(p1.y + s1.y / 2f < cp.y / 8f - cs.y / 2f) return false;
		if(p1.y - s1.y / 2f > cp.y / 8f + cs.y / 2f) return false;
		return true;
	}

	private boolean intersect(Vector2 p1, Vector2 s1, Vector2 p2) {
		// Point-in-rectangle test, inclusive on all four edges.
		if(p1.x + s1.x / 2f < p2.x) return false;
		if(p1.x - s1.x / 2f > p2.x) return false;
		if(p1.y + s1.y / 2f < p2.y) return false;
		if(p1.y - s1.y / 2f > p2.y) return false;
		return true;
	}
	
	public void draw(SpriteBatch sb) {
		int j = groups.size();
		for(int i = 0; i < j; i++) {
			groups.get(i).draw(sb);
		}
	}

	public void serialize(Document doc, Element root) {
		int j = groups.size();
		for(int i = 0; i < j; i++) {
			groups.get(i).serialize(doc, root);
		}
	}

	public void update(Camera c) {
		Vector3 cp = c.getPosition();
		Vector2 cs = c.getSizeSI();
		
		int j = groups.size();
		for(int i = 0; i < j; i++) {
			HibernationGroup hg = groups.get(i);
			boolean intersects = intersect(hg.position, hg.size, cp, cs);
			hg.hibernate(!intersects);
		}
	}

	public void unload() {
		groups.clear();
	}

	private final List<HibernationGroup> groups = new ArrayList<>();

	public void destroyAt_(Vector2 position) {
		int j = groups.size();
		for(int i = 0; i < j; i++) {
			HibernationGroup hg = groups.get(i);
			if(intersect(hg.position, hg.size, position)) {
				// Only the first group containing the point is removed; break also keeps the loop
				// from reading past the list's new end.
				groups.remove(hg);
				break;
			}
		}
	}

	public void move_(float dx, float dy) {
		int j = groups.size();
		for(int i = 0; i < j; i++) {
			HibernationGroup hg = groups.get(i);
			hg.move_(dx, dy);
		}
	}
	
}
