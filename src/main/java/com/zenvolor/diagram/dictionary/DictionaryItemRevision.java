package com.zenvolor.diagram.dictionary;

import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * One numbered revision of a dictionary item. All revisions share getItemId, while getId names the
 * dictionary entry of this revision.
 */
public interface DictionaryItemRevision {

    /**
     * Returns the ID of that dictionary item
     * revisions current dictionary entry.
     */
    public String getId();
    
    /**
     * Returns the item id all revisions of the item
     * are related to.
     */
    public String getItemId();

    /**
     * Returns the revision number of this
     * item revision.
     */
    public int getRevisionNumber();
    
    /**
     * Returns a property of this item revision with
     * the given propertyId and the language of a certain
     * locale.
     */
    public DictionaryItemProperty getProperty(String propertyId, Locale locale);
    
    /**
     * Returns the properties of that item revision.
     */
    public Set<DictionaryItemProperty> getProperties();
    
    /**
     * Sets the order in which the languages shall
     * settle dependent names. 
     */
    public void setLanguageOrder(List<Locale> languageOrder);
    /**
     * Varargs form of the list overload above, for passing locales inline.
     */
    public void setLanguageOrder(Locale... languages);
    
    /**
     * Returns the language order of this object. 
     */
    public List<Locale> getLanguageOrder();
    
    
}
