package com.belreza.famtec.android.parserXML;

/**
 * Serializador kXML2 con el que se escriben los sobres SOAP en WebServices.
 */
public class KXmlSerializer extends org.kxml2.io.KXmlSerializer
{
}
