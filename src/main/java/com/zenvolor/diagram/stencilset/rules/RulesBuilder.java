package com.zenvolor.diagram.stencilset.rules;

import com.zenvolor.diagram.Orientation;
import com.zenvolor.diagram.stencilset.StencilSet;
import com.zenvolor.diagram.stencilset.exception.IncompleteRuleException;
import com.zenvolor.diagram.stencilset.rules.specific.CardinalityRule;
import com.zenvolor.diagram.stencilset.rules.specific.ConnectionRule;
import com.zenvolor.diagram.stencilset.rules.specific.ContainmentRule;
import com.zenvolor.diagram.stencilset.rules.specific.LayoutRule;
import com.zenvolor.diagram.stencilset.rules.specific.LayoutRule.AttachmentPosition;
import com.zenvolor.diagram.stencilset.rules.specific.MorphingRule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the rules of a stencilset out of its JSON representation. This class
 * provides only static methods.
 *
 */
public class RulesBuilder {
    
    private static final Logger LOGGER = Logger.getLogger(RulesBuilder.class);

    /**
     * Creates a rules object from the delivered JSON. Each rule section
     * (cardinality, connection, containment, layout and morphing rules) is
     * parsed separately. If the delivered JSON is <code>null</code>, an empty
     * rules object is returned.
     * 
     * @param ruleJson
     *            JSON-Object representing the rules
     * @param stencilSet
     *            Stencilset in which the rules are included
     * @return Returns a rules object containing all the rules formulated in the
     *         delivered JSON object.
     * @throws JSONException
     *             Thrown if a rule section contains entries that are not
     *             JSON objects.
     */
    public static Rules parseRules(JSONObject ruleJson, StencilSet stencilSet)
            throws JSONException {

        // When ruleJson is null, the freshly created Rules is returned without any of its setters
        // being called.
        Rules returnRules = new Rules();

        if (ruleJson != null) {
            // The five sections are read independently. A JSONException from any of them, such as
            // one thrown for an entry that is not a JSON object, leaves this method without
            // returning. One malformed entry therefore discards every section, including those
            // already parsed.
            returnRules.setCardinalityRules(parseCardinalityRules(ruleJson,
                    stencilSet));
            returnRules.setConnectionRules(parseConnectionRules(ruleJson,
                    stencilSet));
            returnRules.setContainmentRules(parseContainmentRules(ruleJson,
                    stencilSet));
            returnRules.setLayoutRules(parseLayoutRules(ruleJson, stencilSet));
            returnRules.setMorphingRules(parseMorphingRules(ruleJson,
                    stencilSet));
        }

        return returnRules;
    }

    /**
     * Parses the morphingRules field of the delivered JSON object and returns
     * the parsed morphing rules.
     * 
     * @param json
     *            examined JSON object, expected to contain an array called
     *            morphingRules.
     * @param stencilSet
     *            the stencilset belonging to the delivered rules object
     * @throws JSONException
     *             JSONExceptions are thrown when unexpected JSON occurs, for
     *             example NullPointers or wrong typed values.
     */
    private static List<MorphingRule> parseMorphingRules(JSONObject json,
            StencilSet stencilSet) throws JSONException {

        List<MorphingRule> morphingRules = new ArrayList<MorphingRule>();

        // optJSONArray yields null when the key is missing or holds something other than an array,
        // so both cases produce an empty list rather than an error.
        JSONArray morphingRuleJson = json.optJSONArray("morphingRules");

        if (morphingRuleJson != null) {
            for (int i = 0; i < morphingRuleJson.length(); i++) {
                // getJSONObject throws on a non-object entry, and nothing here catches it, so the
                // whole parse is aborted.
                JSONObject o = morphingRuleJson.getJSONObject(i);

                // A missing role is read by optString, which returns an empty string rather than
                // null.
                MorphingRule r = new MorphingRule(o.optString("role"));

                JSONArray baseMorphs = o.optJSONArray("baseMorphs");

                if (baseMorphs != null) {
                    for (int j = 0; j < baseMorphs.length(); j++) {
                        // Base morphs keep the array order, because the rule stores them in a
                        // list.
                        r.addBaseMorph(baseMorphs.optString(j));
                    }
                }
                // These defaults match the field initialisers in MorphingRule: the stencil is
                // shown in the menu and bounds are not preserved.
                r.setShowInShapeMenu(o.optBoolean("showInShapeMenu", true));
                r.setPreserveBounds(o.optBoolean("preserveBounds", false));
                morphingRules.add(r);
            }
        }

        return morphingRules;

    }

    /**
     * Parses the layoutRules field of the delivered JSON object and returns
     * the parsed layout rules.
     * 
     * @param json
     *            examined JSON object, expected to contain an array called
     *            layoutRules.
     * @param stencilSet
     *            the stencilset belonging to the delivered rules object
     * @throws JSONException
     *             JSONExceptions are thrown when unexpected JSON occurs, for
     *             example NullPointers or wrong typed values.
     */
    private static List<LayoutRule> parseLayoutRules(JSONObject json,
	    StencilSet stencilSet) throws JSONException {

	List<LayoutRule> layoutRules = new ArrayList<LayoutRule>();

	JSONArray layoutRuleJson = json.optJSONArray("layoutRules");

	if (layoutRuleJson != null) {
	    for (int i = 0; i < layoutRuleJson.length(); i++) {
		// A non-object entry here is not caught and aborts the whole parse.
		JSONObject o = layoutRuleJson.getJSONObject(i);
		LayoutRule r = new LayoutRule(o.optString("role"));
		JSONArray outs = o.optJSONArray("outs");

		if (outs != null) {
		    // helps to determine whether a default weight set was
		    // delivered twice or more
		    Map<Orientation, Boolean> isDefaultSet = new HashMap<Orientation, Boolean>();
		    // Every orientation starts as unset, so the lookup further down always finds a flag
		    // for any Orientation value.
		    for (Orientation tempOrient : Orientation.values()) {
			isDefaultSet.put(tempOrient, false);
		    }

		    for (int j = 0; j < outs.length(); j++) {
			// A non-object entry in 'outs' throws outside the try below and aborts the whole
			// parse. Only weight and rule errors are caught per item.
			JSONObject out = outs.getJSONObject(j);

			// A new map is needed for each entry, because the rule stores the map it is given
			// rather than a copy.
			Map<AttachmentPosition, Double> map = new HashMap<AttachmentPosition, Double>();

			// Use map structure for out weights
			try {
			    // Only the keys that are present get copied. The rule's checkMap then rejects the
			    // entry unless all four of b, l, r and t are given, since those are the only
			    // attachment positions.
			    if (out.has("b")) {
				map.put(AttachmentPosition.bottom, out
					.getDouble("b"));
			    }
			    if (out.has("l")) {
				map.put(AttachmentPosition.left, out
					.getDouble("l"));
			    }
			    if (out.has("r")) {
				map.put(AttachmentPosition.right, out
					.getDouble("r"));
			    }
			    if (out.has("t")) {
				map.put(AttachmentPosition.top, out
					.getDouble("t"));
			    }

			    // A missing orientation is passed on as null.
			    Orientation orientation = Orientation
				    .fromStringOrDefault(out.optString("orientation",null));
			    // With an edge role, the weights apply to that role only. Without one, they
			    // replace this orientation's default, which the LayoutRule constructor already
			    // filled with 1.0 on every side.
			    if (out.has("edgeRole")) {
				r.setOutWeights(orientation, out
					.optString("edgeRole"), map);
			    } else {
				// Warn if default was already set
				if (isDefaultSet.get(orientation)) {
				    // A repeated default is only logged; the later entry still overwrites the
				    // earlier one below.
				    LOGGER
					    .warn("[parseLayoutRules] Default out is set twice or more!");
				} else {
				    // The flag is set before the map is checked, so a default entry rejected as
				    // incomplete still counts as delivered for later entries.
				    isDefaultSet.put(orientation, true);
				}
				r.setDefaultOutWeights(orientation, map);
			    }
			} catch (IncompleteRuleException e) {
			    // An incomplete entry is skipped, and the rule keeps whatever was stored for that
			    // key before.
			    LOGGER
				    .warn("[parseLayoutRules] Setting layout rules failed for one item of 'outs'.");
			} catch (JSONException e) {
			    // getDouble throws when a side's value cannot be read as a number. The whole entry
			    // is then skipped, not just that side.
			    LOGGER
				    .warn("[parseLayoutRules] Parsing a weight number failed for one item of 'outs'.");
			}

		    }
		}

		// 'ins' is handled like 'outs' but with its own default tracking, so an in default and an
		// out default for the same orientation are not counted as duplicates.
		JSONArray ins = o.optJSONArray("ins");

		if (ins != null) {
		    // helps to determine whether a default weight set was
		    // delivered twice or more
		    Map<Orientation, Boolean> isDefaultSet = new HashMap<Orientation, Boolean>();
		    for (Orientation tempOrient : Orientation.values()) {
			isDefaultSet.put(tempOrient, false);
		    }

		    for (int j = 0; j < ins.length(); j++) {
			JSONObject in = ins.getJSONObject(j);

			Map<AttachmentPosition, Double> map = new HashMap<AttachmentPosition, Double>();

			// Use map structure for in weights
			try {
			    if (in.has("b")) {
				map.put(AttachmentPosition.bottom, in
					.getDouble("b"));
			    }
			    if (in.has("l")) {
				map.put(AttachmentPosition.left, in
					.getDouble("l"));
			    }
			    if (in.has("r")) {
				map.put(AttachmentPosition.right, in
					.getDouble("r"));
			    }
			    if (in.has("t")) {
				map.put(AttachmentPosition.top, in
					.getDouble("t"));
			    }

			    Orientation orientation = Orientation
				    .fromStringOrDefault(in.optString("orientation",null));
			    if (in.has("edgeRole")) {
				r.setInWeights(orientation, in
					.optString("edgeRole"), map);
			    } else {
				// Warn if default was already set
				if (isDefaultSet.get(orientation)) {
				    LOGGER
					    .warn("[parseLayoutRules] Default in is set twice or more!");
				} else {
				    isDefaultSet.put(orientation, true);
				}
				r.setDefaultInWeights(orientation, map);
			    }
			} catch (IncompleteRuleException e) {
			    LOGGER
				    .warn("[parseLayoutRules] Setting layout rules failed for one item of 'ins'.");
			} catch (JSONException e) {
			    LOGGER
				    .warn("[parseLayoutRules] Parsing a weight number failed for one item of 'ins'.");
			}
		    }
		}

		// The rule is added even when every 'outs' and 'ins' entry was rejected; it then keeps the
		// preset 1.0 defaults.
		layoutRules.add(r);
	    }
	}

	return layoutRules;
    }

    /**
     * Parses the containmentRules field of the delivered JSON object and
     * returns the parsed containment rules.
     * 
     * @param json
     *            examined JSON object, expected to contain an array called
     *            containmentRules.
     * @param stencilSet
     *            the stencilset belonging to the delivered rules object
     * @throws JSONException
     *             JSONExceptions are thrown when unexpected JSON occurs, for
     *             example NullPointers or wrong typed values.
     */
    private static List<ContainmentRule> parseContainmentRules(JSONObject json,
            StencilSet stencilSet) throws JSONException {

        List<ContainmentRule> containmentRules = new ArrayList<ContainmentRule>();

        JSONArray containmentRuleJson = json.optJSONArray("containmentRules");

        if (containmentRuleJson != null) {
            for (int i = 0; i < containmentRuleJson.length(); i++) {
                JSONObject o = containmentRuleJson.getJSONObject(i);
                ContainmentRule r = new ContainmentRule(o.optString("role"));

                // exclude is only touched when the key exists, and otherwise keeps its false
                // default. A present but non-boolean value also gives false.
                if (o.has("exclude")) {
                    r.setExclude(o.optBoolean("exclude", false));
                }

                JSONArray contains = o.optJSONArray("contains");

                if (contains != null) {
                    for (int j = 0; j < contains.length(); j++) {
                        // Duplicate roles collapse, because the rule keeps them in a set.
                        r.addContained(contains.optString(j));
                    }
                }

                containmentRules.add(r);
            }
        }

        return containmentRules;
    }

    /**
     * Parses the connectionRules field of the delivered JSON object and
     * returns the parsed connection rules.
     * 
     * @param json
     *            examined JSON object, expected to contain an array called
     *            connectionRules.
     * @param stencilSet
     *            the stencilset belonging to the delivered rules object
     * @throws JSONException
     *             JSONExceptions are thrown when unexpected JSON occurs, for
     *             example NullPointers or wrong typed values.
     */
    private static List<ConnectionRule> parseConnectionRules(JSONObject json,
            StencilSet stencilSet) throws JSONException {

        List<ConnectionRule> connectionRules = new ArrayList<ConnectionRule>();

        JSONArray connectionRuleJson = json.optJSONArray("connectionRules");

        if (connectionRuleJson != null) {
            for (int i = 0; i < connectionRuleJson.length(); i++) {
                JSONObject o = connectionRuleJson.getJSONObject(i);

                ConnectionRule r = new ConnectionRule(o.optString("role"));

                JSONArray connects = o.optJSONArray("connects");

                if (connects != null) {
                    for (int j = 0; j < connects.length(); j++) {
                        // A non-object pair is not caught and aborts the whole parse.
                        JSONObject fromToPair = connects.getJSONObject(j);
                        String from = fromToPair.optString("from", null);

                        if (from == null) {
                            /*
                             * These values have in some way to be checked
                             * since bad handling will cause NullPointer or other
                             * hard-to-debug exceptions later on.
                             */
                            LOGGER
                                    .warn("[parseConnectionRules] "
                                            + "A from / to pair contained a null value as from "
                                            + "and has been skipped.");
                            continue;
                        }
                        // 'to' may be an array of roles or a single role string. optJSONArray
                        // returns null for the string form, which then falls through to optString.
                        JSONArray tos = fromToPair.optJSONArray("to");
                        if (tos != null) {
                        for (int k = 0; k < tos.length(); k++) {
                            String to = tos.optString(k);

                            // Targets for the same 'from' accumulate across the pairs of this
                            // rule, and repeats are dropped by the rule's set.
                            r.addConnectsTo(from, to);
                        }
                        } else {
                            String tosString = fromToPair.optString("to", null);
                            if (tosString != null) {
                                r.addConnectsTo(from, tosString);
                            } else {
                                LOGGER
                                        .warn("[parseConnectionRules] "
                                                + "A from / to pair contained a null value as to "
                                                + "and has been skipped.");
                            }
                        }

                    }
                }
                // A rule with no usable pairs is still added, with an empty connection map.
                connectionRules.add(r);
            }
        }

        return connectionRules;
    }

    /**
     * Parses the cardinalityRules field of the delivered JSON object and
     * returns the parsed cardinality rules.
     * 
     * @param json
     *            examined JSON object, expected to contain an array called
     *            cardinalityRules.
     * @param stencilSet
     *            the stencilset belonging to the delivered rules object
     * @throws JSONException
     *             JSONExceptions are thrown when unexpected JSON occurs, for
     *             example NullPointers or wrong typed values.
     */
    private static List<CardinalityRule> parseCardinalityRules(JSONObject json,
            StencilSet stencilSet) throws JSONException {

        List<CardinalityRule> cardinalityRules = new ArrayList<CardinalityRule>();

        JSONArray cardinalityRuleJson = json.optJSONArray("cardinalityRules");

        if (cardinalityRuleJson != null) {
            for (int i = 0; i < cardinalityRuleJson.length(); i++) {
                JSONObject o = cardinalityRuleJson.getJSONObject(i);
                CardinalityRule r = new CardinalityRule(o.optString("role"));

                JSONArray incomings = o.optJSONArray("incomingEdges");
                if (incomings != null) {
                    for (int j = 0; j < incomings.length(); j++) {
                        // A non-object entry is not caught here and aborts the whole parse.
                        JSONObject incoming = incomings.getJSONObject(j);

                        // getString and getInt throw when the key is missing or its value cannot
                        // be read as that type. The entry is then skipped, and the rule stores no
                        // maximum for that role.
                        try {
                            String role = incoming.getString("role");
                            int max = incoming.getInt("maximum");

                            r.setMaximumCardinalityForIncomingEdgeRole(role,
                                    max);
                        } catch (JSONException e) {
                            /*
                             * These values have in some way to be checked
                             * since bad handling will cause NullPointer or other
                             * hard-to-debug exceptions later on.
                             */
                            if (incoming.has("maximum")
                                    && incoming.has("role")) {
                                /*
                                 * All fields existed, but the values are
                                 * invalid, no worries with that.
                                 */
                                LOGGER
                                        .debug("[parseCardinalityRules] "
                                                + "A field in incomingEdges contained invalid values "
                                                + "and has been skipped.");
                            } else {
                                // A missing key is logged as a warning. Present keys with
                                // unreadable values are only logged at debug level above.
                                LOGGER
                                        .warn("[parseCardinalityRules] "
                                                + "A field in incomingEdges contained invalid values "
                                                + "and has been skipped.");

                            }
                        }
                    }
                }

                // outgoingEdges follows the same per-entry handling as incomingEdges.
                JSONArray outgoings = o.optJSONArray("outgoingEdges");
                if (outgoings != null) {
                    for (int j = 0; j < outgoings.length(); j++) {
                        JSONObject outgoing = outgoings.getJSONObject(j);

                        try {
                            String role = outgoing.getString("role");
                            int max = outgoing.getInt("maximum");

                            r.setMaximumCardinalityForOutgoingEdgeRole(role,
                                    max);
                        } catch (JSONException e) {
                            /*
                             * These values have in some way to be checked
                             * since bad handling will cause NullPointer or other
                             * hard-to-debug exceptions later on.
                             */
                            if (outgoing.has("maximum")
                                    && outgoing.has("role")) {
                                /*
                                 * All fields existed, but the values are
                                 * invalid, no worries with that.
                                 */
                                LOGGER
                                        .debug("[parseCardinalityRules] "
                                                + "A field in outgoingEdges contained invalid values "
                                                + "and has been skipped.");
                            } else {
                                LOGGER
                                        .warn("[parseCardinalityRules] "
                                                + "A field in outgoingEdges contained invalid values "
                                                + "and has been skipped.");
                            }
                        }
                    }
                }

                // Only maximum cardinalities are read here. Minimums and occurrence limits keep
                // the values set by the constructor.
                cardinalityRules.add(r);
            }
        }

        return cardinalityRules;
    }
}
