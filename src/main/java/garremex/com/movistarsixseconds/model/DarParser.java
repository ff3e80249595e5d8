package garremex.com.movistarsixseconds.model;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Base parser class for all models allowing to parse XML Response from the Dar Radio API.
 * 
 * 
 */
public abstract class DarParser {

	protected DarParser() {
	}

	/**
	 * Skips tags unknown or ignored by the parser
	 */
	protected void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
		// The parser must sit on a START_TAG; that tag is counted as depth 1.
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		int depth = 1;
		// Consumes through the matching END_TAG, children included: <a><b/></a> goes 1, 2, 1, 0
		// and stops after </a>.
		while (depth != 0) {
			switch (parser.next()) {
			case XmlPullParser.END_TAG:
				depth--;
				break;
			case XmlPullParser.START_TAG:
				depth++;
				break;
			}
		}
	}

	/**
	 * Looks for the next tag on a deeper level on depth, if the deeper tag is
	 * not before the current tag END_TAG gives false
	 */
	protected boolean deep(XmlPullParser parser) throws XmlPullParserException, IOException {
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		// True leaves the parser on the first child START_TAG; an END_TAG or END_DOCUMENT reached
		// first gives false.
		while (parser.next() != XmlPullParser.START_TAG) {
			if (parser.getEventType() == XmlPullParser.END_TAG||parser.getEventType()==XmlPullParser.END_DOCUMENT) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Looks for the next END_TAG
	 * @param parser
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	protected void endTag(XmlPullParser parser) throws XmlPullParserException, IOException {
		// Stops at the next END_TAG of any name, not necessarily the matching one, or at end of
		// document.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
				return;
			}
		}
	}

	/**
	 * Gets a tags text, It is a getter, and it is expected a) tag b) Text c) end tag
	 * 
	 * @param parser	xml parser
	 * @param tag		name of the tag to parse for text
	 * @return			returns the text on the tag or default string ""
	 */
	protected String getTextFromTag(XmlPullParser parser, String tag) {
		String text = "";
		try {
			parser.require(XmlPullParser.START_TAG, null, tag);
			// An empty element goes straight to END_TAG and leaves the result "".
			if (parser.next() == XmlPullParser.TEXT) {
				text = parser.getText();
				parser.nextTag();
			}
			parser.require(XmlPullParser.END_TAG, null, tag);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return text;
	}

	/**
	 * Sets the value for the field of the same tag name to the model on passed as argument
	 * 
	 * @param model		instance on which to seat the values for the field with that name
	 * @param tag		name of the field and the tag parsed for text
	 * @param value		value to set for the field
	 * @throws NoSuchFieldException
	 * @throws IllegalAccessException
	 */
	protected void setFieldValue(DarModel model, String tag, String value) throws NoSuchFieldException,
			IllegalAccessException {
		// The tag must name a field declared on the model's own class, public and of type String;
		// otherwise the exception reaches the caller.
		Field field = model.getClass().getDeclaredField(tag);
		field.set(model, value);
	}

	protected XmlPullParser getParserFor(String xmlResponse) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		// With namespaces off, getName returns raw tag names, prefix included.
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		parser.setInput(new StringReader(xmlResponse));
		// Leaves the parser on the root START_TAG, where parse(XmlPullParser) implementations
		// require it.
		parser.nextTag();
		return parser;
	}

	/**
	 * Parses your DarModel subclass from the xml response
     * @param response	xml string
	 * @return			instance of DarModel sub class
     * @throws Exception
	 */
	public abstract DarModel parse(String response) throws Exception;
	
	/**
	 * Parses your model from XML
     * @param parser	Pull parser, (if parser for complex models) should be read until the END_TAG
	 * @return			instance of DarModel sub class
     * @throws Exception
	 */
	public abstract DarModel parse(XmlPullParser parser) throws Exception;
}
