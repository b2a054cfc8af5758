/*
 * Keeps a libGDX orthographic camera near a target point and produces the projection matrices used
 * for drawing and physics. World positions are in units of 8 pixels, so each value is scaled by 8.
 * Callers set the target with setCenter or move and the bounds with setRegion. Points of interest
 * registered with addPOI bend the target each frame. Each update call eases the camera toward that
 * blended target, clamps it to the region and rebuilds the physics matrix. resize must run before
 * a new screen size takes effect, because it rebuilds both cameras.
 */
package camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import utils.Debug;
import utils.DrawUtils;
import utils.TextureLoader;
import utils.XMLUtils;

public class Camera {
	/**
	 * Attractor pulls the target toward the point in both axes. PusherUp and PusherDown only shift
	 * the target's y, and only when the point lies above, respectively below, the current center.
	 */
	public static enum POIType {
		Attractor,
		PusherUp,
		PusherDown
	}
	
	/**
	 * Position and weight are in world units, and the weight is the radius of influence. The
	 * position is copied into an owned vector, so later changes to the caller's vector don't move
	 * the point.
	 */
	private class POI {
		public POI(final Vector2 pos, final float weight, final POIType type) {
			this.pos.set(pos);
			this.weight = weight;
			this.type = type;
		}
		
		private final Vector2 pos = new Vector2();
		private final float weight;
		private final POIType type;
	}
	
	public void draw(final SpriteBatch sb) {
		if (Debug.SHOW_ENTITY_GUIDES) {
			for (final POI p : this.poi) {
				// The debug marker is weight/3 pixels tall and centered on the point; pushers are
				// drawn half as wide as attractors.
				final float s = p.weight / 3f;
				if (p.type == POIType.Attractor) DrawUtils.drawStretched(sb, this.dot, p.pos.x * 8f - s / 2f, p.pos.y * 8f - s / 2f, s, s);
				else DrawUtils.drawStretched(sb, this.dot, p.pos.x * 8f - s / 2f, p.pos.y * 8f - s / 2f, s / 2f, s);
			}
		}
	}
	private final Texture dot = TextureLoader.load("dot.png");
	
	public void addPOI(final Vector2 pos, final float weight, final POIType type) {
		this.poi.add(new POI(pos, weight, type));
	}
	
	private void clamp() {
		// Both operands are ints, so the half-view in pixels truncates: 801 wide at zoom 2 gives
		// 400/2 = 200. The center is then held so this half-view plus one pixel stays inside the
		// region, whose top-left has the larger y. For a region from x 0 to 100 units that allows
		// x in [201, 599].
		final float dx = Gdx.graphics.getWidth() / 2 / this.zoomfactor;
		final float dy = Gdx.graphics.getHeight() / 2 / this.zoomfactor;
		this.camera.position.x = Math.min(this.bottomRight.x * 8f - dx - 1f, Math.max(this.camera.position.x, this.topLeft.x * 8f + dx + 1f));
		this.camera.position.y = Math.min(this.topLeft.y * 8f - dy - 1f, Math.max(this.camera.position.y, this.bottomRight.y * 8f + dy + 1f));
	}
	
	public Matrix4 getCombinedMatrix() {
		return this.camera.combined;
	}
	private final Vector2 bottomRight = new Vector2();
	
	public Matrix4 getDefaultProjectionMatrix() {
		return this.defaultCamera.projection;
	}
	/** The camera. */
	private OrthographicCamera camera = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
	/** The camera's center position. */
	private final Vector2 center = new Vector2();
	
	public Matrix4 getPhysicsCombinedMatrix() {
		return this.physicsCombinedMatrix;
	}
	/** The default camera. */
	private OrthographicCamera defaultCamera = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
	private final Matrix4 physicsCombinedMatrix = new Matrix4();
	private final Vector2 topLeft = new Vector2();
	
	public Vector3 getPosition() {
		return this.camera.position;
	}
	
	public int getZoomfactor() {
		return this.zoomfactor;
	}
	private int zoomfactor = 1;
	
	public void move(final float dx, final float dy) {
		// Offsets are in world units, and the camera jumps at once, without easing or clamping
		// until the next update.
		this.center.x += dx * 8f;
		this.center.y += dy * 8f;
		this.camera.position.x = this.center.x;
		this.camera.position.y = this.center.y;
	}
	
	public void resize(final int width, final int height) {
		// Zoom grows with the screen diagonal and never drops below 1. For 1920x1080 the diagonal
		// is about 2203, and 3·2203/933 ≈ 7.08 rounds to 7. The size is read from Gdx.graphics,
		// not from the arguments.
		final float screenSize = (float) Math.sqrt(Gdx.graphics.getWidth() * Gdx.graphics.getWidth() + Gdx.graphics.getHeight() * Gdx.graphics.getHeight());
		this.zoomfactor = (Debug.NO_ZOOM ? 1 : Math.max(1, Math.round(3 * (screenSize / 933))));
		final float oldX = this.getPosition().x;
		final float oldY = this.getPosition().y;
		// The camera object is replaced, so a position vector or matrix fetched earlier through
		// the getters stops tracking it. The old position is carried over and then clamped.
		this.camera = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		this.camera.zoom = 1 / (float) this.zoomfactor;
		this.camera.position.x = oldX;
		this.camera.position.y = oldY;
		this.clamp();
		this.camera.update();
		this.defaultCamera = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		// Visible area in world units, e.g. 1920/8/7 ≈ 34.3 wide; it is recomputed only here, not
		// in setZoom_.
		this.sizeSI.set(Gdx.graphics.getWidth() / 8f / this.zoomfactor, Gdx.graphics.getHeight() / 8f / this.zoomfactor);
	}
	
	public void setCenter(final Vector2 c, final boolean instantly) {
		this.center.set(c.x * 8f, c.y * 8f);
		// Without instantly only the target moves, and update eases the camera toward it.
		if (instantly) {
			this.camera.position.x = this.center.x;
			this.camera.position.y = this.center.y;
		}
	}
	
	public void setRegion(final Vector2 topLeft, final Vector2 bottomRight) {
		this.topLeft.set(topLeft);
		this.bottomRight.set(bottomRight);
	}
	
	public void setZoom_(final int zoom) {
		this.zoomfactor = zoom;
		this.camera.zoom = 1 / (float) this.zoomfactor;
		this.camera.update();
	}
	private final Vector2 sizeSI = new Vector2();
	
	public Vector2 getSizeSI() {
		return this.sizeSI;
	}
	
	public void update(float dTime, final boolean clamp) {
		float cx = this.center.x;
		float cy = this.center.y;
		float tmpX = 0;
		float tmpY = 0;
		int numPOI = 0;
		// Pull the target position towards the points of interest in range
		for (int i = 0, count = this.poi.size(); i < count; i++) {
			final POI p = this.poi.get(i);
			float dxPoi = cx - p.pos.x * 8f;
			float dyPoi = cy - p.pos.y * 8f;
			float distSq = dxPoi * dxPoi + dyPoi * dyPoi;
			if (p.type == POIType.Attractor) {
				if (distSq < p.weight * p.weight * 8f * 8f) {
					distSq /= p.weight * p.weight * 8f * 8f;
					distSq = (float) Math.sqrt(distSq);
					tmpX += cx * distSq + p.pos.x * 8f * (1 - distSq);
					tmpY += cy * distSq + p.pos.y * 8f * (1 - distSq);
					numPOI++;
				}
			} else if (p.type == POIType.PusherUp) {
				if (p.pos.y * 8f > cy && distSq < p.weight * p.weight * 8f * 8f) {
					distSq /= p.weight * p.weight * 8f * 8f;
					distSq = (float) Math.sqrt(distSq);
					tmpX += cx;
					tmpY += cy * distSq + p.pos.y * 8f * (1 - distSq);
					numPOI++;
				}
			} else if (p.type == POIType.PusherDown && p.pos.y * 8f < cy) {
				if (distSq < p.weight * p.weight * 8f * 8f) {
					distSq /= p.weight * p.weight * 8f * 8f;
					distSq = (float) Math.sqrt(distSq);
					tmpX += cx;
					tmpY += cy * distSq + p.pos.y * 8f * (1 - distSq);
					numPOI++;
				}
			}
		}
		if (numPOI > 0) {
			tmpX /= numPOI;
			tmpY /= numPOI;
		} else {
			tmpX = this.center.x;
			tmpY = this.center.y;
		}
		// Only follow the target once it leaves the dead zone around the camera
		float dx = Math.max(0, Math.abs(tmpX - this.camera.position.x) - 40);
		float dy = Math.max(0, Math.abs(tmpY - this.camera.position.y) - 30);
		float length = (float) Math.sqrt(dx * dx + dy * dy);
		float dir = (float) Math.atan2(tmpY - this.camera.position.y, tmpX - this.camera.position.x);
		// The step grows with the square of the distance beyond the dead zone, but never exceeds
		// that distance. An excess of 10 px at dTime 1/60 gives 100·(1/60)·0.4 ≈ 0.67 px. The
		// direction uses the full offset, so the camera moves straight at the target.
		if (length > 3.1f) {
			length = Math.min(length, length * length * dTime * 0.4f);
			this.camera.position.x += Math.cos(dir) * length;
			this.camera.position.y += Math.sin(dir) * length;
		}
		if (clamp) this.clamp();
		this.camera.update();
		// Scaling by 8 lets physics bodies given in world units draw at their pixel positions.
		this.physicsCombinedMatrix.set(this.camera.combined);
		this.physicsCombinedMatrix.scale(8f, 8f, 1);
	}
	private List<POI> poi = new ArrayList<POI>();
	
	/**
	 * Appends one poi element per point to root, in the order the points were added.
	 */
	public void serialize(final Document doc, final Element root) {
		for (final POI p : this.poi) {
			final Element e = doc.createElement("poi");
			e.setAttribute("position", XMLUtils.serializeVector(p.pos));
			e.setAttribute("weight", XMLUtils.serializeFloat(p.weight));
			e.setAttribute("type", XMLUtils.serializeEnum(p.type));
			root.appendChild(e);
		}
	}
}
