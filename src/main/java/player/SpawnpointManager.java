/*
 * Keeps the spawnpoints still to reach, in order, and the current one. Making a spawnpoint current
 * marks it and every point before it as reached and removes them from the list, so the head
 * becomes the next unreached point and currentSpawnNumber counts the removals from -1. draw shows
 * the remaining chain as red debug lines.
 */
package player;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import entities.hero.Spawnpoint;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class SpawnpointManager {

	public void add(Spawnpoint sp) {
		toReach.add(sp);
	}

	public void draw(SpriteBatch batch, Camera camera) {
		// Debug drawing; the batch is paused while one ShapeRenderer, created on the first call, draws.
		batch.end(); if (sr == null) sr = new ShapeRenderer();
		sr.setProjectionMatrix(camera.getCombinedMatrix());
		sr.setColor(1f, 0f, 0f, 1f);
		
		// The head starts the chain and is skipped in the loop, so each later point is joined to
		// the one before it; with an empty list the loop does not run and the null cur is never
		// used.
		Spawnpoint cur = toReach.size() > 0 ? toReach.get(0) : null;
		
		sr.begin(ShapeRenderer.ShapeType.Line);
		int l = toReach.size();
		for (int i = 0; i < l; i++) {
			Spawnpoint sp = toReach.get(i);
			if (cur == sp) {
				continue;
			}
			// Positions are scaled by 8 before drawing.
			sr.line(cur.getPosition().x*8, cur.getPosition().y*8, sp.getPosition().x*8, sp.getPosition().y*8);
			cur = sp;
		}
		sr.end(); batch.begin();
	}

	public Spawnpoint getCurrent() {
		return currentSpawn;
	}
	
	public Spawnpoint getFirst() {
		if (toReach.isEmpty()) return null;
		return toReach.get(0);
	}

	public int getCurrentNumber() {
		return currentSpawnNumber;
	}
	
	// Returns the spawnpoint as a convenience.
	public Spawnpoint setCurrent(int spawnpoint) {
		// The index is into the points still to reach, which shrink after each call, so index 0 is
		// always the next unreached point.
		if (spawnpoint >= toReach.size()) return null;
		Spawnpoint sp = toReach.get(spawnpoint);
		setCurrent(sp);
		return sp;
	}
	
	public boolean setCurrent(Spawnpoint s) {
		// Removes all spawnpoints up to and including s from the list and marks them as reached
		if (toReach.contains(s)) {
			Iterator<Spawnpoint> it = toReach.iterator();
			Spawnpoint tmp = null;
			while (it.hasNext()) {
				tmp = it.next();
				if (tmp == s) {
					break;
				}
				tmp.setReached();
				it.remove();
				currentSpawnNumber++;
			}
			// The loop stops on s without removing it, so s is marked and removed here; e.g. with
			// [A, B, C] and s = B, A and B are removed, the number rises by 2 and C remains.
			tmp.setReached();
			it.remove();
			currentSpawnNumber++;
			
			currentSpawn = tmp;
			return true;
		}
		// A spawnpoint already reached or never added returns false and changes nothing.
		return false;
	}
	
	public void unload() {
		currentSpawn = null;
		currentSpawnNumber = -1;
		toReach.clear();
	}

	private Spawnpoint currentSpawn = null;
	/**
	 * -1 means none set, so making the first point current gives 0.
	 */
	private int currentSpawnNumber = -1;
	private List<Spawnpoint> toReach = new LinkedList<Spawnpoint>();
	private ShapeRenderer sr;
}
