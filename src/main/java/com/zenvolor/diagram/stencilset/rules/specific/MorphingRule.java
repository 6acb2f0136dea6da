package com.zenvolor.diagram.stencilset.rules.specific;

import com.zenvolor.diagram.stencilset.rules.AbstractRule;

import java.util.ArrayList;
import java.util.List;

/**
 * Class representing morphing rules of a stencilset stencil. A morphing rule
 * defines whether the stencil of a specific role shows up in the menu which
 * is used for morphing shapes. In addition it defines the stencils which
 * appear in the morphing menu.
 * 
 */
public class MorphingRule extends AbstractRule {

    /**
     * List used to store all stencil roles which appear in the morphing menu
     * for this stencil. This is represented by an ArrayList in order to 
     * ensure that the same and unchanged order is also given within the menu.
     */
    private List<String> baseMorphs;
    /**
     * Boolean which defines whether this stencil appears in the morphing menu
     * or not. It is true by default, which means it shows up.
     */
    private boolean showInShapeMenu = true;
    /**
     * Defines whether the bounds or size of stencils should be held constant
     */
    private boolean preserveBounds = false;

    /**
     * Instantiates an empty ArrayList of base morphs and
     * calls {@link #setPreserveBounds(boolean)} with false
     * as
     * parameter.
     * 
     * @param role
     *            Role of the stencil for which this rule is created
     */
    public MorphingRule(String role) {
        super(role);
        // An ArrayList keeps insertion order, which becomes the menu order, and allows the same
        // role more than once.
        this.baseMorphs = new ArrayList<String>();
        // This repeats the field initialiser, so preserveBounds is false either way.
        this.setPreserveBounds(false);
    }

    /**
     * Adds the delivered stencil role elements to the list of stencils which
     * appear in the menu for this stencil in the specified order.
     * 
     * @param baseMorph
     *            Role of the stencil which should be added to the morph menu
     *            for this stencil.
     */
    public void addBaseMorph(String baseMorph) {
        // No duplicate check is made, so a role added twice is listed twice.
        this.baseMorphs.add(baseMorph);
    }

    /**
     * Returns all stencil roles of stencils which appear in the morphing menu.
     * 
     * @return List of all stencil roles which appear in the morphing menu of
     *         this stencil.
     */
    public List<String> getBaseMorphs() {
        // Returns the internal list, so additions or removals by the caller change this rule's
        // menu entries.
        return this.baseMorphs;
    }

    /**
     * Sets the boolean value which defines the appearance of this stencil at
     * the morphing menu.
     * 
     * @param showInShapeMenu
     *            Defines whether the stencil with the delivered role should 
     *            appear at the shape menu or not.
     */
    public void setShowInShapeMenu(boolean showInShapeMenu) {
        this.showInShapeMenu = showInShapeMenu;
    }

    /**
     * Retrieves the boolean value which defines whether the stencil with the 
     * delivered role should appear at the shape menu or not.
     * 
     * @return showInShapeMenu
     *         {@link #showInShapeMenu}
     */
    public boolean isShowInShapeMenu() {
        return this.showInShapeMenu;
    }

    /**
     * Sets the boolean value which defines whether the bounds of a stencil 
     * should be held constant or not.
     * 
     * @param preserveBounds
     *            Defines whether the bounds of a stencil should be held 
     *            constant or not.
     */
    public void setPreserveBounds(boolean preserveBounds) {
        this.preserveBounds = preserveBounds;
    }

    /**
     * Returns the boolean value whether the bounds or size of stencils should
     * be held constant. 
     * 
     * @return preserveBounds
     *         {@link #preserveBounds}
     */
    public boolean isPreserveBounds() {
        return preserveBounds;
    }
}
