/*
 * Models one subscription option read from a <suboption> XML element. The pid attribute becomes
 * id, price and description are kept as text, and the element's text content becomes message.
 * Instances come only from the nested Builder, because the constructor and most setters are
 * private. JSON input is refused with UnsupportedSourceException.
 */
package com.seldarel.client.model.mobzillaservice;

import com.seldarel.client.model.BuilderSupport;
import com.seldarel.client.model.ModelSupport;
import com.seldarel.client.model.exception.UnsupportedSourceException;

import org.w3c.dom.Element;

/**
 * Represents a Garremex Subscription Option
 *
 */
public class GarremexSubscription implements ModelSupport {
    private int id;
    /**
     * Price stays a string exactly as the attribute gives it; no number parsing happens.
     */
    private String price;
    private String message;
    private String description;

    private GarremexSubscription() {
    }

    public int getId() {
        return id;
    }

    private void setId(int id) {
        this.id = id;
    }

    public String getPrice() {
        return price;
    }

    private void setPrice(String price) {
        this.price = price;
    }

    public String getMessage() {
        return message;
    }

    private void setMessage(String message) {
        this.message = message;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return "GarremexSubscription{" +
                "id=" + id +
                ", price='" + price + '\'' +
                ", message='" + message + '\'' +
                ", description='" + description + '\'' +
                '}';
    }

    /**
     * Responsible to builds the GarremexSubscription model.
     *
     * Inner class GarremexSubscription.Builder
     */
    public static class Builder extends BuilderSupport {
        private static String TAG_SUBSCRIPTION = "suboption";
        private static String ATTR_ID = "pid";
        private static String ATTR_PRICE = "price";
        private static String ATTR_DESCRIPTION = "description";

        @Override
        public ModelSupport buildFromJson(String source) throws Exception {
            throw new UnsupportedSourceException();
        }

        @Override
        public ModelSupport buildFromXml(String source) throws Exception {
            // Only the first <suboption> below the document element is used. Without one, the
            // element is null and the next line throws NullPointerException.
            Element subscriptionElement = (Element)getXmlDocumentFromString(source).getDocumentElement().getElementsByTagName(TAG_SUBSCRIPTION).item(0);

            GarremexSubscription garremexSubscription = new GarremexSubscription();
            // An absent pid reads as an empty string, so parseInt throws NumberFormatException;
            // pid="3" gives id 3.
            garremexSubscription.setId(Integer.parseInt(subscriptionElement.getAttribute(ATTR_ID)));
            garremexSubscription.setPrice(subscriptionElement.getAttribute(ATTR_PRICE));
            garremexSubscription.setDescription(subscriptionElement.getAttribute(ATTR_DESCRIPTION));
            // getTextContent joins the text of all descendants, so any markup nested inside the
            // element adds its text to message.
            garremexSubscription.setMessage(subscriptionElement.getTextContent());

            return garremexSubscription;
        }
    }
}
