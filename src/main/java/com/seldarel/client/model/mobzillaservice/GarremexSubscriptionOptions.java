/*
 * Gathers each subscription option in an XML response into a list, hands each entry to
 * GarremexSubscription.Builder, and keeps document order. Unlike the other list models here, it
 * has no private constructor. Code outside the Builder can therefore create an empty instance and
 * fill it through the ArrayList methods.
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
 * Represents a list with Garremex Subscription Options
 *
 */
public class GarremexSubscriptionOptions extends ArrayList<ModelSupport> implements ModelSupport {
    private static final long serialVersionUID = 1L;

    @Override
    public String toString() {
        // Puts each option's toString on its own line; an empty list produces an empty string.
        String description = "";
        for (ModelSupport modelSupport : this) {
            description += modelSupport.toString() + "\n";
        }
        return description;
    }


   /**
    * Responsible to builds the GarremexSubscriptionOptions model.
    *
    * Inner class GarremexSubscriptionOptions.Builder
    */
   public static class Builder extends BuilderSupport {

       private static String TAG_SUBSCRIPTION_OPTIONS = "suboptions";
       private static String TAG_SUBSCRIPTION = "suboption";

       @Override
       public ModelSupport buildFromJson(String source) throws Exception {
           // JSON sources are not supported and always fail with UnsupportedSourceException.
           throw new UnsupportedSourceException();
       }

       @Override
       public ModelSupport buildFromXml(String source) throws Exception {
           Node subscriptionOptionsNode = getXmlDocumentFromString(source).getDocumentElement().getElementsByTagName(TAG_SUBSCRIPTION_OPTIONS).item(0);
           // A response without <suboptions> leaves subscriptionOptionsNode null, and this
           // cast-and-call throws NullPointerException.
           NodeList subscriptionNodeList = ((Element) subscriptionOptionsNode).getElementsByTagName(TAG_SUBSCRIPTION);

           GarremexSubscriptionOptions garremexSubOptions = new GarremexSubscriptionOptions();
           GarremexSubscription.Builder builder = new GarremexSubscription.Builder();

           for (int i=0 ; i<subscriptionNodeList.getLength() ; ++i) {
               // Each <suboption> is serialized into its own XML string for
               // GarremexSubscription.Builder. No matches give an empty list.
               Document doc = createNewDocument(subscriptionNodeList.item(i));
               // One GarremexSubscription.Builder instance serves every entry. An exception from
               // any option stops the loop, and no partial list is returned.
               garremexSubOptions.add(builder.buildFromXml(nodeToString(doc, doc.getDocumentElement())));
           }

           return garremexSubOptions;
       }
   }
}
