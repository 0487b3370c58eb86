/*
 * kdom element with one extra cursor map. The createElement override in XMLParser makes every
 * element of a parsed tree an XMLNode, so the casts there hold.
 */
package com.belreza.famtec.android.parserXML;

import java.util.HashMap;

/**
 * Nodo leido por XMLParser: un elemento kdom que guarda, por nombre de hijo, la posicion del
 * ultimo hijo devuelto por XMLParser.getNextChildNode.
 */
public class XMLNode extends org.kxml2.kdom.Element
{
	/**
	 * Package-private, so only XMLParser reads and updates it; maps a child name to the index of
	 * the child last returned.
	 */
	HashMap<String, Integer>	cursores	= new HashMap<String, Integer>();
}
