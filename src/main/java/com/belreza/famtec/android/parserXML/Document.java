package com.belreza.famtec.android.parserXML;

/**
 * Documento kXML2 (kdom) con el que se montan los sobres SOAP en WebServices. createElement
 * devuelve el Element de este paquete.
 */
public class Document extends org.kxml2.kdom.Document
{
	@Override
	public Element createElement(String namespace, String name)
	{
		Element e = new Element();
		e.setNamespace(namespace == null ? "" : namespace);
		e.setName(name);
		return e;
	}
}
