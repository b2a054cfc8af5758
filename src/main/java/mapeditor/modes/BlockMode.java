/*
 * Editor mode that edits the map's solid tiles. While the mouse is held, handlePress works on the
 * tile under the cursor: the first tile is toggled and its new value is locked in, so the rest of
 * the stroke paints that same value. handleClick clears the lock and rebuilds the map's
 * representation and bodies. Pressing and then letting go of F flood-fills the connected region
 * under the cursor with the opposite of its current value.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;

import java.util.ArrayDeque;
import java.util.Deque;

import map.Map;

import physics.Simulator;

import utils.Screen;

public class BlockMode extends Mode {

    public BlockMode(final String name, final int key, final EntityManager em, final Simulator s, final Map map) {
        super(name, key, em, s);
        this.map = map;
    }

    @Override
    public void handleKeys(final Camera camera) {
        super.handleKeys(camera);
        if (Gdx.input.isKeyPressed(Input.Keys.F))
            fPressed = true;
        // The fill fires once, on the first frame after F stops being held, because fPressed is
        // set while F is held and cleared after the fill.
        if (fPressed && !Gdx.input.isKeyPressed(Input.Keys.F)) {
            final Vector2 p = getMousePositionInWorldCoords(camera, false);
            floodfill(p.x, p.y);
            fPressed = false;
        }
    }

    @Override
    public void handlePress(final Camera camera) {
        final Vector2 p = getMousePositionInWorldCoords(camera, false);
        set(p.x, p.y);
    }

    @Override
    public Screen handleClick(final Camera camera) {
        isLocked = false;
        map.recreateRepresentation_(s);
        map.recreateBodies_(s);
        return null;
    }

    private void set(final float x, final float y) {
        // World coordinates are divided by TILE_SIZE and truncated toward zero. If TILE_SIZE were
        // 32, x = 70 would give tile 2, and x = -10 would give tile 0.
        final int tx = (int) (x / Map.TILE_SIZE);
        final int ty = (int) (y / Map.TILE_SIZE);

        // While locked, the stroke paints lockedTo instead of toggling, so passing over a tile
        // again does not flip it back.
        if (isLocked)
            map.setSolid_(tx, ty, lockedTo, s);
        else {
            map.changeSolid_(tx, ty, s);
            isLocked = true;
            // This is read after the toggle, so lockedTo holds the tile's new value.
            lockedTo = map.getSolid_(tx, ty);
        }
    }

    /**
     * Four-way fill over a work list of cells, so a large region cannot overflow the stack; the
     * bounds check stops it at the map edges.
     */
    private void floodFill(int x, int y, final int toWhat) {
        final Deque<int[]> cells = new ArrayDeque<>();
        cells.push(new int[] { x, y });
        while (!cells.isEmpty()) {
            final int[] cell = cells.pop();
            x = cell[0];
            y = cell[1];
            // Bounds are checked when a cell is popped, not when it is pushed, so neighbours past
            // the edge are queued and then dropped here.
            if (x < 0 || y < 0 || x >= map.getWidth() || y >= map.getHeight())
                continue;
            map.setSolid_(x, y, toWhat, s);
            // Only neighbours not yet equal to toWhat are pushed, and each cell is set before its
            // neighbours are checked, which keeps the fill from running forever. A cell may still
            // be queued twice before it is set; setting it again writes the same value.
            if (map.getSolid_(x + 1, y) != toWhat) cells.push(new int[] { x + 1, y });
            if (map.getSolid_(x - 1, y) != toWhat) cells.push(new int[] { x - 1, y });
            if (map.getSolid_(x, y + 1) != toWhat) cells.push(new int[] { x, y + 1 });
            if (map.getSolid_(x, y - 1) != toWhat) cells.push(new int[] { x, y - 1 });
        }
    }

    private void floodfill(final float x, final float y) {
        final int tx = (int) (x / Map.TILE_SIZE);
        final int ty = (int) (y / Map.TILE_SIZE);

        // The target is the opposite of the clicked tile: 0 becomes 1, and any other value becomes
        // 0.
        final int toWhat = map.getSolid_(tx, ty) == 0 ? 1 : 0;
        floodFill(tx, ty, toWhat);
        // Rebuilding happens once after the whole fill, not once per tile.
        map.recreateRepresentation_(s);
        map.recreateBodies_(s);
    }

    private boolean fPressed = false;
    private boolean isLocked = false;
    private int lockedTo = 0;
    private final Map map;
}
