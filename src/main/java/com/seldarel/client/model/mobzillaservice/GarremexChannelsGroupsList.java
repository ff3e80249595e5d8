/*
 * Parses a channel list response into a list of GarremexChannelsGroup models. The Builder finds
 * the first channellist element beneath the root and takes every group element under it. Each
 * group is serialized as a separate XML document and fed to GarremexChannelsGroup.Builder. JSON
 * input is not supported.
 */
package com.seldarel.client.model.mobzillaservice;

import com.seldarel.client.model.BuilderSupport;
import com.seldarel.client.model.ModelSupport;
import com.seldarel.client.model.exception.UnsupportedSourceException;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GarremexChannelsGroupsList extends ArrayList<ModelSupport> implements ModelSupport {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Private constructor, so only the Builder creates instances.
	 */
	private GarremexChannelsGroupsList() {
	}
	
	/**
	 * No newline is added between entries, so the groups' own toString outputs are joined
	 * directly.
	 */
	public String toString() {
		String result = "";
		for (ModelSupport group : this) {
			result += group.toString();
		}
		return result;
	}
	
	public static class Builder extends BuilderSupport {

		private static String TAG_CHANNEL_LIST = "channellist";
		private static String TAG_GROUP = "group";

		@Override
		public ModelSupport buildFromJson(String json) throws Exception {
			// Channel groups can be built only from XML; any JSON input throws
			// UnsupportedSourceException.
			throw new UnsupportedSourceException();
		}

		@Override
		public ModelSupport buildFromXml(String xml) throws Exception {
			Element elementRoot = getXmlDocumentFromString(xml).getDocumentElement();
			Element elementChannelList = (Element) elementRoot.getElementsByTagName(TAG_CHANNEL_LIST).item(0);
			// Matching uses the exact, case-sensitive tag name "group", and group elements at any
			// depth below channellist are included.
			NodeList nodesGroup = elementChannelList.getElementsByTagName(TAG_GROUP);
			
			GarremexChannelsGroupsList result = new GarremexChannelsGroupsList();
			BuilderSupport builderChannelGroup = new GarremexChannelsGroup.Builder();
			
			// Each group is copied into its own document and serialized before
			// GarremexChannelsGroup.Builder parses it. With no groups, the result is an empty
			// list.
			for (int i = 0, k = nodesGroup.getLength(); i < k; i++) {
				Document docGroup = createNewDocument(nodesGroup.item(i));
				result.add(builderChannelGroup.buildFromXml(
						nodeToString(docGroup, docGroup.getDocumentElement())));
			}
			
			return result;
		}

	}

}
