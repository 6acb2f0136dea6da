/*
 * Lists the documentation template stencils as enum constants. Each constant carries a stencil id
 * and, optionally, the id of the property that holds its label. The answers for class, description
 * property, stencil set and matching types are the same for every constant, so only getId and
 * getIdOfLabelProperty differ between entries. Incoming id strings are compared through
 * equals(String) or getId.
 */
package com.zenvolor.diagram.stencilset.access.stencils;

import com.google.common.collect.ImmutableSet;
import com.zenvolor.diagram.stencilset.StencilClass;
import com.zenvolor.diagram.stencilset.StencilType;
import com.zenvolor.diagram.stencilset.access.StencilsetInfos;

/**
 * Use-case stencil set for documentation templates. Every entry is a node, matches no StencilType
 * and has the description property "description". toString() returns the id, not the constant
 * name.
 */
public enum DocumentationTemplateStencil implements StencilInfo {
	/**
	 * Constants built with one string get a null label property; those built with two name the
	 * label property, here "title", "label" or "text". Example: COVER_PAGE yields id "CoverPage"
	 * with label "title", while TEMPLATE yields "Template" with null.
	 */
	TEMPLATE("Template"), ALIGNMENT_CONTAINER("AlignmentContainer"), COVER_PAGE("CoverPage", "title"), DATA_OBJECTS(
			"DataObjects"), DATE("Date", "label"), DIAGRAM_ATTRIBUTE(
			"DiagramAttribute"), DIAGRAM_ATTRIBUTE_DESCRIPTION(
			"DiagramAttributeDescription"), DIAGRAM_ATTRIBUTE_MULTI(
			"DiagramAttributeMulti"), DIAGRAM_IMAGE("DiagramImage"), DIAGRAM_INFORMATION(
			"DiagramInformation"), FILE_NAME("FileName", "label"), FOLLOWING_PAGE(
			"FollowingPage"), FOOTER("Footer"), FREE_TEXT("FreeText", "text"), GLOSSARY_ENTRIES(
			"GlossaryEntries"), HEADER("Header"), HEADER_FOOTER_IMAGE(
			"HeaderFooterImage"), HEADER_FOOTER_TEXT("HeaderFooterText",
			"text"), IMAGE("Image"), IT_SYSTEMS("ITSystems"), LAST_MODIFIED(
			"LastModified", "label"), LINKED_DIAGRAM("LinkedDiagrams"), LINKING_DIAGRAMS(
			"LinkingDiagrams"), LINKED_DOCUMENTS("LinkedDocuments"), LIST_ELEMENTS(
			"ListElements"), LIST_ELEMENTS_ATTRIBUTE("ListElementsAttribute"), LIST_ELEMENTS_ATTRIBUTE_MULTI(
			"ListElementsAttributeMulti"), LIST_ELEMENTS_DATA_OBJECTS(
			"ListElementsDataObjects", "title"), LIST_ELEMENTS_ELEMENT_TYPE(
			"ListElementsElementType", "title"), LIST_ELEMENTS_GLOSSARY(
			"ListElementsGlossary", "title"), LIST_ELEMENTS_IT_SYSTEMS(
			"ListElementsITSystems", "title"), LIST_ELEMENTS_ROLES(
			"ListElementsRoles", "title"), META_BLOCK("MetaBlock", "label"), PAGE_BREAK(
			"PageBreak"), PAGE_NUMBER("PageNumber", "label"), PARTICIPANTS(
			"Participants"), PROCESS_RESULTS("ProcessResults"), PROCESS_TRIGGERS(
			"ProcessTriggers"), SECTION("Section", "title"), SECTION_PER_DIAGRAM(
			"SectionPerDiagram", "title"), SECTION_PER_DIRECTORY(
			"SectionPerDirectory", "title"), SECTION_PER_PROCESS(
			"SectionPerProcess", "title"), ZENVOLOR_LOGO("ZenvolorLogo"), TABLE(
			"Table"), TABLE_CELL("TableCell", "title"), TABLE_COLUMN(
			"TableColumn", "title"), TABLE_ELEMENTS("TableElements"), TABLE_ELEMENTS_ATTRIBUTE(
			"TableElementsAttribute", "title"), TABLE_ELEMENTS_ATTRIBUTE_MULTI(
			"TableElementsAttributeMulti", "title"), TABLE_ELEMENTS_DATA_OBJECTS(
			"TableElementsDataObjects", "title"), TABLE_ELEMENTS_ELEMENT_TYPE(
			"TableElementsElementType", "title"), TABLE_ELEMENTS_GLOSSARY(
			"TableElementsGlossary", "title"), TABLE_ELEMENTS_INDEX(
			"TableElementsIndex", "title"), TABLE_ELEMENTS_IT_SYSTEMS(
			"TableElementsITSystems", "title"), TABLE_ELEMENTS_ROLES(
			"TableElementsRoles", "title"), TABLE_ROW("TableRow"), TABLE_OF_CONTENTS(
			"TableOfContents", "title"), TABLE_ORIGIN("TableOrigin"), TABLE_REVISIONS(
			"TableRevisions"), TOC_PART("TOCPart", "title"), VERSION(
			"Version", "label");

	public static final String PROP_DESCRIPTION = "description";

	private final String id;
	/**
	 * Null when the constant was declared with only an id, so callers of getIdOfLabelProperty must
	 * handle a null result.
	 */
	private final String labelId;

	private DocumentationTemplateStencil(String id) {
		this.id = id;
		labelId = null;
	}

	private DocumentationTemplateStencil(String id, String labelId) {
		this.id = id;
		this.labelId = labelId;
	}

	/**
	 * Overloads rather than overrides Object.equals, so Java picks it only when the argument's
	 * static type is String; an argument typed as Object falls back to identity comparison. The
	 * match here is exact and case-sensitive, and a null argument gives false because id is never
	 * null.
	 */
	public boolean equals(String stencilId) {
		return id.equals(stencilId);
	}

	public String getId() {
		return id;
	}

	@Override
	public String toString() {
		return id;
	}

	public StencilClass getStencilClass() {
		return StencilClass.NODE;
	}

	public String getIdOfLabelProperty() {
		return labelId;
	}

	public String getIdOfDescriptionProperty() {
		return PROP_DESCRIPTION;
	}

	public StencilsetInfos getStencilsetInfo() {
		return StencilsetInfos.DOCUMENTATION_TEMPLATE;
	}

	/**
	 * An empty set for every constant: none of these stencils declares a StencilType it
	 * corresponds to.
	 */
	public ImmutableSet<StencilType> getMatchingTypes() {
		return ImmutableSet.of();
	}
}
