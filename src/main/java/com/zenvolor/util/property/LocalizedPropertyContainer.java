package com.zenvolor.util.property;

import java.util.Set;

/**
 * An object whose properties can be read and written together with their values per locale.
 */
public interface LocalizedPropertyContainer {

	/**
	 * Returns the id of the property that holds the title, or null if there is none.
	 */
	public String getIdOfTitleProperty();

	/**
	 * Returns one {@link LocalizedProperty} per property name without locale suffix.
	 */
	public Set<LocalizedProperty> getLocalizedProperties();

	/**
	 * Returns the property with the given id (a locale suffix is ignored) and its values per locale.
	 */
	public LocalizedProperty getLocalizedProperty(String id);

	/**
	 * Writes the default value and the values per locale of the given property under the id.
	 */
	public void setLocalizedProperty(String id, LocalizedProperty property);
}
