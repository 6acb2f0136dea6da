/*
 * Declares a contract for storing, reading and testing string properties by key.
 */
package com.zenvolor.util;

public interface PropertyContainer {

    public String setProperty(String key, String value);

    public String getProperty(String key);

    public boolean hasProperty(String key);
}
