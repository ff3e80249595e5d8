/*
 * Parses a carrier list response into an ArrayList of GarremexCarrier models that prints one
 * carrier per line. The Builder finds the carrierlist element, hands each Carrier element to
 * GarremexCarrier.Builder as a standalone XML string, and appends the results in document order.
 * JSON input is rejected.
 */
package com.seldarel.client.model.mobzillaservice;

import com.seldarel.client.model.BuilderSupport;
import com.seldarel.client.model.ModelSupport;
import com.seldarel.client.model.exception.UnsupportedSourceException;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GarremexCarrierList extends ArrayList<ModelSupport> implements ModelSupport {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Private, so lists come only from the nested Builder.
	 */
	private GarremexCarrierList() {
	}
	
	/**
	 * Appends each element's toString plus a newline; for example, two carriers give "[ID: 1]
	 * Carrier: A\n[ID: 2] Carrier: B\n", and an empty list gives "".
	 */
	public String toString() {
		String result = "";
		for (ModelSupport carrier : this) {
			result += carrier.toString() + "\n";
		}
		return result;
	}
	
	public static class Builder extends BuilderSupport {

		private static String TAG_CARRIER_LIST = "carrierlist";
		private static String TAG_CARRIER = "Carrier";

		@Override
		public ModelSupport buildFromJson(String json) throws Exception {
			throw new UnsupportedSourceException();
		}

		@Override
		public ModelSupport buildFromXml(String xml) throws Exception {
			Element elementRoot = getXmlDocumentFromString(xml).getDocumentElement();
			// Takes the first carrierlist element below the root. getElementsByTagName searches
			// descendants only, so the root itself is never matched, and a missing element leaves
			// null so the next line throws NullPointerException.
			Element elementCarrierList = (Element) elementRoot.getElementsByTagName(TAG_CARRIER_LIST).item(0);
			NodeList nodesCarrier = elementCarrierList.getElementsByTagName(TAG_CARRIER);
			
			GarremexCarrierList result = new GarremexCarrierList();
			// One Carrier builder is created and reused for every element in the loop.
			BuilderSupport builderCarrier = new GarremexCarrier.Builder();
			
			// Each carrier element is copied into its own document and serialized, and
			// GarremexCarrier.Builder then reparses that string. An empty carrierlist yields an
			// empty list.
			for (int i = 0, k = nodesCarrier.getLength(); i < k; i++) {
				Document docCarrier = createNewDocument(nodesCarrier.item(i));
				result.add(builderCarrier.buildFromXml(
						nodeToString(docCarrier, docCarrier.getDocumentElement())));
			}
			
			return result;
		}

	}

}
