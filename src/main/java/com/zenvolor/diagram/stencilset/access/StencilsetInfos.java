/*
 * Registry of known stencil sets. Each constant pairs a namespace URI with an information class to
 * instantiate, and optionally with a diagram stencil constant whose declaring enum lists the set's
 * stencils. A short handle is derived from the namespace at construction. A static map indexes
 * each constant by namespace, short handle and constant name for fromString. Stencil lookups go
 * through the declaring enum of the diagram stencil, and core stencils are computed by
 * CoreStencilsDefinition on first request and then cached in the constant.
 */
package com.zenvolor.diagram.stencilset.access;

import com.zenvolor.diagram.model.Shape;
import com.zenvolor.diagram.stencilset.access.info.AbstractStencilsetInformation;
import com.zenvolor.diagram.stencilset.access.info.ArchiMateInformation;
import com.zenvolor.diagram.stencilset.access.info.Bpmn1Information;
import com.zenvolor.diagram.stencilset.access.info.Bpmn2ConversationInformation;
import com.zenvolor.diagram.stencilset.access.info.Bpmn2Information;
import com.zenvolor.diagram.stencilset.access.info.ChenInformation;
import com.zenvolor.diagram.stencilset.access.info.CmmnInformation;
import com.zenvolor.diagram.stencilset.access.info.DMNInformation;
import com.zenvolor.diagram.stencilset.access.info.DefaultStencilsetInformation;
import com.zenvolor.diagram.stencilset.access.info.DocumentationTemplateInformation;
import com.zenvolor.diagram.stencilset.access.info.EpcInformation;
import com.zenvolor.diagram.stencilset.access.info.FMCInformation;
import com.zenvolor.diagram.stencilset.access.info.OrganigramInformation;
import com.zenvolor.diagram.stencilset.access.info.PetriNetStencilsetInformation;
import com.zenvolor.diagram.stencilset.access.info.ProcessMapInformation;
import com.zenvolor.diagram.stencilset.access.info.UmlClassInformation;
import com.zenvolor.diagram.stencilset.access.info.UmlUseCaseStencisetInformation;
import com.zenvolor.diagram.stencilset.access.info.WorkflowNetsInformation;
import com.zenvolor.diagram.stencilset.access.info.XFormInformation;
import com.zenvolor.diagram.stencilset.access.stencils.ArchiMateStencil;
import com.zenvolor.diagram.stencilset.access.stencils.Bpmn2ChoreographyStencil;
import com.zenvolor.diagram.stencilset.access.stencils.Bpmn2ConversationStencil;
import com.zenvolor.diagram.stencilset.access.stencils.Bpmn2Stencil;
import com.zenvolor.diagram.stencilset.access.stencils.CmmnStencil;
import com.zenvolor.diagram.stencilset.access.stencils.CoreStencilsDefinition;
import com.zenvolor.diagram.stencilset.access.stencils.DMNStencil;
import com.zenvolor.diagram.stencilset.access.stencils.DocumentationTemplateStencil;
import com.zenvolor.diagram.stencilset.access.stencils.EpcStencil;
import com.zenvolor.diagram.stencilset.access.stencils.OrganigramStencil;
import com.zenvolor.diagram.stencilset.access.stencils.ProcessMapStencil;
import com.zenvolor.diagram.stencilset.access.stencils.StencilInfo;
import com.zenvolor.diagram.stencilset.access.stencils.UmlClassStencil;
import com.zenvolor.diagram.stencilset.access.stencils.UmlUseCaseStencil;
import com.zenvolor.util.EnumUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public enum StencilsetInfos {
	ARCHIMATE("http://cisco.com/stencilset/archimate-2.1#", ArchiMateInformation.class, ArchiMateStencil.DIAGRAM),
	BPMN2_0("http://b3mn.org/stencilset/bpmn2.0#", Bpmn2Information.class, Bpmn2Stencil.BPMN_DIAGRAM),
	BPMN2_0_CHOREOGRAPHY("http://b3mn.org/stencilset/bpmn2.0choreography#", Bpmn2Information.class, Bpmn2ChoreographyStencil.BPMN_DIAGRAM),
	BPMN2_0_CONVERSATION("http://b3mn.org/stencilset/bpmn2.0conversation#", Bpmn2ConversationInformation.class, Bpmn2ConversationStencil.BPMN_DIAGRAM),
	BPMN1("http://b3mn.org/stencilset/bpmn1.1#", Bpmn1Information.class),
	CHEN("http://b3mn.org/stencilset/chennotation#", ChenInformation.class),
	CMMN("http://zenvolor.com/stencilsets/cmmn-1.0#", CmmnInformation.class, CmmnStencil.CASE), 
	DMN("http://zenvolor.com/stencilsets/dmn-1.0#", DMNInformation.class, DMNStencil.DIAGRAM),
	DOCUMENTATION_TEMPLATE("http://www.zenvolor.com/stencilsets/processdoctemplate#", DocumentationTemplateInformation.class, DocumentationTemplateStencil.TEMPLATE), 
	EPC("http://b3mn.org/stencilset/epc#", EpcInformation.class, EpcStencil.DIAGRAM),
	FMC("http://www.fmc-modeling.org/stencilsets/fmcblockdiagram#", FMCInformation.class), 
	JBOSS_JBPM("http://b3mn.org/stencilset/jbpm4#", Bpmn1Information.class),
	ORGANIGRAM("http://www.zenvolor.com/stencilsets/organigram#", OrganigramInformation.class, OrganigramStencil.DIAGRAM),
	PETRINET("http://b3mn.org/stencilset/petrinet#", PetriNetStencilsetInformation.class),
	PILOT_JBPM("http://b3mn.org/stencilset/felten#", Bpmn1Information.class),
	PROCESSMAP("http://www.zenvolor.com/stencilsets/processmap#", ProcessMapInformation.class, ProcessMapStencil.DIAGRAM),
	TIM_JPDL3("http://b3mn.org/stencilset/timjpdl3#", Bpmn1Information.class),
	UML_CLASS_DIAGRAM("http://b3mn.org/stencilset/UML2.2Class#", UmlClassInformation.class, UmlClassStencil.DIAGRAM),
	UML_USECASE("http://b3mn.org/stencilset/UMLUseCase#", UmlUseCaseStencisetInformation.class, UmlUseCaseStencil.DIAGRAM), 
	WORKFLOW_NETS("http://www.example.org/workflownets#", WorkflowNetsInformation.class),
	XFORM("http://b3mn.org/stencilset/xforms#", XFormInformation.class),
	
	BPEL("http://b3mn.org/stencilset/bpel#", DefaultStencilsetInformation.class),
	BPEL4CHOR("http://b3mn.org/stencilset/bpel4chor#", DefaultStencilsetInformation.class),
	BPMN("http://b3mn.org/stencilset/bpmn#", DefaultStencilsetInformation.class),
	BPMN_Q("http://b3mn.org/stencilset/bpmnq#", DefaultStencilsetInformation.class),
	PETRINET_COLORED("http://b3mn.org/stencilset/coloredpetrinet#", DefaultStencilsetInformation.class), 
	IBPMN("http://b3mn.org/stencilset/ibpmn#", DefaultStencilsetInformation.class),
	INTERACTION_DIAGRAM("http://b3mn.org/stencilset/interactiondiagram#", DefaultStencilsetInformation.class),
	INTERACTION_PETRINET("http://b3mn.org/stencilset/interactionpetrinets#", DefaultStencilsetInformation.class),
	KMNETS("http://oryx-editor.org/stencilset/kmnets#", DefaultStencilsetInformation.class),
	LETSDANCE("http://b3mn.org/stencilset/letsdance#", DefaultStencilsetInformation.class),
	TRACKERWORKFLOW("http://trackerwf.collab.net/stencilsets/trackerworkflow#", DefaultStencilsetInformation.class),
	TREE_GRAPH("http://b3mn.org/stencilset/treeGraph#", DefaultStencilsetInformation.class),
	UML("http://b3mn.org/stencilset/uml#", DefaultStencilsetInformation.class),
	YAWL2_2("http://b3mn.org/stencilset/yawl2.2#", DefaultStencilsetInformation.class),
	;
	
	private String namespace;
	private String shortHandle;
	private Class<? extends AbstractStencilsetInformation> info;
	/**
	 * Its declaring enum class is the stencil catalogue used by getStencilInfo and
	 * getAllStencilInfos; it is null for sets declared with the two-argument constructor.
	 */
	private Enum<?extends StencilInfo> stencilInfoOfDiagram;
	/**
	 * Filled on the first call to getCoreStencils and reused afterwards.
	 */
	private Set<StencilInfo> coreStencils;
	
	/**
	 * Resolves through EnumUtil.fromString, unlike fromString, which reads lookupMap.
	 */
	public static StencilsetInfos fromNamespace(String namespace) {
		return EnumUtil.fromString(StencilsetInfos.class, namespace);
	}
	
	/**
	 * Static fields of an enum are initialized after all constants are constructed, so values() is
	 * complete when this map is built; the constructors could not fill it.
	 */
	static private final Map<String, StencilsetInfos> lookupMap;
	
	static {
	    // Wrapped as unmodifiable so that the index behind fromString cannot be changed after
	    // class initialization.
	    lookupMap = Collections.unmodifiableMap(initialzeMapping());
	}

	private static HashMap<String, StencilsetInfos> initialzeMapping() {
		HashMap<String, StencilsetInfos> map = new HashMap<String, StencilsetInfos>();
		for (final StencilsetInfos stencilsetInfos : StencilsetInfos.values()) {
			  map.put(stencilsetInfos.getNamespace(), stencilsetInfos);
			  map.put(stencilsetInfos.getShortHandle(), stencilsetInfos);
			  map.put(stencilsetInfos.name(), stencilsetInfos);
		  }
		
		return map;
	}
	
	/**
	 * Used for sets without a diagram stencil enum; for these, getStencilInfo returns null and
	 * getAllStencilInfos returns an empty array.
	 */
	StencilsetInfos(String stencilsetNamespace, Class<? extends AbstractStencilsetInformation> info) {
		this(stencilsetNamespace, info, null);
	}

	StencilsetInfos(String stencilsetNamespace, Class<? extends AbstractStencilsetInformation> info, Enum<?extends StencilInfo> stencilInfoOfDiagram) {
		this.namespace = stencilsetNamespace;
		this.shortHandle = generateShortHandle(stencilsetNamespace);
		this.info = info;
		this.stencilInfoOfDiagram = stencilInfoOfDiagram;
	}
	
	public static String generateShortHandle(String namespace) {
		return namespace.substring(namespace.lastIndexOf("/")+1, namespace.lastIndexOf("#"));
	}
	
	/**
	 * Creates a fresh instance on every call through the class's no-argument constructor. Any
	 * reflective failure is rethrown wrapped in a RuntimeException.
	 */
	public AbstractStencilsetInformation getStencilsetInfo() {
		try {
			return info.newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	public Set<StencilInfo> getCoreStencils() {
		// Computed only on the first call, then served from the field.
		if(this.coreStencils == null) {
			this.coreStencils = new CoreStencilsDefinition().getCoreStencilsForStencilSet(this);
		}
		
		return coreStencils;
	}
	
	/**
	 * Returns the namespace of the stencil set
	 * (e.g. "http://b3mn.org/stencilset/bpmn2.0#" for BPMN2_0)
	 */
	public String getNamespace() {
		return namespace;
	}

	public String getShortHandle() {
		return shortHandle;
	}

	@Override
	public String toString(){
		return this.namespace;
	}

	/**
	 * Returns the stencil info of the diagram stencil of the set, whose enum declares the stencils of the set.
	 * Returns null, if no stencil info is defined for the set
	 */
	public StencilInfo getStencilInfoOfDiagram() {
		// The cast holds because the field's type bound is an enum implementing StencilInfo.
		return (StencilInfo) stencilInfoOfDiagram;
	}
	
	/**
	 * Try to detect the stencil info of a stencil in a stencilset. Returns null, if not successfully mapped to a stencil info 
	 * @param shape
	 */
	public StencilInfo getStencilInfo(Shape shape) {
		String stencilId = shape.getStencilId();
		return getStencilInfo(stencilId);
	}
	
	/**
	 * Try to detect the stencil info of a stencil identified by id in a stencilset. Returns null, if not successfully mapped to a stencil info 
	 * @param stencilId
	 */
	public StencilInfo getStencilInfo(String stencilId) {
		// Searches the constants of the enum that declares the diagram stencil; for BPMN2_0, that
		// is Bpmn2Stencil.
		if (this.stencilInfoOfDiagram != null) {
			return EnumUtil.fromString(stencilInfoOfDiagram.getDeclaringClass(), stencilId);
		}
		return null;
	}
	
	/**
	 * Returns all stencil infos declared in the stencilset enumerator.
	 * Returns an empty array, if no stencilset enumerator is associated 
	 */
	public StencilInfo[] getAllStencilInfos() {
		if (this.stencilInfoOfDiagram != null) {
			// Returns every constant of the declaring enum, including the diagram stencil itself.
			return stencilInfoOfDiagram.getDeclaringClass().getEnumConstants();
		}
		// A new empty array is returned on each call for sets without a stencil enum.
		return new StencilInfo[0];
	}
	
	/**
	 * Accepts a namespace, a short handle or a constant name; a key that is not in the map gives
	 * null.
	 */
	public static StencilsetInfos fromString(String name) {
		return lookupMap.get(name);
	}
	
}
