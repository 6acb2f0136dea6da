/*
 * Enumerates the two usage kinds, SHAPE and PROPERTY, a dictionary item can have.
 */
package com.zenvolor.diagram.dictionary;

public enum DictionaryItemUsageType {
    SHAPE,
    PROPERTY
}
