package com.nordavik.Library.cloud.bean;

/**
 * One {name, type, value} attribute of a cloud device or action, filled by Gson.
 */
public class CloudDeviceAttribute {
    public String name;

    public String value;

    public String type;

    public CloudDeviceAttribute() {
    }

    /**
     * Parameters come as name, type, value, which is not the order the fields are declared in.
     */
    public CloudDeviceAttribute(String name, String type, String value) {
        super();
        this.name = name;
        this.type = type;
        this.value = value;
    }

}
