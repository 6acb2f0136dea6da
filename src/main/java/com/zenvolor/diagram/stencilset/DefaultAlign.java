/*
 * Holds a stencil's default alignment in one of two forms: a single compass value (simpleAlign),
 * or a list of AlignItem entries. Each entry ties an alignment to a parent role and a stencil
 * orientation, and also carries a default alignment for children. Both constructors start with an
 * empty, mutable item list, and the string constructor also parses the simple value.
 */
package com.zenvolor.diagram.stencilset;

import com.zenvolor.diagram.Orientation;

import java.util.ArrayList;
import java.util.List;

/**
 * Entity class which represents a stencil's information
 * about default align or
 * (alternatively) about an item (with a specific role) in its parent (diagram).
 */
public class DefaultAlign {

	public static enum Align {
		north,
		east,
		south,
		west,
		northeast,
		northwest,
		southeast,
		southwest
	}
	
	public static class AlignItem {
		
		private Align align = null;
		private String parentRole = null;
		private Orientation stencilOrientation = null;
		
		private Align childrenDefaultAlign = null;
		
		public AlignItem() {
			
		}
		
		public void setAlign(Align align) {
			this.align = align;
		}
		
		public Align getAlign(){
			return this.align;
		}
		
		public void setParentRole(String roleRef){
			this.parentRole = roleRef;
		}
		
		public String getParentRole(){
			return this.parentRole;
		}
		
		public Orientation getStencilOrientation(){
			return this.stencilOrientation;
		}

		public void setStencilOrientation(Orientation orientation){
			this.stencilOrientation = orientation;
		}
		
		public void setChildrenDefaultAlign(Align align) {
			childrenDefaultAlign = align;
		}
		
		public Align getChildrenDefaultAlign() {
			return this.childrenDefaultAlign;
		}
		
	}
	
	
	private Align simpleAlign = null;
		
	private List<AlignItem> alignItems;
	
	/**
	 * Align.valueOf matches constant names exactly, so "north" gives north, while "North" or "up"
	 * throw IllegalArgumentException and leave simpleAlign null.
	 */
	public DefaultAlign(String defaultAlign) {
		basicInit();
		try {
			setSimpleAlign(Align.valueOf(defaultAlign));
		} catch (IllegalArgumentException e) {
			setSimpleAlign(null);
		}
	}
	
	public DefaultAlign() {
		basicInit();
	}

	/**
	 * Creating the list here lets addAlignItem append without a null check on alignItems.
	 */
	private void basicInit(){
		setAlignItems(new ArrayList<AlignItem>());
		simpleAlign = null;
	}
	
	public void setSimpleAlign(Align simpleAlign) {
		this.simpleAlign = simpleAlign;
	}
	
	public Align getSimpleAlign() {
		return simpleAlign;
	}
	
	/**
	 * The list is stored as given, so later addAlignItem calls append to the caller's list.
	 */
	public void setAlignItems(List<AlignItem> alignItems) {
		this.alignItems = alignItems;
	}
	
	public List<AlignItem> getAlignItems(){
		return this.alignItems;
	}
	
	/**
	 * A null item is refused with false. Otherwise the result of the list's add is returned, which
	 * is true for an ArrayList.
	 */
	public boolean addAlignItem(AlignItem item) {
		if (item == null) {
			return false;
		}
		return alignItems.add(item);
	}
	
	
	
}
