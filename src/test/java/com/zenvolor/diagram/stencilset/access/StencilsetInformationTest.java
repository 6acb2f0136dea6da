/*
 * Checks notation lookup and the shape information each notation provides. StencilsetInfos maps a
 * namespace or a name to a notation constant, which resolves stencil ids to typed stencil enums.
 * Information classes such as Bpmn2Information classify the shapes of a parsed diagram, build
 * labels and pick standard stencils per StencilType. StencilsetsBroker hands out the information
 * handler for a namespace and falls back to a default handler. Diagrams come from TestData or from
 * the shape and diagram helpers, and their stencilset namespace decides which notation applies.
 */
package com.zenvolor.diagram.stencilset.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zenvolor.diagram.TestData;
import com.zenvolor.diagram.model.Diagram;
import com.zenvolor.diagram.model.DiagramBuilder;
import com.zenvolor.diagram.model.Shape;
import com.zenvolor.diagram.stencilset.StencilType;
import com.zenvolor.diagram.stencilset.access.info.AbstractStencilsetInformation;
import com.zenvolor.diagram.stencilset.access.info.Bpmn2ConversationInformation;
import com.zenvolor.diagram.stencilset.access.info.Bpmn2Information;
import com.zenvolor.diagram.stencilset.access.info.EpcInformation;
import com.zenvolor.diagram.stencilset.access.stencils.Bpmn2ConversationStencil;
import com.zenvolor.diagram.stencilset.access.stencils.Bpmn2Stencil;
import com.zenvolor.diagram.stencilset.access.stencils.DocumentationTemplateStencil;

import java.util.stream.Collectors;

import org.junit.Test;

/**
 * Notations by namespace, per-notation information and the broker (jobs S6, S7 and S8).
 */
public class StencilsetInformationTest {

	/**
	 * Namespace key of the BPMN 2.0 notation.
	 */
	private static final String BPMN2 = "http://b3mn.org/stencilset/bpmn2.0#";

	/**
	 * Builds one shape as JSON with fixed 10 by 10 bounds at the origin. Properties and children
	 * are spliced in verbatim, so callers pass comma-separated fragments or empty strings.
	 */
	private static String shape(String id, String stencil, String properties, String children) {
		return "{'resourceId': '" + id + "', 'stencil': {'id': '" + stencil + "'}, 'properties': {" + properties + "},"
				+ " 'bounds': {'upperLeft': {'x': 0, 'y': 0}, 'lowerRight': {'x': 10, 'y': 10}}, 'childShapes': [" + children + "]}";
	}

	/**
	 * Wraps shapes in a canvas whose stencilset namespace is the given one. Only the namespace and
	 * the children vary between callers.
	 */
	private static Diagram diagram(String namespace, String children) throws Exception {
		return DiagramBuilder.parseJson("{'resourceId': 'canvas', 'stencil': {'id': 'D'}, 'stencilset': {'url': '', 'namespace': '"
				+ namespace + "'}, 'properties': {}, 'bounds': {'upperLeft': {'x': 0, 'y': 0}, 'lowerRight': {'x': 99, 'y': 99}},"
				+ " 'childShapes': [" + children + "]}");
	}

	@Test
	public void namespaceIdentifiesNotationAndItsTypedStencils() throws Exception {
		StencilsetInfos bpmn = StencilsetInfos.fromNamespace(BPMN2);

		assertSame(StencilsetInfos.BPMN2_0, bpmn);
		// Names are matched both in dotted form and as the constant name, as bpmn2.0 and BPMN2_0
		// show.
		assertSame(bpmn, StencilsetInfos.fromString("bpmn2.0"));
		assertSame(bpmn, StencilsetInfos.fromString("BPMN2_0"));
		// An unknown namespace yields null rather than throwing.
		assertNull(StencilsetInfos.fromNamespace("http://example.org/unknown#"));
		assertSame(Bpmn2Stencil.TASK, bpmn.getStencilInfo("Task"));
		assertNull(bpmn.getStencilInfo("NoSuchStencil"));
		assertSame(Bpmn2Stencil.BPMN_DIAGRAM, bpmn.getStencilInfoOfDiagram());
		// The notation's stencil infos are exactly the values of its enum.
		assertEquals(Bpmn2Stencil.values().length, bpmn.getAllStencilInfos().length);
		assertTrue(bpmn.getCoreStencils().contains(Bpmn2Stencil.SEQUENCE_FLOW));
		// The core stencils are a subset: SequenceFlow is in, SubProcess is not.
		assertFalse(bpmn.getCoreStencils().contains(Bpmn2Stencil.SUBPROCESS));
		// A shape of a parsed diagram resolves its stencil info through the diagram's notation,
		// here for gateway g1 of the order process.
		assertSame(Bpmn2Stencil.EXCLUSIVE_DATABASED_GATEWAY, TestData.orderProcess().getShapeById("g1").getStencilInfo());
		// a notation without a stencil enum
		assertNull(StencilsetInfos.BPMN1.getStencilInfo("Task"));
	}

	@Test
	public void documentationTemplateStencilsAreFoundById() {
		StencilsetInfos doc = StencilsetInfos.DOCUMENTATION_TEMPLATE;

		assertSame(DocumentationTemplateStencil.COVER_PAGE, doc.getStencilInfo("CoverPage"));
		assertSame(DocumentationTemplateStencil.DATE, doc.getStencilInfo("Date"));
		// Constant names and stencil ids differ, for example LINKED_DIAGRAM has the id
		// LinkedDiagrams, so lookup goes by id.
		assertSame(DocumentationTemplateStencil.LINKED_DIAGRAM, doc.getStencilInfo("LinkedDiagrams"));
	}

	@Test
	public void bpmn2InformationClassifiesTheOrderProcess() throws Exception {
		Diagram d = TestData.orderProcess();
		// A plain instance with no unnamed translation set.
		Bpmn2Information info = new Bpmn2Information();
		Shape start = d.getShapeById("s1"), task = d.getShapeById("t1"), gateway = d.getShapeById("g1"), end = d.getShapeById("e1");

		// s1 counts as a start event, a trigger and a catching event. e1 counts as a result, a
		// throwing event and an event.
		assertTrue(info.isProcessTrigger(start) && info.isStartEvent(start) && info.isCatchingEvent(start));
		assertTrue(info.isProcessResult(end) && info.isThrowingEvent(end) && info.isEvent(end));
		// g1 leads to t2 and t3 (see the next test) and is classified as splitting.
		assertTrue(info.isGateway(gateway) && info.isControlFlowElement(gateway) && info.isSplitting(gateway));
		assertFalse(info.isActivityElement(gateway) || info.isEvent(gateway));
		assertTrue(info.isActivityElement(task) && info.isControlFlowElement(task));
		assertFalse(info.isSplitting(task) || info.isGateway(task) || info.isServiceTask(task));
		// The edge f1 is not a control-flow element, and the task is not a data object.
		assertFalse(info.isControlFlowElement(d.getShapeById("f1")) || info.isDataObject(task));
		assertEquals("SequenceFlow", info.getStencilIdOfControlFlowEdge());
	}

	@Test
	public void bpmn2InformationGivesLabelsNeighboursAndStandardStencils() throws Exception {
		Diagram d = TestData.orderProcess();
		Bpmn2Information info = new Bpmn2Information();

		assertEquals("Check order", info.getLabel(d.getShapeById("t1")));
		assertEquals("Look at the order", info.getDescription(d.getShapeById("t1")));
		// Edges have labels too: f3 carries yes.
		assertEquals("yes", info.getLabel(d.getShapeById("f3")));
		// Output neighbours come back as pairs whose right side is the connected shape. Sorting
		// the ids makes the check independent of the order returned.
		assertEquals("t2 t3", info.getConnectedShapesWithEdges(d.getShapeById("g1"), ConnectionType.OUTPUT).stream()
				.map(p -> p.getRight().getResourceId()).sorted().collect(Collectors.joining(" ")));
		assertEquals(Bpmn2Stencil.TASK, info.getStandardStencilForType(StencilType.ACTIVITY));
		assertEquals(Bpmn2Stencil.DATA_OBJECT, info.getStandardStencilForType(StencilType.DOCUMENT));
		assertEquals(Bpmn2Stencil.LANE, info.getStandardStencilForType(StencilType.ORGANIZATION));
		assertTrue(info.getAllStencilsForType(StencilType.EVENT).contains(Bpmn2Stencil.START_NONE_EVENT));
		// GROUP matches ANY and so every type; gateways are not offered for mapping
		assertTrue(info.getAllStencilsForType(StencilType.IT_SYSTEM).contains(Bpmn2Stencil.GROUP));
		assertFalse(info.getAllStencilsForType(StencilType.OTHER).contains(Bpmn2Stencil.PARALLEL_GATEWAY));
	}

	@Test
	public void roleLabelOfAnUnnamedSingleLaneIsThePoolsLabel() throws Exception {
		// Pool p holds one unnamed lane. Pool q holds the named lane a and the unnamed lane b.
		Diagram d = diagram(BPMN2, shape("p", "Pool", "'name': 'Shop'", shape("l", "Lane", "", "")) + ","
				+ shape("q", "Pool", "'name': 'Bank'", shape("a", "Lane", "'name': 'A'", "") + "," + shape("b", "Lane", "", "")));
		Bpmn2Information info = new Bpmn2Information();
		// Text used in place of a missing lane name.
		info.setTranslationFor_Unnamed_("Unnamed");

		// The single unnamed lane of a pool takes the pool's label alone.
		assertEquals("Shop", info.getLabelForRole(d.getShapeById("l"), false));
		// With several lanes the label is the pool name, a no-break space, a hyphen, a space and
		// the lane name. Passing true drops the pool part.
		assertEquals("Bank\u00a0- A", info.getLabelForRole(d.getShapeById("a"), false));
		assertEquals("A", info.getLabelForRole(d.getShapeById("a"), true));
		// An unnamed lane among several gets the translation after the pool name.
		assertEquals("Bank\u00a0- Unnamed", info.getLabelForRole(d.getShapeById("b"), false));
	}

	@Test
	public void handlersOfTheNotationLabelUnnamedRolesByTheirParentAndMapOther() throws Exception {
		// The handlers are taken from the diagram and from the notation constant and used
		// unchanged.
		Diagram d = diagram(BPMN2, shape("p", "Pool", "'name': 'Sales'", shape("l", "Lane", "", "")));
		Diagram a = diagram(StencilsetInfos.ARCHIMATE.getNamespace(),
				shape("t", "BusinessActor", "'name': 'Team'", shape("r", "BusinessRole", "", "")));

		// no unnamed translation is set on these handlers
		assertEquals("Sales", d.getStencilsetInfo().getLabelForRole(d.getShapeById("l"), false));
		// In the second notation, an unnamed role nested in a named actor takes the actor's name.
		assertEquals("Team", StencilsetInfos.ARCHIMATE.getStencilsetInfo().getLabelForRole(a.getShapeById("r"), false));
		// For OTHER, the conversation handler offers its GROUP stencil as the standard.
		assertSame(Bpmn2ConversationStencil.GROUP, new Bpmn2ConversationInformation().getStandardStencilForType(StencilType.OTHER));
	}

	@Test
	public void withoutStencilInfoTheLabelFallsBackToKnownPropertyIds() throws Exception {
		// The unknown namespace has no stencil info, so only property ids decide the label.
		Diagram d = diagram("http://example.org/unknown#", shape("x", "Box", "'title': 'Boxed', 'documentation': 'Doc'", "")
				+ "," + shape("y", "Box", "", ""));
		// The broker hands back its default handler for this namespace.
		AbstractStencilsetInformation info = new StencilsetsBroker().getStencilsetHandlerForNamespace("http://example.org/unknown#");

		// x has a title property, so title is the label id. y has no properties, so the id falls
		// back to name.
		assertEquals("title", info.getIdOfLabelProperty(d.getShapeById("x")));
		assertEquals("Boxed", info.getLabel(d.getShapeById("x")));
		// The description is read from documentation.
		assertEquals("Doc", info.getDescription(d.getShapeById("x")));
		assertEquals("name", info.getIdOfLabelProperty(d.getShapeById("y")));
		// Without a notation there is no standard stencil for a type.
		assertNull(info.getStandardStencilForType(StencilType.ACTIVITY));
	}

	@Test
	public void brokerPicksTheHandlerByNamespace() throws Exception {
		StencilsetsBroker broker = new StencilsetsBroker();
		// Set on the broker before any handler is fetched.
		broker.setTranslationFor_Unnamed_("Unnamed");

		assertTrue(broker.getStencilsetHandlerForNamespace(BPMN2) instanceof Bpmn2Information);
		// All unknown namespaces share one default handler, checked by identity.
		assertSame(broker.getDefaultStencilsetHandler(), broker.getStencilsetHandlerForNamespace("http://example.org/unknown#"));
		// exact namespaces only
		assertSame(broker.getDefaultStencilsetHandler(), broker.getStencilsetHandlerForNamespace("bpmn2.0"));
		assertTrue(broker.getStencilsetHandlerForNamespace(StencilsetInfos.EPC.getNamespace()) instanceof EpcInformation);
		// the translation reaches every handler, the default one included
		assertEquals("Unnamed", broker.getStencilsetHandlerForNamespace(BPMN2).getLabelOrUnnamed(TestData.orderProcess().getShapeById("f1")));
		assertEquals("Unnamed", broker.getDefaultStencilsetHandler().getLabelOrUnnamed(TestData.orderProcess().getShapeById("f1")));
	}
}
