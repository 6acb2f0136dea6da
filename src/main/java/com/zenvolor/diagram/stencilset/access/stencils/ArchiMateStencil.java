/*
 * Enumerates the ArchiMate stencils the program knows. Each constant pairs a stencil id with
 * whether it is drawn as a node or an edge, and with the coarse StencilTypes it can stand for.
 * Every constant reports the ARCHIMATE stencil set. toString and equals(String) both work on the
 * stencil id, so a stencil can be matched against an id string read from a diagram. Label and
 * description property ids are the same for all constants except NOTE, which names its text
 * property "note" and has no description property.
 */
package com.zenvolor.diagram.stencilset.access.stencils;

import com.google.common.collect.ImmutableSet;
import com.zenvolor.diagram.stencilset.StencilClass;
import com.zenvolor.diagram.stencilset.StencilType;
import com.zenvolor.diagram.stencilset.access.StencilsetInfos;

public enum ArchiMateStencil implements StencilInfo {

	// Diagram
	DIAGRAM("ArchimateDiagram", StencilClass.NODE),
	// Business Layer
	BUS_PROCESS("BusinessProcess", StencilClass.NODE, StencilType.ACTIVITY),
	/**
	 * Node entries list every StencilType they can match, and a constant may list several, as
	 * BusinessInterface does with IT_SYSTEM and OTHER; getMatchingTypes returns them in the order
	 * written.
	 */
	BUS_ACTOR("BusinessActor", StencilClass.NODE, StencilType.ORGANIZATION),
	BUS_ROLE("BusinessRole", StencilClass.NODE, StencilType.ORGANIZATION),
	BUS_COLLABORATION("BusinessCollaboration", StencilClass.NODE, StencilType.ORGANIZATION),
	BUS_INTERFACE("BusinessInterface", StencilClass.NODE, StencilType.IT_SYSTEM, StencilType.OTHER),
	BUS_FUNCTION("BusinessFunction", StencilClass.NODE, StencilType.ACTIVITY),
	BUS_SERVICE("BusinessService", StencilClass.NODE, StencilType.ACTIVITY, StencilType.OTHER),
	BUS_INTERACTION("BusinessInteraction", StencilClass.NODE, StencilType.ACTIVITY),
	BUS_CONTRACT("Contract", StencilClass.NODE, StencilType.DOCUMENT),
	BUS_OBJECT("BusinessObject", StencilClass.NODE, StencilType.DOCUMENT, StencilType.OTHER),
	BUS_EVENT("BusinessEvent", StencilClass.NODE, StencilType.EVENT),
	// Application Layer
	APP_COMPONENT("ApplicationComponent", StencilClass.NODE, StencilType.IT_SYSTEM),
	APP_COLLABORATION("ApplicationCollaboration", StencilClass.NODE, StencilType.IT_SYSTEM),
	APP_INTERFACE("ApplicationInterface", StencilClass.NODE, StencilType.IT_SYSTEM),
	APP_FUNCTION("ApplicationFunction", StencilClass.NODE, StencilType.IT_SYSTEM, StencilType.ACTIVITY),
	APP_SERVICE("ApplicationService", StencilClass.NODE, StencilType.IT_SYSTEM, StencilType.ACTIVITY),
	APP_INTERACTION("ApplicationInteraction", StencilClass.NODE, StencilType.IT_SYSTEM, StencilType.ACTIVITY),
	APP_DATA_OBJECT("DataObject", StencilClass.NODE, StencilType.DOCUMENT),
	// Technology Layer
	TECH_NODE("Node", StencilClass.NODE, StencilType.IT_SYSTEM),
	TECH_INTERFACE("InfrastructureInterface", StencilClass.NODE, StencilType.IT_SYSTEM),
	TECH_FUNCTION("InfrastructureFunction", StencilClass.NODE, StencilType.IT_SYSTEM, StencilType.ACTIVITY),
	TECH_SERVICE("InfrastructureService", StencilClass.NODE, StencilType.IT_SYSTEM, StencilType.ACTIVITY),
	TECH_ARTIFACT("Artifact", StencilClass.NODE, StencilType.DOCUMENT),
	TECH_PROCESS("TechnologyProcess", StencilClass.NODE, StencilType.ACTIVITY),
	// Relationships
	SPECIALIZATION("Specialization", StencilClass.EDGE),
	/**
	 * Relationship constants are EDGE stencils and pass no StencilType, so their matching set is
	 * empty.
	 */
	COMPOSITION("Composition", StencilClass.EDGE),
	AGGREGATION("Aggregation", StencilClass.EDGE),
	ASSIGNMENT("Assignment", StencilClass.EDGE),
	REALIZATION("Realization", StencilClass.EDGE),
	TRIGGERING("Triggering", StencilClass.EDGE),
	FLOW("Flow", StencilClass.EDGE),
	ASSOCIATION("Association", StencilClass.EDGE),
	/**
	 * The id is "Usedby" with a lower-case b; equals(String) compares ids case-sensitively, so
	 * "UsedBy" would not match this constant.
	 */
	USED_BY("Usedby", StencilClass.EDGE),
	ACCESS("Access", StencilClass.EDGE),
	INFLUENCE("Influence", StencilClass.EDGE),
	// Further Business Layer elements
	BUS_REPRESENTAION("Representation", StencilClass.NODE, StencilType.DOCUMENT, StencilType.OTHER),
	BUS_MEANING("Meaning", StencilClass.NODE, StencilType.GOAL, StencilType.REQUIREMENT, StencilType.OTHER),
	BUS_VALUE("Value", StencilClass.NODE, StencilType.GOAL, StencilType.REQUIREMENT, StencilType.OTHER),
	BUS_PRODUCT("Product", StencilClass.NODE, StencilType.DOCUMENT, StencilType.GOAL, StencilType.OTHER),
	BUS_LOCATION("Location", StencilClass.NODE, StencilType.ORGANIZATION, StencilType.OTHER),
	// Further Application Layer elements
	APP_EVENT("ApplicationEvent", StencilClass.NODE, StencilType.EVENT),
	APP_PROCESS("ApplicationProcess", StencilClass.NODE, StencilType.ACTIVITY),
	// Further Technology Layer elements
	TECH_DEVICE("Device", StencilClass.NODE, StencilType.IT_SYSTEM),
	TECH_SYSTEM_SOFTWARE("SystemSoftware", StencilClass.NODE, StencilType.IT_SYSTEM),
	TECH_NETWORK("Network", StencilClass.NODE, StencilType.IT_SYSTEM),
	TECH_COMMUNICATION_PATH("CommunicationPath", StencilClass.NODE, StencilType.IT_SYSTEM),
	TECH_DISTRIBUTION_NETWORK("DistributionNetwork", StencilClass.NODE, StencilType.ORGANIZATION, StencilType.OTHER),
	TECH_COLLABORATION("TechnologyCollaboration", StencilClass.NODE, StencilType.ORGANIZATION, StencilType.IT_SYSTEM),
	TECH_INTERACTION("TechnologyInteraction", StencilClass.NODE, StencilType.ACTIVITY),
	TECH_EVENT("TechnologyEvent", StencilClass.NODE, StencilType.EVENT),
	// Physical Elements (part of Technology Layer)
	MATERIAL("Material", StencilClass.NODE, StencilType.OTHER),
	EQUIPMENT("Equipment", StencilClass.NODE, StencilType.IT_SYSTEM, StencilType.OTHER),
	FACILITY("Facility", StencilClass.NODE, StencilType.ORGANIZATION, StencilType.OTHER),
	// Grouping and other Relations
	GROUP("Group", StencilClass.NODE, StencilType.ANY),
	/**
	 * GROUP and both junction kinds match StencilType.ANY rather than listing concrete types.
	 */
	JUNCTION("Junction", StencilClass.NODE, StencilType.ANY),
	JUNCTION_OR("OrJunction", StencilClass.NODE, StencilType.ANY),
	/**
	 * NOTE passes no StencilType and is the one constant whose label and description properties
	 * differ from the defaults in the getters below.
	 */
	NOTE("Note", StencilClass.NODE),
	// MOT = Motivation
	MOT_STEAKHOLDER("Stakeholder", StencilClass.NODE, StencilType.ORGANIZATION),
	MOT_DRIVER("Driver", StencilClass.NODE, StencilType.GOAL, StencilType.OTHER),
	MOT_ASSESSMENT("Assessment", StencilClass.NODE, StencilType.REQUIREMENT, StencilType.OTHER),
	MOT_GOAL("Goal", StencilClass.NODE, StencilType.GOAL),
	MOT_REQUIREMENT("Requirement", StencilClass.NODE, StencilType.REQUIREMENT),
	MOT_CONSTRAINT("Constraint", StencilClass.NODE, StencilType.GOAL, StencilType.REQUIREMENT, StencilType.OTHER),
	MOT_PRINCIPLE("Principle", StencilClass.NODE, StencilType.GOAL, StencilType.REQUIREMENT, StencilType.OTHER),
	MOT_OUTCOME("Outcome", StencilClass.NODE, StencilType.GOAL, StencilType.OTHER),
	// IMPL = Implementation Layer
	IMPL_WORKPACKAGE("WorkPackage", StencilClass.NODE, StencilType.OTHER),
	IMPL_DELIVERABLE("Deliverable", StencilClass.NODE, StencilType.DOCUMENT, StencilType.OTHER),
	IMPL_PLATEAU("Plateau", StencilClass.NODE, StencilType.OTHER),
	IMPL_GAP("Gap", StencilClass.NODE, StencilType.REQUIREMENT, StencilType.OTHER),
	IMPL_EVENT("ImplementationEvent", StencilClass.NODE, StencilType.EVENT),
	// Strategy Layer
	CAPABILITY("Capability", StencilClass.NODE, StencilType.ACTIVITY, StencilType.OTHER),
	RESOURCE("Resource", StencilClass.NODE, StencilType.ORGANIZATION, StencilType.DOCUMENT, StencilType.OTHER),
	COURSE_OF_ACTION("CourseOfAction", StencilClass.NODE, StencilType.ACTIVITY, StencilType.OTHER);

	/**
	 * Stencil id as used in the ArchiMate stencil set; it is returned by getId and toString and
	 * compared by equals(String).
	 */
	private String stencilId;
	private StencilClass stencilClass;
	/**
	 * Types this stencil can stand for; empty for constants that pass none.
	 */
	private ImmutableSet<StencilType> matchingTypes;

	/**
	 * Copies the varargs types into an immutable set. A duplicate type in the list would appear
	 * once, and a constant written with no types gets an empty array and thus an empty set.
	 */
	private ArchiMateStencil(String stencilId, StencilClass stencilClass, StencilType... types) {
		this.stencilId = stencilId;
		this.stencilClass = stencilClass;

		// An explicit null array, as opposed to no arguments, is turned into an empty set; both
		// branches leave matchingTypes non-null.
		if (types == null) {
			this.matchingTypes = ImmutableSet.of();
		} else {
			this.matchingTypes = ImmutableSet.<StencilType> builder().add(types).build();
		}
	}

	@Override
	public String getIdOfLabelProperty() {
		// Every constant stores its label in "name" except NOTE, whose text lives in "note".
		switch (this) {
			case NOTE:
				return "note";
			default:
				return "name";
		}
	}

	@Override
	public String getIdOfDescriptionProperty() {
		// NOTE has no description property, so callers must handle a null id here; all other
		// constants use "documentation".
		switch (this) {
			case NOTE:
				return null;
			default:
				return "documentation";
		}
	}

	@Override
	public StencilsetInfos getStencilsetInfo() {
		return StencilsetInfos.ARCHIMATE;
	}

	@Override
	public String toString() {
		// Returns the stencil id, e.g. "BusinessProcess" for BUS_PROCESS, so string concatenation
		// and logging show the id rather than the constant name.
		return getId();
	}

	/**
	 * Overload taking an id string, not Object.equals: BUS_PROCESS.equals("BusinessProcess") is
	 * true, while a null or differently cased id gives false.
	 */
	@Override
	public boolean equals(String stencilId) {
		return getId().equals(stencilId);
	}

	@Override
	public String getId() {
		return stencilId;
	}

	@Override
	public StencilClass getStencilClass() {
		return stencilClass;
	}

	@Override
	public ImmutableSet<StencilType> getMatchingTypes() {
		return matchingTypes;
	}

}
