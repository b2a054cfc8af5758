/*
 * Plain mutable cell record: solid (1 or 0 from the parser), tileset, colorset and wallpaper
 * tileset, all public for in-place edits.
 */
package map;

public class Tile {

    public Tile(final int solid, final int tileset, final int colorset, final int wallpaperTS) {
        this.solid = solid;
        this.tileset = tileset;
        this.colorset = colorset;
        this.wallpaperTS = wallpaperTS;
    }

    public int colorset = 0;
    public int solid = 0;
    public int tileset = 0;
    public int wallpaperTS = 0;
}
