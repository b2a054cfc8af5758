/*
 * Keeps a grid of tiles indexed [x][y] and turns it into two things. One is a set of static Box2D
 * ground bodies traced along every border between tiles whose solid values differ, plus the map's
 * outer edge. The other is a picture that the inner MapRepresentation bakes into 63-by-63-tile
 * pixmap blocks and then into textures. Bodies are rebuilt at once by recreateBodies_, but the
 * picture is built only by load and thrown away by unload or recreateRepresentation_, so after a
 * tile edit a caller must call load again to see it. The single-tile setters change only the grid;
 * the move and resize methods also rebuild bodies. serialize writes solid, set and wallpaper
 * values as rows of digits from the top row down.
 */
package map;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.ChainShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import physics.Simulator;
import physics.userdata.GroundUserData;

import utils.DrawUtils;
import utils.MathUtils;

public class Map {

	/**
	 * One unit-long segment of a tile border in tile coordinates, from (fromX, fromY) to (toX,
	 * toY); recreateBodies_ joins these end to end into Box2D chains.
	 */
	private class Edge {
		public final int fromX, fromY;
		public final int toX, toY;

		public Edge(int fromX, int fromY, int toX, int toY) {
			this.fromX = fromX;
			this.fromY = fromY;
			this.toX = toX;
			this.toY = toY;
		}
	}

	/**
	 * Renders the outer tiles grid into two layers of Blocks, back (wallpaper and rocks) and front
	 * (ground, inner corners, grass and stones). The constructor loads all source pixmaps; load
	 * builds the blocks once and bakes them into textures; unload disposes them so a later load
	 * can rebuild from the current tiles. randomOffset holds one value per tile so wallpaper
	 * variants survive a rebuild.
	 */
	private class MapRepresentation {


		/**
		 * Tiles per block side. At 8 pixels per tile a block's cells span 63 * 8 = 504 pixels, and
		 * the 2-pixel overhang of tile images on each side makes 508, the size BLOCKSIZE_PIXEL is
		 * rounded up from.
		 */
		private static final int BLOCKSIZE = 63;

		/**
		 * One block's image, first as a writable Pixmap and then, after finish, as a Texture.
		 * drawTo, getPixel and drawPixel throw once finish has run, and finish throws if called
		 * twice, so every pixel edit must come before finish.
		 */
		private class Block {

			public Block() {
				pixmap = new Pixmap(BLOCKSIZE_PIXEL, BLOCKSIZE_PIXEL,
						Pixmap.Format.RGBA8888);
			}

			public void drawTo(Pixmap src, int x, int y, int srcX, int srcY,
					int srcWidth, int srcHeight) {
				if (texture != null) {
					throw new RuntimeException();
				}

				pixmap.drawPixmap(src, x, y, srcX, srcY, srcWidth, srcHeight);
				isEmpty = false;
			}

			public void finish() {
				if (texture != null) {
					throw new RuntimeException();
				}

				// The pixmap is disposed right after upload, so from here on only the texture
				// holds the image.
				texture = new Texture(pixmap);
				pixmap.dispose();
				pixmap = null;
			}

			/**
			 * Blocks that never received a drawTo call, or were disposed, are skipped; drawPixel
			 * alone does not clear isEmpty.
			 */
			public void draw(SpriteBatch sb, float px, float py) {
				if (isEmpty == false) {
					DrawUtils.draw(sb, texture, px, py);
				}
			}

			public void dispose() {
				if (texture != null)
					texture.dispose();
				texture = null;

				if (pixmap != null)
					pixmap.dispose();
				pixmap = null;
				// Resetting isEmpty makes draw skip this block, so drawing after unload draws
				// nothing and never touches the null texture.
				isEmpty = true;
			}

			public int getPixel(int x, int y) {
				if (texture != null) {
					throw new RuntimeException();
				}
				return pixmap.getPixel(x, y);
			}

			public void drawPixel(int x, int y, int pixel) {
				if (texture != null) {
					throw new RuntimeException();
				}

				pixmap.drawPixel(x, y, pixel);
			}

			private boolean isEmpty = true;

			private Pixmap pixmap;
			private Texture texture = null;
		}

		public MapRepresentation() {
			// One random value per tile so that wallpaper variations stay the same across reloads
			// of the same representation. resize_ grows or shrinks this array with the grid.
			this.randomOffset = new int[tiles.length][tiles[0].length];
			for (int i = 0; i < tiles.length; i++) {
				for (int j = 0; j < tiles[0].length; j++) {
					this.randomOffset[i][j] = (int) Math.round(Math.random()
							* 100);
				}
			}

			thickGrass = new Pixmap(Gdx.files.internal("map/thickGrass.png"));
			dryGrass = new Pixmap(Gdx.files.internal("map/dryGrass.png"));
			dirt = new Pixmap(Gdx.files.internal("map/dirt.png"));
			sand = new Pixmap(Gdx.files.internal("map/sand.png"));
			redDirt = new Pixmap(Gdx.files.internal("map/redDirt.png"));
			thinGrass = new Pixmap(Gdx.files.internal("map/thinGrass.png"));
			thickIce = new Pixmap(Gdx.files.internal("map/thickIce.png"));
			blackness = new Pixmap(Gdx.files.internal("map/blackness.png"));
			rocks = new Pixmap(Gdx.files.internal("map/rocks.png"));
			ashRocks = new Pixmap(Gdx.files.internal("map/ashRocks.png"));
			stones = new Pixmap(Gdx.files.internal("map/stones.png"));
			sandStones = new Pixmap(Gdx.files.internal("map/sandStones.png"));

			thickGrassPatches = new Pixmap(
					Gdx.files.internal("map/thickGrassPatches.png"));
			thinGrassPatches = new Pixmap(
					Gdx.files.internal("map/thinGrassPatches.png"));
			dryGrassPatches = new Pixmap(
					Gdx.files.internal("map/dryGrassPatches.png"));

		}

		/**
		 * Works out which blocks the camera can see and draws only those. The screen half-width
		 * (an integer halved) divided by zoom gives the world edges; dividing by TILE_SIZE, 8
		 * pixels per tile and BLOCKSIZE turns them into block indices, clamped to the layer.
		 * Example: left = 1000 gives 1000 / 8 / 63 = 1.98, so block column 1.
		 */
		private void draw(SpriteBatch sb, Camera c, Block[][] layer) {
			float left = c.getPosition().x - Gdx.graphics.getWidth() / 2
					/ c.getZoomfactor();
			float right = c.getPosition().x + Gdx.graphics.getWidth() / 2
					/ c.getZoomfactor() + 1;
			int ax = (int) Math.max(
					0,
					left / (float) TILE_SIZE / 8.0F
							/ (float) MapRepresentation.BLOCKSIZE);
			int bx = (int) Math
					.min(layer.length - 1, right
							/ (float) TILE_SIZE
							/ 8.0F
							/ (float) MapRepresentation.BLOCKSIZE);

			float bottom = c.getPosition().y - Gdx.graphics.getHeight() / 2
					/ c.getZoomfactor();
			float top = c.getPosition().y + Gdx.graphics.getHeight() / 2
					/ c.getZoomfactor();
			int ay = (int) Math.max(
					0,
					bottom / (float) TILE_SIZE / 8.0F
							/ (float) MapRepresentation.BLOCKSIZE);
			int by = (int) Math.min(
					layer[0].length - 1,
					top / (float) TILE_SIZE / 8.0F
							/ (float) MapRepresentation.BLOCKSIZE);

			for (int i = ax; i <= bx; i++) {
				for (int j = ay; j <= by; j++) {
					// Blocks sit 504 world units apart, shifted by -2 so the 2-pixel overhang at
					// each block's edge lines up: block 1 starts at x = 502.
					int px = i * TILE_SIZE * MapRepresentation.BLOCKSIZE
							* 8 - 2;
					int py = j * TILE_SIZE * MapRepresentation.BLOCKSIZE
							* 8 - 2;

					layer[i][j].draw(sb, px, py);
				}
			}
		}

		public void drawFront(SpriteBatch sb, Camera c) {
			draw(sb, c, frontLayer);
		}

		public void drawBack(SpriteBatch sb, Camera c) {
			draw(sb, c, backLayer);
		}

		/**
		 * Builds the 0-15 shape index used to pick a tile image row. Bit 1 is the upper (j+1)
		 * neighbour, 2 the right, 4 the lower, 8 the left; a bit is set when that neighbour is not
		 * solid, or when tilesetChangeIsEdge is set and its tileset differs. Neighbours off the
		 * map count as closed. Example: open above and to the left gives 1 + 8 = 9.
		 */
		private int calculateTileIndex(int i, int j, int ts,
				boolean tilesetChangeIsEdge) {
			int index = 0;
			if (j < tiles[0].length - 1
					&& (tiles[i][j + 1].solid == 0 || (tilesetChangeIsEdge && tiles[i][j + 1].tileset != ts))) {
				index++;
			}
			if (i < tiles.length - 1
					&& (tiles[i + 1][j].solid == 0 || (tilesetChangeIsEdge && tiles[i + 1][j].tileset != ts))) {
				index += 2;
			}
			if (j > 0
					&& (tiles[i][j - 1].solid == 0 || (tilesetChangeIsEdge && tiles[i][j - 1].tileset != ts))) {
				index += 4;
			}
			if (i > 0
					&& (tiles[i - 1][j].solid == 0 || (tilesetChangeIsEdge && tiles[i - 1][j].tileset != ts))) {
				index += 8;
			}
			return index;
		}

		/**
		 * Builds both layers from the current tiles and returns true, or returns false without
		 * doing anything if already loaded. Steps run in a fixed order: wallpaper atlas,
		 * wallpaper, rocks, ground in two passes, decorations, seam copying, and finally finish.
		 * Seam copying needs the finished neighbour pixmaps, and finish must be last because it
		 * forbids further pixel access.
		 */
		public boolean load(SpriteBatch sb) {
			if (isLoaded == false) {
				isLoaded = true;
			} else
				return false;

			// WALLPAPER
			Pixmap wp = new Pixmap(Gdx.files.internal("map/wallpaper.png"));
			Pixmap wpMasks = new Pixmap(
					Gdx.files.internal("map/wallpaperMask.png"));

			// With wallpaperVariations {1, 4, 1, 4} this maximum is 4.
			int maxVariations = 0;
			for (int i = 0; i < wallpaperVariations.length; i++) {
				if (wallpaperVariations[i] > maxVariations)
					maxVariations = wallpaperVariations[i];
			}

			// The atlas holds one 12-pixel column per wallpaper set and, per variation, 16 rows of
			// 12 pixels, one per mask. For the current table that is nextPow2(48) wide and
			// nextPow2(4 * 12 * 16 = 768) high.
			Pixmap wallpaper = new Pixmap(
					MathUtils.nextPow2(wallpaperVariations.length * 12),
					MathUtils.nextPow2(maxVariations * 12
							* NUM_WALLPAPER_MASKS), Pixmap.Format.RGBA8888);

			for (int i = 0; i < wallpaperVariations.length; i++) {
				for (int j = 0; j < wallpaperVariations[i]; j++) {
					int offsetX = i * 12;
					int offsetY = j * 12 * NUM_WALLPAPER_MASKS;

					int srcX = i * 12;
					int srcY = j * 12;

					for (int k = 0; k < NUM_WALLPAPER_MASKS; k++) {
						// Wallpaper set 2 takes its masks from the second 12-pixel column of the
						// mask image; all other sets use the first.
						int srcMX = i == 2 ? 12 : 0;
						int srcMY = k * 12;
						for (int x = 0; x < 12; x++) {
							for (int y = 0; y < 12; y++) {
								// Only pixels that are black in the mask are copied, so each of
								// the 16 atlas rows holds the same variant cut to one neighbour
								// pattern; other pixels keep the new pixmap's initial contents.
								if (wpMasks.getPixel(srcMX + x, srcMY + y) == Color
										.rgba8888(Color.BLACK)) {

									wallpaper.drawPixel(offsetX + x, offsetY
											+ k * 12 + y,
											wp.getPixel(srcX + x, srcY + y));

								}
							}
						}
					}
				}
			}
			wpMasks.dispose();
			wp.dispose();

			// Rounding up covers a last partial block. Example: 100 tiles wide gives ceil(100 /
			// 63) = 2 blocks.
			int numBlocksX = (int) Math.ceil((float) tiles.length
					/ (float) BLOCKSIZE);
			int numBlocksY = (int) Math.ceil((float) tiles[0].length
					/ (float) BLOCKSIZE);
			this.frontLayer = new Block[numBlocksX][numBlocksY];
			this.backLayer = new Block[numBlocksX][numBlocksY];

			for (int i = 0; i < numBlocksX; i++) {
				for (int j = 0; j < numBlocksY; j++) {
					this.frontLayer[i][j] = new Block();
					this.backLayer[i][j] = new Block();
				}
			}

			// Wallpaper
			for (int i = 0; i < tiles.length; i++) {
				for (int j = 0; j < tiles[0].length; j++) {
					// The actual index where to draw the tile on
					int bX = i / BLOCKSIZE;
					int bY = j / BLOCKSIZE;

					if (bX >= numBlocksX || bY >= numBlocksY)
						continue; // Out of range of the map

					// A wallpaperTS of 0 means no wallpaper: it becomes -1 here, and drawWallpaper
					// skips negative sets. Example: randomOffset 57 with set 1 (4 variations)
					// picks 57 % 4 = 1.
					int ts = tiles[i][j].wallpaperTS - 1;
					int variation = ts < 0 || ts >= wallpaperVariations.length ? 0
							: randomOffset[i][j] % wallpaperVariations[ts];
					drawWallpaper(sb, wallpaper, backLayer[bX][bY], i, j, ts,
							variation);
				}
			}
			wallpaper.dispose();

			// Rocks
			for (int i = 0; i < tiles.length; i++) {
				for (int j = 0; j < tiles[0].length; j++) {
					// The actual index where to draw the tile on
					int bX = i / BLOCKSIZE;
					int bY = j / BLOCKSIZE;

					if (bX >= numBlocksX || bY >= numBlocksY)
						continue; // Out of range of the map

					int ts = tiles[i][j].wallpaperTS - 1;

					// Sets 1 and 3 (wallpaperTS 2 and 4) get scattered rocks. The count is drawn
					// between 1 and 15 when no neighbour is an open, unwallpapered tile, and
					// between 1 and 4 otherwise, so fewer rocks appear next to open space.
					if (ts == 1) {

						int mask = createWallpaperMaskIndex(i, j);

						int numRocks = MathUtils.randomInteger(1, mask == 0 ? 15
								: 4);
						for (int r = 0; r < numRocks; r++) {
							// Tile coordinates inside the block.
							drawRock(sb, rocks, backLayer[bX][bY], i % BLOCKSIZE,
									j % BLOCKSIZE);
						}
					} else if (ts == 3) {

						int mask = createWallpaperMaskIndex(i, j);

						int numRocks = MathUtils.randomInteger(1, mask == 0 ? 15
								: 4);
						for (int r = 0; r < numRocks; r++) {
							drawRock(sb, ashRocks, backLayer[bX][bY], i % BLOCKSIZE,
									j % BLOCKSIZE);
						}
					}
				}
			}

			// Ground tiles (first pass), blackness (second pass)
			for (int pass = 0; pass < 2; pass++) {
				// Two full sweeps over the map, because tile images overlap their neighbours by 2
				// pixels. Pass 0 draws every ground tile, and pass 1 then draws blackness tiles,
				// so blackness lands on top of all ground overhangs rather than being covered by
				// tiles later in the sweep.
				for (int i = 0; i < tiles.length; i++) {
					for (int j = 0; j < tiles[0].length; j++) {
						// The actual index where to draw the tile on
						int bX = i / BLOCKSIZE;
						int bY = j / BLOCKSIZE;

						if (bX >= numBlocksX || bY >= numBlocksY)
							continue; // Out of range of the map
						if (tiles[i][j].solid == 0)
							continue; // tile is not solid
						int ts = tiles[i][j].tileset;
						int cs = tiles[i][j].colorset;

						// For tileset 4, a solid neighbour of another tileset counts as closed;
						// for every other tileset, a change of tileset is drawn as an edge.
						boolean tilesetChangeIsEdge = (ts != 4);
						int index = calculateTileIndex(i, j, ts,
								tilesetChangeIsEdge);

						drawTile(sb, frontLayer[bX][bY], i % BLOCKSIZE, j % BLOCKSIZE,
								index, ts, cs, pass);

						// Inner corners
						if (i < tiles.length - 1
								&& j < tiles[0].length - 1
								&& (tiles[i + 1][j + 1].solid == 0
										&& tiles[i + 1][j].solid != 0 && tiles[i][j + 1].solid != 0 || (tilesetChangeIsEdge
										&& tiles[i + 1][j + 1].tileset != ts
										&& tiles[i + 1][j].tileset == ts && tiles[i][j + 1].tileset == ts))) {
							// Inner corners are drawn over the base tile with indices 16 to 19,
							// for the upper-right, lower-right, lower-left and upper-left
							// diagonals. Each fires when both orthogonal neighbours toward that
							// diagonal are closed but the diagonal tile is open, or has another
							// tileset when that counts as an edge.
							index = 16;
							drawTile(sb, frontLayer[bX][bY], i % BLOCKSIZE, j % BLOCKSIZE,
									index, ts, cs, pass);
						}
						if (i < tiles.length - 1
								&& j > 0
								&& (tiles[i + 1][j - 1].solid == 0
										&& tiles[i][j - 1].solid != 0 && tiles[i + 1][j].solid != 0 || (tilesetChangeIsEdge
										&& tiles[i + 1][j - 1].tileset != ts
										&& tiles[i][j - 1].tileset == ts && tiles[i + 1][j].tileset == ts))) {
							index = 17;
							drawTile(sb, frontLayer[bX][bY], i % BLOCKSIZE, j % BLOCKSIZE,
									index, ts, cs, pass);
						}
						if (i > 0
								&& j > 0
								&& (tiles[i - 1][j - 1].solid == 0
										&& tiles[i][j - 1].solid != 0 && tiles[i - 1][j].solid != 0 || (tilesetChangeIsEdge
										&& tiles[i - 1][j - 1].tileset != ts
										&& tiles[i][j - 1].tileset == ts && tiles[i - 1][j].tileset == ts))) {
							index = 18;
							drawTile(sb, frontLayer[bX][bY], i % BLOCKSIZE, j % BLOCKSIZE,
									index, ts, cs, pass);
						}
						if (i > 0
								&& j < tiles[0].length - 1
								&& (tiles[i - 1][j + 1].solid == 0
										&& tiles[i][j + 1].solid != 0 && tiles[i - 1][j].solid != 0 || (tilesetChangeIsEdge
										&& tiles[i - 1][j + 1].tileset != ts
										&& tiles[i][j + 1].tileset == ts && tiles[i - 1][j].tileset == ts))) {
							index = 19;
							drawTile(sb, frontLayer[bX][bY], i % BLOCKSIZE, j % BLOCKSIZE,
									index, ts, cs, pass);
						}
					}
				}
			}

			// Sand stones, grass patches, dry grass, ...
			for (int i = 0; i < tiles.length; i++) {
				for (int j = 0; j < tiles[0].length; j++) {
					// The actual index where to draw the tile on
					int bX = i / BLOCKSIZE;
					int bY = j / BLOCKSIZE;

					if (bX >= numBlocksX || bY >= numBlocksY)
						continue; // Out of range of the map
					if (tiles[i][j].solid == 0)
						continue; // tile is not solid
					int ts = tiles[i][j].tileset;
					int cs = tiles[i][j].colorset;
					int index = calculateTileIndex(i, j, ts, (ts != 4));

					int x = i % BLOCKSIZE;
					int y = j % BLOCKSIZE;

					// Grass patches
					if (ts == 4 && cs == 3 && index % 2 == 1) {
						// Grass patches go only on tiles whose upper neighbour is open (bit 1 of
						// the index, so index % 2 == 1), jittered a few pixels around the tile's
						// 12-pixel image position. Each source sprite is 8 by 8 pixels in a single
						// row.
						int px = x * TILE_SIZE * 8 - 2 + 2
								+ MathUtils.randomInteger(-2, 2);
						int py = BLOCKSIZE_PIXEL - y * TILE_SIZE
								* 8 - 2 - 12 + 2
								+ MathUtils.randomInteger(-1, 1);
						int gIndex = MathUtils.randomInteger(0, 2);
						int srcX = gIndex * 8;
						int srcY = 0;

						frontLayer[bX][bY].drawTo(thickGrassPatches, px, py,
								srcX, srcY, 8, 8);
					}
					if (ts == 4 && cs == 2 && index % 2 == 1) {
						int px = x * TILE_SIZE * 8 - 2 + 2
								+ MathUtils.randomInteger(-2, 2);
						int py = BLOCKSIZE_PIXEL - y * TILE_SIZE
								* 8 - 2 - 12 + 2
								+ MathUtils.randomInteger(-1, 1);
						int gIndex = MathUtils.randomInteger(0, 0);
						int srcX = gIndex * 8;
						int srcY = 0;

						frontLayer[bX][bY].drawTo(thinGrassPatches, px, py,
								srcX, srcY, 8, 8);

					}
					if (ts == 4 && cs == 4 && index % 2 == 1) {
						int px = x * TILE_SIZE * 8 - 2 + 2
								+ MathUtils.randomInteger(-2, 2);
						int py = BLOCKSIZE_PIXEL - y * TILE_SIZE
								* 8 - 2 - 12 + 2
								+ MathUtils.randomInteger(-1, 1);
						int gIndex = MathUtils.randomInteger(0, 2);
						int srcX = gIndex * 8;
						int srcY = 0;

						frontLayer[bX][bY].drawTo(dryGrassPatches, px, py,
								srcX, srcY, 8, 8);
					}

					// Stones
					if (ts == 4 && cs == 4 && index % 2 == 1) {
						// Negative draws clamp to zero, so many top tiles get no stones at all.
						int num = Math.max(0,
								MathUtils.randomInteger(-2, 2));
						for (int k = 0; k < num; k++) {
							int px = x * TILE_SIZE * 8 - 2
									+ 2 + MathUtils.randomInteger(-1, 1);
							int py = BLOCKSIZE_PIXEL - y * TILE_SIZE
									* 8 - 2 - 12 + 2
									+ MathUtils.randomInteger(-3, 2);
							int gIndex = MathUtils.randomInteger(0, 2);
							int srcX = gIndex * 8;
							int srcY = 0;

							frontLayer[bX][bY].drawTo(stones, px, py, srcX,
									srcY, 8, 8);
						}
					}

					// Sand Stones
					if (ts == 4 && cs == 7 && index % 2 == 1) {
						int num = Math.max(0,
								MathUtils.randomInteger(-1, 2));
						for (int k = 0; k < num; k++) {
							int px = x * TILE_SIZE * 8 - 2
									+ 2 + MathUtils.randomInteger(-1, 1);
							int py = BLOCKSIZE_PIXEL - y * TILE_SIZE
									* 8 - 2 - 12 + 2
									+ MathUtils.randomInteger(-2, 0);
							int gIndex = MathUtils.randomInteger(0, 2);
							int srcX = gIndex * 8;
							int srcY = 0;

							frontLayer[bX][bY].drawTo(sandStones, px, py, srcX,
									srcY, 8, 8);
						}
					}
				}
			}

			// Needs to be updated when block pixel size changes
			int actualBlockSize = 508;

			// Copy the border pixels over from the neighbouring blocks
			for (int i = 0; i < numBlocksX; i++) {
				for (int j = 0; j < numBlocksY; j++) {

					// Tiles in a block's last row or column overhang into the next block's area,
					// but are drawn only into their own block, so one seam line is copied across.
					// Row BLOCKSIZE_PIXEL - 2 of block j and row BLOCKSIZE_PIXEL - 506 of block j
					// - 1 show the same world row, j * 504 - 1, so the lower block's pixels are
					// copied up. This loop and the column loop below both rely on actualBlockSize
					// staying 508.
					for (int x = 2; x < actualBlockSize - 2; x++) {
						if (j > 0) {
							frontLayer[i][j].drawPixel(
									x,
									BLOCKSIZE_PIXEL - 2,
									frontLayer[i][j - 1].getPixel(x,
											BLOCKSIZE_PIXEL - actualBlockSize
													+ 2));
							backLayer[i][j].drawPixel(
									x,
									BLOCKSIZE_PIXEL - 2,
									backLayer[i][j - 1].getPixel(x,
											BLOCKSIZE_PIXEL - actualBlockSize
													+ 2));
						}
					}

					// Column 1 of block i and column 505 of block i - 1 both show world column i *
					// 504 - 1, so the left neighbour's pixels are copied across. Blocks in column
					// 0 have no left neighbour and keep their own pixels.
					for (int y = BLOCKSIZE_PIXEL - actualBlockSize + 2; y < BLOCKSIZE_PIXEL - 2; y++) {
						if (i > 0) {
							frontLayer[i][j]
									.drawPixel(
											1,
											y,
											frontLayer[i - 1][j]
													.getPixel(
															actualBlockSize - 3,
															y));
							backLayer[i][j]
									.drawPixel(
											1,
											y,
											backLayer[i - 1][j].getPixel(
													actualBlockSize - 3, y));
						}
					}
				}
			}

			// Create Textures from Pixmaps
			for (int i = 0; i < numBlocksX; i++) {
				for (int j = 0; j < numBlocksY; j++) {
					// Must come after the seam copies, since getPixel and drawPixel throw on
					// finished blocks.
					frontLayer[i][j].finish();
					backLayer[i][j].finish();
				}
			}

			return true;
		}

		/**
		 * Does nothing unless loaded. It clears the flag first so the next load rebuilds, then
		 * disposes every block of both layers. The source pixmaps stay alive for that rebuild.
		 */
		public void unload() {
			if (isLoaded == true) {
				isLoaded = false;
			} else
				return;

			// dispose block textures
			for (int i = 0; i < frontLayer.length; i++) {
				for (int j = 0; j < frontLayer[0].length; j++) {
					frontLayer[i][j].dispose();
					backLayer[i][j].dispose();
				}
			}
		}

		/**
		 * Stamps one 12-pixel tile image for the given index. The source starts at (6, 6 + index *
		 * 12), so each tile image overlaps its neighbours by 2 pixels on each side of its 8-pixel
		 * cell. Pixmap y runs downward, so the row is flipped against BLOCKSIZE_PIXEL.
		 */
		private void drawTile(SpriteBatch sb, Block to, int x, int y,
				int index, int ts, int cs, int pass) {

			if (pass == 0) {

				if (ts == 4 && cs == 3) {
					int px = x * TILE_SIZE * 8 - 2 + 2;
					int py = BLOCKSIZE_PIXEL - y * TILE_SIZE
							* 8 - 2 - 12 + 2;
					int srcX = 6;
					int srcY = 6 + index * 12;

					to.drawTo(thickGrass, px, py, srcX, srcY, 12, 12);
				} else if (ts == 4 && cs == 4) {
					int px = x * TILE_SIZE * 8 - 2 + 2;
					int py = BLOCKSIZE_PIXEL - y * TILE_SIZE
							* 8 - 2 - 12 + 2;
					int srcX = 6;
					int srcY = 6 + index * 12;

					to.drawTo(dryGrass, px, py, srcX, srcY, 12, 12);
				} else if (ts == 4 && cs == 1) {
					int px = x * TILE_SIZE * 8 - 2 + 2;
					int py = BLOCKSIZE_PIXEL - y * TILE_SIZE
							* 8 - 2 - 12 + 2;
					int srcX = 6;
					int srcY = 6 + index * 12;

					to.drawTo(dirt, px, py, srcX, srcY, 12, 12);
				} else if (ts == 4 && cs == 2) {
					int px = x * TILE_SIZE * 8 - 2 + 2;
					int py = BLOCKSIZE_PIXEL - y * TILE_SIZE
							* 8 - 2 - 12 + 2;
					int srcX = 6;
					int srcY = 6 + index * 12;

					to.drawTo(thinGrass, px, py, srcX, srcY, 12, 12);
				} else if (ts == 4 && cs == 5) {
					int px = x * TILE_SIZE * 8 - 2 + 2;
					int py = BLOCKSIZE_PIXEL - y * TILE_SIZE
							* 8 - 2 - 12 + 2;
					int srcX = 6;
					int srcY = 6 + index * 12;

					to.drawTo(thickIce, px, py, srcX, srcY, 12, 12);
				} else if (ts == 4 && cs == 6) {
					int px = x * TILE_SIZE * 8 - 2 + 2;
					int py = BLOCKSIZE_PIXEL - y * TILE_SIZE
							* 8 - 2 - 12 + 2;
					int srcX = 6;
					int srcY = 6 + index * 12;

					to.drawTo(redDirt, px, py, srcX, srcY, 12, 12);
				} else if (ts == 4 && cs == 7) {
					int px = x * TILE_SIZE * 8 - 2 + 2;
					int py = BLOCKSIZE_PIXEL - y * TILE_SIZE
							* 8 - 2 - 12 + 2;
					int srcX = 6;
					int srcY = 6 + index * 12;

					to.drawTo(sand, px, py, srcX, srcY, 12, 12);
				}
			} else if (pass == 1) {
				if (ts == 2 && cs == 6) {
					int px = x * TILE_SIZE * 8 - 2 + 2;
					int py = BLOCKSIZE_PIXEL - y * TILE_SIZE
							* 8 - 2 - 12 + 2;
					int srcX = 6;
					int srcY = 6 + index * 12;

					to.drawTo(blackness, px, py, srcX, srcY, 12, 12);
				}
			}
		}

		private void drawRock(SpriteBatch sb, Pixmap rocks, Block to, int tx,
				int ty) {
			// Picks one of four 8-pixel rock sprites and places it at the tile's 8-pixel cell with
			// up to 3 pixels of jitter each way. The row is flipped against BLOCKSIZE_PIXEL
			// because pixmap y runs downward.
			int srcX = MathUtils.randomInteger(0, 3) * 8;
			int srcY = 0;

			int px = tx * TILE_SIZE * 8
					+ MathUtils.randomInteger(-3, 3);
			int py = BLOCKSIZE_PIXEL - ty * TILE_SIZE * 8
					- 2 - 12 + 2 + MathUtils.randomInteger(-3, 3) + 2;

			to.drawTo(rocks, px, py, srcX, srcY, 8, 8);
		}

		/**
		 * Same bit order as calculateTileIndex (1 up, 2 right, 4 down, 8 left), but a bit is set
		 * only when that neighbour is neither solid nor wallpapered. The result, 0-15, selects one
		 * of the NUM_WALLPAPER_MASKS rows in the atlas.
		 */
		private int createWallpaperMaskIndex(int x, int y) {
			int mask = 0;
			if (y < tiles[0].length - 1
					&& tiles[x][y + 1].wallpaperTS == 0
					&& tiles[x][y + 1].solid == 0) {
				mask++;
			}
			if (x < tiles.length - 1
					&& tiles[x + 1][y].wallpaperTS == 0
					&& tiles[x + 1][y].solid == 0) {
				mask += 2;
			}
			if (y > 0
					&& tiles[x][y - 1].wallpaperTS == 0
					&& tiles[x][y - 1].solid == 0) {
				mask += 4;
			}
			if (x > 0
					&& tiles[x - 1][y].wallpaperTS == 0
					&& tiles[x - 1][y].solid == 0) {
				mask += 8;
			}

			return mask;
		}

		/**
		 * Copies one 12-by-12 cell from the atlas built in load: column ts * 12, and row variation
		 * * 192 + mask * 12. Example: variation 1 with mask 5 reads row 192 + 60 = 252. A negative
		 * ts draws nothing.
		 */
		private void drawWallpaper(SpriteBatch sb, Pixmap wp, Block to, int x,
				int y, int ts, int variation) {
			if (ts >= 0) {
				int srcX = ts * 12;
				int mask = createWallpaperMaskIndex(x, y);

				int srcY = variation * 12 * NUM_WALLPAPER_MASKS + mask * 12;
				int px = x % BLOCKSIZE * TILE_SIZE * 8 - 2
						+ 2;

				int py = BLOCKSIZE_PIXEL - y % BLOCKSIZE * TILE_SIZE
						* 8 - 2 - 12 + 2;

				to.drawTo(wp, px, py, srcX, srcY, 12, 12);
			}
		}

		/**
		 * Side of every block pixmap, rounded up from the 508 pixels a block needs; pixmap rows
		 * are flipped against this value.
		 */
		private final int BLOCKSIZE_PIXEL = MathUtils.nextPow2(508);

		private final static int NUM_WALLPAPER_MASKS = 16;

		/**
		 * Both arrays are null until the first load and sized to the grid at that time, in blocks.
		 */
		private Block[][] frontLayer;
		private Block[][] backLayer;

		/**
		 * Indexed like tiles and kept in step with its size by resize_; values lie from 0 to 100
		 * and are reduced modulo a set's variation count.
		 */
		private int[][] randomOffset;

		private boolean isLoaded = false;

		private final Pixmap thickGrass;
		private final Pixmap dryGrass;
		private final Pixmap thinGrass;
		private final Pixmap dirt;
		private final Pixmap sand;
		private final Pixmap redDirt;
		private final Pixmap blackness;
		private final Pixmap thickIce;
		private final Pixmap rocks;
		private final Pixmap ashRocks;
		private final Pixmap stones;
		private final Pixmap sandStones;
		private final Pixmap thickGrassPatches;
		private final Pixmap dryGrassPatches;
		private final Pixmap thinGrassPatches;

		/**
		 * Number of variants per wallpaper set, indexed by wallpaperTS - 1; the atlas layout in
		 * load and the variation choice both depend on it.
		 */
		private final int[] wallpaperVariations = { 1, 4, 1, 4 };
	}

	/**
	 * Scale from tile coordinates to physics units; pixel sizes multiply by a further 8 per tile.
	 */
	public static final int TILE_SIZE = 1;

	/**
	 * Indexed [x][y] with y growing upward; the array passed to the constructor is kept, not
	 * copied, and resize_ replaces it.
	 */
	public Tile[][] tiles;

	public Map(Tile[][] tiles, Simulator s) {
		this.tiles = tiles;
		// The representation's constructor reads tiles.length, so tiles must be assigned first.
		this.representation = new MapRepresentation();
		recreateBodies_(s);
	}

	/**
	 * Flips solid between 1 and 0; any other value becomes 1, and out-of-range coordinates are
	 * ignored. Bodies and picture are not rebuilt here.
	 */
	public void changeSolid_(int x, int y, Simulator s) {
		if (x >= 0 && y >= 0 && x < tiles.length && y < tiles[0].length) {
			tiles[x][y].solid = tiles[x][y].solid == 1 ? 0 : 1;
		}
	}

	/**
	 * Only unloads; the new picture appears after the next load call, and until then nothing is
	 * drawn.
	 */
	public void recreateRepresentation_(Simulator s) {
		this.representation.unload();
	}

	public void drawFront(SpriteBatch sb, Camera c) {
		this.representation.drawFront(sb, c);
	}

	public void drawBack(SpriteBatch sb, Camera c) {
		this.representation.drawBack(sb, c);
	}

	public int getColorset_(int x, int y) {
		if (x >= 0 && y >= 0 && x < tiles.length && y < tiles[0].length) {
			return tiles[x][y].colorset;
		} else
			return 0;
	}

	public int getHeight() {
		return tiles[0].length;
	}

	/**
	 * Eight pixels per tile, for example 40 rows give 320.
	 */
	public float getPixelHeight() {
		return tiles[0].length * TILE_SIZE * 8;
	}

	public float getPixelWidth() {
		return tiles.length * TILE_SIZE * 8;
	}

	/**
	 * @return the solid value of the tile at (x,y), 0 outside the map
	 */
	public int getSolid_(int x, int y) {
		if (x >= 0 && y >= 0 && x < tiles.length && y < tiles[0].length) {
			return tiles[x][y].solid;
		} else
			return 0;
	}

	public int getTileset_(int x, int y) {
		if (x >= 0 && y >= 0 && x < tiles.length && y < tiles[0].length) {
			return tiles[x][y].tileset;
		} else
			return 0;
	}

	public int getWallpaperTS_(int x, int y) {
		if (x >= 0 && y >= 0 && x < tiles.length && y < tiles[0].length) {
			return tiles[x][y].wallpaperTS;
		} else
			return 0;
	}

	public int getWidth() {
		return tiles.length;
	}

	/**
	 * Shifts every tile's values one column toward higher x, walking from the last column down so
	 * each source column is read before it is overwritten. The old last column is lost, and column
	 * 0 becomes solid with tileset 1, colorset 1 and no wallpaper. Tile objects stay in place;
	 * only their fields move, and randomOffset is not shifted.
	 */
	public void moveRight_(Simulator s) {
		for (int i = tiles.length - 1; i >= 0; i--) {
			for (int j = 0; j < tiles[0].length; j++) {
				int solid = i > 0 ? tiles[i - 1][j].solid : 1;
				tiles[i][j].solid = solid;
				int tileset = i > 0 ? tiles[i - 1][j].tileset : 1;
				tiles[i][j].tileset = tileset;
				int colorset = i > 0 ? tiles[i - 1][j].colorset : 1;
				tiles[i][j].colorset = colorset;
				int wp = i > 0 ? tiles[i - 1][j].wallpaperTS : 0;
				tiles[i][j].wallpaperTS = wp;
			}
		}
		this.recreateBodies_(s);
		this.recreateRepresentation_(s);
	}

	/**
	 * Mirror of moveRight_ toward lower x, walking upward so sources are read first. The new last
	 * column is filled non-solid, unlike the other three moves, which fill solid.
	 */
	public void moveLeft_(Simulator s) {
		for (int i = 0; i < this.tiles.length; i++) {
			for (int j = 0; j < this.tiles[0].length; j++) {
				int solid = i < tiles.length - 1 ? tiles[i + 1][j].solid : 0;
				tiles[i][j].solid = solid;
				int tileset = i < tiles.length - 1 ? tiles[i + 1][j].tileset
						: 1;
				tiles[i][j].tileset = tileset;
				int colorset = i < tiles.length - 1 ? tiles[i + 1][j].colorset
						: 1;
				tiles[i][j].colorset = colorset;
				int wp = i < tiles.length - 1 ? tiles[i + 1][j].wallpaperTS : 0;
				tiles[i][j].wallpaperTS = wp;
			}
		}
		this.recreateRepresentation_(s);
		this.recreateBodies_(s);
	}

	/**
	 * Shifts rows toward higher y, walking each column from the top down; the new bottom row is
	 * solid.
	 */
	public void moveUp_(Simulator s) {
		for (int i = 0; i < this.tiles.length; i++) {
			for (int j = this.tiles[0].length - 1; j >= 0; j--) {
				int solid = j > 0 ? tiles[i][j - 1].solid : 1;
				tiles[i][j].solid = solid;
				int tileset = j > 0 ? tiles[i][j - 1].tileset : 1;
				tiles[i][j].tileset = tileset;
				int colorset = j > 0 ? tiles[i][j - 1].colorset : 1;
				tiles[i][j].colorset = colorset;
				int wp = j > 0 ? tiles[i][j - 1].wallpaperTS : 0;
				tiles[i][j].wallpaperTS = wp;
			}
		}
		this.recreateRepresentation_(s);
		this.recreateBodies_(s);
	}

	/**
	 * Shifts rows toward lower y, walking upward; the new top row is solid.
	 */
	public void moveDown_(Simulator s) {
		for (int i = 0; i < this.tiles.length; i++) {
			for (int j = 0; j < this.tiles[0].length; j++) {
				int solid = j < tiles[0].length - 1 ? tiles[i][j + 1].solid : 1;
				tiles[i][j].solid = solid;
				int tileset = j < tiles[0].length - 1 ? tiles[i][j + 1].tileset
						: 1;
				tiles[i][j].tileset = tileset;
				int colorset = j < tiles[0].length - 1 ? tiles[i][j + 1].colorset
						: 1;
				tiles[i][j].colorset = colorset;
				int wp = j < tiles[0].length - 1 ? tiles[i][j + 1].wallpaperTS
						: 0;
				tiles[i][j].wallpaperTS = wp;
			}
		}
		this.recreateRepresentation_(s);
		this.recreateBodies_(s);
	}

	/**
	 * Destroys all ground bodies through the simulator, unloads the blocks, and disposes the
	 * fifteen source pixmaps the representation loaded in its constructor. Nothing here recreates
	 * those pixmaps.
	 */
	public void unload(Simulator s) {
		for (Body b : bodies) {
			s.destroyBody(b);
		}
		bodies.clear();

		this.representation.unload();
		for (Pixmap p : new Pixmap[] { representation.thickGrass, representation.dryGrass,
				representation.dirt, representation.sand, representation.redDirt,
				representation.thinGrass, representation.thickIce, representation.blackness,
				representation.rocks, representation.ashRocks, representation.stones,
				representation.sandStones, representation.thickGrassPatches,
				representation.thinGrassPatches, representation.dryGrassPatches })
			p.dispose();
	}

	/**
	 * Destroys the previous bodies, then collects unit edges. A vertical edge at x = i + 1 lies
	 * between columns whose solid values differ, a horizontal edge at y = j + 1 between such rows,
	 * and every unit of the outer border is added too. The edges are joined into chains, each
	 * becoming one static body with a chain or loop shape.
	 */
	public void recreateBodies_(Simulator s) {
		// Remove old Bodies
		for (Body b : bodies) {
			s.destroyBody(b);
		}
		bodies.clear();

		List<Edge> edges = new LinkedList<Edge>();
		for (int i = 0; i < tiles.length; i++) {
			for (int j = 0; j < tiles[0].length; j++) {
				if (i < tiles.length - 1 && tiles[i][j].solid != (tiles[i + 1][j].solid))
					edges.add(new Edge(i + 1, j, i + 1, j + 1));
				if (j < tiles[0].length - 1 && tiles[i][j].solid != (tiles[i][j + 1].solid))
					edges.add(new Edge(i, j + 1, i + 1, j + 1));
			}
		}

		// The border closes the map even where edge tiles are solid, because the inner test only
		// compares neighbours inside the grid.
		for (int i = 0; i < tiles.length; i++) {
			edges.add(new Edge(i, 0, i + 1, 0));
			edges.add(new Edge(i, tiles[0].length, i + 1, tiles[0].length));
		}
		for (int j = 0; j < tiles[0].length; j++) {
			edges.add(new Edge(0, j, 0, j + 1));
			edges.add(new Edge(tiles.length, j, tiles.length, j + 1));
		}

		// Starts a chain at the first remaining edge and keeps appending any edge that touches the
		// current end, in either direction, removing it. Scanning the whole list each step makes
		// this quadratic in the edge count. Example: one solid tile at (2,3) surrounded by open
		// tiles yields four edges that close into the loop (2,3), (2,4), (3,4), (3,3).
		while (edges.isEmpty() == false) {
			List<Vector2> chain = new LinkedList<Vector2>();

			Edge start = edges.remove(0);
			chain.add(new Vector2(start.fromX * TILE_SIZE, start.fromY
					* TILE_SIZE));
			chain.add(new Vector2(start.toX * TILE_SIZE, start.toY * TILE_SIZE));

			int curX = start.toX;
			int curY = start.toY;

			// Follow connected edges until the chain cannot be extended
			boolean stop = false;
			while (stop == false) {
				stop = true;
				for (Edge e : edges) {
					if (e.fromX == curX && e.fromY == curY) {
						// Removing from the list while iterating is only done right before break,
						// so the iterator is never advanced afterwards.
						edges.remove(e);
						chain.add(new Vector2(e.toX * TILE_SIZE, e.toY
								* TILE_SIZE));
						curX = e.toX;
						curY = e.toY;
						stop = false;
						break;
					} else if (e.toX == curX && e.toY == curY) {
						edges.remove(e);
						chain.add(new Vector2(e.fromX * TILE_SIZE, e.fromY
								* TILE_SIZE));
						curX = e.fromX;
						curY = e.fromY;
						stop = false;
						break;
					}
				}
			}

			// Create Body
			BodyDef bodyDef = new BodyDef();
			bodyDef.type = BodyDef.BodyType.StaticBody;
			Body body = s.createBody(bodyDef);

			ChainShape cs = new ChainShape();
			// A chain that returns to its start repeats that point at the end; the duplicate is
			// dropped so createLoop gets each vertex once.
			if (chain.get(0).x == chain.get(chain.size() - 1).x
					&& chain.get(0).y == chain.get(chain.size() - 1).y) {
				chain.remove(chain.size() - 1);
				cs.createLoop(chain.toArray(new Vector2[0]));
			} else {
				cs.createChain(chain.toArray(new Vector2[0]));
			}

			FixtureDef fd = new FixtureDef();
			fd.density = 0.f;
			fd.shape = cs;
			fd.friction = 0.f;
			// Category 4 with mask 7 lets ground collide with fixtures in categories 1, 2 and 4.
			fd.filter.categoryBits = 4;
			fd.filter.maskBits = 7;

			body.createFixture(fd);
			cs.dispose();

			body.setUserData(new GroundUserData() {

				@Override
				public boolean isSolidGround() {
					return true;
				}

				@Override
				public float getOffsetX() {
					return 0;
				}
			});
			this.bodies.add(body);
		}
	}

	/**
	 * Grows or shrinks the grid to w by h, keeping the tiles in the overlap. Arrays.copyOf pads
	 * new slots with null, and both loops below fill every null slot with a fresh Tile. New
	 * columns are filled twice from row oldH on, which only replaces fresh tiles with fresh tiles.
	 * Bodies are rebuilt, but loaded blocks keep their old size until the representation is
	 * reloaded.
	 */
	public void resize_(int w, int h, Simulator s) {
		int oldW = tiles.length;
		int oldH = tiles[0].length;

		for (int i = 0; i < tiles.length; i++) {
			tiles[i] = Arrays.copyOf(tiles[i], h);
		}
		tiles = Arrays.copyOf(tiles, w);

		for (int i = oldW; i < w; i++) {
			tiles[i] = new Tile[h];
			for (int j = 0; j < h; j++) {
				tiles[i][j] = new Tile(0, 1, 1, 0);
			}
		}
		for (int i = 0; i < w; i++) {
			for (int j = oldH; j < h; j++) {
				tiles[i][j] = new Tile(0, 1, 1, 0);
			}
		}

		// The kept tiles keep their wallpaper variation; new tiles get a random one.
		int[][] offsets = Arrays.copyOf(representation.randomOffset, w);
		for (int i = 0; i < w; i++) {
			// New columns start from an empty array, so every row in them gets a random offset;
			// kept columns only fill rows from oldH up.
			offsets[i] = Arrays.copyOf(i < oldW ? offsets[i] : new int[0], h);
			for (int j = i < oldW ? oldH : 0; j < h; j++)
				offsets[i][j] = (int) Math.round(Math.random() * 100);
		}
		representation.randomOffset = offsets;

		this.recreateBodies_(s);
	}

	/**
	 * Writes three elements, each text being one line per row from the top (j = height - 1) down
	 * and one value per tile from left to right. Example: a 2-by-2 map with only tile (0,0) solid
	 * gives tiles text "00\n10\n". The set element writes tileset then colorset for each tile,
	 * side by side.
	 */
	public void serialize(Document d, Element appendTo) {
		Element e = d.createElement("tiles");

		String t = "";
		for (int j = 0; j < tiles[0].length; j++) {
			for (int i = 0; i < tiles.length; i++) {
				t += String.valueOf(this.tiles[i][tiles[0].length - 1 - j].solid);
			}
			t += "\n";
		}
		e.setTextContent(t);

		appendTo.appendChild(e);

		e = d.createElement("set");

		t = "";
		for (int j = 0; j < tiles[0].length; j++) {
			for (int i = 0; i < tiles.length; i++) {
				t += String
						.valueOf(this.tiles[i][tiles[0].length - 1 - j].tileset);
				t += String
						.valueOf(this.tiles[i][tiles[0].length - 1 - j].colorset);
			}
			t += "\n";
		}
		e.setTextContent(t);

		appendTo.appendChild(e);

		e = d.createElement("wallpaper");

		t = "";
		for (int j = 0; j < tiles[0].length; j++) {
			for (int i = 0; i < tiles.length; i++) {
				t += String
						.valueOf(this.tiles[i][tiles[0].length - 1 - j].wallpaperTS);
			}
			t += "\n";
		}
		e.setTextContent(t);

		appendTo.appendChild(e);
	}

	/**
	 * Stores both values for an in-range tile and ignores others; bodies and picture are not
	 * rebuilt.
	 */
	public void setSet_(int x, int y, int ts, int cs, Simulator s) {
		if (x >= 0 && y >= 0 && x < tiles.length && y < tiles[0].length) {
			this.tiles[x][y].tileset = ts;
			this.tiles[x][y].colorset = cs;
		}
	}

	public void setSolid_(int x, int y, int to, Simulator s) {
		if (x >= 0 && y >= 0 && x < tiles.length && y < tiles[0].length) {
			this.tiles[x][y].solid = to;
		}
	}

	/**
	 * Returns false without rebuilding if the picture is already loaded; call
	 * recreateRepresentation_ first to force a rebuild.
	 */
	public boolean load(SpriteBatch sb) {
		return this.representation.load(sb);
	}

	public void setWallpaper_(int x, int y, int wallpaperTS, Simulator s) {
		if (x >= 0 && y >= 0 && x < tiles.length && y < tiles[0].length) {
			tiles[x][y].wallpaperTS = wallpaperTS;
		}
	}

	/**
	 * One static body per chain built by recreateBodies_; the map destroys them through the same
	 * Simulator before each rebuild and in unload.
	 */
	private final List<Body> bodies = new LinkedList<Body>();
	private final MapRepresentation representation;
}
