/*
 * Turns a regions response in either JSON or XML into a list of GarremexRegion models. Both paths
 * split the source into one string per region and hand each one to GarremexRegion.Builder. That
 * builder does all the field parsing, while this one only finds the entries and keeps their order.
 */
package com.seldarel.client.model.mobzillaservice;

import com.seldarel.client.model.BuilderSupport;
import com.seldarel.client.model.ModelSupport;

import java.util.ArrayList;

import org.json.JSONArray;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Represents a lists with Garremex Regions captured of the garremex Service
 *
 */
public class GarremexRegionsList extends ArrayList<ModelSupport> implements ModelSupport {
    private static final long serialVersionUID = -3346422847950776801L;

    private GarremexRegionsList() {
    }

    @Override
    public String toString() {
        String description = "";
        for (ModelSupport modelSupport : this) {
            description += modelSupport.toString() + "\n";
        }
        return description;
    }


    /**
     * Responsible to builds the GarremexRegionsList model.
     *
     * Inner class GarremexRegionsList.Builder
     */
    public static class Builder extends BuilderSupport {

        private static String TAG_REGIONS_LIST = "regionList";
        private static String TAG_REGION = "region";

        @Override
        public ModelSupport buildFromJson(String source) throws Exception {
            GarremexRegionsList regionsList = new GarremexRegionsList();
            // The JSON source must be a top-level array; an object or malformed text makes the
            // JSONArray constructor throw JSONException.
            JSONArray jsonArray = new JSONArray(source);
            BuilderSupport builder = new GarremexRegion.Builder();

            for (int i=0 ; i< jsonArray.length() ; ++i) {
                // getJSONObject throws JSONException if an entry is not an object. Each object is
                // turned back into text because the child builder takes a String.
                regionsList.add(builder.buildFromJson(jsonArray.getJSONObject(i).toString()));
            }

            return regionsList;
        }

        @Override
        public ModelSupport buildFromXml(String source) throws Exception {
            // The tag name is case-sensitive, so only <regionList> matches. If it is absent,
            // regionsListNode is null and the next line throws NullPointerException.
            Node regionsListNode = getXmlDocumentFromString(source).getDocumentElement().getElementsByTagName(TAG_REGIONS_LIST).item(0);
            NodeList regionsNodeList = ((Element) regionsListNode).getElementsByTagName(TAG_REGION);

            GarremexRegionsList garremexRegionsList = new GarremexRegionsList();
            BuilderSupport builder = new GarremexRegion.Builder();

            for (int i=0 ; i<regionsNodeList.getLength() ; ++i) {
                Document doc = createNewDocument(regionsNodeList.item(i));
                garremexRegionsList.add(builder.buildFromXml(nodeToString(doc, doc.getDocumentElement())));
            }

            return garremexRegionsList;
        }
    }
}
