/*
 * Holds a stencil set's rules in five lists, one per rule kind, each starting empty. Setters
 * replace a list's contents in place instead of swapping the list, and getters return the live
 * list, so caller changes are seen here. The copy constructor builds new lists that share the same
 * rule objects.
 */
package com.zenvolor.diagram.stencilset.rules;

import com.zenvolor.diagram.stencilset.rules.specific.CardinalityRule;
import com.zenvolor.diagram.stencilset.rules.specific.ConnectionRule;
import com.zenvolor.diagram.stencilset.rules.specific.ContainmentRule;
import com.zenvolor.diagram.stencilset.rules.specific.LayoutRule;
import com.zenvolor.diagram.stencilset.rules.specific.MorphingRule;

import java.util.ArrayList;
import java.util.List;

public class Rules {

	private List<CardinalityRule> cardinalityRules = new ArrayList<CardinalityRule>();
	private List<ConnectionRule> connectionRules = new ArrayList<ConnectionRule>();
	private List<ContainmentRule> containmentRules = new ArrayList<ContainmentRule>();
	private List<LayoutRule> layoutRules = new ArrayList<LayoutRule>();
	private List<MorphingRule> morphingRules = new ArrayList<MorphingRule>();

	public Rules() {
		
	}
	
	// Makes a clone of the given Rules instance, but the *RULE objects are not cloned
	public Rules(Rules rules) {
		// New lists mean later setter calls on either instance leave the other's lists unchanged,
		// though edits to a shared rule object show in both.
		this.cardinalityRules = new ArrayList<>(rules.cardinalityRules);
		this.connectionRules = new ArrayList<>(rules.connectionRules);
		this.containmentRules = new ArrayList<>(rules.containmentRules);
		this.layoutRules = new ArrayList<>(rules.layoutRules);
		this.morphingRules = new ArrayList<>(rules.morphingRules);		
	}
	
	/**
	 * Clearing before addAll keeps the same list instance, so a list obtained earlier from the
	 * getter shows the new contents. Passing that same live list here empties it, because it is
	 * cleared before being copied.
	 */
	public void setCardinalityRules( List<CardinalityRule> cardinalityRules ) {
		this.cardinalityRules.clear();
		this.cardinalityRules.addAll( cardinalityRules );
	}

	/**
	 * Returns the stored list itself, not a copy, so adding to it changes these rules directly.
	 */
	public List<CardinalityRule> getCardinalityRules() {
		return this.cardinalityRules;
	}

	public void setConnectionRules( List<ConnectionRule> connectionRules ) {
		this.connectionRules.clear();
		this.connectionRules.addAll( connectionRules );
	}

	public List<ConnectionRule> getConnectionRules() {
		return this.connectionRules;
	}

	public void setContainmentRules(List<ContainmentRule> containmentRules ) {
		this.containmentRules.clear();
		this.containmentRules.addAll( containmentRules );
	}

	public List<ContainmentRule> getContainmentRules() {
		return this.containmentRules;
	}

	public void setLayoutRules(List<LayoutRule> layoutRules ) {
		this.layoutRules.clear();
		this.layoutRules.addAll( layoutRules );
	}

	public List<LayoutRule> getLayoutRules() {
		return this.layoutRules;
	}

	public void setMorphingRules(List<MorphingRule> morphingRules ) {
		this.morphingRules.clear();
		this.morphingRules.addAll( morphingRules );
	}

	public List<MorphingRule> getMorphingRules() {
		return this.morphingRules;
	}
}
