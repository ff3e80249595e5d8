/*
 * Replaces android.util.Xml.parse(String, ContentHandler) under Robolectric: the string is fed to
 * a JDK SAX parser and every event goes to the given handler.
 */
package host;

import android.util.Xml;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * A phone parses with its native Expat library, which Robolectric lacks; the JDK's SAX parser does
 * that work here. robolectric.properties registers it.
 */
@Implements(Xml.class)
public class ShadowXml {

	@Implementation
	protected static void parse(String xml, ContentHandler contentHandler) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// The parser is namespace-aware, so startElement receives the namespace URI and local
		// name; parse errors reach the caller as the exception thrown here.
		factory.setNamespaceAware(true);
		XMLReader reader = factory.newSAXParser().getXMLReader();
		reader.setContentHandler(contentHandler);
		reader.parse(new InputSource(new StringReader(xml)));
	}
}
