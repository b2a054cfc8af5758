package utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * DOM writer base: subclasses fill the root element in createXML, and write saves the document to
 * prefix + file.
 */
public abstract class XMLWriter {

	private final String file;
	private final String rootElementName;

	public XMLWriter(String file, String rootElementName) {
		this.file = file;
		this.rootElementName = rootElementName;
	}

	protected abstract void createXML(Element root, Document doc);

	/**
	 * Writes to external storage or, if external is false, to an absolute path; missing folders
	 * are created. Pretty indents the elements. Failures are thrown unchecked.
	 */
	public void write(boolean external, String prefix, boolean pretty) {
		// prefix is put in front of file as it is, so it needs its own trailing separator.
		FileHandle fh = external ? Gdx.files.external(prefix + file) : Gdx.files.absolute(prefix + file);
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement(rootElementName);
			doc.appendChild(root);
			createXML(root, doc);
			Transformer t = TransformerFactory.newInstance().newTransformer();
			if (pretty) {
				t.setOutputProperty(OutputKeys.INDENT, "yes");
				// Asks for two spaces per level from transformers that honour this Apache
				// property.
				t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			}
			// The parent folders must exist before the stream is opened.
			fh.parent().mkdirs();
			// false overwrites the file instead of appending.
			OutputStream out = fh.write(false);
			try {
				t.transform(new DOMSource(doc), new StreamResult(out));
			} finally {
				out.close();
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException("Could not write " + fh.path(), e);
		}
	}
}
