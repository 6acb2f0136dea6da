package com.zenvolor.diagram.stencilset.property;

import com.zenvolor.util.property.meta.PropertyDefinition;

import java.util.Collection;

/**
 * A named group of property definitions that stencils include by name.
 */
public class PropertyPackage {

	private final String name;

	private final Collection<PropertyDefinition> properties;

	public PropertyPackage(String name, Collection<PropertyDefinition> properties) {
		this.name = name;
		this.properties = properties;
	}

	public String getName() {
		return name;
	}

	public Collection<PropertyDefinition> getProperties() {
		return properties;
	}
}
