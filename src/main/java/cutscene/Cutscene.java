/*
 * Plays a cutscene loaded from an XML file under cutscenes/. The reader collects text and image
 * elements plus stop times, and the cutscene advances its own clock through update and draws every
 * element against that clock. fastForward jumps to the next stop and skip jumps to the end.
 * isFinished reports true once the clock passes two seconds after the latest element's out time.
 */
package cutscene;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import utils.XMLReader;
import utils.XMLUtils;

public class Cutscene {
    
    public Cutscene(String filename) {
        CutsceneReader csr = new CutsceneReader();
        csr.read("cutscenes/"+filename);
        elements.addAll(csr.getElements());
        stops.addAll(csr.getStops());
        float fTime = 0;
        // Latest out time plus two seconds of slack, e.g. outs of 4 and 7 give a finishedTime of
        // 9.
        for (CSElement e : elements) fTime = Math.max(fTime, e.out);
        fTime += 2;
        finishedTime = fTime;
    }
    
    public void update(float dTime) {
        time += dTime;
    }
    
    public void draw(SpriteBatch sb) {
        for (CSElement e : elements) e.draw(sb, time);
    }
    
    public boolean isFinished() {
        // Strictly greater, so right after skip the cutscene is not finished until update adds a
        // positive dTime.
        if (time > finishedTime) return true;
        return false;
    }
    
    public void fastForward() {
        // Stops are iterated in ascending order, so this jumps to the earliest stop after the
        // current time; past the last stop nothing changes.
        for (float f : stops) if (f > time) {time = f; break;}
    }
    
    public void skip() {
        time = finishedTime;
    }
    
    private static class CutsceneReader extends XMLReader {
        public void read(String file) {
            try {
                // Any failure while reading is swallowed, which leaves no elements or stops and
                // makes finishedTime 2.
                super.read(file, XMLReader.SourceType.Internal, false);
            }
            catch (Exception e) {}
        }
        @Override
        public void startElement(String namespaceURI, String localName, String name, Attributes atts) throws SAXException {
            if (name.equals("text")) {
                CSElement e = TextElement.parse(atts);
                elements.add(e);
            }
            else if (name.equals("image")) {
                CSElement e = ImageElement.parse(atts);
                elements.add(e);
            }
            else if (name.equals("cutscene")) {
                stops.addAll(XMLUtils.parseSet(atts, "stops", false, new XMLUtils.ElementParser<Float>() { public Float parse(String s) {return Float.parseFloat(s);}}));
            }
        }
        public List<CSElement> getElements() {return elements;}
        public Set<Float> getStops() {return stops;}
        private final List<CSElement> elements = new ArrayList<CSElement>();
        private final Set<Float> stops = new HashSet<Float>();
    }
    
    public void reload() {
        for (CSElement e : elements) e.reload();
    }

    private float time = 0;
    private final float finishedTime;
    private final Set<Float> stops = new TreeSet<Float>();
    private final List<CSElement> elements = new ArrayList<CSElement>();
}
