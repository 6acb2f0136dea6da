/*
 * Classifies DMN diagram shapes and reads decision data from their JSON properties. Decisions are
 * found by stencil info, and sub-decisions and parents by following outgoing and incoming
 * connections to other decision shapes through ShapeRetrievalUtil. A decision's kind comes from
 * its "decision" property: a decision table is a "decisionLogic" entry typed "decisiontable", and
 * a literal expression is a "literalExpression" object with non-blank data. A link is whatever
 * ShapeLinkUtil reports. Link targets are read from the "entry" property, which may hold a JSON
 * object with a shape id.
 */
package com.zenvolor.diagram.stencilset.access.info;

import com.zenvolor.diagram.model.Diagram;
import com.zenvolor.diagram.model.Shape;
import com.zenvolor.diagram.stencilset.StencilType;
import com.zenvolor.diagram.stencilset.access.stencils.DMNStencil;
import com.zenvolor.diagram.stencilset.access.stencils.StencilInfo;
import com.zenvolor.diagram.util.ShapeLinkUtil;
import com.zenvolor.diagram.util.ShapeRetrievalUtil;
import com.zenvolor.util.formatting.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DMNInformation extends DefaultStencilsetInformation
{
    
    private static final String LITERAL_EXPRESSION_SUB_PROPERTY_ID = "literalExpression";
    
    public static final String DECISION_PROPERTY_ID = "decision";
    private static final String DECISION_LOGIC_SUB_PROPERTY_ID = "decisionLogic";
    
    private static final String TYPE_PROPERTY_VALUE_DECISIONTABLE = "decisiontable";
    private static final String TYPE_SUB_PROPERTY_ID = "type";
    
    private static final String RELATIONS_PROPERTY_ID = "relations";
    
    private static final String ID_OF_DIAGRAM_LINK_PROPERTY = "entry";
    
    /**
     * Stencil ids that isEdge treats as connections; they are compared as plain strings against a
     * shape's stencil id.
     */
    private static final List<String> EDGE_IDS = Arrays.asList(
            new String[] { 
                    DMNStencil.AUTHORITY_REQUIREMENT.getId(), 
                    DMNStencil.INFORMATION_REQUIREMENT.getId(),
                    DMNStencil.KNOWLEDGE_REQUIREMENT.getId(),
                    DMNStencil.ASSOCIATION_UNDIRECTED.getId() });
    
    @Override
    public String getDiagramStencilId() {
        
        return DMNStencil.DIAGRAM.getId();
    }
    
    @Override
    public Optional<String> getIdOfDiagramLinkProperty() {

        return Optional.of(ID_OF_DIAGRAM_LINK_PROPERTY);
    }
    
    @Override
    public String getNewDiagramTranslationPropertyName() {

        return "editor.newDMNDiagram";
    }
    
    public boolean isEdge(Shape shape) {

        return EDGE_IDS.contains(shape.getStencilId());
    }
    
    public boolean isDecisionTable(Shape shape) {
        
        // True only when the decision property has a decisionLogic entry typed exactly
        // "decisiontable"; a missing property or array gives false.
        return getDecisionTableFromShape(shape) != null;
    }
    
    public boolean isLiteralExpression(Shape shape) {

        JSONObject literalExpression = getLiteralExpressionFromShape(shape);
        // A literal expression object alone is not enough: its data must contain non-whitespace
        // text, so {"data":"  "} or a missing data key (optString gives "") yields false.
        if (literalExpression != null) {
            String data = literalExpression.optString("data");
            return StringUtil.isNonWhitespace(data);
        }
        return false;
    }
    
    public boolean isLink(Shape shape) {
        
        return ShapeLinkUtil.hasModelLink(shape);
    }
    
    public enum DecisionType {
        DECISIONTABLE, 
        LITERALEXPRESSION,
        LINK
    }
    
    public boolean isOfDecisionType(Shape shape, DecisionType type) {
        
        // A null type, or a constant without a case, falls through to false. The recursive search
        // checks for null before calling here, so null there means no filter.
        if (type != null) {
            switch (type) {
            case DECISIONTABLE:
                return isDecisionTable(shape);
            case LITERALEXPRESSION:
                return isLiteralExpression(shape);
            case LINK:
                return isLink(shape);
            }    
        }
        return false;
    }

    
    public List<Shape> getAllDecisions(Diagram diagram) {
        
        List<Shape> result = new ArrayList<Shape>();
        for (Shape shape : diagram.getAllNodes()) {
            
            if (DMNStencil.DECISION.equals(shape.getStencilInfo())) {
                result.add(shape);
            }
        }
        
        return result;
    }
    
    public List<Shape> getAllSubDecisions(Shape decision) {

        // A null type disables filtering, so every decision reachable downstream is collected.
        return getAllSubDecisionsRecursively(decision, new LinkedList<Shape>(), null);
    }
    
    /**
     * Gets a list of all sub decisions of the given type.
     * 
     * @param decision Decision with sub decisions
     * @param type Type the sub decisions should have
     * @return A list containing all sub decisions with the given type
     */
    public List<Shape> getAllSubDecisionsOfType(Shape decision, DecisionType type) {
        
        return getAllSubDecisionsRecursively(decision, new LinkedList<Shape>(), type);
    }
    
    /**
     * Depth first: each matching child is added, then its own sub-decisions, all into the same
     * list. A child that fails the type filter is skipped together with its whole subtree.
     * Example: A→B→C and A→D with no filter gives [B, C, D]; a decision reachable from two parents
     * is added once per path.
     */
    private List<Shape> getAllSubDecisionsRecursively(Shape currentDecision, List<Shape> result, DecisionType type) {

        List<Shape> subDecisions = ShapeRetrievalUtil.getAllOutgoingNodesOfType(currentDecision, DMNStencil.DECISION);
        for (Shape shape : subDecisions) {
            
            if (type == null || isOfDecisionType(shape, type)) {
                
                result.add(shape);
                result = getAllSubDecisionsRecursively(shape, result, type);
            }
        }
        return result;
    }

    
    public Shape getParentDecisionOrNull(Shape decision) {

        // With several parent decisions only the first in retrieval order is returned; with none
        // the result is null.
        List<Shape> incomings = ShapeRetrievalUtil.getAllIncomingNodesOfType(decision, DMNStencil.DECISION);
        if (incomings.size() > 0) {
            
            return incomings.get(0);
        }
        return null;
    }
    
    @Override
    public Set<String> getIdsOfPropertiesPossiblyLinkingToGlossaryItems() {
        
        // Extends the inherited set with the decision and relations property ids.
        Set<String> ids = super.getIdsOfPropertiesPossiblyLinkingToGlossaryItems();
        
        ids.add(DECISION_PROPERTY_ID);
        ids.add(RELATIONS_PROPERTY_ID);
        
        return ids;
    }
    
    @Override
    public StencilInfo getStandardStencilForType(StencilType type) {

        // Only data-like types map to the input data stencil. Activity, event, goal, requirement
        // and any have no DMN counterpart and return null, as does a null type. A type constant
        // with no case here throws.
        if (type != null) {
            switch(type) {
                case ACTIVITY:
                case EVENT:
                case GOAL:
                case REQUIREMENT:
                case ANY:
                    return null;
                case DOCUMENT:
                case IT_SYSTEM:
                case ORGANIZATION:
                case OTHER:
                    return DMNStencil.INPUT_DATA;
                default:
                    throw new RuntimeException("Unexpected type occurred: " + type);
                
            }
        }
        return null;
    }
    
    @Override
    public StencilInfo[] getAllStencilsForTypeMapping() {

        return DMNStencil.values();
    }
    
    public List<Shape> getAllTopLevelDecisions(Diagram diagram) {
        
        List<Shape> topLevelDecisions = new LinkedList<>();
        for (Shape shape : diagram.getAllNodes()) {
            
            StencilInfo stencilInfo = shape.getStencilInfo();
            // The null check is needed because equals is called on the shape's stencil info. A
            // decision counts as top level when no decision points to it, even if other node types
            // do.
            if (stencilInfo != null && stencilInfo.equals(DMNStencil.DECISION)) {
                
                Shape parent = getParentDecisionOrNull(shape);
                if (parent == null) {
                    
                    topLevelDecisions.add(shape);
                }
            }
        }
        return topLevelDecisions;
    }
    
    public JSONObject getDecisionTableFromShape(Shape shape) {
        
        JSONObject decision = getDecisionPropertyFromShapeOrNull(shape);
        if (decision == null) {
            
            return null;
        }
        return getDecisionTableFromDecision(decision);
    }
    
    public JSONObject getLiteralExpressionFromShape(Shape shape) {

        JSONObject decision = getDecisionPropertyFromShapeOrNull(shape);
        if (decision != null) {

            // optJSONObject returns null when the key is missing or holds a non-object value.
            return decision.optJSONObject(LITERAL_EXPRESSION_SUB_PROPERTY_ID);
        }
        return null;
    }
    
    public JSONObject getDecisionPropertyFromShapeOrNull(Shape shape) {
        
        if (shape != null) {
            return shape.getPropertyJsonObject(DECISION_PROPERTY_ID);    
        }
        return null;
    }
    
    public JSONObject getDecisionTableFromDecision(JSONObject decision) {
        
        if (decision == null) {
            return null;
        }
        // optJSONArray returns null for a missing key or a non-array value, which leads straight
        // to the null result.
        JSONArray decisionLogic = decision.optJSONArray(DECISION_LOGIC_SUB_PROPERTY_ID);
        
        if (decisionLogic != null) {
            
            // The first entry typed "decisiontable" wins; for example,
            // [{"type":"x"},{"type":"decisiontable"}] returns the second object. Non-object
            // entries are skipped.
            for (int i = 0; i < decisionLogic.length(); i++) {
                
                JSONObject decisionObject = decisionLogic.optJSONObject(i);
                if (decisionObject != null) {
                    
                    String type = decisionObject.optString(TYPE_SUB_PROPERTY_ID);
                    if (!StringUtil.isNullOrEmpty(type) && type.equals(TYPE_PROPERTY_VALUE_DECISIONTABLE)) {
                        
                        return decisionObject;
                    }
                }
            }
        }
        return null;
    }

    public String getLinkedModelId(Shape s) {
        return ShapeLinkUtil.getLinkedModelId(s);
    }

    /**
     * Reads the shape id from a JSON link stored in the link property; returns null when the
     * property is absent, not JSON-shaped or unparseable.
     */
    public String getLinkedShapeId(Shape s) {
        try {
            final String link = s.getProperty(ID_OF_DIAGRAM_LINK_PROPERTY);

            if (link == null) {
                return null;
            }
            
            // only JSON links carry a shape id
            if (!link.startsWith("{")) {
                return null;
            }

            // When the JSON object has no "shape" key, optString returns an empty string rather
            // than null. A string starting with "{" that fails to parse lands in the catch below.
            return new JSONObject(link).optString("shape");
        } catch (JSONException e) {
            return null;
        }
    }

}
