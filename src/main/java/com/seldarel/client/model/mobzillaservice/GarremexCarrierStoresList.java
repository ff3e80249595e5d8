/*
 * Parses a carrier stores response into a list of GarremexStore models. The Builder locates the
 * first CarrierStores element and serializes each Store element beneath it into its own XML
 * document. GarremexStore.Builder then parses each one in order. JSON input throws
 * UnsupportedSourceException.
 */
package com.seldarel.client.model.mobzillaservice;

import com.seldarel.client.model.BuilderSupport;
import com.seldarel.client.model.ModelSupport;
import com.seldarel.client.model.exception.UnsupportedSourceException;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GarremexCarrierStoresList extends ArrayList<ModelSupport> implements ModelSupport {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Puts one store per line, each ending in a newline; an empty list yields "".
	 */
	public String toString() {
		String result = "";
		for (ModelSupport store : this) {
			result += store.toString() + "\n";
		}
		return result;
	}
	
	public static class Builder extends BuilderSupport {

		private static String TAG_CARRIER_STORES = "CarrierStores";
		private static String TAG_STORE = "Store";
		
		@Override
		public ModelSupport buildFromJson(String json) throws Exception {
			throw new UnsupportedSourceException();
		}

		@Override
		public ModelSupport buildFromXml(String xml) throws Exception {
			Element elementRoot = getXmlDocumentFromString(xml).getDocumentElement();
			Element elementCarrierStores = (Element) elementRoot.getElementsByTagName(TAG_CARRIER_STORES).item(0);
			// Store elements nested at any depth under CarrierStores are collected, not only
			// direct children; a missing CarrierStores element makes this line throw
			// NullPointerException.
			NodeList nodesStore = elementCarrierStores.getElementsByTagName(TAG_STORE);
			
			GarremexCarrierStoresList result = new GarremexCarrierStoresList();
			GarremexStore.Builder builderStore = new GarremexStore.Builder();
			
			// The length is read once into k, and zero Store elements leave the list empty.
			for (int i = 0, k = nodesStore.getLength(); i < k; i++) {
				Document docStore = createNewDocument(nodesStore.item(i));
				result.add(builderStore.buildFromXml(
						nodeToString(docStore, docStore.getDocumentElement())));
			}
			
			return result;
		}

	}

}
