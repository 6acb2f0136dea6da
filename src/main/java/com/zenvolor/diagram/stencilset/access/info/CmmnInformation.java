/*
 * Answers stencil-set questions for CMMN diagrams by testing a shape's stencil id against fixed
 * strings. The case stencil serves as the diagram stencil, and the connector stencil is the
 * control-flow edge.
 */
package com.zenvolor.diagram.stencilset.access.info;

import com.zenvolor.diagram.model.Shape;
import com.zenvolor.diagram.stencilset.access.stencils.CmmnStencil;

import java.util.Optional;

public class CmmnInformation extends DefaultStencilsetInformation {
    
    private static final String ID_OF_DIAGRAM_LINK_PROPERTY = "entry";
    
    
    @Override
    public String getDiagramStencilId() {
        
        return CmmnStencil.CASE.getId();
    }
    
    @Override
    public boolean isCollapsedElement(Shape shape) {

        // Substring test, so an id with "Collapsed" anywhere matches, whereas the inherited
        // default needs it as a prefix.
        return shape.getStencilId().contains("Collapsed");
    }
    
    @Override
    public Optional<String> getIdOfDiagramLinkProperty() {

        return Optional.of(ID_OF_DIAGRAM_LINK_PROPERTY);
    }
    
    @Override
    public boolean isActivityElement(Shape shape) {

        // Substring test: any stencil id containing "Task" counts as an activity, while connectors
        // and case file items need exact equality.
        return shape.getStencilId().contains("Task");
    }
    
    @Override
    public boolean isControlFlowElement(Shape shape) {

        return shape.getStencilId().equals("Connector");
    }

    @Override
    public boolean isDataObject(Shape shape) {

        return shape.getStencilId().equals("CaseFileItem");
    }
    
    @Override
    public String getStencilIdOfControlFlowEdge() {

        return CmmnStencil.CONNECTOR.getId();
    }    
}
