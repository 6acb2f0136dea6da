/*
 * Sets the inherited defaults for BPMN 1 diagrams by naming the diagram stencil and reporting
 * "entry" as the property that links to another diagram.
 */
package com.zenvolor.diagram.stencilset.access.info;

import java.util.Optional;

public class Bpmn1Information extends DefaultStencilsetInformation
{
    private static final String ID_OF_DIAGRAM_LINK_PROPERTY = "entry";

    @Override
    public String getDiagramStencilId()
    {
        return "BPMNDiagram";
    }

    @Override
    public Optional<String> getIdOfDiagramLinkProperty()
    {
        return Optional.of(ID_OF_DIAGRAM_LINK_PROPERTY);
    }

}
