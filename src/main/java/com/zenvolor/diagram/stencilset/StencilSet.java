package com.zenvolor.diagram.stencilset;

import com.zenvolor.diagram.Orientation;
import com.zenvolor.diagram.stencilset.exception.IllegalStencilsetExtensionException;
import com.zenvolor.diagram.stencilset.property.PropertyPackage;
import com.zenvolor.diagram.stencilset.rules.Rules;
import com.zenvolor.diagram.stencilset.rules.specific.LayoutRule;
import com.zenvolor.util.property.meta.PropertyDefinition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Abstraction of a stencil set as defined by the Oryx framework.
 * 
 * Note that once created, the default way of adding properties, stencils etc.
 * is through the StencilSetBuilder class which automatically sets the
 * stencilset's child objects to reference their parent stencilset.
 * 
 * A stencil set is a collection of property packages and stencils.
 * 
 */
public class StencilSet {

  /**
   * Stencils are kept in two maps keyed by id. addStencil keeps each id in at most one of them.
   */
  private static final Logger LOGGER = Logger.getLogger(StencilSet.class); 
  
  private String description;

  // URI pointing to the location of the stencilset json definition
  private String uri;
  private String namespace;

  private Map<String, PropertyPackage> propertyPackages;
  private Map<String, Stencil> nodes;
  private Map<String, Stencil> edges;
  private String title;
  private Set<String> appliedExtensions;
  private Rules rules;

  public StencilSet(String namespace) {
    this(namespace, null);
  }

  public StencilSet(String namespace, String uri) {
    this.uri = uri;
    this.namespace = namespace;
    this.propertyPackages = new HashMap<String, PropertyPackage>();
    this.nodes = new HashMap<String, Stencil>();
    this.edges = new HashMap<String, Stencil>();
    this.appliedExtensions = new HashSet<String>();
    
    // Insert default extensions
    if(namespace != null) {
      // The choreography set counts its choreography extension as already applied. A later
      // applyExtension with that extension namespace therefore returns early and adds nothing.
      if(namespace.equals("http://b3mn.org/stencilset/bpmn2.0choreography#")) {
        this.appliedExtensions.add("http://oryx-editor.org/stencilsets/extensions/bpmn2.0choreography#");
      }
    }
  }

  /**
   * The maps are new, so adding or removing stencils here leaves the source set unchanged. The
   * Stencil and PropertyPackage objects themselves are shared.
   */
  public StencilSet(StencilSet existing) {
    this.title = existing.title;
    this.description = existing.description;
    this.uri = existing.uri;
    this.namespace = existing.namespace;
    this.propertyPackages = new HashMap<String, PropertyPackage>(existing.propertyPackages);
    this.nodes = new HashMap<String, Stencil>(existing.nodes);
    this.edges = new HashMap<String, Stencil>(existing.edges);
    this.appliedExtensions = new HashSet<String>(existing.appliedExtensions);
    this.rules = existing.rules == null ? null : new Rules(existing.rules);
  }
  
  /**
   * Applies the given extension to this stencilset.
   * 
   * @param extension
   * @throws IllegalStencilsetExtensionException
   *           if the extension doesn't extend this stencil set.
   */
  public void applyExtension(StencilSetExtension extension)
      throws IllegalStencilsetExtensionException {
    applyExtension(extension, false);
  }

  /**
   * Applies the given extension to this stencilset.
   * 
   * @param extension
   * @param ignoreRemoves
   *          if set to true, elements to remove in the extension will be
   *          ignored.
   * @throws IllegalStencilsetExtensionException
   *           if the extension doesn't extend this stencil set.
   */
  public void applyExtension(StencilSetExtension extension, boolean ignoreRemoves)
      throws IllegalStencilsetExtensionException {
    // Check if the extension is a valid extension of this stencilset
    if (!extension.getExtendedStencilSetNamespaces().contains(this.namespace)) {
      throw new IllegalStencilsetExtensionException(extension.getNamespace(), this.namespace);
    }
    
    // If the extension has already been applied, then we don't want to apply it again
    if(this.hasExtensionBeenApplied(extension.getNamespace())) {
      // Repeat calls with the same extension namespace do nothing, so role properties are never
      // added twice.
      return;
    }

    // Unless ignoreRemoves is set, the stencils and properties the extension removes are removed
    if (!ignoreRemoves) {
      for (String stencilId : extension.getStencilsToRemove()) {
        removeStencil(stencilId);
      }
      for (Stencil stencil : this.getStencils()) {
        stencil.getPropertyIds().removeAll(extension.getPropertiesToRemove());
      }
    }

    // Add all new stencils to the stencilset
    for (Stencil newStencil : extension.getStencils()) {
      // New stencils are added before role properties are handed out, so they also receive the
      // properties for their roles. A stencil whose id already exists replaces the old one and is
      // re-parented to this set.
      addStencil(newStencil);
    }

    // Add the new properties to the existing stencils based on their roles
    for (Map.Entry<String, Set<PropertyDefinition>> entry : extension.getRoleToPropertiesMap()
        .entrySet()) {
      // This matches role names and also stencil ids, so a key equal to a stencil id extends that
      // single stencil.
      Collection<Stencil> extendedStencils = this.getStencilsByRole(entry.getKey());
      for (Stencil stencil : extendedStencils) {
        for (PropertyDefinition newProperty : entry.getValue()) {
          // TODO We need to check if there is already a property with the same id!!!
          stencil.addProperty(newProperty);
        }
      }
    }
    
    // Mark the extension as applied
    this.appliedExtensions.add(extension.getNamespace());
  }
  
  public boolean hasExtensionBeenApplied(String extensionNamespace) {
    return this.appliedExtensions.contains(extensionNamespace);
  }
  
  public List<Stencil> getStencilsByRole(String roleName) {
    List<Stencil> stencils = new ArrayList<Stencil>();
    for (Stencil stencil : this.getStencils()) {
      // A stencil id counts as a role name too. The list is built fresh on each call and is empty
      // when nothing matches.
      if (stencil.hasRole(roleName) || stencil.getId().equals(roleName)) {
        stencils.add(stencil);
      }
    }
    return stencils;
  }


  public String getDescription() {
    return this.description;
  }

  /**
   * This is a live view of the map values, so removals through it change this set. getNodes
   * behaves the same way.
   */
  public Collection<Stencil> getEdges() {
    return this.edges.values();
  }

  public String getNamespace() {
    return this.namespace;
  }

  public Collection<Stencil> getNodes() {
    return this.nodes.values();
  }

  public PropertyPackage getPropertyPackage(String packageName) {
    return this.propertyPackages.get(packageName);
  }

  public Collection<PropertyPackage> getPropertyPackages() {
    return this.propertyPackages.values();
  }

  /**
   * Nodes are looked up first. An id held in neither map yields null.
   */
  public Stencil getStencil(String id) {
    if (this.nodes.containsKey(id)) {
      return this.nodes.get(id);
    } else {
      return this.edges.get(id);
    }
  }

  public Collection<Stencil> getStencils() {
    // Returns a new list with nodes before edges. Changes to the list do not affect this set.
    Collection<Stencil> stencils = new ArrayList<Stencil>(this.nodes.values());
    stencils.addAll(this.edges.values());
    return stencils;
  }

  public String getTitle() {
    return this.title;
  }

  public String getUri() {
    return this.uri;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  /**
   * The map is cleared first. Packages are keyed by name, so when names repeat the last package
   * wins.
   */
  public void setPropertyPackages(Collection<PropertyPackage> propertyPackages) {
    this.propertyPackages.clear();
    for (PropertyPackage propertyPackage : propertyPackages) {
      this.propertyPackages.put(propertyPackage.getName(), propertyPackage);
    }
  }

  public void setStencils(Collection<Stencil> stencils) {
    this.edges.clear();
    this.nodes.clear();
    for (Stencil stencil : stencils) {
      addStencil(stencil);
    }
  }

  /**
   * Adds the given stencil to the stencilset and sets stencil.stencilset to
   * this stencilset.
   * 
   * If a stencil with the same id as the new stencil has already been
   * added, it will be replaced.
   * 
   * @param newStencil
   */
  public void addStencil(Stencil newStencil) {
    String key = newStencil.getId();
    // Removing the id from the other map stops an id from being both a node and an edge. For
    // example, re-adding a node id as EDGE moves it to the edges.
    switch (newStencil.getType()) {
    case EDGE:
      this.nodes.remove(key);
      this.edges.put(key, newStencil);
      break;
    case NODE:
      this.edges.remove(key);
      this.nodes.put(key, newStencil);
      break;
    default:
      throw new RuntimeException("Discovered unknown stencil type: " + newStencil.getType());
    }
    newStencil.setStencilSet(this);
  }
  
  /**
   * Nodes are tried first, and the removed stencil is detached from this set. An unknown id does
   * nothing.
   */
  public void removeStencil(String stencilId) {
    Stencil removed = this.nodes.remove(stencilId);
    if(removed == null) {
      removed = this.edges.remove(stencilId);
    }
    if(removed != null) {
      removed.setStencilSet(null);
    }
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setUri(String uri) {
    this.uri = uri;
  }

  public void setRules(Rules rules) {
    this.rules = rules;
  }
  
  public Rules getRules() {
    return this.rules;
  }
  
  
  /**
   * Get the layouting in weights for this ShapeStencil and EdgeStencil.
   * @param toShapeStencil the Stencil of the toShape
   * @param edgeStencil the stencil of the edge
   */
  public Map<LayoutRule.AttachmentPosition, Double> getLayoutingInWeights(Stencil toShapeStencil, Stencil edgeStencil, Orientation diagramOrientation) {
    // Default weights are used when there are no rules, or when no rule matches any of the shape's
    // roles.
    if (getRules() == null) {
      LOGGER.warn("StencilSet contains no layouting rules");
      return LayoutRule.getDefaultWeights();
    }
    
    
    List<LayoutRule> layoutRules = getRules().getLayoutRules();
    
    // find LayoutRule which matches the node with the given role
    LayoutRule layoutRule = null;
    // The first rule whose role is one of the shape's roles is used, so the order of the rule list
    // matters.
    for (LayoutRule tempLayoutRule : layoutRules) {
      if (toShapeStencil.getRoles().contains(tempLayoutRule.getRole())) {
        layoutRule = tempLayoutRule;
        break;
      }
    }
    if (layoutRule == null) {
      LOGGER.warn("StencilSet contains no layouting rule for fromShapeStencil of type "+toShapeStencil.getId());
      return LayoutRule.getDefaultWeights();
    }
    
    
    Map<LayoutRule.AttachmentPosition, Double> map = null;
    // Every edge role is tried without a break, so the last role that yields weights wins. The
    // rule's default in-weights apply only when no role yields any.
    for(String s : edgeStencil.getRoles()) {
      Map<LayoutRule.AttachmentPosition, Double> temp = layoutRule.getInWeights(diagramOrientation, s);
      if(temp != null) {        
        map = temp;
      }
    }
    if (map == null) {
      map = layoutRule.getDefaultInWeights(diagramOrientation);
    }
    


    
    return map;
  }
  
  /**
   * Get the layouting out weights for this ShapeStencil and EdgeStencil.
   * @param fromShapeStencil the Stencil of the fromShape
   * @param edgeStencil the stencil of the edge
   */
  public Map<LayoutRule.AttachmentPosition, Double> getLayoutingOutWeights(Stencil fromShapeStencil, Stencil edgeStencil, Orientation diagramOrientation) {
    if (getRules() == null) {
      LOGGER.warn("StencilSet contains no layouting rules");
      return LayoutRule.getDefaultWeights();
    }
    
    
    List<LayoutRule> layoutRules = getRules().getLayoutRules();
    
    // find LayoutRule which matches the node with the given role
    LayoutRule layoutRule = null;
    for (LayoutRule tempLayoutRule : layoutRules) {
      if (fromShapeStencil.getRoles().contains(tempLayoutRule.getRole())) {
        layoutRule = tempLayoutRule;
        break;
      }
    }
    if (layoutRule == null) {
      LOGGER.warn("StencilSet contains no layouting rule for fromShapeStencil of type "+fromShapeStencil.getId());
      return LayoutRule.getDefaultWeights();
    }
    
    
    // get Weights for the edge role if exists

    Map<LayoutRule.AttachmentPosition, Double> map = null;
    // As with in-weights, the last edge role that yields weights wins. The default out-weights are
    // used only when no role yields any.
    for(String s : edgeStencil.getRoles()) {
      Map<LayoutRule.AttachmentPosition, Double> temp = layoutRule.getOutWeights(diagramOrientation, s);
      if(temp != null) {        
        map = temp;
      }
    }

    if (map == null) {
      map = layoutRule.getDefaultOutWeights(diagramOrientation);
    }
    


    return map;
  }
  
  public Map<String, Collection<String>> getPropertyIdsPerStencil() {
    Map<String, Collection<String>> props = new HashMap<String, Collection<String>>();
    // The two maps never share an id, so edge entries never overwrite node entries.
    for(Map.Entry<String, Stencil> e : nodes.entrySet()) {
      props.put(e.getKey(), e.getValue().getPropertyIds());
    }
    for(Map.Entry<String, Stencil> e : edges.entrySet()) {
      props.put(e.getKey(), e.getValue().getPropertyIds());
    }
    return props;
  }
  
  public Map<String, Collection<String>> getMultiLanguagePropertyIdsPerStencil() {
    Map<String, Collection<String>> props = new HashMap<String, Collection<String>>();
    for(Map.Entry<String, Stencil> e : nodes.entrySet()) {
      props.put(e.getKey(), e.getValue().getMultiLanguagePropertyIds());
    }
    for(Map.Entry<String, Stencil> e : edges.entrySet()) {
      props.put(e.getKey(), e.getValue().getMultiLanguagePropertyIds());
    }
    return props;
  }
}
