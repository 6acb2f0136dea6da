/*
 * Adds one LabelSettings to a shape so its label text sits just outside one side, then returns the
 * object it was given so chaining can continue. Positions are computed only from the shape's width
 * and height plus a 5-unit gap, with no offset for where the shape sits. For a 100 by 60 shape,
 * top() anchors at (50, -5), bottom() at (50, 65), left() at (-5, 30) and right() at (105, 30).
 * Each call adds a further setting rather than replacing an earlier one.
 */
package com.zenvolor.diagram.creation.impl;

import com.zenvolor.diagram.creation.LabelPositioner;
import com.zenvolor.diagram.model.Shape;

import org.oryxeditor.server.diagram.Point;
import org.oryxeditor.server.diagram.label.HorizontalAlign;
import org.oryxeditor.server.diagram.label.LabelSettings;
import org.oryxeditor.server.diagram.label.VerticalAlign;

public class LabelPositionerImpl<ReturnType> implements LabelPositioner<ReturnType> {
	/**
	 * Returned from every side method so the caller's chain resumes on that object.
	 */
	private ReturnType returnObject;
	private Shape shape;
	private String idReference;
	private double width;
	private double height;
	
	private static final int PADDING = 5;
	
	public LabelPositionerImpl(ReturnType returnObject, Shape shape, String idOfLabelProperty){
		this.returnObject = returnObject;
		this.shape = shape;
		this.idReference = "text_" + idOfLabelProperty;
		// Width and height are read once here, so later resizing of the shape does not affect the
		// label positions.
		this.width = shape.getBounds().getWidth();
		this.height = shape.getBounds().getHeight();
	}

	@Override
	public ReturnType top() {
		LabelSettings settings = new LabelSettings();
		// Bottom alignment lets the text extend upward from a point 5 units above the shape.
		settings.setPosition(new Point(width * 0.5, -LabelPositionerImpl.PADDING));
		settings.setAlignHorizontal(HorizontalAlign.CENTER);
		settings.setAlignVertical(VerticalAlign.BOTTOM);
		settings.setReference(this.idReference);
		this.shape.addLabelSetting(settings);
		return this.returnObject;
	}

	@Override
	public ReturnType bottom() {
		LabelSettings settings = new LabelSettings();
		// Top alignment lets the text extend downward from 5 units below the shape.
		settings.setPosition(new Point(width * 0.5, height + LabelPositionerImpl.PADDING));
		settings.setAlignHorizontal(HorizontalAlign.CENTER);
		settings.setAlignVertical(VerticalAlign.TOP);
		settings.setReference(this.idReference);
		this.shape.addLabelSetting(settings);
		return this.returnObject;
	}

	@Override
	public ReturnType left() {
		LabelSettings settings = new LabelSettings();
		// Right alignment ends the text 5 units to the left of the shape, vertically centered.
		settings.setPosition(new Point(-LabelPositionerImpl.PADDING, height * 0.5));
		settings.setAlignHorizontal(HorizontalAlign.RIGHT);
		settings.setAlignVertical(VerticalAlign.MIDDLE);
		settings.setReference(this.idReference);
		this.shape.addLabelSetting(settings);
		return this.returnObject;
	}

	@Override
	public ReturnType right() {
		LabelSettings settings = new LabelSettings();
		// Left alignment starts the text 5 units to the right of the shape.
		settings.setPosition(new Point(width + LabelPositionerImpl.PADDING, height * 0.5));
		settings.setAlignHorizontal(HorizontalAlign.LEFT);
		settings.setAlignVertical(VerticalAlign.MIDDLE);
		settings.setReference(this.idReference);
		this.shape.addLabelSetting(settings);
		return this.returnObject;
	}

}
