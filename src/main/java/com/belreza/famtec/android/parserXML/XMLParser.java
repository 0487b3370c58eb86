/*
 * Parses an XML string into a kdom tree whose elements are XMLNodes, then answers questions about
 * the direct children of a node: the first child with a given name, its text, or a walk over
 * children with the same name. The tree belongs to the parser instance and is replaced on every
 * load. Walk state lives in each node, so two walks over the same parent and name share one
 * cursor.
 */
package com.belreza.famtec.android.parserXML;

import java.io.StringReader;

import org.kxml2.io.KXmlParser;
import org.kxml2.kdom.Node;

/**
 * Lee un texto XML con kXML2 en un arbol kdom de XMLNode. Sin proceso de namespaces, los nombres
 * de los elementos son los del texto, con su prefijo (p. ej. "soapenv:Body"). Todos los metodos
 * que reciben un nodo devuelven null cuando el nodo es null.
 */
public class XMLParser
{
	private org.kxml2.kdom.Document	documento	= null;

	/**
	 * Devuelve false si el texto es null o no es XML bien formado.
	 */
	public boolean loadXMLFromString(String xml)
	{
		// Cleared first, so after a failed load getRootNode returns null rather than the previous
		// tree.
		documento = null;
		if (xml == null) return false;
		try
		{
			// createElement is overridden so that every element the parser builds is an XMLNode; a
			// null namespace becomes "".
			org.kxml2.kdom.Document doc = new org.kxml2.kdom.Document()
			{
				@Override
				public org.kxml2.kdom.Element createElement(String namespace, String name)
				{
					XMLNode nodo = new XMLNode();
					nodo.setNamespace(namespace == null ? "" : namespace);
					nodo.setName(name);
					return nodo;
				}
			};
			KXmlParser parser = new KXmlParser();
			parser.setInput(new StringReader(xml));
			doc.parse(parser);
			// Throws when the document has no root element, so such input also returns false.
			doc.getRootElement();
			documento = doc;
			return true;
		} catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	public XMLNode getRootNode()
	{
		if (documento == null) return null;
		return (XMLNode) documento.getRootElement();
	}

	/**
	 * Primer hijo directo de node con ese nombre.
	 */
	public XMLNode findChildNode(XMLNode node, String name)
	{
		if (node == null) return null;
		for (int i = 0; i < node.getChildCount(); i++)
		{
			// Only element children are compared; text and comments between them are skipped, and
			// names must match exactly.
			if (node.getType(i) == Node.ELEMENT && name.equals(node.getElement(i).getName()))
				return (XMLNode) node.getElement(i);
		}
		return null;
	}

	/**
	 * Texto del hijo directo childName de node, o null si no existe.
	 */
	public String getPropertyFromNode(XMLNode node, String childName)
	{
		return getValueFromNode(findChildNode(node, childName));
	}

	/**
	 * Texto del nodo (sus partes de texto y CDATA unidas, con las entidades ya resueltas); "" si
	 * no tiene texto.
	 */
	public String getValueFromNode(XMLNode node)
	{
		if (node == null) return null;
		StringBuilder texto = new StringBuilder();
		for (int i = 0; i < node.getChildCount(); i++)
		{
			int tipo = node.getType(i);
			// Nested elements and comments add nothing, so text inside a child element is not
			// included. For example, <a>x<b>y</b>z</a> gives "xz".
			if (tipo == Node.TEXT || tipo == Node.CDSECT) texto.append(node.getText(i));
		}
		return texto.toString();
	}

	/**
	 * Siguiente hijo directo de parent con ese nombre, desde el ultimo devuelto para ese nombre.
	 * Al llegar al final devuelve null y el recorrido vuelve a empezar en la siguiente llamada.
	 */
	public XMLNode getNextChildNode(XMLNode parent, String name)
	{
		if (parent == null) return null;
		Integer ultimo = parent.cursores.get(name);
		// Starts one past the stored index, or at 0 when there is none. For example, after the
		// child at index 3 was returned, the next search starts at 4.
		for (int i = (ultimo == null ? 0 : ultimo + 1); i < parent.getChildCount(); i++)
		{
			if (parent.getType(i) == Node.ELEMENT && name.equals(parent.getElement(i).getName()))
			{
				parent.cursores.put(name, i);
				return (XMLNode) parent.getElement(i);
			}
		}
		// Removing the cursor makes the next call start again from the first child.
		parent.cursores.remove(name);
		return null;
	}

	/**
	 * Olvida los recorridos de getNextChildNode sobre el nodo.
	 */
	public void releaseNode(XMLNode node)
	{
		if (node != null) node.cursores.clear();
	}
}
