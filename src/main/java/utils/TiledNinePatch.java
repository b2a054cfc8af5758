package utils;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

/**
 * A nine-patch whose edges and centre are repeated instead of stretched. The region's top-left
 * 3 x 3 cells of cellW x cellH pixels are the corners, edges and centre of a panel of fixed size.
 * A panel narrower than two cells shows the outer part of each border cell.
 */
public class TiledNinePatch {

	private final TextureRegion region;
	/**
	 * One region is reused for every tile, so drawing creates no new regions.
	 */
	private final TextureRegion piece = new TextureRegion();
	private final int cellW, cellH;
	private final int widthPx, heightPx;
	/** Offset and size of the left, middle and right columns and of the top, middle and bottom rows. */
	private final int[] colX, colW, rowY, rowH;

	public TiledNinePatch(TextureRegion region, int cellW, int cellH, int widthPx, int heightPx) {
		this.region = region;
		this.cellW = cellW;
		this.cellH = cellH;
		this.widthPx = widthPx;
		this.heightPx = heightPx;
		// Each border takes a cell but at most half the panel. With cellW 8, widthPx 12 gives 6,
		// 0, 6 and widthPx 30 gives 8, 14, 8.
		final int l = Math.min(cellW, widthPx / 2), r = Math.min(cellW, widthPx - l);
		final int t = Math.min(cellH, heightPx / 2), b = Math.min(cellH, heightPx - t);
		colX = new int[] { 0, l, widthPx - r };
		colW = new int[] { l, widthPx - l - r, r };
		rowY = new int[] { 0, t, heightPx - b };
		rowH = new int[] { t, heightPx - t - b, b };
	}

	/**
	 * Draws the panel centred on the pixel position.
	 */
	public void draw(SpriteBatch sb, Vector2 centerPx) {
		final float left = centerPx.x - widthPx / 2f;
		// Rows are measured down from the top edge, while y grows upward.
		final float top = centerPx.y + heightPx / 2f;
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				fill(sb, i, j, left + colX[i], top - rowY[j], colW[i], rowH[j]);
			}
		}
	}

	/**
	 * Repeats cell (col, row) over w x h pixels from the top-left corner (x, top). Tiles cut short
	 * show the cell's top-left part, except in the right column and bottom row, which keep their
	 * outer edge.
	 */
	private void fill(SpriteBatch sb, int col, int row, float x, float top, int w, int h) {
		for (int dx = 0; dx < w; dx += cellW) {
			final int pw = Math.min(cellW, w - dx);
			for (int dy = 0; dy < h; dy += cellH) {
				final int ph = Math.min(cellH, h - dy);
				// In column or row 2 the cut starts cellW - pw (or cellH - ph) into the cell, so
				// the outer edge is kept.
				piece.setRegion(region, col * cellW + (col == 2 ? cellW - pw : 0), row * cellH + (row == 2 ? cellH - ph : 0),
						pw, ph);
				// ph is subtracted so the tile hangs below the current top.
				sb.draw(piece, x + dx, top - dy - ph);
			}
		}
	}
}
