/* Sustituto local del servicio de direcciones KML de Google, que aqui no esta disponible. */
package rutas;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Sustituto local del servicio de direcciones KML (el de Google, que aqui no esta disponible).
 * Atiende en un puerto de loopback GET ?saddr=lat,lon&daddr=lat,lon[&dirflg=d|w] y calcula la
 * ruta entre los dos puntos: en coche (d, por defecto) va primero por el meridiano de salida hasta
 * la latitud de llegada y despues por ese paralelo; a pie (w) va en linea recta. Responde un KML con
 * un Placemark por paso (name las indicaciones, description la distancia, address la posicion,
 * Point) y uno con el camino (LineString, description la distancia total). Sin cartografia: las
 * direcciones son las coordenadas.
 */
public class ServidorRutas implements HttpHandler
{
	private static final double	RADIO_TIERRA	= 6371000;
	private static final Locale	ES				= new Locale("es", "ES");
	private static final String[]	RUMBOS		= { "norte", "nordeste", "este", "sudeste", "sur", "sudoeste", "oeste", "noroeste" };

	private final HttpServer	servidor;

	/**
	 * Argumento: el puerto (el del texto url_rutas es 8086).
	 */
	public static void main(String[] args) throws Exception
	{
		new ServidorRutas(Integer.parseInt(args[0]));
		System.out.println("Servicio de rutas de pruebas en http://127.0.0.1:" + args[0] + "/maps");
	}

	public ServidorRutas(int puerto) throws IOException
	{
		servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
		servidor.createContext("/", this);
		servidor.start();
	}

	public void stop()
	{
		servidor.stop(0);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException
	{
		String respuesta;
		int codigo = 200;
		try
		{
			Map<String, String> p = new HashMap<String, String>();
			String consulta = ex.getRequestURI().getRawQuery();
			for (String par : (consulta == null ? "" : consulta).split("&"))
			{
				int igual = par.indexOf('=');
				if (igual > 0) p.put(par.substring(0, igual), URLDecoder.decode(par.substring(igual + 1), "UTF-8"));
			}
			respuesta = ruta(punto(p.get("saddr")), punto(p.get("daddr")), "w".equals(p.get("dirflg")));
		} catch (Exception e)
		{
			codigo = 400;
			respuesta = "Peticion no valida: " + e;
		}
		byte[] b = respuesta.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", codigo == 200 ? "application/vnd.google-earth.kml+xml; charset=utf-8" : "text/plain; charset=utf-8");
		ex.sendResponseHeaders(codigo, b.length);
		OutputStream os = ex.getResponseBody();
		os.write(b);
		os.close();
	}

	/** "lat,lon" en grados */
	private static double[] punto(String texto)
	{
		String[] c = texto.split(",");
		double[] punto = { Double.parseDouble(c[0].trim()), Double.parseDouble(c[1].trim()) };
		if (Math.abs(punto[0]) > 90 || Math.abs(punto[1]) > 180) throw new IllegalArgumentException(texto);
		return punto;
	}

	private static String ruta(double[] salida, double[] llegada, boolean aPie)
	{
		List<double[]> camino = new ArrayList<double[]>();
		camino.add(salida);
		double[] esquina = { llegada[0], salida[1] };
		if (!aPie && !igual(esquina, salida) && !igual(esquina, llegada)) camino.add(esquina);
		if (!igual(llegada, salida)) camino.add(llegada);

		StringBuilder pasos = new StringBuilder();
		StringBuilder linea = new StringBuilder();
		double total = 0;
		int rumboAnterior = -1;
		for (int i = 0; i < camino.size(); i++)
		{
			double[] a = camino.get(i);
			linea.append(i > 0 ? " " : "").append(coordenadas(a));
			if (i == camino.size() - 1)
			{
				pasos.append(placemark("Ha llegado a su destino", null, a));
				break;
			}
			double[] b = camino.get(i + 1);
			double metros = distancia(a, b);
			total += metros;
			int rumbo = rumbo(a, b);
			// En coche el giro de la esquina es de 90 grados: a la derecha si va en el sentido del reloj
			String giro = rumboAnterior < 0 ? "Siga" : "Gire a la " + ((rumbo - rumboAnterior + 8) % 8 < 4 ? "derecha" : "izquierda") + " y siga";
			pasos.append(placemark(giro + " hacia el " + RUMBOS[rumbo], metros(metros), a));
			rumboAnterior = rumbo;
		}
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><name>Ruta de "
				+ posicion(salida) + " a " + posicion(llegada) + "</name>" + pasos + "<Placemark><name>Ruta</name><description>"
				+ metros(total) + "</description><LineString><coordinates>" + linea
				+ "</coordinates></LineString></Placemark></Document></kml>";
	}

	private static String placemark(String nombre, String distancia, double[] punto)
	{
		return "<Placemark><name>" + nombre + "</name>" + (distancia == null ? "" : "<description>" + distancia + "</description>")
				+ "<address>" + posicion(punto) + "</address><Point><coordinates>" + coordenadas(punto)
				+ "</coordinates></Point></Placemark>";
	}

	private static boolean igual(double[] a, double[] b)
	{
		return a[0] == b[0] && a[1] == b[1];
	}

	private static String posicion(double[] p)
	{
		return String.format(Locale.US, "%.6f,%.6f", p[0], p[1]);
	}

	/** KML: longitud,latitud,altura */
	private static String coordenadas(double[] p)
	{
		return String.format(Locale.US, "%.6f,%.6f,0", p[1], p[0]);
	}

	/** Metros sobre la esfera terrestre (haversine) */
	private static double distancia(double[] a, double[] b)
	{
		double dLat = Math.toRadians(b[0] - a[0]), dLon = Math.toRadians(b[1] - a[1]);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * RADIO_TIERRA * Math.asin(Math.sqrt(h));
	}

	private static String metros(double m)
	{
		return m < 1000 ? Math.round(m) + " m" : String.format(ES, "%.1f km", m / 1000);
	}

	/** Uno de los ocho rumbos de la rosa de los vientos (RUMBOS), de 0 (norte) a 7 */
	private static int rumbo(double[] a, double[] b)
	{
		double y = b[0] - a[0], x = (b[1] - a[1]) * Math.cos(Math.toRadians((a[0] + b[0]) / 2));
		double grados = (Math.toDegrees(Math.atan2(x, y)) + 360) % 360;
		return (int) Math.round(grados / 45) % 8;
	}
}
