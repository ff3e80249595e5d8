/*
 * Holds one country entry with its carrier, service and phone-number-length data, filled in only
 * by the nested Builder, since the constructor and most setters are private. Builder reads either
 * a JSON object or an XML document containing a <country> element and copies each field across.
 * The two paths treat absent values differently, so the same data read from JSON and from XML can
 * give different carrierId, prefix and sizePhoneNumber values.
 */
package com.seldarel.client.model.mobzillaservice;

import com.seldarel.client.model.BuilderSupport;
import com.seldarel.client.model.ModelSupport;

import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * Represents the Garremex Country model
 *
 */
public class GarremexCountry implements ModelSupport {
    private static final long serialVersionUID = 5723795982209036037L;

    private int id;
    private String name;
    private String code;
    private int carrierId;
    private String carrierName;   
    private String serviceName;
    private String carrier_extra_info;
    private String prefix;
    /**
     * Every construction path shown replaces this 12. buildFromJson stores optInt's result, which
     * is 0 when the key is missing. buildFromXml stores the parsed attribute or 10.
     */
    private int sizePhoneNumber = 12;

    private GarremexCountry() {
    }

    public int getSizePhoneNumber() {
        return sizePhoneNumber;
    }

    public void setSizePhoneNumber(int sizePhoneNumber) {
        this.sizePhoneNumber = sizePhoneNumber;
    }

    public int getId() {
        return id;
    }

    private void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    private void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    private void setCode(String code) {
        this.code = code;
    }

    public int getCarrierId() {
        return carrierId;
    }

    private void setCarrierId(int carrierId) {
        this.carrierId = carrierId;
    }

    public String getCarrierName() {
        return carrierName;
    }

    private void setCarrierName(String carrierName) {
        this.carrierName = carrierName;
    }

    public String getServiceName() {
        return serviceName;
    }

    private void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getCarrier_extra_info() {
        return carrier_extra_info;
    }

    public void setCarrier_extra_info(String carrier_extra_info) {
        this.carrier_extra_info = carrier_extra_info;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public String toString() {
        // sizePhoneNumber is left out of this text, so two countries that differ only in phone
        // length print the same.
        return "GarremexCountry{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", code='" + code + '\'' +
                ", carrierId=" + carrierId +
                ", carrierName='" + carrierName + '\'' +
                ", serviceName='" + serviceName + '\'' +
                ", carrier_extra_info='" + carrier_extra_info + '\'' +
                ", prefix='" + prefix + '\'' +               
                '}';
    }

    /**
     * Responsible to builds the GarremexCountry model.
     *
     * Inner class GarremexCountry.Builder
     */
    public static class Builder extends BuilderSupport {

        /**
         * Both builders share these names except TAG_COUNTRY and ATTR_PREFIX, which only the XML
         * path reads.
         */
        private static String TAG_COUNTRY = "country";
        private static String ATTR_ID = "id";
        private static String ATTR_NAME  = "name";
        private static String ATTR_CODE  = "code";
        private static String ATTR_CARRIER_ID  = "carid";
        private static String ATTR_CARRIER_NAME  = "carrier_name";
        private static String ATTR_SERVICE_NAME  = "service_name";
        private static String ATTR_CARRIER_EXTRA_INFO = "carrier_extra_info";
        private static String ATTR_PREFIX = "prefix";
        private static String ATTR_CARRIER_PHONE_NUMBER_LENGTH = "carrier_phoneNumberLength";

        @Override
        public ModelSupport buildFromJson(String source) throws Exception {
            // optInt and optString never throw for a missing key; they yield 0 and an empty
            // string. So a missing id or carid becomes 0 here rather than -1, and prefix is never
            // read, so it stays null.
            JSONObject jsonObj = new JSONObject(source);
            GarremexCountry country = new GarremexCountry();
            country.setCarrierId(jsonObj.optInt(ATTR_CARRIER_ID));
            country.setCarrierName(jsonObj.optString(ATTR_CARRIER_NAME));
            country.setCode(jsonObj.optString(ATTR_CODE));
            country.setId(jsonObj.optInt(ATTR_ID));
            country.setName(jsonObj.optString(ATTR_NAME));
            country.setServiceName(jsonObj.optString(ATTR_SERVICE_NAME));
            country.setCarrier_extra_info(jsonObj.optString(ATTR_CARRIER_EXTRA_INFO));
            // A JSON source without carrier_phoneNumberLength gives a size of 0, not the 10 used
            // by the XML path.
            country.setSizePhoneNumber(jsonObj.optInt(ATTR_CARRIER_PHONE_NUMBER_LENGTH));
            return country;
        }

        @Override
        public ModelSupport buildFromXml(String source) throws Exception {
            // getElementsByTagName searches below the document element, so the root itself is
            // never matched. If no <country> exists, item(0) is null and the next getAttribute
            // call throws NullPointerException.
            Element countryEl = (Element)getXmlDocumentFromString(source).getDocumentElement().getElementsByTagName(TAG_COUNTRY).item(0);
            GarremexCountry country = new GarremexCountry();
            // DOM returns an empty string for an absent attribute, so a missing or non-numeric id
            // makes parseInt throw NumberFormatException and the build fails.
            country.setId(Integer.parseInt(countryEl.getAttribute(ATTR_ID)));
            country.setName(countryEl.getAttribute(ATTR_NAME));
            country.setCode(countryEl.getAttribute(ATTR_CODE));
            String strCarrier = countryEl.getAttribute(ATTR_CARRIER_ID);
            String prefix = countryEl.getAttribute(ATTR_PREFIX);
            String extraInfo = countryEl.getAttribute(ATTR_CARRIER_EXTRA_INFO);
            String phoneNumberLength = countryEl.getAttribute(ATTR_CARRIER_PHONE_NUMBER_LENGTH);

            country.setPrefix(prefix);
            country.setCarrier_extra_info(extraInfo);

            // Example: carrier_phoneNumberLength="11" gives 11, and an absent or empty attribute
            // gives 10. Non-numeric text throws NumberFormatException.
            if (phoneNumberLength != null && !phoneNumberLength.equals("")) {
                country.setSizePhoneNumber(Integer.parseInt(phoneNumberLength));
            } else {
                country.setSizePhoneNumber(10);
            }

            // An absent or empty carid stores -1, and carid="7" stores 7. Non-numeric text throws
            // NumberFormatException.
            if (strCarrier != null && !strCarrier.equals("")) {
                country.setCarrierId(Integer.parseInt(strCarrier));
            } else {
                country.setCarrierId(-1);
            }

            country.setCarrierName(countryEl.getAttribute(ATTR_CARRIER_NAME));
            country.setServiceName(countryEl.getAttribute(ATTR_SERVICE_NAME));
            return country;
        }
    }


    

   
}
