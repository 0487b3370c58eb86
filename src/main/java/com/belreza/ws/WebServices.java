/*
 * Builds SOAP request envelopes as strings, one static method per remote operation, each taking a
 * terminal identifier plus values specific to that operation. Every method follows the same path.
 * It creates a kXML DOM Document with UTF-8 encoding and builds an Envelope element that declares
 * the soapenv and tem namespace prefixes. It adds an empty Header and a Body holding one operation
 * element, whose children carry the arguments as text. It then serializes the document through a
 * KXmlSerializer into a StringWriter and returns the text. The methods share no state and only
 * build text, so each call is independent of any other and of call order.
 */
package com.belreza.ws;

import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.io.KXmlSerializer;

import java.io.IOException;
import java.io.StringWriter;

/**
 * Holds only static builder methods and no fields, so nothing has to be created or initialised
 * before calling any of them.
 */
public class WebServices {
	/**
	 * Builds the RecuperarLogo request, whose only argument is the terminal identifier. It is
	 * placed as text in tem:IdTerminal, the sole child of tem:RecuperarLogo inside the Body.
	 */
	public static String recuperaLogo(String IMEI) {
		// A fresh document is built on every call. The encoding set here is passed by
		// Document.write to the serializer when the document is started, so it ends up in the XML
		// declaration of the returned text.
		Document doc = new Document();
		doc.setEncoding("UTF-8");

		// *************** CREACIÓN DE LA ESTRUCTURA *******
		Element soapenvEnvelope = doc.createElement("", "parent");
		// The element is created with the name "parent" and an empty namespace and then renamed.
		// The final name carries its prefix inside the text itself, so the serializer writes
		// soapenv:Envelope exactly as given instead of resolving a namespace URI.
		soapenvEnvelope.setName("soapenv:Envelope");
		// These declarations on the root are what bind the soapenv: and tem: prefixes that every
		// element name below spells out literally. Dropping either one would leave those names
		// with an undeclared prefix.
		soapenvEnvelope.setPrefix("soapenv",
				"http://schemas.xmlsoap.org/soap/envelope/");
		// Both prefixes are declared once on the root and are inherited by all descendants, so no
		// inner element repeats a declaration.
		soapenvEnvelope.setPrefix("tem", "http://tempuri.org/");

		{
			// The Header is added even though it stays empty, which keeps the envelope layout
			// fixed at Header in position 0 and Body in position 1.
			Element soapenvHeader = doc.createElement("", "child");
			soapenvHeader.setName("soapenv:Header");

			Element soapenvBody = doc.createElement("", "child");
			soapenvBody.setName("soapenv:Body");

			// The operation element is the single child of the Body, and its name selects which
			// remote operation the request is for.
			Element temRecuperarLogo = doc.createElement("", "child");
			temRecuperarLogo.setName("tem:RecuperarLogo");
			{
				Element temIdTerminal = doc.createElement("", "child");
				temIdTerminal.setName("tem:IdTerminal");
				// IMEI becomes the only text child of IdTerminal, with no trimming or validation
				// applied.
				temIdTerminal.addChild(0, Element.TEXT, IMEI);
				temRecuperarLogo.addChild(0, Element.ELEMENT, temIdTerminal);
			}

			soapenvBody.addChild(0, Element.ELEMENT, temRecuperarLogo);

			// The indexes given to addChild are positions in the child list, and inserting at an
			// index past the current end fails. Header must therefore be inserted at 0 before Body
			// can be inserted at 1.
			soapenvEnvelope.addChild(0, Element.ELEMENT, soapenvHeader);

			soapenvEnvelope.addChild(1, Element.ELEMENT, soapenvBody);

		}

		// The envelope becomes the document's only root element; the Document itself adds nothing
		// else besides the XML declaration.
		doc.addChild(0, Element.ELEMENT, soapenvEnvelope);

		// Serialization targets an in-memory StringWriter, so no stream or connection is opened
		// and the result lives entirely in memory.
		StringWriter writer = new StringWriter();
		KXmlSerializer serializer = new KXmlSerializer();
		serializer.setOutput(writer);
		try {
			// Document.write drives the serializer through the whole tree, from the start of the
			// document through every element to the end of the document.
			doc.write(serializer);
			// Closing a StringWriter leaves its buffer intact, so toString still returns the
			// written text afterwards.
			writer.close();
		} catch (IOException ioException) {
			// A failure is only printed. The method still returns whatever text was written so
			// far, which may be empty or a truncated document, and callers receive no other signal
			// of the error.
			ioException.printStackTrace();
		}

		return writer.toString();
	}

	/**
	 * Builds the MsgServiciosPtesGps2 request from the terminal identifier, optional lists of
	 * service ids and dates, and one GPS reading. datosGPS must hold at least six entries read by
	 * position; a shorter array throws ArrayIndexOutOfBoundsException and a null one throws
	 * NullPointerException. For a null idsServicios or fechas, a single empty element is written
	 * in place of the list.
	 */
	public static String msgServiciosPtesGps2(String IMEI, String[] idsServicios, String[] fechas, String[] datosGPS) {
		Document doc = new Document();
		doc.setEncoding("UTF-8");

		// *************** CREACIÓN DE LA ESTRUCTURA *******
		Element soapenvEnvelope = doc.createElement("", "parent");
		soapenvEnvelope.setName("soapenv:Envelope");
		soapenvEnvelope.setPrefix("soapenv", "http://schemas.xmlsoap.org/soap/envelope/");
		soapenvEnvelope.setPrefix("tem", "http://tempuri.org/");

		{
			Element soapenvHeader = doc.createElement("", "child");
			soapenvHeader.setName("soapenv:Header");

			Element soapenvBody = doc.createElement("", "child");
			soapenvBody.setName("soapenv:Body");

			Element temMsgServiciosPtesGps2 = doc.createElement("", "child");
			temMsgServiciosPtesGps2.setName("tem:MsgServiciosPtesGps2");
			{
				Element temIdTerminal = doc.createElement("", "child");
				temIdTerminal.setName("tem:IdTerminal");
				temIdTerminal.addChild(0, Element.TEXT, IMEI);
				// IdTerminal occupies position 0; the following steps fill positions 1 to 8 in
				// strict order, so each insertion index depends on all earlier ones having been
				// added.
				temMsgServiciosPtesGps2.addChild(0, Element.ELEMENT, temIdTerminal);

				// A null idsServicios yields one empty IdServicio element instead of omitting the
				// field, so position 1 is always occupied and the later fixed indexes stay valid.
				if (idsServicios != null) {
					// Non-null ids are wrapped: an outer tem:IdServicio holds one inner
					// tem:IdServicio per id, in array order. For {"7","9"} the outer element
					// contains two inner IdServicio elements with texts 7 and 9. An empty array
					// produces the outer element with no children.
					Element containerIdsServicios = doc.createElement("", "child");
					containerIdsServicios.setName("tem:IdServicio");

					for (int i = 0; i < idsServicios.length; i++) {
						Element temIdServicio = doc.createElement("", "child");
						temIdServicio.setName("tem:IdServicio");
						temIdServicio.addChild(0, Element.TEXT, idsServicios[i]);

						// Here i always equals the container's current child count, so each
						// insertion appends and the array order is kept in the output.
						containerIdsServicios.addChild(i, Element.ELEMENT, temIdServicio);
					}

					temMsgServiciosPtesGps2.addChild(1, Element.ELEMENT, containerIdsServicios);

				} else {
					Element temIdServicio = doc.createElement("", "child");
					temIdServicio.setName("tem:IdServicio");
					temIdServicio.addChild(0, Element.TEXT, "");

					temMsgServiciosPtesGps2.addChild(1, Element.ELEMENT, temIdServicio);
				}

				// Dates use the same rule with the branches in the opposite order: null gives one
				// empty FechaHoraServicio, and otherwise an outer element wraps one inner element
				// per date. The lengths of fechas and idsServicios are never compared, so they may
				// differ.
				if (fechas == null) {
					Element temFechaHoraServicio = doc.createElement("", "child");
					temFechaHoraServicio.setName("tem:FechaHoraServicio");
					temFechaHoraServicio.addChild(0, Element.TEXT, "");

					temMsgServiciosPtesGps2.addChild(2, Element.ELEMENT, temFechaHoraServicio);
				} else {
					Element containerFechas = doc.createElement("", "child");
					containerFechas.setName("tem:FechaHoraServicio");
					// The date container is attached before it is filled, while the id container
					// is attached after. Both give the same output, because the parent holds the
					// container object itself and entries added later still appear when the tree
					// is written.
					temMsgServiciosPtesGps2.addChild(2, Element.ELEMENT, containerFechas);

					// Same appending pattern as the id loop; a null entry in fechas reaches
					// addChild as null text.
					for (int i = 0; i < fechas.length; i++) {
						Element temFechaHoraServicio = doc.createElement("", "child");
						temFechaHoraServicio.setName("tem:FechaHoraServicio");
						temFechaHoraServicio.addChild(0, Element.TEXT, fechas[i]);

						containerFechas.addChild(i, Element.ELEMENT, temFechaHoraServicio);
					}
				}

				// The GPS fields occupy fixed positions 3 to 8. Each branch above always adds
				// exactly one child at position 1 and one at position 2, so these indexes are
				// contiguous whichever branches ran.
				Element temSatelites = doc.createElement("", "child");
				temSatelites.setName("tem:Satelites");
				// datosGPS entries are copied as strings without parsing, so formats such as
				// decimal separators or units are passed through exactly as the caller supplies
				// them.
				temSatelites.addChild(0, Element.TEXT, datosGPS[0]);
				temMsgServiciosPtesGps2.addChild(3, Element.ELEMENT, temSatelites);

				Element temLatitud = doc.createElement("", "child");
				temLatitud.setName("tem:Latitud");
				temLatitud.addChild(0, Element.TEXT, datosGPS[1]);
				temMsgServiciosPtesGps2.addChild(4, Element.ELEMENT, temLatitud);

				Element temLongitud = doc.createElement("", "child");
				temLongitud.setName("tem:Longitud");
				temLongitud.addChild(0, Element.TEXT, datosGPS[2]);
				temMsgServiciosPtesGps2.addChild(5, Element.ELEMENT, temLongitud);

				Element temFechaHoraUTC = doc.createElement("", "child");
				temFechaHoraUTC.setName("tem:FechaHoraUTC");
				// FechaHoraUTC is the fourth GPS element but reads datosGPS[5], while Velocidad
				// and Altitud after it read indexes 3 and 4. Element order and array order
				// therefore differ: for {s, lat, lon, v, alt, t} the output order is s, lat, lon,
				// t, v, alt.
				temFechaHoraUTC.addChild(0, Element.TEXT, datosGPS[5]);
				temMsgServiciosPtesGps2.addChild(6, Element.ELEMENT, temFechaHoraUTC);

				Element temVelocidad = doc.createElement("", "child");
				temVelocidad.setName("tem:Velocidad");
				temVelocidad.addChild(0, Element.TEXT, datosGPS[3]);
				temMsgServiciosPtesGps2.addChild(7, Element.ELEMENT, temVelocidad);

				Element temAltitud = doc.createElement("", "child");
				temAltitud.setName("tem:Altitud");
				temAltitud.addChild(0, Element.TEXT, datosGPS[4]);
				temMsgServiciosPtesGps2.addChild(8, Element.ELEMENT, temAltitud);
			}
			// The operation element is complete at this point, with nine children when both lists
			// are null and still nine direct children when they are present, since each list is
			// wrapped in one container.
			soapenvBody.addChild(0, Element.ELEMENT, temMsgServiciosPtesGps2);

			soapenvEnvelope.addChild(0, Element.ELEMENT, soapenvHeader);

			soapenvEnvelope.addChild(1, Element.ELEMENT, soapenvBody);

		}

		// Root attachment and serialization below are the same as in every other builder here.
		doc.addChild(0, Element.ELEMENT, soapenvEnvelope);

		StringWriter writer = new StringWriter();
		KXmlSerializer serializer = new KXmlSerializer();
		serializer.setOutput(writer);
		try {
			doc.write(serializer);
			writer.close();
		} catch (IOException ioException) {
			ioException.printStackTrace();
		}

		return writer.toString();
	}

	/**
	 * Se rellena con los parametros necesarios el mensaje de prueba de conexion
	 * y se pasan como parametro para realizar la prueba conexion
	 */
	public static String msgPruebaConexion(String IMEI) {
		// Builds MsgPruebaConexion, which has the same shape as RecuperarLogo: the only argument
		// is the terminal identifier in tem:IdTerminal.
		Document doc = new Document();
		doc.setEncoding("UTF-8");

		// *************** CREACIÓN DE LA ESTRUCTURA *******
		Element soapenvEnvelope = doc.createElement("", "parent");
		soapenvEnvelope.setName("soapenv:Envelope");
		soapenvEnvelope.setPrefix("soapenv", "http://schemas.xmlsoap.org/soap/envelope/");
		soapenvEnvelope.setPrefix("tem", "http://tempuri.org/");

		{
			Element soapenvHeader = doc.createElement("", "child");
			soapenvHeader.setName("soapenv:Header");

			Element soapenvBody = doc.createElement("", "child");
			soapenvBody.setName("soapenv:Body");

			// Only the operation element name differs from RecuperarLogo, so the two requests are
			// told apart solely by this name.
			Element temMsgPruebaConexion = doc.createElement("", "child");
			temMsgPruebaConexion.setName("tem:MsgPruebaConexion");
			{
				Element temIdTerminal = doc.createElement("", "child");
				temIdTerminal.setName("tem:IdTerminal");
				temIdTerminal.addChild(0, Element.TEXT, IMEI);
				temMsgPruebaConexion.addChild(0, Element.ELEMENT, temIdTerminal);
			}

			soapenvBody.addChild(0, Element.ELEMENT, temMsgPruebaConexion);

			// Header at 0 and Body at 1 again; swapping these two lines would try to insert at
			// position 1 of an empty list.
			soapenvEnvelope.addChild(0, Element.ELEMENT, soapenvHeader);

			soapenvEnvelope.addChild(1, Element.ELEMENT, soapenvBody);

		}
		doc.addChild(0, Element.ELEMENT, soapenvEnvelope);

		StringWriter writer = new StringWriter();
		KXmlSerializer serializer = new KXmlSerializer();
		serializer.setOutput(writer);
		try {
			doc.write(serializer);
			writer.close();
		} catch (IOException ioException) {
			// As in the other builders, an IOException leaves a possibly partial string as the
			// return value.
			ioException.printStackTrace();
		}

		return writer.toString();
	}

	/**
	 * Se rellena con los parametros necesarios el mensaje de completarServicio y
	 * se pasan como parametro para realizar la llamada a completarServicio
	 */
	public static String completarServicio(String IMEI, String idServicio, String[] tipoInfo, String[] info) {
		// Builds CompletarServicio with IdTerminal, IdServicio and two wrapped lists, TipoInfo and
		// Info, at positions 0 to 3. Entries of the two lists pair up by index.
		Document doc = new Document();
		doc.setEncoding("UTF-8");

		// *************** CREACIÓN DE LA ESTRUCTURA *******
		Element soapenvEnvelope = doc.createElement("", "parent");
		soapenvEnvelope.setName("soapenv:Envelope");
		soapenvEnvelope.setPrefix("soapenv", "http://schemas.xmlsoap.org/soap/envelope/");
		soapenvEnvelope.setPrefix("tem", "http://tempuri.org/");

		{
			Element soapenvHeader = doc.createElement("", "child");
			soapenvHeader.setName("soapenv:Header");

			Element soapenvBody = doc.createElement("", "child");
			soapenvBody.setName("soapenv:Body");

			Element temCompletarServicio = doc.createElement("", "child");
			temCompletarServicio.setName("tem:CompletarServicio");
			{
				Element temIdTerminal = doc.createElement("", "child");
				temIdTerminal.setName("tem:IdTerminal");
				temIdTerminal.addChild(0, Element.TEXT, IMEI);
				temCompletarServicio.addChild(0, Element.ELEMENT, temIdTerminal);

				Element temIdServicio = doc.createElement("", "child");
				temIdServicio.setName("tem:IdServicio");
				temIdServicio.addChild(0, Element.TEXT, idServicio);
				// IdServicio is a single plain value here, unlike the wrapped list form used by
				// MsgServiciosPtesGps2.
				temCompletarServicio.addChild(1, Element.ELEMENT, temIdServicio);

				// Each tipoInfo entry becomes an inner tem:TipoInfo inside an outer tem:TipoInfo.
				// tipoInfo has no null check, so a null array throws NullPointerException at the
				// loop below.
				Element containerTipoInfo = doc.createElement("", "child");
				containerTipoInfo.setName("tem:TipoInfo");

				for (int i = 0; i < tipoInfo.length; i++) {
					Element temTipoInfo = doc.createElement("", "child");
					temTipoInfo.setName("tem:TipoInfo");
					temTipoInfo.addChild(0, Element.TEXT, tipoInfo[i]);
					containerTipoInfo.addChild(i, Element.ELEMENT, temTipoInfo);
				}
				temCompletarServicio.addChild(2, Element.ELEMENT, containerTipoInfo);

				Element containerInfo = doc.createElement("", "child");
				containerInfo.setName("tem:Info");

				// The Info loop is bounded by tipoInfo.length, not info.length. info needs at
				// least as many entries as tipoInfo, and any extras are not written. With tipoInfo
				// of length 2 and info of length 3, only info[0] and info[1] appear; with info of
				// length 1 the loop throws ArrayIndexOutOfBoundsException at i = 1.
				for (int i = 0; i < tipoInfo.length; i++) {
					Element temInfo = doc.createElement("", "child");
					temInfo.setName("tem:Info");
					temInfo.addChild(0, Element.TEXT, info[i]);
					containerInfo.addChild(i, Element.ELEMENT, temInfo);
				}
				// Info sits at position 3 after TipoInfo at 2, so the service sees the two lists
				// in this order with equal lengths.
				temCompletarServicio.addChild(3, Element.ELEMENT, containerInfo);
			}

			soapenvBody.addChild(0, Element.ELEMENT, temCompletarServicio);

			soapenvEnvelope.addChild(0, Element.ELEMENT, soapenvHeader);

			soapenvEnvelope.addChild(1, Element.ELEMENT, soapenvBody);

		}

		doc.addChild(0, Element.ELEMENT, soapenvEnvelope);

		StringWriter writer = new StringWriter();
		KXmlSerializer serializer = new KXmlSerializer();
		serializer.setOutput(writer);
		try {
			doc.write(serializer);
			writer.close();
		} catch (IOException ioException) {
			ioException.printStackTrace();
		}

		return writer.toString();
	}

	/**
	 * Se rellena con los parametros necesarios el mensaje de enviarDocumento y
	 * se pasan como parametro para realizar la llamada a enviarDocumento
	 */
	public static String enviarDocumento(String IMEI, String idServicio, String nombre, String tipo, String contenido) {
		// Builds EnviarDocumento with five scalar children in fixed order: IdTerminal, IdServicio,
		// NombreFichero, TipoFichero and Contenido.
		Document doc = new Document();
		doc.setEncoding("UTF-8");

		// *************** CREACIÓN DE LA ESTRUCTURA *******
		Element soapenvEnvelope = doc.createElement("", "parent");
		soapenvEnvelope.setName("soapenv:Envelope");
		soapenvEnvelope.setPrefix("soapenv", "http://schemas.xmlsoap.org/soap/envelope/");
		soapenvEnvelope.setPrefix("tem", "http://tempuri.org/");

		{
			Element soapenvHeader = doc.createElement("", "child");
			soapenvHeader.setName("soapenv:Header");

			Element soapenvBody = doc.createElement("", "child");
			soapenvBody.setName("soapenv:Body");

			Element temEnviarDocumento = doc.createElement("", "child");
			temEnviarDocumento.setName("tem:EnviarDocumento");
			{
				Element temIdTerminal = doc.createElement("", "child");
				temIdTerminal.setName("tem:IdTerminal");
				temIdTerminal.addChild(0, Element.TEXT, IMEI);
				temEnviarDocumento.addChild(0, Element.ELEMENT, temIdTerminal);

				Element temIdServicio = doc.createElement("", "child");
				temIdServicio.setName("tem:IdServicio");
				temIdServicio.addChild(0, Element.TEXT, idServicio);
				temEnviarDocumento.addChild(1, Element.ELEMENT, temIdServicio);

				Element temNombreFichero = doc.createElement("", "child");
				temNombreFichero.setName("tem:NombreFichero");
				// nombre and tipo are sent unchanged; the method does not check that the name's
				// extension agrees with the declared type.
				temNombreFichero.addChild(0, Element.TEXT, nombre);
				temEnviarDocumento.addChild(2, Element.ELEMENT, temNombreFichero);

				Element temTipoFichero = doc.createElement("", "child");
				temTipoFichero.setName("tem:TipoFichero");
				temTipoFichero.addChild(0, Element.TEXT, tipo);
				temEnviarDocumento.addChild(3, Element.ELEMENT, temTipoFichero);

				Element temContenido = doc.createElement("", "child");
				temContenido.setName("tem:Contenido");
				// contenido is placed as a single text node with no encoding applied by this
				// method. The serializer escapes XML markup characters such as < and & when
				// writing it, so arbitrary text does not break the envelope.
				temContenido.addChild(0, Element.TEXT, contenido);
				// Contenido is the last child at position 4, and its size directly sets the size
				// of the returned string, since the whole request is built in memory.
				temEnviarDocumento.addChild(4, Element.ELEMENT, temContenido);
			}

			soapenvBody.addChild(0, Element.ELEMENT, temEnviarDocumento);

			soapenvEnvelope.addChild(0, Element.ELEMENT, soapenvHeader);

			soapenvEnvelope.addChild(1, Element.ELEMENT, soapenvBody);

		}

		doc.addChild(0, Element.ELEMENT, soapenvEnvelope);

		StringWriter writer = new StringWriter();
		KXmlSerializer serializer = new KXmlSerializer();
		serializer.setOutput(writer);
		try {
			doc.write(serializer);
			writer.close();
		} catch (IOException ioException) {
			ioException.printStackTrace();
		}

		return writer.toString();
	}

	/**
	 * Se rellena con los parametros necesarios el mensaje de
	 * msgImprimeServicio y se pasan como parametro para realizar la llamada a
	 * msgImprimeServicio
	 */
	public static String msgImprimeServicio(String IMEI, String idServicio, boolean correcto) {
		// Builds MsgImprimeServicio with IdTerminal, IdServicio and a boolean result flag at
		// positions 0 to 2.
		Document doc = new Document();
		doc.setEncoding("UTF-8");

		// *************** CREACIÓN DE LA ESTRUCTURA *******
		Element soapenvEnvelope = doc.createElement("", "parent");
		soapenvEnvelope.setName("soapenv:Envelope");
		soapenvEnvelope.setPrefix("soapenv", "http://schemas.xmlsoap.org/soap/envelope/");
		soapenvEnvelope.setPrefix("tem", "http://tempuri.org/");

		{
			Element soapenvHeader = doc.createElement("", "child");
			soapenvHeader.setName("soapenv:Header");

			Element soapenvBody = doc.createElement("", "child");
			soapenvBody.setName("soapenv:Body");

			Element temMsgImprimeServicio = doc.createElement("", "child");
			temMsgImprimeServicio.setName("tem:MsgImprimeServicio");
			{
				Element temIdTerminal = doc.createElement("", "child");
				temIdTerminal.setName("tem:IdTerminal");
				temIdTerminal.addChild(0, Element.TEXT, IMEI);
				temMsgImprimeServicio.addChild(0, Element.ELEMENT, temIdTerminal);

				Element temIdServicio = doc.createElement("", "child");
				temIdServicio.setName("tem:IdServicio");
				temIdServicio.addChild(0, Element.TEXT, idServicio);
				temMsgImprimeServicio.addChild(1, Element.ELEMENT, temIdServicio);

				Element temCorrecto = doc.createElement("", "child");
				// This element name starts with a lowercase c, unlike every other field name. XML
				// names are case sensitive, so this exact spelling is what is sent.
				temCorrecto.setName("tem:correcto");
				// The boolean is rendered as the literal text true or false, the lexical form that
				// xsd:boolean accepts.
				if (correcto) {
					temCorrecto.addChild(0, Element.TEXT, "true");
				} else {
					temCorrecto.addChild(0, Element.TEXT, "false");
				}
				temMsgImprimeServicio.addChild(2, Element.ELEMENT, temCorrecto);

			}

			soapenvBody.addChild(0, Element.ELEMENT, temMsgImprimeServicio);

			soapenvEnvelope.addChild(0, Element.ELEMENT, soapenvHeader);

			soapenvEnvelope.addChild(1, Element.ELEMENT, soapenvBody);

		}

		doc.addChild(0, Element.ELEMENT, soapenvEnvelope);

		StringWriter writer = new StringWriter();
		KXmlSerializer serializer = new KXmlSerializer();
		serializer.setOutput(writer);
		try {
			doc.write(serializer);
			writer.close();
		} catch (IOException ioException) {
			ioException.printStackTrace();
		}

		return writer.toString();
	}

	/**
	 * Se rellena con los parametros necesarios el mensaje de
	 * msgRecepcionServicio2 y se pasan como parametro para realizar la llamada
	 * a msgRecepcionServicio2
	 */
	public static String msgRecepcionServicio2(String IMEI, String idServicio, String timestamp) {
		// Builds MsgRecepcionServicio2 with IdTerminal, IdServicio and Timestamp at positions 0 to
		// 2.
		Document doc = new Document();
		doc.setEncoding("UTF-8");

		// *************** CREACIÓN DE LA ESTRUCTURA *******
		Element soapenvEnvelope = doc.createElement("", "parent");
		soapenvEnvelope.setName("soapenv:Envelope");
		soapenvEnvelope.setPrefix("soapenv", "http://schemas.xmlsoap.org/soap/envelope/");
		soapenvEnvelope.setPrefix("tem", "http://tempuri.org/");

		{
			Element soapenvHeader = doc.createElement("", "child");
			soapenvHeader.setName("soapenv:Header");

			Element soapenvBody = doc.createElement("", "child");
			soapenvBody.setName("soapenv:Body");

			Element temMsgRecepcionServicio2 = doc.createElement("", "child");
			temMsgRecepcionServicio2.setName("tem:MsgRecepcionServicio2");
			{
				Element temIdTerminal = doc.createElement("", "child");
				temIdTerminal.setName("tem:IdTerminal");
				temIdTerminal.addChild(0, Element.TEXT, IMEI);
				temMsgRecepcionServicio2.addChild(0, Element.ELEMENT, temIdTerminal);

				Element temIdServicio = doc.createElement("", "child");
				temIdServicio.setName("tem:IdServicio");
				temIdServicio.addChild(0, Element.TEXT, idServicio);
				temMsgRecepcionServicio2.addChild(1, Element.ELEMENT, temIdServicio);

				Element temTimestamp = doc.createElement("", "child");
				temTimestamp.setName("tem:Timestamp");
				// timestamp is sent exactly as the caller formats it; no date parsing or time zone
				// handling happens here.
				temTimestamp.addChild(0, Element.TEXT, timestamp);
				temMsgRecepcionServicio2.addChild(2, Element.ELEMENT, temTimestamp);
			}

			soapenvBody.addChild(0, Element.ELEMENT, temMsgRecepcionServicio2);

			soapenvEnvelope.addChild(0, Element.ELEMENT, soapenvHeader);

			soapenvEnvelope.addChild(1, Element.ELEMENT, soapenvBody);

		}

		doc.addChild(0, Element.ELEMENT, soapenvEnvelope);

		StringWriter writer = new StringWriter();
		KXmlSerializer serializer = new KXmlSerializer();
		serializer.setOutput(writer);
		try {
			doc.write(serializer);
			writer.close();
		} catch (IOException ioException) {
			ioException.printStackTrace();
		}

		return writer.toString();
	}

	/**
	 * Se rellena con los parametros necesarios el mensaje de
	 * msgServicioAcepta y se pasan como parametro para realizar la llamada a
	 * msgServicioAcepta
	 */
	public static String msgServicioAcepta(String IMEI, String idServicio, String acepta) {
		// Builds MsgServicioAcepta with IdTerminal, IdServicio and Acepta at positions 0 to 2.
		Document doc = new Document();
		doc.setEncoding("UTF-8");

		// *************** CREACIÓN DE LA ESTRUCTURA *******
		Element soapenvEnvelope = doc.createElement("", "parent");
		soapenvEnvelope.setName("soapenv:Envelope");
		soapenvEnvelope.setPrefix("soapenv", "http://schemas.xmlsoap.org/soap/envelope/");
		soapenvEnvelope.setPrefix("tem", "http://tempuri.org/");

		{
			Element soapenvHeader = doc.createElement("", "child");
			soapenvHeader.setName("soapenv:Header");

			Element soapenvBody = doc.createElement("", "child");
			soapenvBody.setName("soapenv:Body");

			Element temMsgServicioAcepta = doc.createElement("", "child");
			temMsgServicioAcepta.setName("tem:MsgServicioAcepta");
			{
				Element temIdTerminal = doc.createElement("", "child");
				temIdTerminal.setName("tem:IdTerminal");
				temIdTerminal.addChild(0, Element.TEXT, IMEI);
				temMsgServicioAcepta.addChild(0, Element.ELEMENT, temIdTerminal);

				Element temIdServicio = doc.createElement("", "child");
				temIdServicio.setName("tem:IdServicio");
				temIdServicio.addChild(0, Element.TEXT, idServicio);
				temMsgServicioAcepta.addChild(1, Element.ELEMENT, temIdServicio);

				Element temAcepta = doc.createElement("", "child");
				temAcepta.setName("tem:Acepta");
				// acepta is taken as a String rather than a boolean, so its text goes out as
				// given. correcto and SuspendeServicio are instead built only from true or false.
				temAcepta.addChild(0, Element.TEXT, acepta);
				temMsgServicioAcepta.addChild(2, Element.ELEMENT, temAcepta);
			}

			soapenvBody.addChild(0, Element.ELEMENT, temMsgServicioAcepta);

			soapenvEnvelope.addChild(0, Element.ELEMENT, soapenvHeader);

			soapenvEnvelope.addChild(1, Element.ELEMENT, soapenvBody);

		}

		doc.addChild(0, Element.ELEMENT, soapenvEnvelope);

		StringWriter writer = new StringWriter();
		KXmlSerializer serializer = new KXmlSerializer();
		serializer.setOutput(writer);
		try {
			doc.write(serializer);
			writer.close();
		} catch (IOException ioException) {
			ioException.printStackTrace();
		}

		return writer.toString();
	}

	/**
	 * Se rellena con los parametros necesarios el mensaje de
	 * msgServicioCierraIncidencia y se pasan como parametro para realizar la
	 * llamada a msgServicioCierraIncidencia
	 */
	public static String msgServicioCierraIncidencia(String IMEI, String idServicio, String idIncidencia) {
		// Builds MsgServicioCierraIncidencia, which identifies the terminal, the service and the
		// incidence by id at positions 0 to 2.
		Document doc = new Document();
		doc.setEncoding("UTF-8");

		// *************** CREACIÓN DE LA ESTRUCTURA *******
		Element soapenvEnvelope = doc.createElement("", "parent");
		soapenvEnvelope.setName("soapenv:Envelope");
		soapenvEnvelope.setPrefix("soapenv", "http://schemas.xmlsoap.org/soap/envelope/");
		soapenvEnvelope.setPrefix("tem", "http://tempuri.org/");

		{
			Element soapenvHeader = doc.createElement("", "child");
			soapenvHeader.setName("soapenv:Header");

			Element soapenvBody = doc.createElement("", "child");
			soapenvBody.setName("soapenv:Body");

			Element temMsgServicioCierraIncidencia = doc.createElement("", "child");
			temMsgServicioCierraIncidencia.setName("tem:MsgServicioCierraIncidencia");
			{
				Element temIdTerminal = doc.createElement("", "child");
				temIdTerminal.setName("tem:IdTerminal");
				temIdTerminal.addChild(0, Element.TEXT, IMEI);
				temMsgServicioCierraIncidencia.addChild(0, Element.ELEMENT, temIdTerminal);

				Element temIdServicio = doc.createElement("", "child");
				temIdServicio.setName("tem:IdServicio");
				temIdServicio.addChild(0, Element.TEXT, idServicio);
				temMsgServicioCierraIncidencia.addChild(1, Element.ELEMENT, temIdServicio);

				Element temIdIncidencia = doc.createElement("", "child");
				temIdIncidencia.setName("tem:IdIncidencia");
				// idIncidencia is plain text here, the same field name and form used when the
				// incidence is sent by the two EnviaIncidencia builders.
				temIdIncidencia.addChild(0, Element.TEXT, idIncidencia);
				temMsgServicioCierraIncidencia.addChild(2, Element.ELEMENT, temIdIncidencia);
			}

			soapenvBody.addChild(0, Element.ELEMENT, temMsgServicioCierraIncidencia);

			soapenvEnvelope.addChild(0, Element.ELEMENT, soapenvHeader);

			soapenvEnvelope.addChild(1, Element.ELEMENT, soapenvBody);

		}

		doc.addChild(0, Element.ELEMENT, soapenvEnvelope);

		StringWriter writer = new StringWriter();
		KXmlSerializer serializer = new KXmlSerializer();
		serializer.setOutput(writer);
		try {
			doc.write(serializer);
			writer.close();
		} catch (IOException ioException) {
			ioException.printStackTrace();
		}

		return writer.toString();
	}

	/**
	 * Se rellena con los parametros necesarios el mensaje de
	 * msgServicioEnviaHito y se pasan como parametro para realizar la llamada a
	 * msgServicioEnviaHito
	 */
	public static String msgServicioEnviaHito(String IMEI, String idServicio, String idHito) {
		// Builds MsgServicioEnviaHito, which carries the terminal, the service and the hito id at
		// positions 0 to 2.
		Document doc = new Document();
		doc.setEncoding("UTF-8");

		// *************** CREACIÓN DE LA ESTRUCTURA *******
		Element soapenvEnvelope = doc.createElement("", "parent");
		soapenvEnvelope.setName("soapenv:Envelope");
		soapenvEnvelope.setPrefix("soapenv", "http://schemas.xmlsoap.org/soap/envelope/");
		soapenvEnvelope.setPrefix("tem", "http://tempuri.org/");

		{
			Element soapenvHeader = doc.createElement("", "child");
			soapenvHeader.setName("soapenv:Header");

			Element soapenvBody = doc.createElement("", "child");
			soapenvBody.setName("soapenv:Body");

			Element temMsgServicioEnviaHito = doc.createElement("", "child");
			temMsgServicioEnviaHito.setName("tem:MsgServicioEnviaHito");
			{
				Element temIdTerminal = doc.createElement("", "child");
				temIdTerminal.setName("tem:IdTerminal");
				temIdTerminal.addChild(0, Element.TEXT, IMEI);
				temMsgServicioEnviaHito.addChild(0, Element.ELEMENT, temIdTerminal);

				Element temIdServicio = doc.createElement("", "child");
				temIdServicio.setName("tem:IdServicio");
				temIdServicio.addChild(0, Element.TEXT, idServicio);
				temMsgServicioEnviaHito.addChild(1, Element.ELEMENT, temIdServicio);

				Element temIdHito = doc.createElement("", "child");
				temIdHito.setName("tem:IdHito");
				// idHito is written as text unchanged, so any numeric formatting is the caller's
				// choice.
				temIdHito.addChild(0, Element.TEXT, idHito);
				temMsgServicioEnviaHito.addChild(2, Element.ELEMENT, temIdHito);
			}

			soapenvBody.addChild(0, Element.ELEMENT, temMsgServicioEnviaHito);

			soapenvEnvelope.addChild(0, Element.ELEMENT, soapenvHeader);

			soapenvEnvelope.addChild(1, Element.ELEMENT, soapenvBody);

		}

		doc.addChild(0, Element.ELEMENT, soapenvEnvelope);

		StringWriter writer = new StringWriter();
		KXmlSerializer serializer = new KXmlSerializer();
		serializer.setOutput(writer);
		try {
			doc.write(serializer);
			writer.close();
		} catch (IOException ioException) {
			ioException.printStackTrace();
		}

		return writer.toString();
	}

	/**
	 * Se rellena con los parametros necesarios el mensaje de
	 * msgServicioEnviaIncidencia y se pasan como parametro para realizar la
	 * llamada a msgServicioEnviaIncidencia
	 */
	public static String msgServicioEnviaIncidencia(String IMEI, String idServicio, String idIncidencia,
			boolean suspendeServicio) {
		// Builds MsgServicioEnviaIncidencia with IdTerminal, IdServicio, IdIncidencia and the
		// SuspendeServicio flag at positions 0 to 3.
		Document doc = new Document();
		doc.setEncoding("UTF-8");

		// *************** CREACIÓN DE LA ESTRUCTURA *******
		Element soapenvEnvelope = doc.createElement("", "parent");
		soapenvEnvelope.setName("soapenv:Envelope");
		soapenvEnvelope.setPrefix("soapenv", "http://schemas.xmlsoap.org/soap/envelope/");
		soapenvEnvelope.setPrefix("tem", "http://tempuri.org/");

		{
			Element soapenvHeader = doc.createElement("", "child");
			soapenvHeader.setName("soapenv:Header");

			Element soapenvBody = doc.createElement("", "child");
			soapenvBody.setName("soapenv:Body");

			Element temMsgServicioEnviaIncidencia = doc.createElement("", "child");
			temMsgServicioEnviaIncidencia.setName("tem:MsgServicioEnviaIncidencia");
			{
				Element temIdTerminal = doc.createElement("", "child");
				temIdTerminal.setName("tem:IdTerminal");
				temIdTerminal.addChild(0, Element.TEXT, IMEI);
				temMsgServicioEnviaIncidencia.addChild(0, Element.ELEMENT, temIdTerminal);

				Element temIdServicio = doc.createElement("", "child");
				temIdServicio.setName("tem:IdServicio");
				temIdServicio.addChild(0, Element.TEXT, idServicio);
				temMsgServicioEnviaIncidencia.addChild(1, Element.ELEMENT, temIdServicio);

				// The variable name is spelled differently from the element, but the element
				// written is tem:IdIncidencia, matching the other incidence requests.
				Element temIdIndicencia = doc.createElement("", "child");
				temIdIndicencia.setName("tem:IdIncidencia");
				temIdIndicencia.addChild(0, Element.TEXT, idIncidencia);
				temMsgServicioEnviaIncidencia.addChild(2, Element.ELEMENT, temIdIndicencia);

				Element temSuspendeServicio = doc.createElement("", "child");
				temSuspendeServicio.setName("tem:SuspendeServicio");
				// Same true or false rendering as correcto, so the flag always has exactly one of
				// those two values.
				if (suspendeServicio)
					temSuspendeServicio.addChild(0, Element.TEXT, "true");
				else
					temSuspendeServicio.addChild(0, Element.TEXT, "false");
				temMsgServicioEnviaIncidencia.addChild(3, Element.ELEMENT, temSuspendeServicio);
			}

			soapenvBody.addChild(0, Element.ELEMENT, temMsgServicioEnviaIncidencia);

			soapenvEnvelope.addChild(0, Element.ELEMENT, soapenvHeader);

			soapenvEnvelope.addChild(1, Element.ELEMENT, soapenvBody);

		}

		doc.addChild(0, Element.ELEMENT, soapenvEnvelope);

		StringWriter writer = new StringWriter();
		KXmlSerializer serializer = new KXmlSerializer();
		serializer.setOutput(writer);
		try {
			doc.write(serializer);
			writer.close();
		} catch (IOException ioException) {
			ioException.printStackTrace();
		}

		return writer.toString();
	}

	/**
	 * Se rellena con los parametros necesarios el mensaje de
	 * msgServicioEnviaIncidencia2 y se pasan como parametro para realizar la
	 * llamada a msgServicioEnviaIncidencia2
	 */
	public static String msgServicioEnviaIncidencia2(String IMEI, String idServicio, String idIncidencia,
			boolean suspendeServicio, String textoLibre) {
		// Builds MsgServicioEnviaIncidencia2, which has the four fields of
		// MsgServicioEnviaIncidencia plus a free-text TextoLibre at position 4.
		Document doc = new Document();
		doc.setEncoding("UTF-8");

		// *************** CREACIÓN DE LA ESTRUCTURA *******
		Element soapenvEnvelope = doc.createElement("", "parent");
		soapenvEnvelope.setName("soapenv:Envelope");
		soapenvEnvelope.setPrefix("soapenv", "http://schemas.xmlsoap.org/soap/envelope/");
		soapenvEnvelope.setPrefix("tem", "http://tempuri.org/");

		{
			Element soapenvHeader = doc.createElement("", "child");
			soapenvHeader.setName("soapenv:Header");

			Element soapenvBody = doc.createElement("", "child");
			soapenvBody.setName("soapenv:Body");

			Element temMsgServicioEnviaIncidencia2 = doc.createElement("", "child");
			temMsgServicioEnviaIncidencia2.setName("tem:MsgServicioEnviaIncidencia2");
			{
				Element temIdTerminal = doc.createElement("", "child");
				temIdTerminal.setName("tem:IdTerminal");
				temIdTerminal.addChild(0, Element.TEXT, IMEI);
				temMsgServicioEnviaIncidencia2.addChild(0, Element.ELEMENT, temIdTerminal);

				Element temIdServicio = doc.createElement("", "child");
				temIdServicio.setName("tem:IdServicio");
				temIdServicio.addChild(0, Element.TEXT, idServicio);
				temMsgServicioEnviaIncidencia2.addChild(1, Element.ELEMENT, temIdServicio);

				Element temIdIndicencia = doc.createElement("", "child");
				temIdIndicencia.setName("tem:IdIncidencia");
				temIdIndicencia.addChild(0, Element.TEXT, idIncidencia);
				temMsgServicioEnviaIncidencia2.addChild(2, Element.ELEMENT, temIdIndicencia);

				Element temSuspendeServicio = doc.createElement("", "child");
				temSuspendeServicio.setName("tem:SuspendeServicio");
				if (suspendeServicio)
					temSuspendeServicio.addChild(0, Element.TEXT, "true");
				else
					temSuspendeServicio.addChild(0, Element.TEXT, "false");
				temMsgServicioEnviaIncidencia2.addChild(3, Element.ELEMENT, temSuspendeServicio);

				Element temTextoLibre = doc.createElement("", "child");
				temTextoLibre.setName("tem:TextoLibre");
				// textoLibre is free text that the serializer escapes like any other text node;
				// the method applies no length limit.
				temTextoLibre.addChild(0, Element.TEXT, textoLibre);
				temMsgServicioEnviaIncidencia2.addChild(4, Element.ELEMENT, temTextoLibre);
			}

			soapenvBody.addChild(0, Element.ELEMENT, temMsgServicioEnviaIncidencia2);

			soapenvEnvelope.addChild(0, Element.ELEMENT, soapenvHeader);

			soapenvEnvelope.addChild(1, Element.ELEMENT, soapenvBody);

		}

		// After the five-field operation is placed in the Body, the envelope is attached and
		// serialized as in the other builders.
		doc.addChild(0, Element.ELEMENT, soapenvEnvelope);

		StringWriter writer = new StringWriter();
		KXmlSerializer serializer = new KXmlSerializer();
		serializer.setOutput(writer);
		try {
			doc.write(serializer);
			writer.close();
		} catch (IOException ioException) {
			ioException.printStackTrace();
		}

		return writer.toString();
	}

	/**
	 * Se rellena con los parametros necesarios el mensaje de
	 * recuperarDocumento y se pasan como parametro para realizar la llamada a
	 * recuperarDocumento
	 */
	public static String recuperarDocumento(String IMEI, String idServicio, String nombreFichero, String tipoFichero) {
		// Builds RecuperarDocumento with IdTerminal, IdServicio, NombreFichero and TipoFichero at
		// positions 0 to 3. These are the same leading fields as EnviarDocumento, without
		// Contenido.
		Document doc = new Document();
		doc.setEncoding("UTF-8");

		// *************** CREACIÓN DE LA ESTRUCTURA *******
		Element soapenvEnvelope = doc.createElement("", "parent");
		soapenvEnvelope.setName("soapenv:Envelope");
		soapenvEnvelope.setPrefix("soapenv", "http://schemas.xmlsoap.org/soap/envelope/");
		soapenvEnvelope.setPrefix("tem", "http://tempuri.org/");

		{
			Element soapenvHeader = doc.createElement("", "child");
			soapenvHeader.setName("soapenv:Header");

			Element soapenvBody = doc.createElement("", "child");
			soapenvBody.setName("soapenv:Body");

			Element temRecuperarDocumento = doc.createElement("", "child");
			temRecuperarDocumento.setName("tem:RecuperarDocumento");
			{
				Element temIdTerminal = doc.createElement("", "child");
				temIdTerminal.setName("tem:IdTerminal");
				temIdTerminal.addChild(0, Element.TEXT, IMEI);
				temRecuperarDocumento.addChild(0, Element.ELEMENT, temIdTerminal);

				Element temIdServicio = doc.createElement("", "child");
				temIdServicio.setName("tem:IdServicio");
				temIdServicio.addChild(0, Element.TEXT, idServicio);
				temRecuperarDocumento.addChild(1, Element.ELEMENT, temIdServicio);

				Element temNombreFichero = doc.createElement("", "child");
				temNombreFichero.setName("tem:NombreFichero");
				temNombreFichero.addChild(0, Element.TEXT, nombreFichero);
				temRecuperarDocumento.addChild(2, Element.ELEMENT, temNombreFichero);

				Element temTipoFichero = doc.createElement("", "child");
				temTipoFichero.setName("tem:TipoFichero");
				temTipoFichero.addChild(0, Element.TEXT, tipoFichero);
				// TipoFichero is the last child at position 3; inserting it before NombreFichero
				// would fail, since position 3 needs three existing children.
				temRecuperarDocumento.addChild(3, Element.ELEMENT, temTipoFichero);
			}

			soapenvBody.addChild(0, Element.ELEMENT, temRecuperarDocumento);

			soapenvEnvelope.addChild(0, Element.ELEMENT, soapenvHeader);

			soapenvEnvelope.addChild(1, Element.ELEMENT, soapenvBody);

		}

		doc.addChild(0, Element.ELEMENT, soapenvEnvelope);

		StringWriter writer = new StringWriter();
		KXmlSerializer serializer = new KXmlSerializer();
		serializer.setOutput(writer);
		try {
			doc.write(serializer);
			writer.close();
		} catch (IOException ioException) {
			ioException.printStackTrace();
		}

		return writer.toString();
	}

	/**
	 * Se rellena con los parametros necesarios el mensaje de status y se pasan
	 * como parametro para realizar la llamada a status
	 */
	public static String status(String IMEI, String desStatus) {
		// Builds Status with IdTerminal at position 0 and DesStatus at position 1 of tem:Status.
		Document doc = new Document();
		doc.setEncoding("UTF-8");

		// *************** CREACIÓN DE LA ESTRUCTURA *******
		Element soapenvEnvelope = doc.createElement("", "parent");
		soapenvEnvelope.setName("soapenv:Envelope");
		soapenvEnvelope.setPrefix("soapenv", "http://schemas.xmlsoap.org/soap/envelope/");
		soapenvEnvelope.setPrefix("tem", "http://tempuri.org/");

		{
			Element soapenvHeader = doc.createElement("", "child");
			soapenvHeader.setName("soapenv:Header");

			Element soapenvBody = doc.createElement("", "child");
			soapenvBody.setName("soapenv:Body");

			Element temStatus = doc.createElement("", "child");
			temStatus.setName("tem:Status");
			{
				Element temIdTerminal = doc.createElement("", "child");
				temIdTerminal.setName("tem:IdTerminal");
				temIdTerminal.addChild(0, Element.TEXT, IMEI);
				temStatus.addChild(0, Element.ELEMENT, temIdTerminal);

				Element temDesStatus = doc.createElement("", "child");
				temDesStatus.setName("tem:DesStatus");
				// desStatus is written as given, so the set of status texts the service
				// understands is decided by the callers.
				temDesStatus.addChild(0, Element.TEXT, desStatus);
				temStatus.addChild(1, Element.ELEMENT, temDesStatus);
			}

			soapenvBody.addChild(0, Element.ELEMENT, temStatus);

			soapenvEnvelope.addChild(0, Element.ELEMENT, soapenvHeader);

			soapenvEnvelope.addChild(1, Element.ELEMENT, soapenvBody);

		}

		// As in every builder, the finished envelope is the single root that is serialized below.
		doc.addChild(0, Element.ELEMENT, soapenvEnvelope);

		StringWriter writer = new StringWriter();
		KXmlSerializer serializer = new KXmlSerializer();
		serializer.setOutput(writer);
		try {
			doc.write(serializer);
			writer.close();
		} catch (IOException ioException) {
			// On an IOException the stack trace is printed and the possibly partial text is still
			// returned.
			ioException.printStackTrace();
		}

		return writer.toString();
	}
}
