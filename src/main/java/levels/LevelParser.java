/*
 * Base SAX handler for level files: it stores the simulator, accumulates all character data into
 * builder, and on each start tag runs the handlers that subclasses register in boParser and
 * entityParser under that element's name.
 */
package levels;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import physics.Simulator;

import utils.Debug;
import utils.XMLReader;

public abstract class LevelParser extends XMLReader {

	public LevelParser(Simulator s) {
		this.s = s;
	}

	/**
	 * SAX may deliver text in several chunks, so each one is appended.
	 */
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		builder.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		super.endElement(uri, localName, name);
	}

	/**
	 * On desktop with Debug.LOAD_EXTERNAL_FILE set, the file comes from a fixed absolute
	 * directory, otherwise from the internal levels folder; any failure is rethrown as a
	 * RuntimeException keeping the message and cause.
	 */
	public void read(String filename) {
		try {
			if (Gdx.app.getType() == Application.ApplicationType.Desktop && Debug.LOAD_EXTERNAL_FILE) {
				super.read("/Users/dev/Projects/Rico/RicoAndroid/assets/levels/" + filename, XMLReader.SourceType.Absolute, false);
			} else {
				super.read("levels/" + filename, XMLReader.SourceType.Internal, false);
			}
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		builder = new StringBuilder();
	}

	@Override
	public void startElement(String namespaceURI, String localName, String name, Attributes atts) throws SAXException {
		// Both maps are consulted, so a name registered in each runs its background handler first.
		BOParser bop = boParser.get(name);
		if (bop != null) {
			bop.parse(atts, s);
		}
		EntityParser ep = entityParser.get(name);
		if (ep != null) {
			ep.parse(atts, s);
		}
	}

	protected interface EntityParser {

		public void parse(Attributes attributes, Simulator s);
	}

	protected interface BOParser {
		public void parse(Attributes attributes, Simulator s);
	}

	protected HashMap<String, BOParser> boParser = new HashMap<String, BOParser>();
	protected StringBuilder builder;
	protected HashMap<String, EntityParser> entityParser = new HashMap<String, EntityParser>();
	private final Simulator s;
}
