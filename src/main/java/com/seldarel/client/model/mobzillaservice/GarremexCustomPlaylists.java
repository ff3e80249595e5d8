/*
 * Collects playlist models parsed from an XML response into an ArrayList that is itself a
 * ModelSupport. The Builder finds the <playlists> container, hands each <playlist> under it to
 * GarremexPlaylist.Builder, and appends the results in document order.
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
 * Represents a lists with custom play lists captured of the Garremex Service
 *
 */
public class GarremexCustomPlaylists extends ArrayList<ModelSupport>  implements ModelSupport {
    private static final long serialVersionUID = 1L;

    private GarremexCustomPlaylists() {
    }

    @Override
    public String toString() {
        // Joins each element's toString with a trailing newline; an empty list gives an empty
        // string.
        String description = "";
        for (ModelSupport modelSupport : this) {
            description += modelSupport.toString() + "\n";
        }
        return description;
    }


    /**
     * Responsible to builds the GarremexCustomPlaylists model.
     *
     * Inner class GarremexCustomPlaylists.Builder
     */
    public static class Builder extends BuilderSupport {

        private static String TAG_PLAYLISTS = "playlists";
        private static String TAG_PLAYLIST = "playlist";

        @Override
        public ModelSupport buildFromJson(String source) throws Exception {
            // Only XML is accepted; any JSON source fails with UnsupportedSourceException.
            throw new UnsupportedSourceException();
        }

        @Override
        public ModelSupport buildFromXml(String source) throws Exception {
            Node playlistsNode = getXmlDocumentFromString(source).getDocumentElement().getElementsByTagName(TAG_PLAYLISTS).item(0);
            // If no <playlists> element exists, playlistsNode is null and this call throws
            // NullPointerException. getElementsByTagName also picks up <playlist> elements nested
            // at any depth.
            NodeList playlistsNodeList = ((Element) playlistsNode).getElementsByTagName(TAG_PLAYLIST);

            GarremexCustomPlaylists garremexCustomPlaylists = new GarremexCustomPlaylists();
            GarremexPlaylist.Builder builder = new GarremexPlaylist.Builder();
            
            for (int i=0 ; i<playlistsNodeList.getLength() ; ++i) {
                // Each match is rebuilt as a standalone XML string through the inherited
                // createNewDocument and nodeToString helpers. The same GarremexPlaylist.Builder
                // instance then parses every entry.
                Document doc = createNewDocument(playlistsNodeList.item(i));
                garremexCustomPlaylists.add(builder.buildFromXml(nodeToString(doc, doc.getDocumentElement())));
            }

            return garremexCustomPlaylists;
        }
    }
}
