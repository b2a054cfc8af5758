/*
 * Builds the tile grid of a level from three text sections of the level XML, read through SAX
 * callbacks on the inherited parser. startDocument resets the grid, endElement turns the text
 * gathered in builder for a tiles, set or wallpaper element into a Tile[x][y] array, and getMap
 * wraps that array in a Map. The set and wallpaper sections write into the tiles the tiles section
 * created, so that section has to come first in the document.
 */
package levels;

import map.Map;
import map.Tile;

import org.xml.sax.SAXException;

import physics.Simulator;

public class MapParser extends LevelParser {

    public MapParser(final Simulator s) {
        super(s);
    }

    @Override
    public void endElement(final String uri, final String localName, final String name) throws SAXException {
        super.endElement(uri, localName, name);

        // Each text line is one map row, top row first, and the row at index j is stored at y =
        // height - 1 - j so y grows upward. For "10\n01" the grid is 2x2 and tiles[0][1] is solid.
        // Only the character '1' makes a tile solid.
        if (name.equalsIgnoreCase("tiles")) {
            String s = builder.toString();
            s = s.trim();
            final String[] tmp = s.split("\n");
            final String[] rows = new String[tmp.length];
            height = rows.length;
            width = rows.length > 0 ? tmp[0].length() : 0;
            tiles = new Tile[width][height];

            for (int j = 0; j < height; j++) {
                rows[j] = tmp[j].trim();
            }

            for (int i = 0; i < width; i++) {
                for (int j = 0; j < height; j++) {
                    final char c = rows[j].charAt(i);
                    tiles[i][height - 1 - j] = new Tile(c == '1' ? 1 : 0, 1, 1, 0);
                }
            }

            builder.setLength(0);
        } else if (name.equalsIgnoreCase("set")) {
            String s = builder.toString();
            s = s.trim();
            final String[] tmp = s.split("\n");
            final String[] rows = new String[tmp.length];
            height = rows.length;
            width = rows.length > 0 ? tmp[0].length() / 2 : 0;

            for (int j = 0; j < height; j++) {
                rows[j] = tmp[j].trim();
            }

            for (int i = 0; i < width; i++) {
                for (int j = 0; j < height; j++) {
                    final String ts = rows[j].substring(i * 2, i * 2 + 1);
                    final String cs = rows[j].substring(i * 2 + 1, i * 2 + 2);
                    if (tiles[i][height - 1 - j] != null) {
                        tiles[i][height - 1 - j].tileset = Integer.valueOf(ts);
                        tiles[i][height - 1 - j].colorset = Integer.valueOf(cs);
                    }
                }
            }
            builder.setLength(0);
        } else if (name.equalsIgnoreCase("wallpaper")) {
            String s = builder.toString();
            s = s.trim();
            final String[] tmp = s.split("\n");
            final String[] rows = new String[tmp.length];
            height = rows.length;
            width = rows.length > 0 ? tmp[0].length() : 0;

            for (int j = 0; j < height; j++) {
                rows[j] = tmp[j].trim();
            }

            for (int i = 0; i < width; i++) {
                for (int j = 0; j < height; j++) {
                    final String ts = rows[j].substring(i, i + 1);
                    if (tiles[i][height - 1 - j] != null) {
                        tiles[i][height - 1 - j].wallpaperTS = Integer.valueOf(ts);
                    }
                }
            }
            builder.setLength(0);
        }
    }

    public Map getMap(final Simulator s) {
        return new Map(tiles, s);
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        // The grid stays empty until a tiles element is read.
        height = 1;
        width = 1;
        tiles = new Tile[][]{new Tile[0]};
    }

    private Tile[][] tiles;
    private int width;
    private int height;
}
