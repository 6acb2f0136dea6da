/*
 * Shape contract for diagram elements, combining ShapeExtension, the generic shape typed on Shape
 * and Diagram, and PropertyContainer with direct property access by name.
 */
package com.zenvolor.diagram.model;

import com.zenvolor.util.PropertyContainer;

import java.util.Map;
import java.util.Set;

import org.oryxeditor.server.diagram.Bounds;
import org.oryxeditor.server.diagram.generic.GenericShape;

public interface Shape extends ShapeExtension, GenericShape<Shape, Diagram>, PropertyContainer {

	public Bounds getBounds();

	public Map<String, String> getPropertiesReadOnly();

	public Set<String> getPropertyNames();

	public void setProperties(Map<String, String> properties);

	@Override
	public boolean hasProperty(String id);

	/**
	 * Node resolves this name through its extension's localization before reading; getRawProperty
	 * uses the name as given.
	 */
	@Override
	public String getProperty(String name);

	/**
	 * Returns the property stored under the given name, without localizing
	 * the name.
	 */
	public String getRawProperty(String name);

	public Object getPropertyObject(String name);

	public String removeProperty(String name);

	@Override
	public String setProperty(String name, String value);

	public String setProperty(String name, Object value);
}
