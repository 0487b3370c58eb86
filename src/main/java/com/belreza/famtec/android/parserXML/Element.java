package com.belreza.famtec.android.parserXML;

/**
 * Elemento kXML2 (kdom) con el que se montan los sobres SOAP en WebServices.
 */
public class Element extends org.kxml2.kdom.Element
{
}
