/*
 * Fluent edge options: label and marker calls chain, and connect hands back the ReturnType caller.
 */
package com.zenvolor.diagram.creation;

public interface DetailedEdgeCreator<ReturnType> {

  DetailedEdgeCreator<ReturnType> withLabel(String label);
  
  DetailedEdgeCreator<ReturnType> mark(String marker);
  
  ReturnType connect();
  
}
