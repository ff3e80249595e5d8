/*
 * Gives every model builder two entry points, buildFromXml and buildFromJson, which throw until a
 * subclass overrides the one for the source it reads. It also provides the DOM helpers the
 * builders parse with. ModelFactory chooses which entry point to call from the source type.
 */
package com.seldarel.client.model;

import com.seldarel.client.model.exception.UnsupportedSourceException;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Base of every model's Builder, with the XML helpers the builders share.
 */
public abstract class BuilderSupport {

	/**
	 * A builder reads only the sources its model comes in; the others are unsupported.
	 */
	public ModelSupport buildFromXml(String source) throws Exception {
		throw new UnsupportedSourceException();
	}

	public ModelSupport buildFromJson(String source) throws Exception {
		throw new UnsupportedSourceException();
	}

	public static Document getXmlDocumentFromString(String xml) throws Exception {
		// A fresh default factory is made on each call, so there is no namespace processing;
		// malformed text throws a parse exception, and null text fails as soon as the StringReader
		// is made.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	/**
	 * Copies node under a new root element, since item builders look below the root.
	 */
	protected Document createNewDocument(Node node) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		// For example, a city node from one reply becomes <garreMex><city>…</garreMex> in a
		// document of its own; the import is deep, so the node's children are copied with it.
		doc.appendChild(doc.createElement("garreMex")).appendChild(doc.importNode(node, true));
		return doc;
	}

	protected String nodeToString(Document doc, Element element) throws Exception {
		StringWriter writer = new StringWriter();
		// Serialises only the given element and its subtree, using a default Transformer.
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(element), new StreamResult(writer));
		return writer.toString();
	}
}
