/*
 * Collects custom attributes, meaning properties whose keys start with the prefix, and turns each
 * into an export record whose key has the prefix stripped. The varargs entry point picks shapes by
 * stencil, may add the diagram itself, and flattens every shape's records into one list.
 */
package com.zenvolor.diagram.util;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Maps;
import com.zenvolor.diagram.model.Diagram;
import com.zenvolor.diagram.model.Shape;
import com.zenvolor.diagram.stencilset.access.stencils.Bpmn2Stencil;
import com.zenvolor.diagram.stencilset.access.stencils.DMNStencil;
import com.zenvolor.diagram.stencilset.access.stencils.StencilInfo;
import com.zenvolor.util.exchange.export.ExportMetaDataExchange;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;

public class CustomAttributeExtractor {
	@VisibleForTesting
	static final String CUSTOM_ATTRIBUTE_PREFIX = "meta-";

	public static List<ExportMetaDataExchange> extract(Diagram diagram, StencilInfo ... stencilInfo) {
		final List<StencilInfo> stencilInfos = Arrays.asList(stencilInfo);
		List<Shape> shapes = diagram.getShapesByStencilInfos(stencilInfos);

		// The diagram is added when a diagram stencil is requested or when no stencil is passed at
		// all.
		if(stencilInfos.contains(DMNStencil.DIAGRAM) || stencilInfos.contains(Bpmn2Stencil.BPMN_DIAGRAM) || stencilInfos.isEmpty()){
			shapes.add(diagram);
		}

		return shapes.stream()
					 .map(CustomAttributeExtractor::extract)
					 .flatMap(Collection::stream)
					 .collect(Collectors.toList());
	}

	public static List<ExportMetaDataExchange> extract(Shape shape) {
		return shape.getPropertiesReadOnly().entrySet()
					.stream()
					.filter(property -> StringUtils.startsWith(property.getKey(), CUSTOM_ATTRIBUTE_PREFIX))
					.map(property -> Maps.immutableEntry(property.getKey().replaceFirst(CUSTOM_ATTRIBUTE_PREFIX, ""), property.getValue()))
					.map(property -> ExportMetaDataExchange.create(property.getKey(), property.getValue()))
					.collect(Collectors.toList());
	}
}
