package com.zenvolor.diagram.stencilset;

import com.zenvolor.util.property.meta.PropertyDefinition;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Abstraction of a stencil set extension as defined by the Oryx framework.
 * 
 * Note that once created, the default way of adding properties, stencils etc.
 * is through the StencilSetBuilder class which automatically sets the
 * stencilset's child objects to reference their parent stencilset.
 * 
 * A stencil set is a collection of property packages and stencils.
 * 
 */
public class StencilSetExtension extends StencilSet {

  /**
   * The getters return these live sets. The setters clear and then refill them, so passing in the
   * set returned by the matching getter leaves it empty.
   */
  private Set<String> extendedStencilSets = new HashSet<String>();
  private Map<String, Set<PropertyDefinition>> roleToPropertiesMap = new HashMap<String, Set<PropertyDefinition>>();
  private Set<String> removeStencils = new HashSet<String>();
  private Set<String> removeProperties = new HashSet<String>();

  public StencilSetExtension(String namespace) {
    super(namespace);
  }

  public StencilSetExtension(StencilSet stencilset) {
    // Copies namespace, description, packages, stencils and title, but not the uri or the rules.
    // setStencils re-parents the shared Stencil objects to this extension.
    super(stencilset.getNamespace());
    this.setDescription(stencilset.getDescription());
    this.setPropertyPackages(stencilset.getPropertyPackages());
    this.setStencils(stencilset.getStencils());
    this.setTitle(stencilset.getTitle());
  }

  public StencilSetExtension(StencilSetExtension stencilSetExt) {
    this((StencilSet) stencilSetExt);
    this.setExtendedStencilSetNamespaces(stencilSetExt.getExtendedStencilSetNamespaces());
    this.setStencilsToRemove(stencilSetExt.getStencilsToRemove());
    this.setPropertiesToRemove(stencilSetExt.getPropertiesToRemove());
    for (Map.Entry<String, Set<PropertyDefinition>> entry : stencilSetExt.getRoleToPropertiesMap()
        .entrySet()) {
      // Goes through addPropertiesForRole so each role gets its own set here. The
      // PropertyDefinition objects stay shared with the source.
      this.addPropertiesForRole(entry.getKey(), entry.getValue());
    }
  }

  public Set<String> getExtendedStencilSetNamespaces() {
    return this.extendedStencilSets;
  }

  public void setExtendedStencilSetNamespaces(Collection<String> extendedStencilSets) {
    this.extendedStencilSets.clear();
    this.extendedStencilSets.addAll(extendedStencilSets);
  }

  public Set<PropertyDefinition> getPropertiesForRole(String role) {
    // Returns null for a role that has no properties.
    return this.roleToPropertiesMap.get(role);
  }

  public Map<String, Set<PropertyDefinition>> getRoleToPropertiesMap() {
    return roleToPropertiesMap;
  }

  /**
   * Adds a set of new properties for the given role. If the role has already
   * been used, this will extend the amount of properties specified for the
   * given role.
   * 
   * @param role
   * @param newProperties
   */
  public void addPropertiesForRole(String role, Collection<PropertyDefinition> newProperties) {
    Set<PropertyDefinition> properties = this.roleToPropertiesMap.get(role);
    if (properties == null) {
      properties = new HashSet<PropertyDefinition>();
      this.roleToPropertiesMap.put(role, properties);
    }
    // A definition already in the set (by equals) is not added twice.
    properties.addAll(newProperties);
  }

  /**
   * Adds a new property for the given role. If the role has already been
   * used, this will extend the amount of properties specified for the given
   * role.
   * 
   * @param role
   * @param newProperty
   */
  public void addPropertyForRole(String role, PropertyDefinition newProperty) {
    Set<PropertyDefinition> properties = this.roleToPropertiesMap.get(role);
    if (properties == null) {
      properties = new HashSet<PropertyDefinition>();
      this.roleToPropertiesMap.put(role, properties);
    }
    properties.add(newProperty);
  }

  public Set<String> getStencilsToRemove() {
    return this.removeStencils;
  }

  public void setStencilsToRemove(Collection<String> removeStencils) {
    this.removeStencils.clear();
    this.removeStencils.addAll(removeStencils);
  }

  public Set<String> getPropertiesToRemove() {
    return this.removeProperties;
  }

  public void setPropertiesToRemove(Collection<String> removeProperties) {
    this.removeProperties.clear();
    this.removeProperties.addAll(removeProperties);
  }

  @Override
  public void applyExtension(StencilSetExtension extension, boolean ignoreRemoves) {
    // The one-argument overload delegates here, so both forms throw for an extension.
    throw new RuntimeException("Can't extend a StencilSetExtension with another extension!");
  }

}
