/*
 * Holds a named node of a directory tree with its diagrams and child directories, filled through
 * the add methods and read back through read-only wrappers.
 */
package com.zenvolor.diagram.model;

import com.zenvolor.util.collections.unmodifiable.UnmodifiableCollection;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class Directory {

	private String name;
	/**
	 * Hash sets, so adding an element equal to one already held leaves the set unchanged.
	 */
	private Set<Diagram> diagrams;
	private Set<Directory> dirs;


	public Directory(String name) {
		this.name = name;
		this.diagrams = new HashSet<Diagram>();
		this.dirs = new HashSet<Directory>();
	}
	
	
	public void addSubDirectory(Directory newDirectory) {
		this.dirs.add(newDirectory);
	}
	
	public void addDiagram(Diagram diagram) {
		this.diagrams.add(diagram);
	}
	
	
	
	

	public UnmodifiableCollection<Diagram> getDiagrams() {
		return UnmodifiableCollection.create(diagrams);
	}


	/**
	 * A read-only view, so later addSubDirectory calls show through it.
	 */
	public Set<Directory> getSubdirs() {
		return Collections.unmodifiableSet(dirs);
	}


	public String getName() {
		return name;
	}
	
	
	
	
	
	
	
	
}
