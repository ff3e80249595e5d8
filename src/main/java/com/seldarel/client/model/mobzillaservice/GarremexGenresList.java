/*
 * Builds a genre collection from XML by finding the first <genrelist> below the document element
 * and passing each <genre> inside it to GarremexGenre.Builder, appending the results in document
 * order. Only buildFromXml is overridden here; JSON handling comes from
 * GenresGroupSupport.Builder.
 */
package com.seldarel.client.model.mobzillaservice;

import com.seldarel.client.model.BuilderSupport;
import com.seldarel.client.model.GenresGroupSupport;
import com.seldarel.client.model.ModelSupport;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Represents a lists with GarremexGenre captured of the GarremexGenre Service
 *
 */
public class GarremexGenresList extends GenresGroupSupport {
    private static final long serialVersionUID = 1L;


    private GarremexGenresList() {
    }

    @Override
    public String toString() {
        // Joins each genre's toString with a newline; an empty list yields an empty string.
        String description = "";
        for (ModelSupport modelSupport : this) {
            description += modelSupport.toString() + "\n";
        }
        return description;
    }


    /**
     * Responsible to builds the GarremexGenresList model.
     *
     * Inner class GarremexGenresList.Builder
     */
    public static class Builder extends GenresGroupSupport.Builder {

        private static String TAG_GENRES_LIST = "genrelist";
        private static String TAG_GENRE = "genre";

        @Override
        public ModelSupport buildFromXml(String source) throws Exception {
            Node genresNode = getXmlDocumentFromString(source).getDocumentElement().getElementsByTagName(TAG_GENRES_LIST).item(0);
            // A missing <genrelist> leaves genresNode null, so this line throws
            // NullPointerException. An empty <genrelist> yields an empty list.
            NodeList genresNodeList = ((Element) genresNode).getElementsByTagName(TAG_GENRE);

            GarremexGenresList garremexGenresList = new GarremexGenresList();
            BuilderSupport builder = new GarremexGenre.Builder();

            for (int i=0 ; i<genresNodeList.getLength() ; ++i) {
                // Each <genre> is serialized into its own XML string before the child builder
                // parses it.
                Document doc = createNewDocument(genresNodeList.item(i));
                garremexGenresList.add(builder.buildFromXml(nodeToString(doc, doc.getDocumentElement())));
            }

            return garremexGenresList;
        }
    }
}
