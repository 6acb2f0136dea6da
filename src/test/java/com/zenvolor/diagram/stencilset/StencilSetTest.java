/*
 * Checks how stencil sets are built from JSON. The shared test set is parsed into stencils, edges,
 * property packages, titles and rules. Small inline sets test default alignment and required
 * attributes. Property definitions are also parsed directly through PropertyBuilder. The extension
 * tests parse one extension string, apply it to a stencil set and check what it adds and removes,
 * that a second apply changes nothing, and that an extension whose extends value names another
 * namespace is rejected.
 */
package com.zenvolor.diagram.stencilset;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.zenvolor.diagram.Orientation;
import com.zenvolor.diagram.TestData;
import com.zenvolor.diagram.stencilset.exception.IllegalStencilsetExtensionException;
import com.zenvolor.diagram.stencilset.property.PropertyBuilder;
import com.zenvolor.diagram.stencilset.property.PropertyPackage;
import com.zenvolor.util.property.meta.PropertyAttribute;
import com.zenvolor.util.property.meta.PropertyDefinition;
import com.zenvolor.util.property.meta.PropertyType;
import com.zenvolor.util.property.meta.SemanticType;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * Stencil-set parsing, property definitions and extensions (jobs S1, S2 and S5).
 */
public class StencilSetTest {

	/**
	 * Namespace of the test set. The extension below names it in extends, and a qualified stencil
	 * id is this prefix followed by the id, as with NS + "Task".
	 */
	private static final String NS = "http://b3mn.org/stencilset/bpmn2.0#";

	/**
	 * Extension shared by the apply tests. It adds the node stencil Risk, adds an Integer property
	 * priority with default 1 to stencils that have the role sequence_end, and asks to remove the
	 * stencil DataObject and the property isloop. The org.json parser accepts single quotes, so
	 * the literal needs no escapes.
	 */
	private static final String EXTENSION = "{'namespace': 'http://example.org/ext#', 'title': 'Ext', 'extends': '" + NS + "',"
			+ " 'stencils': [{'type': 'node', 'id': 'Risk', 'title': 'Risk', 'view': 'r.svg', 'icon': 'r.png', 'roles': ['all']}],"
			+ " 'properties': [{'roles': ['sequence_end'], 'properties': [{'id': 'priority', 'type': 'Integer', 'value': 1}]}],"
			+ " 'removestencils': ['DataObject'], 'removeproperties': ['isloop']}";

	/**
	 * Wraps a comma-separated list of stencil objects in a minimal set with a namespace but no
	 * title, packages or rules. An empty argument gives a set with no stencils, as the
	 * namespace-mismatch test uses.
	 */
	private static String stencilSet(String stencils) {
		return "{'namespace': 'http://example.org/s#', 'stencils': [" + stencils + "]}";
	}

	@Test
	public void parseJsonBuildsStencilsPackagesAndTitles() throws Exception {
		// The expected counts below (14 stencils, 3 of them edges, a package named task) describe
		// the shared test data, so changing that data means changing these numbers.
		StencilSet set = TestData.bpmn2StencilSet();

		assertEquals(NS, set.getNamespace());
		assertEquals("BPMN 2.0", set.getTitle());
		assertEquals(14, set.getStencils().size());
		assertEquals(3, set.getEdges().size());
		assertNotNull(set.getPropertyPackage("task"));
		Stencil task = set.getStencil("Task");
		assertEquals(StencilClass.NODE, task.getType());
		assertEquals("task.svg", task.getView());
		// Each stencil points back to the set holding it, and the test checks this by identity.
		assertSame(set, task.getStencilSet());
		assertEquals(NS + "Task", task.getQualifiedId());
		// "title_de" is a localized title and must not replace the default one
		assertEquals("Task", task.getLocalizedTitle().getDefaultValue());
		assertTrue(task.hasRole("ActivitiesMorph"));
		// both packages applied, stencil-own properties read
		assertTrue(task.getPropertyIds().containsAll(List.of("name", "documentation", "bgcolor", "tasktype", "isloop")));
		// The semantic attribute comes from the property definition and marks text as the title of
		// a TextAnnotation.
		assertEquals(SemanticType.TITLE, set.getStencil("TextAnnotation").getProperty("text").getAttributeValue(PropertyAttribute.SEMANTIC));
		assertEquals(StencilClass.EDGE, set.getStencil("SequenceFlow").getType());
		// The map is keyed by stencil id and lists the ids of properties whose multilanguage
		// attribute is set, which includes name from the base package.
		assertTrue(set.getMultiLanguagePropertyIdsPerStencil().get("Task").contains("name"));
	}

	@Test
	public void localizedTitleIsReadAndCopyKeepsTitleAndMissingRules() throws Exception {
		StencilSet set = TestData.bpmn2StencilSet();

		// The German title is reachable only through the locale lookup.
		assertEquals("Aufgabe", set.getStencil("Task").getLocalizedTitle().getValue(Locale.GERMAN));
		// The copy constructor carries the title over.
		assertEquals("BPMN 2.0", new StencilSet(set).getTitle());
		// a set built in code has no rules, and neither has its copy
		assertNull(new StencilSet(new StencilSet(NS)).getRules());
	}

	@Test
	public void defaultAlignIsReadAsArrayOrString() throws Exception {
		// defaultAlign may be a plain string, read as a simple align. It may also be an array of
		// objects, each read as an align item with optional parentRole and orientation.
		StencilSet set = StencilSetBuilder.parseJson(stencilSet(
				"{'type': 'node', 'id': 'A', 'view': 'a', 'icon': 'a', 'defaultAlign': 'north'},"
				+ "{'type': 'node', 'id': 'B', 'view': 'b', 'icon': 'b', 'defaultAlign': "
				+ "[{'align': 'southeast', 'parentRole': 'Pool', 'orientation': 'vertical'}, {'align': 'nowhere'}]}"));

		assertEquals(DefaultAlign.Align.north, set.getStencil("A").getDefaultAlign().getSimpleAlign());
		List<DefaultAlign.AlignItem> items = set.getStencil("B").getDefaultAlign().getAlignItems();
		assertEquals(2, items.size());
		assertEquals(DefaultAlign.Align.southeast, items.get(0).getAlign());
		assertEquals("Pool", items.get(0).getParentRole());
		assertEquals(Orientation.VERTICAL, items.get(0).getStencilOrientation());
		// An unknown align name such as nowhere gives a null align instead of failing the parse,
		// and the item still counts as one of the two.
		assertNull(items.get(1).getAlign());
	}

	@Test
	public void missingRequiredStencilAttributeOrNamespaceThrows() {
		// The view attribute is missing.
		assertThrows(IllegalArgumentException.class,
				() -> StencilSetBuilder.parseJson(stencilSet("{'type': 'node', 'id': 'A', 'icon': 'a'}")));
		// An id made only of blanks is rejected like a missing one.
		assertThrows(IllegalArgumentException.class,
				() -> StencilSetBuilder.parseJson(stencilSet("{'type': 'node', 'id': '  ', 'view': 'a', 'icon': 'a'}")));
		// A set without a namespace is rejected even when its stencil list is empty.
		assertThrows(IllegalArgumentException.class, () -> StencilSetBuilder.parseJson("{'stencils': []}"));
	}

	@Test
	public void parsePropertyPackagesReadsPackagesAndProperties() throws Exception {
		// Reads the raw propertyPackages array so PropertyBuilder is tested without building a
		// stencil set.
		JSONArray json = new JSONObject(TestData.read(TestData.BPMN2_STENCILSET)).getJSONArray("propertyPackages");

		List<PropertyPackage> packages = PropertyBuilder.parsePropertyPackages(json);

		assertEquals(2, packages.size());
		assertEquals("base", packages.get(0).getName());
		// The first property handed back is name, so the package keeps the order of the JSON
		// array.
		PropertyDefinition name = packages.get(0).getProperties().iterator().next();
		assertEquals("name", name.getId());
		assertEquals(PropertyType.STRING, name.getType());
		assertEquals("", name.getDefaultValue());
		assertEquals(Boolean.TRUE, name.getAttributeValue(PropertyAttribute.MULTILANGUAGE));
		assertEquals(SemanticType.TITLE, name.getAttributeValue(PropertyAttribute.SEMANTIC));
		// refToView is fetched as a String array through the typed attribute lookup.
		assertArrayEquals(new String[] { "text_name" }, name.getAttributeValue(PropertyAttribute.REF_TO_VIEW, String[].class));
		assertEquals(3, packages.get(0).getProperties().size());
	}

	@Test
	public void choicePropertyKeepsItsItems() throws Exception {
		Stencil task = TestData.bpmn2StencilSet().getStencil("Task");
		PropertyDefinition taskType = task.getProperty("tasktype");

		// The items of a choice are stored as a PropertyDefinition array under the ITEMS
		// attribute, each item typed PROPERTY_ITEM with its value as its default.
		PropertyDefinition[] items = taskType.getAttributeValue(PropertyAttribute.ITEMS, PropertyDefinition[].class);

		assertEquals(PropertyType.CHOICE, taskType.getType());
		assertEquals(2, items.length);
		assertEquals(PropertyType.PROPERTY_ITEM, items[1].getType());
		assertEquals("Service", items[1].getDefaultValue());
		assertArrayEquals(new String[] { "service" }, items[1].getAttributeValue(PropertyAttribute.REF_TO_VIEW, String[].class));
		// a choice counts as ref-to-view through its item
		assertTrue(task.getRefToViewProperties().contains(taskType));
	}

	@Test
	public void propertyDefaultsTakeTheirTypeAndUnknownTypeIsString() throws Exception {
		// Six entries go in and five come out, because the last entry has no id and is dropped.
		// Values are converted to the declared type, so '1' becomes Boolean true, '42' the Integer
		// 42 and 1.5 a Float.
		List<PropertyDefinition> props = PropertyBuilder.parseProperties(new JSONArray("[{'id': 'b', 'type': 'Boolean', 'value': '1'},"
				+ "{'id': 'i', 'type': 'Integer', 'value': '42'}, {'id': 'f', 'type': 'Float', 'value': 1.5},"
				+ "{'id': 'n', 'type': 'Integer'}, {'id': 'u', 'type': 'Gadget', 'value': 'x'}, {'type': 'String'}]"));

		assertEquals(5, props.size());
		assertEquals(Boolean.TRUE, props.get(0).getDefaultValue());
		assertEquals(42, props.get(1).getDefaultValue());
		assertEquals(1.5f, props.get(2).getDefaultValue());
		// An Integer without a value has a null default.
		assertNull(props.get(3).getDefaultValue());
		// An unknown type such as Gadget falls back to STRING and keeps its value.
		assertEquals(PropertyType.STRING, props.get(4).getType());
		assertEquals("x", props.get(4).getDefaultValue());
		// A Boolean with an explicit null value defaults to false, unlike the Integer case above.
		assertEquals(Boolean.FALSE, PropertyBuilder.parseProperty(new JSONObject("{'id': 'c', 'type': 'Boolean', 'value': null}")).getDefaultValue());
	}

	@Test
	public void applyExtensionRemovesStencilsAndProperties() throws Exception {
		StencilSet set = TestData.bpmn2StencilSet();
		StencilSetExtension ext = StencilSetExtensionBuilder.parseJson(EXTENSION);

		// Applying the extension adds Risk, removes DataObject and isloop, and records the
		// extension's namespace as applied.
		set.applyExtension(ext);

		assertSame(set, set.getStencil("Risk").getStencilSet());
		assertNull(set.getStencil("DataObject"));
		assertFalse(set.getStencil("Task").hasProperty("isloop"));
		// Removing isloop leaves the other Task properties in place.
		assertTrue(set.getStencil("Task").hasProperty("tasktype"));
		// role-based property added to stencils with the role only
		assertEquals(1, set.getStencil("Task").getProperty("priority").getDefaultValue());
		// Pool is the stencil without the sequence_end role.
		assertFalse(set.getStencil("Pool").hasProperty("priority"));
		assertTrue(set.hasExtensionBeenApplied("http://example.org/ext#"));
	}

	@Test
	public void applyExtensionIgnoringRemovesKeepsThemAndSecondApplyChangesNothing() throws Exception {
		StencilSet set = TestData.bpmn2StencilSet();
		StencilSetExtension ext = StencilSetExtensionBuilder.parseJson(EXTENSION);

		// With true, the additions are applied but removestencils and removeproperties are
		// skipped.
		set.applyExtension(ext, true);
		// This call has removals enabled, yet it changes nothing because the namespace is already
		// recorded as applied. If it did apply, DataObject and isloop would disappear.
		set.applyExtension(ext);

		assertNotNull(set.getStencil("Risk"));
		assertNotNull(set.getStencil("DataObject"));
		assertTrue(set.getStencil("Task").hasProperty("isloop"));
	}

	@Test
	public void extensionOfAnotherNamespaceThrows() throws Exception {
		// The set has no stencils, and its namespace differs from the one the extension extends.
		StencilSet set = StencilSetBuilder.parseJson(stencilSet(""));
		StencilSetExtension ext = StencilSetExtensionBuilder.parseJson(EXTENSION);

		IllegalStencilsetExtensionException e = assertThrows(IllegalStencilsetExtensionException.class, () -> set.applyExtension(ext));

		// The exception carries the namespace of the rejected extension.
		assertEquals("http://example.org/ext#", e.getExtensionNamespace());
		// When the extension is rejected, none of it is added, not even Risk.
		assertNull(set.getStencil("Risk"));
	}
}
