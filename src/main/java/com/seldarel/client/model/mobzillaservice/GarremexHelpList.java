/*
 * Parses an XML help response. The Builder takes the first <helplist> below the document element,
 * turns each <help> inside it into a GarremexHelpTip through that type's Builder, and stores them
 * in source order. JSON input is rejected with UnsupportedSourceException.
 */
package com.seldarel.client.model.mobzillaservice;

import com.seldarel.client.model.BuilderSupport;
import com.seldarel.client.model.ModelSupport;
import com.seldarel.client.model.exception.UnsupportedSourceException;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Ordered list of GarremexHelpTip items, created only through Builder from an XML source.
 */
public class GarremexHelpList extends ArrayList<ModelSupport> implements ModelSupport {
    private static final long serialVersionUID = 1L;

    private GarremexHelpList() {
    }

    @Override
    public String toString() {
        String description = "";
        for (ModelSupport modelSupport : this) {
            // String concatenation converts each item, so a null entry prints as "null" instead of
            // throwing as an explicit toString() call would.
            description += modelSupport + "\n";
        }
        return description;
    }


    /**
     * Responsible to build the GarremexHelpList.
     *
     * Inner class GarremexHelpList.Builder
     */
    public static class Builder extends BuilderSupport {

        private static String TAG_HELP_LIST = "helplist";
        private static String TAG_HELP = "help";

        @Override
        public ModelSupport buildFromJson(String source) throws Exception {
            throw new UnsupportedSourceException();
        }

        @Override
        public ModelSupport buildFromXml(String source) throws Exception {
            Node helpListNode = getXmlDocumentFromString(source).getDocumentElement().getElementsByTagName(TAG_HELP_LIST).item(0);
            // A missing <helplist> leaves helpListNode null, and this call throws
            // NullPointerException.
            NodeList helpNodeList = ((Element) helpListNode).getElementsByTagName(TAG_HELP);

            GarremexHelpList garremexHelpList = new GarremexHelpList();
            GarremexHelpTip.Builder helpTipBuilder = new GarremexHelpTip.Builder();

            for (int i=0 ; i<helpNodeList.getLength() ; ++i) {
                // Each <help> node is serialized to a standalone XML string for
                // GarremexHelpTip.Builder. A parse failure in any one tip aborts the whole list.
                Document doc = createNewDocument(helpNodeList.item(i));
                garremexHelpList.add(helpTipBuilder.buildFromXml(nodeToString(doc, doc.getDocumentElement())));
            }

            return garremexHelpList;
        }
    }
}
