/*
 * Starts loopback HTTP and HTTPS servers whose handler echoes the method, URI, Content-Type and
 * body as one line, and checks the "code body" string that each connector leaves after run().
 * Setup runs the JDK keytool to create a self-signed RSA key in a temporary PKCS12 store. That
 * store feeds both the server's key managers and the client's trust managers, which are installed
 * as the JVM-wide default HttpsURLConnection factory and restored after the class. A "trozos" URL
 * scheme is also registered; it returns a fake connection whose body arrives 5 bytes per read.
 */
package com.belreza.famtec.android.connection;

import static org.junit.Assert.assertEquals;

import com.belreza.Anfitrion;
import com.sun.net.httpserver.*;

import org.junit.*;

import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;

import javax.net.ssl.*;

/**
 * Contra un servidor de loopback que devuelve método, ruta, tipo y cuerpo de lo que le llega. En
 * HTTPS, con un certificado de keytool en la confianza por defecto, la que usa HttpsConnector.
 */
public class HttpConnectorTest {

	/**
	 * Ports are offset from Anfitrion.PUERTO; PUERTO + 4 is left unbound for the server-down case.
	 */
	private static final int HTTP = Anfitrion.PUERTO + 2, HTTPS = Anfitrion.PUERTO + 3;
	private static HttpServer http, https;
	/**
	 * Kept so the JVM-wide default can be restored after the class, since other tests share it.
	 */
	private static SSLSocketFactory confianzaAnterior;

	private static void eco(HttpExchange ex) throws IOException {
		// The line reads "METHOD URI TYPE BODY": a missing Content-Type prints as "null", and an
		// empty body leaves a trailing space.
		byte[] b = (ex.getRequestMethod() + " " + ex.getRequestURI() + " " + ex.getRequestHeaders().getFirst("Content-Type") + " "
				+ new String(ex.getRequestBody().readAllBytes())).getBytes();
		// The path "/no" answers 404 and every other path 200; the declared length is the exact
		// byte count.
		ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/no") ? 404 : 200, b.length);
		ex.getResponseBody().write(b);
		// Closing ends the exchange; without it the client would keep waiting for the response to
		// finish.
		ex.close();
	}

	@BeforeClass
	public static void antes() throws Exception {
		File almacen = new File(Files.createTempDirectory("tls").toFile(), "prueba.p12");
		assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "prueba", "-keyalg", "RSA",
				"-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12", "-keystore", almacen.getPath(),
				"-storepass", "secreto", "-keypass", "secreto").inheritIO().start().waitFor());
		KeyStore claves = KeyStore.getInstance("PKCS12");
		claves.load(new FileInputStream(almacen), "secreto".toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(claves, "secreto".toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// The same store serves as the trust store, so the client trusts exactly the generated
		// certificate.
		tmf.init(claves);
		SSLContext servidor = SSLContext.getInstance("TLS"), telefono = SSLContext.getInstance("TLS");
		// The server context holds only the key and the client context holds only the trust
		// managers.
		servidor.init(kmf.getKeyManagers(), null, null);
		telefono.init(null, tmf.getTrustManagers(), null);
		confianzaAnterior = HttpsURLConnection.getDefaultSSLSocketFactory();
		// Installed before any HTTPS request is made, because every test here opens connections
		// through the default factory.
		HttpsURLConnection.setDefaultSSLSocketFactory(telefono.getSocketFactory());

		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), HTTP), 0);
		HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), HTTPS), 0);
		s.setHttpsConfigurator(new HttpsConfigurator(servidor));
		https = s;
		for (HttpServer h : new HttpServer[] { http, https }) {
			h.createContext("/", HttpConnectorTest::eco);
			h.start();
		}
		// The JVM accepts this factory only once and throws on a second call. Returning null for
		// any other protocol leaves http and https on their built-in handlers.
		URL.setURLStreamHandlerFactory(p -> !p.equals("trozos") ? null : new URLStreamHandler() {
			protected URLConnection openConnection(URL u) {
				return new Trozos(u);
			}
		});
	}

	/** Respuesta 200 que llega en trozos de 5 bytes: available() cuenta también lo que aún no ha llegado */
	private static class Trozos extends HttpsURLConnection {
		Trozos(URL u) {
			super(u);
		}

		public InputStream getInputStream() {
			return new ByteArrayInputStream("<carga>12 palets</carga>".getBytes()) {
				public int read(byte[] b, int desde, int n) {
					// Caps every read at 5 bytes, so the 24-byte body comes in reads of 5, 5, 5, 5
					// and 4, and a reader that stops after one read gets a partial body.
					return super.read(b, desde, Math.min(n, 5));
				}
			};
		}

		public int getResponseCode() {
			return 200;
		}

		// Sin red ni certificados
		public void connect() {}
		public void disconnect() {}
		public boolean usingProxy() { return false; }
		public String getCipherSuite() { return null; }
		public Certificate[] getLocalCertificates() { return null; }
		public Certificate[] getServerCertificates() { return null; }
	}

	@AfterClass
	public static void despues() {
		http.stop(0);
		https.stop(0);
		HttpsURLConnection.setDefaultSSLSocketFactory(confianzaAnterior);
	}

	/** "código respuesta" tras run() del conector http o https */
	private static String pedir(boolean seguro, int puerto, String ruta, String datos, boolean rest, int accion) {
		String url = (seguro ? "https" : "http") + "://127.0.0.1:" + puerto + ruta;
		byte[] cuerpo = datos == null ? null : datos.getBytes();
		// Both connectors are built on every call but only one is run; the Runnable cast gives the
		// conditional a common type.
		HttpsConnector s = new HttpsConnector(url, "text/xml", cuerpo, rest, accion);
		HttpConnector c = new HttpConnector(url, "text/xml", cuerpo, rest, accion);
		(seguro ? (Runnable) s : c).run();
		byte[] r = seguro ? s.getData() : c.getData();
		// When no data is returned it prints as "null", which gives results such as "404 null".
		return (seguro ? s.getHttpCode() : c.getHttpCode()) + " " + (r == null ? null : new String(r));
	}

	@Test
	public void getYPostPorCadaConector() {
		for (boolean seguro : new boolean[] { false, true }) {
			int puerto = seguro ? HTTPS : HTTP;
			// A GET sends no body and no Content-Type, hence "null " with the trailing space.
			assertEquals("200 GET /datos?id=7 null ", pedir(seguro, puerto, "/datos?id=7", null, false, HttpConnector.GET));
			assertEquals("200 POST /datos text/xml <carga>12</carga>", pedir(seguro, puerto, "/datos", "<carga>12</carga>", false, HttpConnector.POST));
		}
	}

	@Test
	public void respuestaEnTrozos() {
		// The custom scheme routes both connectors to Trozos instead of the network.
		String url = "trozos://127.0.0.1/datos";
		HttpConnector c = new HttpConnector(url, "text/xml", null, false, HttpConnector.GET);
		HttpsConnector s = new HttpsConnector(url, "text/xml", null, false, HttpConnector.GET);
		c.run();
		s.run();
		assertEquals("<carga>12 palets</carga>", new String(c.getData()));
		assertEquals("<carga>12 palets</carga>", new String(s.getData()));
	}

	@Test
	public void restErroresYServidorCaido() {
		for (boolean seguro : new boolean[] { false, true }) {
			int puerto = seguro ? HTTPS : HTTP;
			// En REST, PUT sale como POST de formulario y sin cuerpo
			assertEquals("200 POST /r application/x-www-form-urlencoded; charset=utf-8 ", pedir(seguro, puerto, "/r", "x", true, HttpConnector.PUT));
			assertEquals("200 GET /r text/html; charset=utf-8 ", pedir(seguro, puerto, "/r", null, true, HttpConnector.GET));
			// Otro código que 200 no trae datos; sin servidor, 500
			assertEquals("404 null", pedir(seguro, puerto, "/no", null, false, HttpConnector.GET));
			// Nothing listens on PUERTO + 4, so the connection is refused and the connector
			// reports 500.
			assertEquals("500 null", pedir(seguro, Anfitrion.PUERTO + 4, "/", null, false, HttpConnector.GET));
		}
	}
}
