/* Sustituto local del servicio web SOAP de la empresa, que aqui no esta disponible. */
package servicioweb;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Sustituto local del servicio web SOAP de la empresa, que aqui no esta disponible. Atiende en un
 * puerto de loopback las operaciones que envia com.belreza.ws.WebServices y responde con las formas
 * que lee com.belreza.ws.ConexionServicios. Los terminales (IMEI y matricula) y sus servicios se
 * leen del fichero de datos; los SERVICIO se guardan tal como viajan al cliente y cada operacion
 * cambia su situacion. Logo y documentos adjuntos son ficheros junto al fichero de datos:
 * logo.png y NOMBRE_DOCUMENTO.TIPO_FICHERO.
 */
public class ServidorServicios implements HttpHandler
{
	private static final String	FALLO		= "Servicio no asignado al terminal o en otra situacion";

	private final HttpServer	servidor;
	private final File			directorio;
	private final Map<String, String>			matriculas	= new HashMap<String, String>();
	private final Map<String, List<Element>>	servicios	= new HashMap<String, List<Element>>();
	private final Map<String, List<Map<String, String>>>	peticiones	= new HashMap<String, List<Map<String, String>>>();

	/**
	 * Argumentos: puerto y, opcionalmente, el fichero de datos.
	 */
	public static void main(String[] args) throws Exception
	{
		File fichero = new File(args.length > 1 ? args[1] : "stubs/datos/servicios.xml");
		ServidorServicios s = iniciar(Integer.parseInt(args[0]), fichero);
		System.out.println("Servicio web de pruebas en http://127.0.0.1:" + s.getPuerto() + "/");
	}

	public static ServidorServicios iniciar(int puerto, File datos) throws Exception
	{
		return new ServidorServicios(puerto, datos);
	}

	/**
	 * Lee los datos y deja el servidor escuchando. Con puerto 0 se elige uno libre (getPuerto).
	 */
	public ServidorServicios(int puerto, File datos) throws Exception
	{
		directorio = datos.getAbsoluteFile().getParentFile();
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		f.setIgnoringComments(true);
		Element raiz = f.newDocumentBuilder().parse(datos).getDocumentElement();
		limpiar(raiz);
		for (Element t : hijos(raiz, "TERMINAL"))
		{
			matriculas.put(t.getAttribute("IMEI"), t.getAttribute("MATRICULA"));
			servicios.put(t.getAttribute("IMEI"), hijos(t, "SERVICIO"));
		}
		servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
		servidor.createContext("/", this);
		servidor.start();
	}

	public void stop()
	{
		servidor.stop(0);
	}

	public int getPuerto()
	{
		return servidor.getAddress().getPort();
	}

	/**
	 * Peticiones recibidas de una operacion, en orden, como parametro -> valor. Un parametro con
	 * varios valores (IdServicio, TipoInfo...) los une con "|"; en CompletarServicio cada TipoInfo
	 * aparece ademas como clave con su Info.
	 */
	public synchronized List<Map<String, String>> getPeticiones(String operacion)
	{
		List<Map<String, String>> l = peticiones.get(operacion);
		return l == null ? new ArrayList<Map<String, String>>() : new ArrayList<Map<String, String>>(l);
	}

	/**
	 * Valor actual de un campo de un servicio, por ruta bajo SERVICIO: "SITUACION",
	 * "DATOS/FECHA_SERVICIO"...
	 */
	public synchronized String getCampo(String idServicio, String ruta)
	{
		Element s = buscar(idServicio);
		return s == null ? null : texto(s, ruta);
	}

	/**
	 * Asigna al terminal un servicio nuevo, pendiente de confirmar, con los datos y adjuntos de
	 * idModelo.
	 */
	public synchronized boolean agregarServicio(String imei, String idServicio, String idModelo)
	{
		Element modelo = buscar(idModelo);
		if (modelo == null || buscar(idServicio) != null) return false;
		Element s = (Element) modelo.cloneNode(true);
		poner(s, "ID_SERVICIO", idServicio);
		poner(s, "SITUACION", "10");
		poner(s, "ID_ULTIMO_HITO", "0");
		poner(s, "ID_INCIDENCIA_ABIERTA", "0");
		poner(s, "MODIFICADO", "N");
		poner(s, "TIMESTAMP", nuevoTimestamp(s));
		servicios.computeIfAbsent(imei, k -> new ArrayList<Element>()).add(s);
		return true;
	}

	/**
	 * Cambia un campo (ruta como en getCampo) y marca el servicio modificado con un TIMESTAMP nuevo,
	 * que es lo que el cliente compara.
	 */
	public synchronized boolean modificarServicio(String idServicio, String ruta, String valor)
	{
		Element s = buscar(idServicio);
		if (s == null) return false;
		poner(s, ruta, valor);
		poner(s, "MODIFICADO", "S");
		poner(s, "TIMESTAMP", nuevoTimestamp(s));
		return true;
	}

	/**
	 * Situacion 40: se lista mientras el terminal siga informando el servicio.
	 */
	public synchronized boolean cancelarServicio(String idServicio)
	{
		Element s = buscar(idServicio);
		if (s == null) return false;
		poner(s, "SITUACION", "40");
		poner(s, "TIMESTAMP", nuevoTimestamp(s));
		return true;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException
	{
		String respuesta;
		int codigo = 200;
		try
		{
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Document peticion = f.newDocumentBuilder().parse(ex.getRequestBody());
			// Todas llegan con el mismo SOAPAction: la operacion es el primer hijo de Body
			Element op = hijos(hijos(peticion.getDocumentElement(), "Body").get(0), null).get(0);
			respuesta = atender(op.getLocalName(), parametros(op));
		} catch (Exception e)
		{
			codigo = 500;
			respuesta = "<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>" + escapar(String.valueOf(e)) + "</faultstring></soapenv:Fault>";
		}
		byte[] b = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
				+ respuesta + "</soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		ex.sendResponseHeaders(codigo, b.length);
		OutputStream os = ex.getResponseBody();
		os.write(b);
		os.close();
	}

	private synchronized String atender(String op, Map<String, String> p) throws Exception
	{
		peticiones.computeIfAbsent(op, k -> new ArrayList<Map<String, String>>()).add(Collections.unmodifiableMap(p));
		String imei = p.get("IdTerminal");
		Element s = asignado(imei, p.get("IdServicio"));
		int situacion = s == null ? -1 : Integer.parseInt(texto(s, "SITUACION").trim());
		boolean ok;
		switch (op)
		{
		case "MsgPruebaConexion":
			String matricula = matriculas.get(imei);
			return resultado(op, "<Matricula>" + escapar(matricula == null ? "0" : matricula) + "</Matricula><Texto>"
					+ (matricula == null ? "Terminal no registrado" : "Conexion correcta") + "</Texto>");
		case "RecuperarLogo":
			if (!matriculas.containsKey(imei)) return contenido(op, null, "Terminal no registrado");
			return contenido(op, new File(directorio, "logo.png"), null);
		case "RecuperarDocumento":
			String nombre = p.get("NombreFichero"), tipo = p.get("TipoFichero");
			if (s != null)
				for (Element d : hijos(s, "DOCUMENTOS_ADJUNTOS"))
					if (texto(d, "NOMBRE_DOCUMENTO").equals(nombre) && texto(d, "TIPO_FICHERO").equals(tipo))
						return contenido(op, new File(directorio, nombre + "." + tipo), null);
			return contenido(op, null, "Documento no adjunto a un servicio del terminal");
		case "MsgServiciosPtesGps2":
			List<String> informados = Arrays.asList(p.get("IdServicio").split("\\|"));
			StringBuilder lista = new StringBuilder();
			for (Element e : servicios.getOrDefault(imei, new ArrayList<Element>()))
			{
				int sit = Integer.parseInt(texto(e, "SITUACION").trim());
				// 0 rechazado y 50 finalizado ya no se listan; 40 cancelado solo si el terminal aun lo tiene
				if (sit == 10 || sit == 20 || sit == 30 || sit == 45 || sit == 40 && informados.contains(texto(e, "ID_SERVICIO")))
					lista.append(serializar(e));
			}
			return resultado(op, escapar(lista.toString()));
		case "Status":
			return ack(op, matriculas.containsKey(imei));
		case "MsgRecepcionServicio2":
		case "MsgImprimeServicio":
		case "CompletarServicio":
		case "EnviarDocumento":
			return ack(op, s != null);
		case "MsgServicioAcepta":
			String acepta = p.get("Acepta");
			ok = situacion == 10 && ("SI".equals(acepta) || "NO".equals(acepta));
			if (ok) poner(s, "SITUACION", "SI".equals(acepta) ? "20" : "0");
			return ack(op, ok);
		case "MsgServicioEnviaHito":
			return ack(op, hito(s, situacion, p.get("IdHito")));
		case "MsgServicioEnviaIncidencia":
		case "MsgServicioEnviaIncidencia2":
			String incidencia = p.get("IdIncidencia");
			ok = situacion == 30 && incidencia != null && incidencia.matches("IN\\d+");
			if (ok)
			{
				// El cliente guarda y compara el numero sin el prefijo IN
				poner(s, "ID_INCIDENCIA_ABIERTA", incidencia.substring(2));
				if ("true".equals(p.get("SuspendeServicio"))) poner(s, "SITUACION", "45");
			}
			return ack(op, ok);
		case "MsgServicioCierraIncidencia":
			ok = situacion == 30 || situacion == 45;
			if (ok)
			{
				poner(s, "ID_INCIDENCIA_ABIERTA", "0");
				// Cerrar la incidencia de un servicio suspendido lo reanuda (Detalle.recuperarServicio)
				poner(s, "SITUACION", "30");
			}
			return ack(op, ok);
		default:
			throw new IllegalArgumentException("Operacion desconocida: " + op);
		}
	}

	private boolean hito(Element s, int situacion, String hito)
	{
		if ("HI200".equals(hito) && (situacion == 20 || situacion == 45)) poner(s, "SITUACION", "30");
		else if ("HI300".equals(hito) && situacion == 30) poner(s, "SITUACION", "20");
		else if (hito != null && hito.matches("HI[1-6]") && situacion == 30)
		{
			poner(s, "ID_ULTIMO_HITO", hito.substring(2));
			if (hito.equals("HI6")) poner(s, "SITUACION", "50");
		} else return false;
		return true;
	}

	/**
	 * Forma que lee getResAck: Body/OpResponse/OpResult/{Codigo, Descripcion, Correcto}.
	 */
	private static String ack(String op, boolean ok)
	{
		return resultado(op, "<Codigo>" + (ok ? "0" : "93") + "</Codigo><Descripcion>" + (ok ? "Correcto" : FALLO)
				+ "</Descripcion><Correcto>" + ok + "</Correcto>");
	}

	private static String resultado(String op, String contenido)
	{
		return "<" + op + "Response xmlns=\"http://tempuri.org/\"><" + op + "Result>" + contenido + "</" + op + "Result></" + op
				+ "Response>";
	}

	/**
	 * Forma que lee getResDoc: Body/OpResponse/Contenido/{Codigo, Contenido, Correcto,
	 * Descripcion}, con el fichero en base64. Sin fichero, Codigo 93 y el error.
	 */
	private static String contenido(String op, File fichero, String error) throws IOException
	{
		String c = fichero == null ? "<Codigo>93</Codigo><Correcto>false</Correcto><Descripcion>" + error
				: "<Codigo>0</Codigo><Contenido>" + Base64.getEncoder().encodeToString(Files.readAllBytes(fichero.toPath()))
						+ "</Contenido><Correcto>true</Correcto><Descripcion>Correcto";
		return "<" + op + "Response xmlns=\"http://tempuri.org/\"><Contenido>" + c + "</Descripcion></Contenido></" + op + "Response>";
	}

	/**
	 * Los hijos de la operacion por nombre local. Los que envuelven una lista (IdServicio,
	 * FechaHoraServicio, TipoInfo, Info) dan sus valores unidos con "|".
	 */
	private static Map<String, String> parametros(Element op)
	{
		Map<String, String> p = new LinkedHashMap<String, String>();
		Map<String, List<String>> listas = new HashMap<String, List<String>>();
		for (Element e : hijos(op, null))
		{
			List<String> valores = new ArrayList<String>();
			for (Element v : hijos(e, null))
				valores.add(v.getTextContent());
			if (valores.isEmpty()) p.put(e.getLocalName(), e.getTextContent());
			else
			{
				p.put(e.getLocalName(), String.join("|", valores));
				listas.put(e.getLocalName(), valores);
			}
		}
		List<String> tipos = listas.get("TipoInfo"), infos = listas.get("Info");
		for (int i = 0; tipos != null && infos != null && i < tipos.size() && i < infos.size(); i++)
			p.put(tipos.get(i), infos.get(i));
		return p;
	}

	/**
	 * El servicio si el terminal lo tiene en curso de gestion (10, 20, 30 o 45); si no, null.
	 */
	private Element asignado(String imei, String idServicio)
	{
		for (Element s : servicios.getOrDefault(imei, new ArrayList<Element>()))
			if (texto(s, "ID_SERVICIO").equals(idServicio)
					&& Arrays.asList("10", "20", "30", "45").contains(texto(s, "SITUACION").trim()))
				return s;
		return null;
	}

	private Element buscar(String idServicio)
	{
		for (List<Element> l : servicios.values())
			for (Element s : l)
				if (texto(s, "ID_SERVICIO").equals(idServicio)) return s;
		return null;
	}

	private static String nuevoTimestamp(Element s)
	{
		return String.valueOf(Math.max(System.currentTimeMillis(), Long.parseLong(texto(s, "TIMESTAMP").trim()) + 1));
	}

	private static List<Element> hijos(Element e, String nombre)
	{
		List<Element> l = new ArrayList<Element>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (nombre == null || nombre.equals(n.getLocalName()))) l.add((Element) n);
		return l;
	}

	private static String texto(Element s, String ruta)
	{
		for (String nombre : ruta.split("/"))
		{
			List<Element> l = hijos(s, nombre);
			if (l.isEmpty()) return null;
			s = l.get(0);
		}
		return s.getTextContent();
	}

	private static void poner(Element s, String ruta, String valor)
	{
		for (String nombre : ruta.split("/"))
		{
			List<Element> l = hijos(s, nombre);
			if (l.isEmpty()) s = (Element) s.appendChild(s.getOwnerDocument().createElement(nombre));
			else s = l.get(0);
		}
		s.setTextContent(valor);
	}

	/**
	 * Quita el sangrado del fichero para que no viaje como texto entre elementos.
	 */
	private static void limpiar(Node e)
	{
		for (Node n = e.getFirstChild(), sig; n != null; n = sig)
		{
			sig = n.getNextSibling();
			if (n.getNodeType() == Node.TEXT_NODE && n.getNodeValue().trim().isEmpty() && (n.getPreviousSibling() != null || sig != null))
				e.removeChild(n);
			else limpiar(n);
		}
	}

	private static String serializar(Element e) throws Exception
	{
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter w = new StringWriter();
		t.transform(new DOMSource(e), new StreamResult(w));
		return w.toString();
	}

	private static String escapar(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
