package com.zenvolor.diagram.model;

public enum FormatType {
	HTML,
	XSLFO,
	XSLFO_SMALL // size reduced XSL-FO
}
