/*
 * Paints tile sets and color sets onto the solid tiles of a Map. The number keys choose a tileset
 * index (TSMode) and, with left Shift, a colorset index (CSMode). Each handlePress call paints the
 * tile under the cursor through set, and releasing F flood-fills the connected region under the
 * cursor. Tiles are changed with setSet_, while recreateRepresentation_ rebuilds the map's
 * representation after a click or a fill. draw shows the selected colorset as a small swatch built
 * from COLORSETS, recreating its texture each frame and freeing it in dispose.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;

import java.util.ArrayDeque;
import java.util.Deque;

import map.Map;

import physics.Simulator;

import utils.DrawUtils;
import utils.Screen;

public class TSMode extends Mode {
    public TSMode(String name, int key, EntityManager em, Simulator s, Map map) {
        super(name, key, em, s);
        this.map = map;
    }

    @Override
    public void draw(SpriteBatch sb, Camera camera) {
        super.draw(sb, camera);

        this.font.draw(sb, "TSMode:", -Gdx.graphics.getWidth() / 2 + 10, (Gdx.graphics.getHeight() / 2) - 30);
        this.font.draw(sb, "CSMode:", -Gdx.graphics.getWidth() / 2 + 10, (Gdx.graphics.getHeight() / 2) - 50);

        // draw a 16x16 quad that shows the currently selected colorset
        Pixmap color = new Pixmap(16, 16, Pixmap.Format.RGBA8888);
        // The first three entries of the chosen row are used as red, green and blue over 255, so
        // row 0 gives about (0.24, 0.20, 0.15). CSMode can reach 7 to 9 from the keys, past the
        // seven rows, and then no color is set before fill.
        if(this.CSMode < NUM_COLORSETS) {
            color.setColor(new Color((float)COLORSETS[this.CSMode][0]/255f, (float)COLORSETS[this.CSMode][1]/255f, (float)COLORSETS[this.CSMode][2]/255f, 1f));
        }
        color.fill();
        // A new Pixmap and Texture are created every frame this mode draws; the last frame's
        // texture, flushed with its batch by now, is freed.
        if(tColor != null) tColor.dispose();
        tColor = new Texture(color);
        color.dispose();
        DrawUtils.draw(sb, tColor, -Gdx.graphics.getWidth() / 2 + 80, (Gdx.graphics.getHeight() / 2) - 66);
    }

    /**
     * Holds the swatch texture from the last draw so that the next draw, or dispose, can release
     * it.
     */
    private Texture tColor = null;

    @Override
    public void dispose() {
        super.dispose();
        // Frees the last swatch texture after the base cleanup.
        if(tColor != null) tColor.dispose();
    }

    /**
     * Set while F is held. The fill fires on the first handleKeys call that finds F released, so
     * one press gives one fill however long the key is held.
     */
    private boolean fPressed = false;

    @Override
    public void handleKeys(Camera camera) {
        super.handleKeys(camera);


        // Digits 0 to 9 map straight to the index: a plain digit selects the tileset, a digit with
        // left Shift the colorset. Only the earliest held digit in the chain applies.
        if(Gdx.input.isKeyPressed(Input.Keys.NUM_0)) {
            if(Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT)) {
                this.CSMode = 0;
            } else {
                this.TSMode = 0;
            }
        } else if(Gdx.input.isKeyPressed(Input.Keys.NUM_1)) {
            if(Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT)) {
                this.CSMode = 1;
            } else {
                this.TSMode = 1;
            }
        } else if(Gdx.input.isKeyPressed(Input.Keys.NUM_2)) {
            if(Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT)) {
                this.CSMode = 2;
            } else {
                this.TSMode = 2;
            }
        } else if(Gdx.input.isKeyPressed(Input.Keys.NUM_3)) {
            if(Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT)) {
                this.CSMode = 3;
            } else {
                this.TSMode = 3;
            }
        } else if(Gdx.input.isKeyPressed(Input.Keys.NUM_4)) {
            if(Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT)) {
                this.CSMode = 4;
            } else {
                this.TSMode = 4;
            }
        } else if(Gdx.input.isKeyPressed(Input.Keys.NUM_5)) {
            if(Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT)) {
                this.CSMode = 5;
            } else {
                this.TSMode = 5;
            }
        } else if(Gdx.input.isKeyPressed(Input.Keys.NUM_6)) {
            if(Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT)) {
                this.CSMode = 6;
            } else {
                this.TSMode = 6;
            }
        } else if(Gdx.input.isKeyPressed(Input.Keys.NUM_7)) {
            if(Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT)) {
                this.CSMode = 7;
            } else {
                this.TSMode = 7;
            }
        } else if(Gdx.input.isKeyPressed(Input.Keys.NUM_8)) {
            if(Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT)) {
                this.CSMode = 8;
            } else {
                this.TSMode = 8;
            }
        } else if(Gdx.input.isKeyPressed(Input.Keys.NUM_9)) {
            if(Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT)) {
                this.CSMode = 9;
            } else {
                this.TSMode = 9;
            }
        }

        if(Gdx.input.isKeyPressed(Input.Keys.F)) {
            this.fPressed = true;
        }

        // once F is released, floodfill starting at the mouse pointer
        if(this.fPressed && !Gdx.input.isKeyPressed(Input.Keys.F)) {
            Vector2 p = getMousePositionInWorldCoords(camera, false);
            floodfill(p.x, p.y);
            this.fPressed = false;
        }
    }

    @Override
    public void handlePress(Camera camera) {
        // Only the tile under the cursor is painted here. recreateRepresentation_ is not called in
        // this method; handleClick calls it and does nothing else.
        Vector2 p = getMousePositionInWorldCoords(camera, false);
        set(p.x, p.y);

    }

    @Override
    public Screen handleClick(Camera camera) {
        map.recreateRepresentation_(s);

        return null;
    }

    /**
     * World coordinates become tile indices by dividing by Map.TILE_SIZE, so a point 2.7 tiles
     * right and 0.3 tiles up lands on tile (2, 0). Non-solid tiles are left unchanged.
     */
    private void set(float x, float y) {
        // The cast truncates toward zero, so negative coordinates between -1 and
        // 0 land on tile 0.
        int tx = (int)(x / Map.TILE_SIZE);
        int ty = (int)(y / Map.TILE_SIZE);

        if(map.getSolid_(tx, ty) != 0) {
            map.setSet_(tx, ty, this.TSMode, this.CSMode, s);
        }
    }

    /**
     * 4-way fill over solid tiles whose sets match the starting pair, over a work list of cells,
     * so large regions cannot overflow the stack.
     */
    private void floodFill(int x, int y, int fromWhatTS, int fromWhatCS, int toWhatTS, int toWhatCS) {
        // A tile can be on the work list more than once. After its first pop it is painted and no
        // longer matches the from sets, so it is never pushed again.
        Deque<int[]> cells = new ArrayDeque<int[]>();
        cells.push(new int[] { x, y });
        while(!cells.isEmpty()) {
            final int[] cell = cells.pop();
            x = cell[0];
            y = cell[1];
            // Only the current tile is bounds-checked; neighbours are read before they are taken
            // and checked.
            if(x < 0 || y < 0 || x >= map.getWidth() || y >= map.getHeight()) {
                continue;
            }

            // Painting the current tile before visiting neighbours is what stops the fill, since a
            // painted tile no longer matches the from sets.
            if(map.getSolid_(x, y) != 0) {
                map.setSet_(x, y, toWhatTS, toWhatCS, s);
            }

            // right
            if(map.getSolid_(x + 1, y) != 0 && map.getTileset_(x + 1, y) == fromWhatTS && map.getColorset_(x + 1, y) == fromWhatCS) {
                cells.push(new int[] { x + 1, y });
            }

            // left
            if(map.getSolid_(x - 1, y) != 0 && map.getTileset_(x - 1, y) == fromWhatTS && map.getColorset_(x - 1, y) == fromWhatCS) {
                cells.push(new int[] { x - 1, y });
            }

            // top
            if(map.getSolid_(x, y + 1) != 0 && map.getTileset_(x, y + 1) == fromWhatTS && map.getColorset_(x, y + 1) == fromWhatCS) {
                cells.push(new int[] { x, y + 1 });
            }

            // bottom
            if(map.getSolid_(x, y - 1) != 0 && map.getTileset_(x, y - 1) == fromWhatTS && map.getColorset_(x, y - 1) == fromWhatCS) {
                cells.push(new int[] { x, y - 1 });
            }
        }
    }

    private void floodfill(float x, float y) {
        int tx = (int)(x / Map.TILE_SIZE);
        int ty = (int)(y / Map.TILE_SIZE);

        // The start tile's sets are read even if it is not solid, and the fill begins there either
        // way. A non-solid start tile is not painted, but its matching solid neighbours are.
        int fromWhatTS = map.getTileset_(tx, ty);
        int fromWhatCS = map.getColorset_(tx, ty);

        // the region already has the selected sets, nothing to fill
        if(fromWhatTS == this.TSMode && fromWhatCS == this.CSMode) {
            // Without this return, painting would leave each tile still matching the from sets,
            // and tiles would be pushed again without end.
            return;
        }

        floodFill(tx, ty, fromWhatTS, fromWhatCS, this.TSMode, this.CSMode);

        // The representation is rebuilt once, after the whole fill, rather than once per tile.
        map.recreateRepresentation_(s);
    }

    private int TSMode = 0;
    private int CSMode = 0;

    private final Map map;

    /**
     * Seven rows of nine colour components each. draw uses only the first three entries of the row
     * that CSMode picks.
     */
    public final static int[][] COLORSETS = new int[][] {
            {62, 50, 37, 55, 43, 31, 35, 27, 20},
            {112, 90, 68, 103, 83, 63, 73, 52, 29},
            {63, 86, 88, 43, 76, 81, 20, 46, 50},
            {99, 127, 91, 86, 106, 77, 56, 68, 47},
            {82, 63, 88, 70, 54, 75, 65, 50, 69},
            {216, 216, 236, 157, 157, 236, 200, 200, 200},
            {30, 30, 30, 50, 50, 50, 0, 0, 0}
    };
    public final static int NUM_COLORSETS = COLORSETS.length;
}
