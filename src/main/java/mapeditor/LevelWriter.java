/*
 * Saves an edited level as an XML file with a level root under the levels folder. createXML lets
 * the map, entity manager, background object manager and camera each append their own elements,
 * always in that fixed order.
 */
package mapeditor;

import background.BackgroundObjectManager;

import camera.Camera;

import entities.EntityManager;

import map.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import utils.XMLWriter;

public class LevelWriter extends XMLWriter {

    public LevelWriter(final String filename, final Map map, final EntityManager em, final Camera camera, final BackgroundObjectManager bom) {
        super("levels/" + filename, "level");
        this.em = em;
        this.map = map;
        this.bom = bom;
        this.camera = camera;
    }

    @Override
    protected void createXML(final Element root, final Document doc) {
        map.serialize(doc, root);
        em.serialize(doc, root);
        bom.serialize(doc, root);
        camera.serialize(doc, root);
    }

    private final Camera camera;
    private final Map map;
    private final EntityManager em;
    private final BackgroundObjectManager bom;
}
