/*
 * Entry point for building BPMN 2.0 diagrams fluently. Each create method asks the wrapped diagram
 * creator for a node of one stencil, usually with a default size, and wraps it in a typed facade.
 * init wires in the BPMN connection rules, docker placement, edge filter and a node listener. The
 * listener uses two pieces of state: the revertAutoFocus flag, set by the create methods for side
 * shapes such as pools, annotations and data, and the pool expander, used when a node lands inside
 * a lane.
 */
package com.zenvolor.diagram.creation.impl.facade.bpmn2;

import com.google.common.collect.Lists;
import com.zenvolor.diagram.creation.FluentDiagramCreator;
import com.zenvolor.diagram.creation.FluentNodeCreator;
import com.zenvolor.diagram.creation.NodeCreationListener;
import com.zenvolor.diagram.creation.impl.facade.AbstractDiagramCreatorFacade;
import com.zenvolor.diagram.model.Diagram;
import com.zenvolor.diagram.model.Node;
import com.zenvolor.diagram.stencilset.access.StencilsetInfos;
import com.zenvolor.diagram.stencilset.access.stencils.Bpmn2Stencil;
import com.zenvolor.diagram.stencilset.access.stencils.StencilInfo;

public class Bpmn2DiagramCreatorFacade extends AbstractDiagramCreatorFacade<Bpmn2DiagramCreatorFacade> {

  private static final Bpmn2Stencil DEFAULT_CONNECTION_TYPE = Bpmn2Stencil.SEQUENCE_FLOW;

  /**
   * Set by several create methods and read by the listener on the next insertion; being a single
   * boolean, two such calls before one insertion still give only one focus step back.
   */
  private boolean revertAutoFocus = false;

  private Bpmn2PoolExpander poolExpander;

  /**
   * Registered in init, so every node inserted through this facade's diagram creator passes
   * through nodeInserted.
   */
  private final NodeCreationListener bpmnNodeCreationListener = new NodeCreationListener() {

    @Override
    public void nodeWillBeInserted(Node node, FluentNodeCreator nodeCreator) {

      // do nothing
    }

    @Override
    public void nodeInserted(Node node) {

      // The flag is cleared before focusPreviousNode runs, so the step back happens once, for the
      // first node inserted after the flag was set, even if that node came from a different create
      // call.
      if (revertAutoFocus) {
        revertAutoFocus = false;
        diagramCreator().focusPreviousNode();
      }
      String laneStencil = Bpmn2Stencil.LANE.getId();

      // Assumes every inserted node has a parent.
      String stencilOfParent = node.getParent().getStencilId();
      // Only nodes whose parent's stencil id equals the lane id make the expander grow the lane
      // and its pool.
      if (laneStencil.equals(stencilOfParent)) {
        poolExpander.expandLaneAndPool(node);
      }

    }

  };

  public static Bpmn2DiagramCreatorFacade create() {

    return new Bpmn2DiagramCreatorFacade();
  }

  /**
   * Wraps an existing diagram; init adds the same BPMN wiring as for a new one.
   */
  public Bpmn2DiagramCreatorFacade(Diagram diagram) {

    super(diagram);
    init();
  }

  /**
   * Starts a new diagram from the BPMN 2.0 stencil set.
   */
  public Bpmn2DiagramCreatorFacade() {

    super(StencilsetInfos.BPMN2_0);
    init();
  }

  /**
   * Sequence flow is the default edge type; groups are listed as shapes that grow automatically.
   */
  private void init() {

    diagramCreator().setConnectionTypeProvider(new Bpmn2ConnectionTypeProvider(DEFAULT_CONNECTION_TYPE));
    diagramCreator().setDockerCreator(new Bpmn2DockerCreator());
    diagramCreator().addNodeCreationListener(bpmnNodeCreationListener);
    diagramCreator().setEdgeFilter(new Bpmn2EdgeFilter());
    diagramCreator().setAutoExpandingShapes(
        Lists.<StencilInfo>newArrayList(Bpmn2Stencil.GROUP));

    // Created after the listener is registered; this is fine because the listener reads
    // poolExpander only when a node is inserted.
    poolExpander = new Bpmn2PoolExpander();
  }

  public Bpmn2ScalableNodeCreatorFacade createTask() {

    return new Bpmn2ScalableNodeCreatorFacade(this, diagramCreator().createNode(Bpmn2Stencil.TASK).withSize(150d, 50d));
  }

  public Bpmn2ScalableNodeCreatorFacade createTextAnnotation() {

    // Annotations and the other shapes that set this flag sit beside the main flow, so after one
    // is inserted focus goes back to the node before it.
    revertAutoFocus = true;
    return new Bpmn2ScalableNodeCreatorFacade(this, diagramCreator().createNode(Bpmn2Stencil.TEXT_ANNOTATION)
        .withSize(80d, 60d));
  }

  public Bpmn2ScalableNodeCreatorFacade createGroup() {

    revertAutoFocus = true;
    return new Bpmn2ScalableNodeCreatorFacade(this, diagramCreator().createNode(Bpmn2Stencil.GROUP)
        .withSize(350d, 200d));
  }

  public Bpmn2PoolCreatorFacade createPool() {

    revertAutoFocus = true;

    return new Bpmn2PoolCreatorFacade(this, diagramCreator().createNode(Bpmn2Stencil.POOL)
        .withSize(350d, 200d));
  }

  public Bpmn2LaneCreatorFacade createLane() {

    revertAutoFocus = true;

    return new Bpmn2LaneCreatorFacade(this, diagramCreator().createNode(Bpmn2Stencil.LANE));
  }

  public Bpmn2ScalableNodeCreatorFacade createPoolCollapsed() {

    revertAutoFocus = true;

    return new Bpmn2ScalableNodeCreatorFacade(this, diagramCreator().createNode(Bpmn2Stencil.COLLAPSED_POOL)
        .withSize(250d, 50d));
  }

  /**
   * Fixed-size facades create their node and set its size themselves, so no size is given here.
   */
  public Bpmn2FixedSizeCreatorFacade createProcessParticipant() {

    revertAutoFocus = true;

    return new Bpmn2FixedSizeCreatorFacade(this, Bpmn2Stencil.PROCESS_PARTICIPANT);
  }

  public Bpmn2FixedSizeCreatorFacade createITSystem() {

    revertAutoFocus = true;

    return new Bpmn2FixedSizeCreatorFacade(this, Bpmn2Stencil.IT_SYSTEM);
  }

  public Bpmn2ScalableNodeCreatorFacade createDataObject() {

    revertAutoFocus = true;

    return new Bpmn2ScalableNodeCreatorFacade(this, diagramCreator().createNode(Bpmn2Stencil.DATA_OBJECT)
        .withSize(120d, 50d));
  }

  public Bpmn2FixedSizeCreatorFacade createDataStore() {

    revertAutoFocus = true;

    return new Bpmn2FixedSizeCreatorFacade(this, Bpmn2Stencil.DATA_STORE);
  }

  public Bpmn2FixedSizeCreatorFacade createMessage() {

    revertAutoFocus = true;

    return new Bpmn2FixedSizeCreatorFacade(this, Bpmn2Stencil.MESSAGE);
  }

  /**
   * Returns a selector rather than a node facade; the node already exists once this returns, and
   * the trigger is set by one of the selector's for methods.
   */
  public Bpmn2CollapsedSubprocessStartEventSelector createSubprocessCollappsedWithEvent() {

    return new Bpmn2CollapsedSubprocessStartEventSelector(this);
  }

  public Bpmn2ScalableNodeCreatorFacade createSubprocessCollappsed() {

    return new Bpmn2ScalableNodeCreatorFacade(this, diagramCreator()
        .createNode(Bpmn2Stencil.COLLAPSED_SUBPROCESS).withSize(150d, 80d));
  }

  public Bpmn2ScalableNodeCreatorFacade createSubprocess() {

    return new Bpmn2ScalableNodeCreatorFacade(this, diagramCreator().createNode(Bpmn2Stencil.SUBPROCESS)
        .withSize(150d, 80d));
  }

  public Bpmn2EventCreatorFacade createStart() {

    return new Bpmn2EventCreatorFacade(this, diagramCreator().createNode(Bpmn2Stencil.START_NONE_EVENT));
  }

  /**
   * Trigger-specific start events come from a separate factory that shares this facade's diagram
   * creator.
   */
  public Bpmn2StartEvents createStartWithTrigger() {

    return new Bpmn2StartEvents(this, diagramCreator());
  }

  /**
   * Public so that helper facades can create nodes on the same diagram creator.
   */
  public FluentDiagramCreator revealDiagramCreator() {

    return diagramCreator();
  }

  public Bpmn2EventCreatorFacade createEnd() {

    return new Bpmn2EventCreatorFacade(this, diagramCreator().createNode(Bpmn2Stencil.END_NONE_EVENT));
  }

  public Bpmn2EndEvents createEndWithTrigger() {

    return new Bpmn2EndEvents(this, diagramCreator());
  }

  public Bpmn2GatewayCreatorFacade createInclusiveGateway() {

    return new Bpmn2GatewayCreatorFacade(this, diagramCreator().createNode(Bpmn2Stencil.INCLUSIVE_GATEWAY));
  }

  public Bpmn2GatewayCreatorFacade createExclusiveDatabasedGateway() {

    return new Bpmn2GatewayCreatorFacade(this, diagramCreator()
        .createNode(Bpmn2Stencil.EXCLUSIVE_DATABASED_GATEWAY));
  }

  public Bpmn2GatewayCreatorFacade createComplexGateway() {

    return new Bpmn2GatewayCreatorFacade(this, diagramCreator().createNode(Bpmn2Stencil.COMPLEX_GATEWAY));
  }

  public Bpmn2GatewayCreatorFacade createParallelGateway() {

    return new Bpmn2GatewayCreatorFacade(this, diagramCreator().createNode(Bpmn2Stencil.PARALLEL_GATEWAY));
  }

  public Bpmn2GatewayCreatorFacade createEventbasedGateway() {

    return new Bpmn2GatewayCreatorFacade(this, diagramCreator().createNode(Bpmn2Stencil.EVENTBASED_GATEWAY));
  }

  public Bpmn2EventCreatorFacade createIntermediateEvent() {

    return new Bpmn2EventCreatorFacade(this, diagramCreator().createNode(Bpmn2Stencil.INTERMEDIATE_EVENT));
  }

  public Bpmn2IntermediateEventsCatching createIntermediateEventCatching() {

    return new Bpmn2IntermediateEventsCatching(this, diagramCreator());
  }

  public Bpmn2IntermediateEventsThrowing createIntermediateEventThrowing() {

    return new Bpmn2IntermediateEventsThrowing(this, diagramCreator());
  }

  @Override
  protected Bpmn2DiagramCreatorFacade getSpecificCreatorFacade() {

    return this;
  }
}
