package com.zenvolor.diagram;

import java.util.Locale;

public class DiagramConstants {

	/**
	 * This constant is null, so comparing a locale with it needs == or a null check; calling
	 * equals on it throws a NullPointerException.
	 */
	public static final Locale NON_MULTILANG_LOCALE = null;

	public static final String ORYX_PREFIX = "oryx-";

	public static final String JSON_COORD_Y = "y";
	public static final String JSON_COORD_X = "x";
	public static final String JSON_DIAGRAM_OFFSET = "offset";

	public static final String JSON_DIAGRAM_ORIENTATION = "orientation";
	/**
	 * Key to the properties of the item, stencil or anything
	 */
	public static final String JSON_SHAPE_PROPERTIES = "properties";
	
	/**
	 * Key to displayed formats of the item, stencil or anything
	 */
	public static final String JSON_SHAPE_FORMATS = "formats";
	
	/**
	 * Key to the glossary terms of the item, stencil or anything
	 */
	public static final String JSON_SHAPE_GLOSSARYLINKS = "glossaryLinks";
	
	/**
	 * Key to the dirty states of all the labels of the item, stencil or anything
	 */
	public static final String JSON_SHAPE_DIRTY_STATES = "labelDirtyStates";
	
	public static final String JSON_SHAPE_LAYERS = "layers";
	
	/**
	 * Used for stencil sets which are not multi languages.
	 */
	public static final String JSON_VALUE_NON_MULTILANG = "none";
	
	public static final String JSON_DIAGRAM_LANGUAGE = "language";
	
	/**
	 * These two keys differ only in letter case. JSON keys are case-sensitive, so "defaultFormats"
	 * and "defaultformats" name separate entries.
	 */
	public static final String JSON_DIAGRAM_DEFAULT_FORMATS2 = "defaultFormats";
    public static final String JSON_DIAGRAM_DEFAULTFORMATS = "defaultformats";
	
	public static final String JSON_DEFAULT_FORMATS_ROLES = "roles";
	public static final String JSON_DIAGRAM_GLOSSARYLINK_REVS = "glossaryLinkRevisions";
	

}
