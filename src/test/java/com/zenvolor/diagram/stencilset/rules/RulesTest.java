/*
 * Checks how rules are read from stencil-set JSON and how layout weights are derived from them.
 * RulesBuilder.parseRules turns the connection, cardinality, containment, morphing and layout
 * arrays into lists that keep JSON order, which is why the tests index them. The layout tests
 * build a three-stencil set through layoutSet and ask it for out- and in-weights per shape
 * stencil, edge stencil and orientation. A missing or incomplete entry leaves the default weights
 * in place.
 */
package com.zenvolor.diagram.stencilset.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenvolor.diagram.Orientation;
import com.zenvolor.diagram.TestData;
import com.zenvolor.diagram.stencilset.StencilSet;
import com.zenvolor.diagram.stencilset.StencilSetBuilder;
import com.zenvolor.diagram.stencilset.rules.specific.CardinalityRule;
import com.zenvolor.diagram.stencilset.rules.specific.ContainmentRule;
import com.zenvolor.diagram.stencilset.rules.specific.LayoutRule;
import com.zenvolor.diagram.stencilset.rules.specific.LayoutRule.AttachmentPosition;
import com.zenvolor.diagram.stencilset.rules.specific.MorphingRule;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;

/**
 * Rules of a stencil set and the layout weights derived from them (jobs S3 and S4).
 */
public class RulesTest {

	/** Task (role "activity") and Flow (role "flow") with layout rules for "activity". */
	private static StencilSet layoutSet(String outs, String ins) throws Exception {
		// outs and ins are spliced into the single layout rule for the role activity. Note has no
		// layout rule, which gives the no-rule case.
		return StencilSetBuilder.parseJson("{'namespace': 'http://example.org/l#', 'stencils': ["
				+ "{'type': 'node', 'id': 'Task', 'view': 't', 'icon': 't', 'roles': ['activity']},"
				+ "{'type': 'node', 'id': 'Note', 'view': 'n', 'icon': 'n', 'roles': ['note']},"
				+ "{'type': 'edge', 'id': 'Flow', 'view': 'f', 'icon': 'f', 'roles': ['flow']}],"
				+ "'rules': {'layoutRules': [{'role': 'activity', 'outs': [" + outs + "], 'ins': [" + ins + "]}]}}");
	}

	@Test
	public void getRulesReadsConnectionCardinalityContainmentAndMorphing() throws Exception {
		Rules rules = TestData.bpmn2StencilSet().getRules();

		// "to" given as an array and as a single string
		assertEquals(Set.of("sequence_end"), rules.getConnectionRules().get(0).getConnectsTo("sequence_start"));
		// The second connection rule is read with its role.
		assertEquals("Association_Undirected", rules.getConnectionRules().get(1).getRole());
		assertEquals(Set.of("TextAnnotation"), rules.getConnectionRules().get(1).getConnectsTo("all"));
		CardinalityRule start = rules.getCardinalityRules().get(0);
		// A maximum of 0 incoming SequenceFlow edges is kept as Integer 0. The outgoing side has
		// no limit and answers null.
		assertEquals(Integer.valueOf(0), start.getMaximumCardinalityForIncomingEdgeRole("SequenceFlow"));
		assertNull(start.getMaximumCardinalityForOutgoingEdgeRole("SequenceFlow"));
		// Index 1 is the Pool containment rule, which lists Lane but not Task.
		ContainmentRule pool = rules.getContainmentRules().get(1);
		assertTrue(pool.contains("Lane"));
		assertFalse(pool.contains("Task"));
		MorphingRule morph = rules.getMorphingRules().get(0);
		assertEquals("ActivitiesMorph", morph.getRole());
		assertEquals(List.of("Task"), morph.getBaseMorphs());
		assertTrue(morph.isShowInShapeMenu());
		// The test set has one layout rule.
		assertEquals(1, rules.getLayoutRules().size());
	}

	@Test
	public void cardinalityEntryWithoutMaximumIsSkipped() throws Exception {
		// The rules are parsed on their own, with null as the second argument.
		Rules rules = RulesBuilder.parseRules(new JSONObject("{'cardinalityRules': [{'role': 'Task',"
				+ " 'incomingEdges': [{'role': 'Flow'}, {'role': 'Msg', 'maximum': 2}],"
				+ " 'outgoingEdges': [{'role': 'Flow', 'maximum': 'many'}, {'role': 'Msg', 'maximum': 1}]}]}"), null);

		CardinalityRule rule = rules.getCardinalityRules().get(0);

		// The incoming Flow entry has no maximum and gives null. The outgoing Flow maximum 'many'
		// is not a number and also gives null. The numeric maxima 2 and 1 are kept.
		assertNull(rule.getMaximumCardinalityForIncomingEdgeRole("Flow"));
		assertEquals(Integer.valueOf(2), rule.getMaximumCardinalityForIncomingEdgeRole("Msg"));
		assertNull(rule.getMaximumCardinalityForOutgoingEdgeRole("Flow"));
		assertEquals(Integer.valueOf(1), rule.getMaximumCardinalityForOutgoingEdgeRole("Msg"));
		// The minimum is 0 when the entry gives none.
		assertEquals(Integer.valueOf(0), rule.getMinimumCardinalityForIncomingEdgeRole("Flow"));
	}

	@Test
	public void containmentExcludeAndMorphingFlagsAreRead() throws Exception {
		Rules rules = RulesBuilder.parseRules(new JSONObject("{'containmentRules': [{'role': 'Pool', 'exclude': true, 'contains': ['Lane']}],"
				+ " 'morphingRules': [{'role': 'm', 'baseMorphs': ['B', 'A'], 'showInShapeMenu': false, 'preserveBounds': true}]}"), null);

		assertTrue(rules.getContainmentRules().get(0).isExclude());
		MorphingRule morph = rules.getMorphingRules().get(0);
		// Base morphs keep their JSON order, B before A.
		assertEquals(List.of("B", "A"), morph.getBaseMorphs());
		assertFalse(morph.isShowInShapeMenu());
		assertTrue(morph.isPreserveBounds());
		// Rule kinds missing from the JSON give empty lists, not null.
		assertTrue(rules.getConnectionRules().isEmpty());
	}

	@Test
	public void layoutingWeightsFollowTheRulesOfShapeAndEdgeRoles() throws Exception {
		// The outs entry weights the right side 3 for flow edges. The ins entry has no edgeRole
		// and so serves as the rule's default.
		StencilSet set = layoutSet("{'edgeRole': 'flow', 't': 0, 'r': 3, 'b': 0, 'l': 0}",
				"{'t': 0, 'r': 0, 'b': 0, 'l': 2}");

		Map<AttachmentPosition, Double> out = set.getLayoutingOutWeights(set.getStencil("Task"), set.getStencil("Flow"), Orientation.HORIZONTAL);
		Map<AttachmentPosition, Double> in = set.getLayoutingInWeights(set.getStencil("Task"), set.getStencil("Flow"), Orientation.HORIZONTAL);

		// Right is 3 and the other sides are 0, as given.
		assertEquals(3.0, out.get(AttachmentPosition.right), 0);
		assertEquals(0.0, out.get(AttachmentPosition.top), 0);
		// no in-weights for the edge role: the rule's default in-weights apply
		assertEquals(2.0, in.get(AttachmentPosition.left), 0);
		assertEquals(0.0, in.get(AttachmentPosition.right), 0);
	}

	@Test
	public void layoutingWeightsPerOrientationAndForIncompleteOrMissingRules() throws Exception {
		// One vertical entry for flow, and one entry that gives only r and lacks t, b and l.
		StencilSet set = layoutSet("{'edgeRole': 'flow', 'orientation': 'vertical', 't': 0, 'r': 0, 'b': 5, 'l': 0},"
				+ "{'edgeRole': 'flow', 'r': 9}", "");

		Map<AttachmentPosition, Double> vertical = set.getLayoutingOutWeights(set.getStencil("Task"), set.getStencil("Flow"), Orientation.VERTICAL);
		Map<AttachmentPosition, Double> horizontal = set.getLayoutingOutWeights(set.getStencil("Task"), set.getStencil("Flow"), Orientation.HORIZONTAL);
		// Note has no layout rule at all.
		Map<AttachmentPosition, Double> noRule = set.getLayoutingOutWeights(set.getStencil("Note"), set.getStencil("Flow"), Orientation.VERTICAL);

		// The vertical entry is chosen for VERTICAL orientation.
		assertEquals(5.0, vertical.get(AttachmentPosition.bottom), 0);
		// the incomplete horizontal entry is skipped, so the default weights of 1 remain
		assertEquals(LayoutRule.getDefaultWeights(), horizontal);
		assertEquals(LayoutRule.getDefaultWeights(), noRule);
	}

	@Test
	public void withoutEdgeRoleWeightsTheDefaultsOfTheDiagramOrientationApply() throws Exception {
		// Neither entry names an edgeRole and both are bound to vertical, so they act as defaults
		// when the orientation is vertical.
		StencilSet set = layoutSet("{'orientation': 'vertical', 't': 0, 'r': 1, 'b': 4, 'l': 0}",
				"{'orientation': 'vertical', 't': 5, 'r': 0, 'b': 0, 'l': 0}");

		// Bottom is 4 from the out default, and top is 5 from the in default.
		assertEquals(4.0, set.getLayoutingOutWeights(set.getStencil("Task"), set.getStencil("Flow"), Orientation.VERTICAL).get(AttachmentPosition.bottom), 0);
		assertEquals(5.0, set.getLayoutingInWeights(set.getStencil("Task"), set.getStencil("Flow"), Orientation.VERTICAL).get(AttachmentPosition.top), 0);
	}
}
