package utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler base: read parses one file with this object as the handler. Element names arrive as
 * the qName argument.
 */
public abstract class XMLReader extends DefaultHandler {

	/**
	 * Internal is the bundled assets, External is relative to FileUtils.getExternalPrefix() in
	 * external storage, Absolute is a full path.
	 */
	public static enum SourceType {
		Internal, External, Absolute
	}

	/**
	 * A missing file throws, unless optional is set: then nothing is read.
	 */
	public void read(String path, SourceType type, boolean optional) throws ParserConfigurationException, SAXException, IOException {
		FileHandle fh;
		if (type == SourceType.External) {
			fh = Gdx.files.external(FileUtils.getExternalPrefix() + path);
		} else if (type == SourceType.Absolute) {
			fh = Gdx.files.absolute(path);
		} else {
			// Any other type, null included, reads from the bundled assets.
			fh = Gdx.files.internal(path);
		}
		// Only optional files are checked; otherwise a missing file throws from fh.read.
		if (optional && !fh.exists()) return;
		InputStream in = fh.read();
		try {
			// A new parser is made each call, but this handler is the same object, so its fields
			// carry over between reads.
			SAXParserFactory.newInstance().newSAXParser().parse(in, this);
		} finally {
			// The stream is closed even when parsing throws.
			in.close();
		}
	}
}
