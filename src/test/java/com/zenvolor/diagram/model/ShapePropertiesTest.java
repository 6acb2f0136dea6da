/*
 * Tests how shapes read and write properties through their stencil, the diagram's languages and
 * its default formats. Stencil defaults apply only while a stencil set is applied. Texts are
 * stored raw under the bare name for the default language and under name_<locale> for the others,
 * and the language order decides which text a read returns and where a write goes. Further tests
 * cover switching or restricting languages, label and description lookup, per-stencil default
 * formats merged into label settings, and glossary links kept per property.
 */
package com.zenvolor.diagram.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zenvolor.diagram.TestData;
import com.zenvolor.diagram.dictionary.DictionaryItemUsageType;
import com.zenvolor.diagram.model.exception.StencilNotAppliedException;
import com.zenvolor.diagram.model.exception.StencilsetNotAppliedException;
import com.zenvolor.diagram.stencilset.access.stencils.Bpmn2Stencil;
import com.zenvolor.util.property.DefaultLocalizedProperty;
import com.zenvolor.util.property.LocalizedProperty;
import com.zenvolor.util.tuple.Pair;

import java.awt.Color;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.oryxeditor.server.diagram.StencilSetReference;
import org.oryxeditor.server.diagram.label.LabelSettings;
import org.oryxeditor.server.diagram.label.LabelStyle;

/**
 * Stencil-aware, localized and formatted properties of shapes: labels, default formats and
 * glossary links (jobs M7, M11, M12, M14 to M16).
 */
public class ShapePropertiesTest {

	private static final Locale DE = Locale.GERMAN;
	private static final Locale EN = Locale.ENGLISH;

	/** The order process with default language English, read in German first. */
	private static Diagram bilingual(Locale... order) throws Exception {
		Diagram d = TestData.orderProcess();
		d.setDefaultLanguage(EN);
		d.setLanguageOrder(order);
		return d;
	}

	/**
	 * Joins each raw stored value as name=value; with an absent value printed as null, so
	 * assertions see the storage keys rather than localized reads.
	 */
	private static String props(Shape s, String... names) {
		StringBuilder b = new StringBuilder();
		for (String n : names) {
			b.append(n).append('=').append(s.getRawProperty(n)).append(';');
		}
		return b.toString();
	}

	/**
	 * Shows the text a read of name returns together with the locale it came from, as
	 * value@locale.
	 */
	private static String valueAndLocale(Shape s) {
		Pair<String, Locale> p = s.getPropertyAndLocale("name");
		return p.getLeft() + "@" + p.getRight();
	}

	private static LabelSettings label(Shape s, String ref, Color fill) {
		LabelSettings ls = new LabelSettings();
		ls.setReference(ref);
		ls.setStyle(new LabelStyle());
		ls.getStyle().setFill(fill);
		s.addLabelSetting(ls);
		return ls;
	}

	private static DefaultFormatsPerStencil defaults(String stencil, DefaultFormatAttribute a, String v) {
		DefaultFormatsPerStencil dfs = new DefaultFormatsPerStencil(stencil);
		dfs.addDefaultFormat(a, v);
		return dfs;
	}

	@Test
	public void stencilAwareReads() throws Exception {
		Diagram d = TestData.orderProcess();
		Shape t1 = d.getShapeById("t1");
		// Values not set on the shape come from its stencil: tasktype reads None and isloop reads
		// false.
		assertEquals("Check order", t1.getPropertyOrDefault("name"));
		assertEquals("None", t1.getPropertyOrDefault("tasktype"));
		assertEquals("false", t1.getPropertiesOrDefaults().get("isloop"));
		assertSame(Bpmn2Stencil.TASK, t1.getStencilInfo());
		assertEquals("Task", t1.getStencilTitleOrId());
		assertEquals("SequenceFlow", d.getShapeById("f1").getStencilTitleOrId());
		Diagram plain = new Diagram("plain");
		Node task = new Node("t", "Task");
		plain.addChildShape(task);
		// A stencil set applied after the task was added still reaches it.
		plain.setStencilset(TestData.bpmn2StencilSet());
		assertEquals("Task", task.getStencil().getId());

		// Once the stencil set is removed, set values stay readable. A default read now throws
		// StencilNotAppliedException, except through the NotThrowing variant, which gives null.
		d.setStencilset(null);
		assertFalse(t1.hasStencil());
		assertNull(t1.getPropertyOrDefaultNotThrowing("tasktype"));
		assertEquals("Check order", t1.getPropertyOrDefault("name"));
		try {
			t1.getPropertyOrDefault("tasktype");
			fail("default read without a stencil");
		} catch (StencilNotAppliedException expected) {
		}
		try {
			// A stencil set is only accepted for a diagram whose stencil set reference matches it;
			// this one, built with another reference, is refused.
			new Diagram("x", "BPMNDiagram", new StencilSetReference("http://other#"))
					.setStencilset(TestData.bpmn2StencilSet());
			fail("stencil set of another namespace accepted");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void localizedProperties() throws Exception {
		Diagram d = bilingual(DE, EN);
		Node t1 = (Node) d.getShapeById("t1");
		// With German first in the order, a plain read returns the German text; the English
		// default stays under the bare key and the German text under name_de.
		t1.setProperty("name", DE, "Bestellung pruefen");
		assertEquals("Bestellung pruefen", t1.getProperty("name"));
		assertEquals("Check order", t1.getProperty("name", EN));
		assertEquals("Bestellung pruefen", t1.getProperty("name", DE));
		assertEquals("name=Check order;name_de=Bestellung pruefen;", props(t1, "name", "name_de"));

		LocalizedProperty name = t1.getLocalizedProperty("name");
		assertEquals("Check order", name.getAllValues().get(EN));
		assertEquals("Bestellung pruefen", name.getAllValues().get(DE));
		assertEquals(2, t1.getLocalizedProperties().size());

		// Replacing the whole localized property rewrites both raw keys.
		DefaultLocalizedProperty changed = new DefaultLocalizedProperty("name", null, EN);
		changed.put(EN, "Check");
		changed.put(DE, "Pruefen");
		t1.setLocalizedProperty("name", changed);
		assertEquals("name=Check;name_de=Pruefen;", props(t1, "name", "name_de"));
	}

	@Test
	public void languageOrderFallbackAndInvalidLocaleSuffix() throws Exception {
		Diagram d = bilingual(DE, EN);
		Shape t1 = d.getShapeById("t1");
		Shape t2 = d.getShapeById("t2");
		Shape t3 = d.getShapeById("t3");
		t1.setProperty("name", DE, "Bestellung pruefen");
		// t2 gets a regional key name_de_AT written directly, t3 an empty German text, and e1 a
		// suffix that isn't a locale.
		t2.setProperty("name_de_AT", "Bestellung verschicken");
		t3.setProperty("name", DE, "");
		Shape e1 = d.getShapeById("e1");
		e1.setProperty("name_deutsch", "not a locale");

		// Reads walk the order DE then EN. The regional de_AT text satisfies German, t3's empty
		// German text falls through to English, and name_deutsch stays a property of its own.
		assertEquals("Bestellung pruefen@de", valueAndLocale(t1));
		assertEquals("Bestellung verschicken", t2.getProperty("name"));
		assertEquals("Bestellung verschicken@de_AT", valueAndLocale(t2));
		assertEquals("Reject order@en", valueAndLocale(t3));
		assertEquals("Order done@en", valueAndLocale(e1));
		assertEquals("not a locale", e1.getProperty("name_deutsch"));
		assertTrue(e1.getNonLocalizedPropertyNames().contains("name_deutsch"));

		// writes go to the first language of the order; properties that are not multilanguage stay bare
		t2.setProperty("name", "Versenden");
		t2.setProperty("bgcolor", "#ff0000");
		assertEquals("name=Ship order;name_de=Versenden;bgcolor=#ff0000;", props(t2, "name", "name_de", "bgcolor"));
	}

	@Test
	public void switchDefaultLanguageMovesTextsAndFormats() throws Exception {
		Diagram d = bilingual(EN, DE);
		Shape t1 = d.getShapeById("t1");
		t1.setProperty("name", DE, "Bestellung pruefen");
		Format en = new Format(new org.json.JSONArray("[{from:0,to:5,tag:'b'}]"));
		Format de = new Format(new org.json.JSONArray("[{from:0,to:9,tag:'i'}]"));
		t1.setFormat("name", null, en);
		t1.setFormat("name", DE, de);

		// Switching moves each text: the old German one becomes the bare value, the old English
		// one goes to name_en, and name_de is cleared. Shapes and the diagram without German text
		// get an empty bare value, and formats move with their texts, so each locale still finds
		// its own.
		d.switchDefaultLanguage(DE);
		assertEquals(DE, d.getDefaultLanguage());
		assertEquals("name=Bestellung pruefen;name_en=Check order;name_de=null;", props(t1, "name", "name_en", "name_de"));
		assertEquals("name=;name_en=Ship order;", props(d.getShapeById("t2"), "name", "name_en"));
		assertSame(de, t1.getFormat("name", DE));
		assertSame(en, t1.getFormat("name", EN));
		assertEquals("name=;name_en=Order process;", props(d, "name", "name_en"));
		// without a stencil set nothing is switched, the default included
		d.setStencilset(null);
		try {
			d.switchDefaultLanguage(EN);
			fail("no stencil set applied");
		} catch (StencilsetNotAppliedException expected) {
		}
		assertEquals(DE, d.getDefaultLanguage());
	}

	@Test
	public void restrictToLanguagesDropsOthersAndSwitchesDefault() throws Exception {
		Diagram d = bilingual(EN, DE, Locale.FRENCH);
		Shape t1 = d.getShapeById("t1");
		t1.setProperty("name", DE, "Bestellung pruefen");
		t1.setProperty("name", Locale.FRENCH, "Verifier");

		// The first given language becomes the default, the null entry is passed over, and French
		// texts are dropped.
		d.restrictToLanguages(DE, null, EN);
		assertEquals(DE, d.getDefaultLanguage());
		assertEquals("name=Bestellung pruefen;name_en=Check order;name_de=null;name_fr=null;",
				props(t1, "name", "name_en", "name_de", "name_fr"));
		// a stray localized text of the default language goes, the bare text keeps its format
		Format bold = new Format(new org.json.JSONArray("[{from:0,to:5,tag:'b'}]"));
		// With German as the default, a format set for German is stored under the bare key.
		t1.setFormat("name", DE, bold);
		assertFalse(t1.getFormats().containsKey("name_de"));
		t1.setProperty("name_de", "stray");
		// Restricting again removes the raw name_de because it belongs to the default language,
		// while the bare format stays.
		d.restrictToLanguages(DE, EN);
		assertNull(t1.getRawProperty("name_de"));
		assertSame(bold, t1.getFormat("name", null));
		try {
			// A list holding no real language is refused.
			d.restrictToLanguages((Locale) null);
			fail("no language accepted");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void labelAndDescription() throws Exception {
		Diagram d = bilingual(EN, DE);
		Shape t1 = d.getShapeById("t1");
		t1.setProperty("name", DE, "Bestellung pruefen");
		// name is the label property of a task, and getLabel(DE) reads its German text;
		// documentation has no German text, so the German description is null.
		assertEquals("name", t1.getIdOfLabelProperty());
		assertEquals("Check order", t1.getLabel());
		assertEquals("Bestellung pruefen", t1.getLabel(DE));
		assertEquals("Look at the order", t1.getDescription());
		assertNull(t1.getDescription(DE));

		// A text annotation takes its label from text, while an undirected association has no
		// label property.
		Node note = new Node("n", "TextAnnotation");
		note.setStencil(d.getStencilset().getStencil("TextAnnotation"));
		note.setProperty("text", "A note");
		assertEquals("A note", note.getLabel());
		Edge assoc = new Edge("a", "Association_Undirected");
		d.addChildShape(assoc);
		assertNull(assoc.getIdOfLabelProperty());
	}

	@Test
	public void defaultFormatsPerStencil() throws Exception {
		Diagram d = TestData.orderProcess();
		Shape t1 = d.getShapeById("t1");
		Shape s1 = d.getShapeById("s1");
		t1.setProperty("bgcolor", "#ffffff");
		s1.setProperty("bgcolor", "#ffffff");
		DefaultFormatsPerStencil task = defaults("Task", DefaultFormatAttribute.BACKGROUND_COLOR, "#ff0000");
		HashMap<String, DefaultFormatsPerStencil> map = new HashMap<>();
		map.put("Task", task);
		map.put("Pool", defaults("Pool", DefaultFormatAttribute.BOLD, "true"));

		// Applying the map overwrites bgcolor on Task shapes only, so s1 keeps its white. The Task
		// entry is kept on the diagram as the same object, and the Pool entry is not kept.
		d.applyDefaultFormats(map);
		assertEquals("#ff0000", t1.getProperty("bgcolor"));
		assertEquals("#ffffff", s1.getProperty("bgcolor"));
		assertSame(task, d.getDefaultFormatPerStencil("Task"));
		assertNull(d.getDefaultFormatPerStencil("Pool"));

		// After a JSON round trip the Task defaults come back equal, and only one default format
		// is stored.
		Diagram back = DiagramBuilder.parseJson(d.getJson().toString());
		assertEquals(task, back.getDefaultFormatPerStencil("Task"));
		assertEquals(1, back.getDefaultFormats().size());
	}

	@Test
	public void applyDefaultFormatsClearsLabelStylesOfMatchingStencilsOnly() throws Exception {
		Diagram d = TestData.orderProcess();
		Shape t1 = d.getShapeById("t1");
		Shape t2 = d.getShapeById("t2");
		Shape s1 = d.getShapeById("s1");
		label(t1, "text_name", Color.RED).getStyle().setFontSize(12.0);
		LabelSettings own = label(t2, "text_name", Color.GREEN);
		LabelSettings start = label(s1, "text_name", Color.RED);
		d.addDefaultFormat(defaults("Task", DefaultFormatAttribute.COLOR, "#ff0000"));

		HashMap<String, DefaultFormatsPerStencil> map = new HashMap<>();
		map.put("Task", defaults("Task", DefaultFormatAttribute.COLOR, "#0000ff"));
		map.get("Task").addDefaultFormat(DefaultFormatAttribute.FONT_SIZE, "12");
		// Applying the new Task defaults removes t1's red label, whose fill equals the old Task
		// colour. t2's green label and the label of s1, which is not a Task, stay as they were,
		// and the stored default colour becomes blue.
		d.applyDefaultFormats(map);
		assertTrue(t1.getLabelSettings().isEmpty());
		assertEquals(Color.GREEN, own.getStyle().getFill());
		assertEquals(Color.RED, start.getStyle().getFill());
		assertEquals("#0000ff", d.getDefaultFormatPerStencil("Task").getDefaultPerAttribute(DefaultFormatAttribute.COLOR));
	}

	@Test
	public void labelSettingsMergedWithDefaultFormats() throws Exception {
		Diagram d = TestData.orderProcess();
		Shape t1 = d.getShapeById("t1");
		Shape s1 = d.getShapeById("s1");
		LabelSettings own = label(t1, "text_name", Color.GREEN);
		DefaultFormatsPerStencil task = defaults("Task", DefaultFormatAttribute.COLOR, "#ff0000");
		task.addDefaultFormat(DefaultFormatAttribute.BOLD, "true");
		d.addDefaultFormat(task);

		// The merged copy keeps the shape's own green fill over the default red and adds bold from
		// the defaults, leaving the shape's own settings unchanged. A reference with no settings
		// of its own still gets a result.
		LabelSettings merged = t1.getLabelSettingsWithDefaultFormatsForReference("text_name");
		assertEquals(Color.GREEN, merged.getStyle().getFill());
		assertEquals(Boolean.TRUE, merged.getStyle().getBold());
		assertNull(own.getStyle().getBold());
		assertEquals("text_documentation", t1.getLabelSettingsWithDefaultFormatsForReference("text_documentation").getReference());
		// The full list holds t1's own settings, followed by one entry with an empty reference
		// that carries the defaults; s1 has neither, so its list is empty.
		List<LabelSettings> all = t1.getLabelSettingsWithDefaultFormats();
		assertEquals(2, all.size());
		assertEquals("", all.get(1).getReference());
		assertEquals(Color.RED, all.get(1).getStyle().getFill());
		assertTrue(s1.getLabelSettingsWithDefaultFormats().isEmpty());
		assertFalse(t1.hasPositionableLabel());
		assertTrue(s1.hasPositionableLabel());
	}

	@Test
	public void glossaryLinks() throws Exception {
		Diagram d = TestData.orderProcess();
		Shape t1 = d.getShapeById("t1");
		t1.setGlossaryLinksForPropertyByIds("name_de", Arrays.asList("item1", null, ""));
		t1.setGlossaryLinksForProperty("documentation", List.of("glossary://item2"));
		d.setGlossaryItemRevisionLinkForItemLink("glossary://item1", "glossary://item1/rev3");

		assertEquals(List.of("glossary://item1"), t1.getGlossaryLinksForProperty("name"));
		assertEquals(List.of("item1"), t1.getGlossaryIdsForProperty("name"));
		assertEquals(Map.of("name", List.of("item1"), "documentation", List.of("item2")), t1.getGlossaryIdMap());
		assertEquals(List.of("item1", "item2"), t1.getGlossaryIds().stream().sorted().toList());
		// The name link serves as the shape's glossary item, so item1 counts as SHAPE usage and
		// item2, linked from documentation, as PROPERTY; the revision link comes from the diagram.
		assertEquals("glossary://item1", t1.getShapeGlossaryItemLink());
		assertEquals("glossary://item1/rev3", t1.getShapeGlossaryItemRevisionLink());
		assertEquals(Map.of("item1", DictionaryItemUsageType.SHAPE, "item2", DictionaryItemUsageType.PROPERTY),
				t1.getLinkedDictionaryItemIdsAndUsageType());
	}

	@Test
	public void oldGlossaryLinksAreMigratedWhenParsed() throws Exception {
		// The old inline links are written into the JSON text itself. After parsing, name holds
		// only its text, documentation holds only the link, and the name link becomes the shape's
		// glossary item.
		String json = TestData.read(TestData.ORDER_PROCESS)
				.replace("\"name\": \"Check order\"", "\"name\": \"glossary://item7/Check;; order\"")
				.replace("\"documentation\": \"Look at the order\"", "\"documentation\": \"see glossary://item8/it;;\"");
		Diagram d = DiagramBuilder.parseJson(json);
		d.setStencilset(TestData.bpmn2StencilSet());
		Shape t1 = d.getShapeById("t1");
		assertEquals("Check order", t1.getProperty("name"));
		assertEquals(List.of("item7"), t1.getGlossaryIdsForProperty("name"));
		assertEquals("glossary://item8", t1.getProperty("documentation"));
		assertEquals("glossary://item7", t1.getShapeGlossaryItemLink());
	}
}
