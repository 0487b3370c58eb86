/*
 * Builds an Android screen at run time from text definitions kept in raw resources. The
 * constructor measures the usable display and loads named basic and complex styles from the
 * "setup" resource into mapaDeEstilos. On the first activity it also picks the screen to open.
 * cargarComponentes then reads one screen file line by line, turns each semicolon-separated line
 * into a view, places it on the Controlador's lienzo by thousandths of the screen, and registers
 * it in the Controlador's element map under its id. Styles must be loaded before any screen is
 * built, because styled elements look them up by name.
 */
package com.belreza.famtec.android.kernel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Interprete {

    /**
     * Marks the start of a literal definition in the setup file; it runs up to and including a
     * line ending in FIN_LITERAL.
     */
    private final char LITERAL = '$';
    /**
     * Marks the start of a tree definition; the header line itself is not kept, only the lines
     * after it up to one ending in FIN_ARBOL.
     */
    private final char ARBOL = '@';
    private final String FIN_ARBOL = "@END";
    private final String FIN_LITERAL = "};";

    /**
     * ESTILOS_BASICOS and ESTILOS_COMPLEJOS name the style lists in the setup file; IMAGE through
     * CHECKBOX are matched against field 0 of each screen-file line; DEFAULT_BASIC and
     * DEFAULT_COMPLEX are style names that skip custom styling.
     */
    private final String ESTILOS_BASICOS = "BASIC_STYLES";
    private final String ESTILOS_COMPLEJOS = "COMPLEX_STYLES";
    private final String IMAGENES = "IMAGE";
    private final String ETIQUETA = "LABEL";
    private final String BOTON = "BUTTON";
    private final String MARCO = "FRAME";
    private final String CAJATEXTO = "TEXTBOX";
    private final String LISTA = "LISTBOX";
    private final String MAPA = "MAPVIEW";
    private final String ELECCION = "CHECKBOX";
    private final String COMPLEJO = "DEFAULT_COMPLEX";
    private final String BASICO = "DEFAULT_BASIC";
    private final String NOMBREAPP = "APPNAME";
    

    private Resources recursos = null;
    private Controlador controlador;

    /**
     * Package name passed to every getIdentifier lookup of raw, drawable and string resources.
     */
    private String paqueteKernel;
    /**
     * Maps a style name to its Basico or Complejo; filled by the constructor, read by
     * cargarComponentes and also handed to each list Adaptador.
     */
    private HashMap<String, Estilo> mapaDeEstilos;

    /**
     * Width is the full display width and height is the display height minus the status bar; all
     * thousandths in screen files are scaled against these two.
     */
    private int anchoMaximo;
    private int altoMaximo;

    

    public Interprete (Controlador cont) {
        controlador = cont;
        recursos = controlador.getActividad().getResources();
        paqueteKernel = controlador.getActividad().getPackageName();
        mapaDeEstilos = new HashMap<String, Estilo>();

        // getIdentifier returns 0 when the platform has no status_bar_height dimension, and the
        // full display height is then kept.
        Display d = controlador.getActividad().getWindowManager().getDefaultDisplay();
        anchoMaximo = d.getWidth();
        int resourceId = controlador.getActividad().getResources().getIdentifier("status_bar_height", "dimen", "android");
        int altobarra = 0;
        if (resourceId > 0) {
        	altobarra = controlador.getActividad().getResources().getDimensionPixelSize(resourceId);
        }
        altoMaximo = d.getHeight()-altobarra;
        Log.d("Alto pantalla",""+d.getHeight());
        Log.d("Ancho pantalla",""+d.getWidth());

        // A failed style load is only logged and construction continues.
        if (!this.cargarEstilos())
            Log.d("Interprete", "Fallo al cargar los estilos");

        // Only on the first activity, index 2 of the CONTAINERS definition becomes the screen to
        // load. For a literal such as $CONTAINERS={MAIN,...}; tokenizing gives ["", "CONTAINERS",
        // "MAIN", ...], so index 2 is the first listed name, lowercased to match raw resource
        // names. The flag is then cleared so later instances skip this step.
        if (controlador.primeraActividad) {
        	String[] nombres = preInterprete("CONTAINERS");
        	Controlador.actividadACargar = nombres[2].toLowerCase();
        	controlador.primeraActividad = false;
        }
    }

    

    // Busca en el fichero de setup la definicion del token (literal "$" o arbol "@") y la tokeniza
    private String[] preInterprete (String token) {
        // Returns the type-0 tokens of the first matching definition. It returns an array holding
        // one empty string when no line matches, and null when the setup resource cannot be opened
        // or read. Matched lines are joined with no separator between them.
        String caracteristicas = "";
        InputStream fraw = null;
        BufferedReader brin;
        boolean fin_busqueda = false;
        // The $ alternative requires nothing after the token, so the first line that merely begins
        // with $ plus the token is taken.
        Pattern patron = Pattern.compile("^\\$"+token+"|^\\@"+token+":");

        try {
        	int id = recursos.getIdentifier("setup", "raw", paqueteKernel);
            fraw = recursos.openRawResource(id);
            brin = new BufferedReader( new InputStreamReader(fraw), 1024 );

            String linea;
            while (((linea = brin.readLine()) != null) && !fin_busqueda) {

                Matcher comparador = patron.matcher(linea);
                if (comparador.find()) {

                    // A literal that ends on its own line is complete; otherwise lines are
                    // appended up to and including the one ending in "};".
                    if (linea.charAt(0) == LITERAL) {

                        caracteristicas += linea;
                        if (!linea.endsWith(FIN_LITERAL)) {
                            while (((linea = brin.readLine()) != null) && !linea.endsWith(FIN_LITERAL))
                                caracteristicas += linea;
                            caracteristicas += linea;
                        }
                    } else {

                        // For a tree, the header line is not appended and neither is the closing
                        // "@END" line.
                        while (((linea = brin.readLine()) !=	null) && !linea.endsWith(FIN_ARBOL))
                            caracteristicas += linea;
                    }

                    // Only the first match is used; a later definition with the same name is never
                    // read.
                    fin_busqueda = true;
                }
            }
        fraw.close();
        brin.close();

        } catch (Exception ex) {
            ex.printStackTrace();
            if (fraw != null) {
            	try {
            		fraw.close();
            	} catch (IOException e) {
            		Log.d("PreInterprete", "Fallo al cerrar el fichero de setup");
            		e.printStackTrace();
            	}
            } 
            Log.d("PreInterprete", "Fallo al abrir el fichero de setup");
            return null;
        }

        Log.d("Caracteristicas", caracteristicas);
        return tokenizador(caracteristicas, 0);
    }

    

    /**
     * Splits text in one of three ways chosen by tipo; any other tipo returns null. Type 0 turns $
     * (and the character before it), braces, semicolons, = and commas into spaces and splits on
     * whitespace, so "$A={B,C};" gives ["", "A", "B", "C"]; the leading empty string comes from
     * the first $. Type 1 trims spaces around semicolons and splits on them, so "LABEL ; t1;500"
     * gives ["LABEL", "t1", "500"]. Type 2 drops braces and the spaces after commas, then splits
     * on commas, so "{a, b}" gives ["a", "b"].
     */
    private String[] tokenizador (String caracteristicas, int tipo) {

        if(tipo == 0)
        	return caracteristicas.replaceAll(".\\"+LITERAL+"|\\"+LITERAL+"|\\{|\\}|;|=|,", " ").split("\\s+");
        else if (tipo == 1)
        	return caracteristicas.replaceAll(";\\s+",";").replaceAll("\\s+;",";").split(";");
        else if (tipo == 2)
        	return caracteristicas.replaceAll("\\{|\\}","").replaceAll(",\\s+",",").split(",");
        else
        	return null;
    }



    /**
     * Complex styles are loaded only after the basic ones succeed, and the result is false if
     * either list could not be read.
     */
    private boolean cargarEstilos() {

        if( this.cargarEstilosBasicos() )
            return this.cargarEstilosComplejos();
        else
            return false;
    }



    private boolean cargarEstilosBasicos() {

        int numeroEstilosBasicos;
        Basico estilo;
        String[] caracteristicas;
        // This is null only when the setup file could not be read. A missing BASIC_STYLES
        // definition yields [""], loads no styles and still returns true.
        String[] arrayEstilos = preInterprete(ESTILOS_BASICOS);

        if (arrayEstilos != null) {

            numeroEstilosBasicos = arrayEstilos.length;
            // Starts at 2 to skip the empty token and the list's own name that come before the
            // first style name. Each name is then looked up as its own definition.
            for (int i = 2; i < numeroEstilosBasicos; i++) {

                estilo = new Basico();

                // Each style name is looked up as its own definition, so the setup resource is
                // reopened once per style.
                caracteristicas = preInterprete(arrayEstilos[i]);
                int numeroCaracteristicas = caracteristicas.length;

                // rellenar receives the current key and the index of its first value, and returns
                // how far to advance j to reach the next key; a return of 0 would never advance j.
                for(int j = 0; j < numeroCaracteristicas;)
                    j += estilo.rellenar(caracteristicas[j], caracteristicas, j+1);

                // The map is keyed by the list name, and a repeated name replaces the earlier
                // entry.
                estilo.nombre = arrayEstilos[i];
                mapaDeEstilos.put(estilo.nombre,estilo);
            }
            Log.d("Estilos Basicos", "Estilos basicos cargados");
            arrayEstilos = null;
            return true;
        } else {

            Log.d("Estilos Basicos", "No hay estilos basicos");
            arrayEstilos = null;
            return false;
        }
    }



    private boolean cargarEstilosComplejos () {

        int numeroEstilosComplejos;
        Complejo estilo;
        String[] caracteristicas;
        String[] arrayEstilos = preInterprete(ESTILOS_COMPLEJOS);

        if (arrayEstilos != null) {

            numeroEstilosComplejos = arrayEstilos.length;
            // Same walk as cargarEstilosBasicos but filling Complejo objects; starting at 2 skips
            // the same leading empty token and list name.
            for (int i = 2; i < numeroEstilosComplejos; i++) {

                estilo = new Complejo();

                caracteristicas = preInterprete(arrayEstilos[i]);
                int numeroCaracteristicas = caracteristicas.length;

                for(int j = 0; j < numeroCaracteristicas; )
                    j += estilo.rellenar(caracteristicas[j], caracteristicas, j+1);

                estilo.nombre = arrayEstilos[i];
                mapaDeEstilos.put(estilo.nombre,estilo);
            }
            Log.d("Estilos Complejos", "Estilos complejos cargados");
            arrayEstilos = null;
            return true;
        } else {

            Log.d("Estilos Complejos", "No hay estilos complejos");
            arrayEstilos = null;
            return false;
        }
    }



    /**
     * Drops the style map. cargarComponentes looks styles up in it, so this instance should not
     * build screens after the call. System.gc() is only a request to the VM.
     */
    public void destructor () {
    	mapaDeEstilos = null;
    	System.gc();
    }

    

    // Las posiciones y tamanos vienen expresados en milesimas de la pantalla
    private boolean estaFueraDePantalla (String posicion, String desplazamiento, String tamanio, boolean hayelemento) {

        // Checks one axis in thousandths: the element spills past the edge when tamanio -
        // desplazamiento + posicion exceeds 1000, for example 300 - 0 + 800 = 1100. Otherwise the
        // incoming flag is returned, so successive calls accumulate an OR across all elements and
        // both axes. Non-numeric text makes parseInt throw.
        int pos, des, tam;
        pos = Integer.parseInt(posicion);
        des = Integer.parseInt(desplazamiento);
        tam = Integer.parseInt(tamanio);

        if(tam - des + pos > 1000) {
            Log.d("Cargar componentes", "El elemento esta fuera de la pantalla");
            return true;
        }
        return hayelemento;
    }

    

    // Convierte una posicion en milesimas a pixeles, restando el desplazamiento relativo al tamano del elemento
    private int valorPantalla (String posicion, String desplazamiento, int tamanoPantalla, String tamanoElemento) {

    	// pos*tamanoPantalla/1000 is integer division, so the value is truncated before Math.round
    	// sees it: 333 thousandths of 480 px gives 159. A non-zero desplazamiento is a thousandths
    	// fraction of the element's own size, subtracted from the position. For position 500,
    	// offset 500 and element size 200 on a 480 px axis, the position is 240 and the element is
    	// 96 px, so the shift is 48 and the result is 192, which centres the element on the point.
    	int pos = Integer.parseInt(posicion);
    	int des = Integer.parseInt(desplazamiento);
    	
        pos = Math.round(pos*tamanoPantalla/1000);
        if (des!=0) {
        	double tam = Integer.parseInt(tamanoElemento);
        	tam = tamanoPantalla*tam/1000;
        	des = (int) Math.round(des*tam/1000);
            pos = pos - des;
        }
        return pos;
    }
    
    /**
     * Uses double arithmetic and rounds, so 333 thousandths of 480 px gives 160 here (159.84
     * rounded) and 250 of 800 gives 200.
     */
    private int valorPantalla (String posicion, int tamanoPantalla) {

    	double pos = Integer.parseInt(posicion);
    	int pixeles = (int) Math.round(tamanoPantalla * pos / 1000); 

    	return pixeles;
    }

    


    // Las claves que no empiezan por un digito se buscan en los recursos de texto
    private String busquedaDiccionario (String clave) {

    	// A key whose first character parses as a digit is returned unchanged, so "42" stays "42".
    	// Any other key is treated as a string resource name, and the key itself is kept when
    	// getIdentifier returns 0. An empty key throws at charAt inside the try and so also takes
    	// the lookup path.
    	try {
    		Integer.parseInt(""+clave.charAt(0));
    	} catch (Exception e) {
    		int id = recursos.getIdentifier(clave,"string",paqueteKernel);
    		if (id!=0)
    			clave = recursos.getString(id);
    	}
    	
    	return clave;
    }



    private void anadirElementoPantalla (View elemento, String posX, String posY, String desX, String desY, String ancho, String alto) {

    	// Each element sits in its own FrameLayout, which fixes its pixel size: width is scaled
    	// from anchoMaximo and height from altoMaximo.
    	FrameLayout marco = new FrameLayout(controlador.getActividad());
    	marco.addView(elemento,valorPantalla(ancho, anchoMaximo), valorPantalla(alto, altoMaximo));
    	// The wrapper fills the lienzo, and the element's x and y pixel offsets go into
    	// Capa.LayoutParams; the x offset applies desX against the element's width and the y
    	// offset applies desY against its height.
    	controlador.getLienzo().addView(marco,new Capa.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 
                RelativeLayout.LayoutParams.FILL_PARENT, 
                valorPantalla(posX, desX, anchoMaximo, ancho), 
                valorPantalla(posY, desY, altoMaximo, alto)));
    }

    

    /**
     * Returns 0 when the screen was built and 3 when the background image cannot be found. It
     * returns 2 when any other exception occurs while reading the file or building views; views
     * added before the failure stay on the lienzo.
     */
    public int cargarComponentes (String nombre) {

        // Screen files are decoded as ISO-8859-1.
        Charset charset = Charset.forName("ISO-8859-1");
        InputStream fraw = null;
        BufferedReader brin;
        Pattern patronFondo = Pattern.compile("\\"+ARBOL+"BACKGROUND");
        Pattern patronNavegador = Pattern.compile("\\"+ARBOL+"NAVIGATION");
        boolean hayLista = false;
        boolean hayMapa = false;
        boolean hayElementoFuera = false; 

        try {
        	// The resource name is nombre lowercased, while actividadACargar keeps nombre exactly
        	// as given.
        	int idFichero = recursos.getIdentifier(nombre.toLowerCase(), "raw", paqueteKernel);
            fraw = recursos.openRawResource(idFichero);
            brin = new BufferedReader( new InputStreamReader(fraw, charset), 1024 );
            Controlador.actividadACargar = nombre;

        	CheckBox check;
        	ListView lista;
        	MapView mapa;
        	Adaptador adaptador;

        	String idBoton = "";

        	Basico estilo;
        	Complejo estiloComplejo;
        	Estilo anteriorEstilo = new Estilo();
        	String lineaBackground = "";

            // Layout: an optional @BACKGROUND line, then an optional @NAVIGATION line, then one
            // component per line. Without a background line, lineaBackground stays empty and
            // tokenizing it below yields [""]. Reading background[5] then throws, so the call
            // returns 2 after all components have been added.
            String linea = brin.readLine();
            if (patronFondo.matcher(linea).find()) {
            	lineaBackground = linea;
            	linea = brin.readLine();
            }

            // Fields 1-4 and 5-8 fill matrizNavigator rows 0 and 1. In each group of four, the
            // first field goes to column 0, the second to column 3, the third (lowercased) to
            // column 1 and the fourth to column 2. The first group's third field also becomes
            // actividadPasada.
            if (patronNavegador.matcher(linea).find()) {
            	String[] navigation = tokenizador(linea,1);
            	Controlador.actividadPasada = navigation[3].toLowerCase();
            	controlador.matrizNavigator[0][1] = navigation[3].toLowerCase();
            	controlador.matrizNavigator[0][0] = navigation[1];
            	controlador.matrizNavigator[0][2] = navigation[4];
            	controlador.matrizNavigator[0][3] = navigation[2];
            	controlador.matrizNavigator[1][1] = navigation[7].toLowerCase();
            	controlador.matrizNavigator[1][0] = navigation[5];
            	controlador.matrizNavigator[1][2] = navigation[8];
            	controlador.matrizNavigator[1][3] = navigation[6];
            	linea = brin.readLine();
            } else {
            	// Without a navigation line only these three cells are written; this method leaves
            	// the other cells untouched.
            	controlador.matrizNavigator[0][3] = "CUSTOM_ACTION";
            	controlador.matrizNavigator[0][0] = "NULL";
            	controlador.matrizNavigator[1][0] = "NULL";
            }
            
            // Components end at end of file or at the first blank line; anything after a blank
            // line is ignored.
            while((linea != null) && !linea.trim().equals("")) {
                // Every kind shares these fields: 0 kind, 1 id used as the element-map key, 2 and
                // 3 x and y, 4 and 5 x and y offsets, 6 and 7 width and height, all in
                // thousandths. Fields from 8 on depend on the kind.
                String[] componentes = tokenizador(linea, 1);
                
                if (componentes[0].equals(IMAGENES)) {

                	Log.d("Cargador", "Estoy procesando una imagen");
                    ImageView imagen = new ImageView(controlador.getActividad());
                    
                    // Field 8 is an image file name or "NULL". The extension is cut at the last
                    // dot and the rest lowercased to find the drawable, so a name without a dot
                    // makes substring throw and the call returns 2.
                    if(!componentes[8].equals("NULL")) {
                    

                        int id = recursos.getIdentifier(componentes[8].substring(0, componentes[8].lastIndexOf(".")).toLowerCase(), "drawable", paqueteKernel);
                        imagen.setImageDrawable(recursos.getDrawable(id));
                        imagen.setScaleType(ImageView.ScaleType.FIT_XY);
                    
                    }
                    imagen.setAdjustViewBounds(false);
                    anadirElementoPantalla(imagen, componentes[2], componentes[3], componentes[4], componentes[5], componentes[6], componentes[7]);
                    // The horizontal check uses x, x offset and width; the next line checks the
                    // vertical axis the same way.
                    hayElementoFuera = estaFueraDePantalla(componentes[2],componentes[4],componentes[6],hayElementoFuera);
                    hayElementoFuera = estaFueraDePantalla(componentes[3],componentes[5],componentes[7],hayElementoFuera);
                    // A repeated id replaces the earlier map entry, although both views remain on
                    // the lienzo.
                    controlador.getMapaElementos().put(componentes[1], imagen);
                    
                } else if (componentes[0].equals(ETIQUETA)) {
                	
                	Log.d("Cargador", "Estoy procesando una etiqueta");
                    TextView texto = new TextView(controlador.getActividad());
                    // Field 8 is the text or a string-resource key, field 9 the style and field 10
                    // the alignment.
                    texto.setText(busquedaDiccionario(componentes[8]));
                    
                    // anteriorEstilo caches the last style applied, so consecutive elements naming
                    // the same style skip the map lookup. The style must be a Basico; a Complejo
                    // here makes the cast throw and the call returns 2.
                    if(!anteriorEstilo.nombre.equals(componentes[9])) {
                		estilo = (Basico) mapaDeEstilos.get(componentes[9]);
                	} else {
                		estilo = (Basico) anteriorEstilo;
                	}
                    
                    // DEFAULT_BASIC, or a name absent from the map, leaves the TextView's own
                    // look. The text size applied is half of the style's tamanoFuente, in sp.
                    if(estilo != null && !componentes[9].equals(BASICO)) {
						texto.setTypeface(estilo.fuente);
						texto.setBackgroundColor(estilo.colorFondo);
						texto.setTextColor(estilo.colorTexto);
						texto.setTextSize(TypedValue.COMPLEX_UNIT_SP, estilo.tamanoFuente/2);
                	} else {
                		Log.d("CargadorEstilos", "No existe el estilo asociado al elemento o es el estilo por defecto: " + componentes[9]);
                	}
                    
                    // Any alignment other than LEFT or CENTER right-aligns the text.
                    if(componentes[10].equals("LEFT")) {
                    	texto.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
                    } else if(componentes[10].equals("CENTER")) {
                    	texto.setGravity(Gravity.CENTER);
                    } else {
                    	texto.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
                    }
                    
                    texto.setClickable(false);
                    anadirElementoPantalla(texto, componentes[2], componentes[3], componentes[4], componentes[5], componentes[6], componentes[7]);
                    hayElementoFuera = estaFueraDePantalla(componentes[2],componentes[4],componentes[6],hayElementoFuera);
                    hayElementoFuera = estaFueraDePantalla(componentes[3],componentes[5],componentes[7],hayElementoFuera);
                    controlador.getMapaElementos().put(componentes[1], texto);
                    if(estilo != null)
                    	anteriorEstilo = estilo;
                    	
                } else if (componentes[0].equals(MARCO)) {
                	
                	Log.d("Cargador", "Estoy procesando un marco");
                	// A frame is only a coloured rectangle. A missing style, or DEFAULT_COMPLEX,
                	// falls back to the DEFAULT_BASIC entry; if that entry is also absent, estilo
                	// stays null, setBackgroundColor throws and the call returns 2.
                	FrameLayout cuadro = new FrameLayout(controlador.getActividad().getApplicationContext());
                	
                	if(!anteriorEstilo.nombre.equals(componentes[8])) {
                		estilo = (Basico) mapaDeEstilos.get(componentes[8]);
                	} else {
                		estilo = (Basico) anteriorEstilo;
                	}
                	
                	if(estilo == null || componentes[8].equals(COMPLEJO)) {
                        Log.d("CargadorEstilos", "No existe el estilo asociado al elemento");
                        estilo = (Basico) mapaDeEstilos.get(BASICO);
                	}
                	    
                	cuadro.setBackgroundColor(estilo.colorFondo);
                	anadirElementoPantalla(cuadro, componentes[2], componentes[3], componentes[4], componentes[5], componentes[6], componentes[7]);
                	hayElementoFuera = estaFueraDePantalla(componentes[2],componentes[4],componentes[6],hayElementoFuera);
                	hayElementoFuera = estaFueraDePantalla(componentes[3],componentes[5],componentes[7],hayElementoFuera);
                	controlador.getMapaElementos().put(componentes[1], cuadro);
                	anteriorEstilo = estilo;
                	
                } else if (componentes[0].equals(BOTON)) {

                	// Button fields: 8 text (passed to setSpinner for combos), 9 complex style, 10
                	// action, 11 combo options or target screen, 12 transition number or "NULL".
                	idBoton = componentes[1];
                	if(!anteriorEstilo.nombre.equals(componentes[9])) {
                		estiloComplejo = (Complejo) mapaDeEstilos.get(componentes[9]);
                	} else {
                		estiloComplejo = (Complejo) anteriorEstilo;
                	}
                    Log.d("Cargador", "Estoy procesando un boton");
                    
                    Boton boton = null;
                    String transicion = componentes[12];
                    int tipoTransicion = Controlador.SINTRANSICION;
                    if (!transicion.equals("NULL")) {
                    	tipoTransicion = Integer.parseInt(transicion);
                    }
                    // OPEN_COMBO always uses no transition. Its options are tokenized with type 0,
                    // so "{a,b}" gives ["", "a", "b"], and the loop starts at 1 to skip the empty
                    // leading token. Each option goes through busquedaDiccionario.
                    if (componentes[10].equals("OPEN_COMBO")) {
                    	tipoTransicion = Controlador.SINTRANSICION;
                    	boton = new Boton(controlador,Boton.OPEN_COMBO,tipoTransicion, estiloComplejo, idBoton);
                    	String[] opciones = tokenizador(componentes[11],0);
                    	ArrayList<String> textos = new ArrayList<String>();
                    	for (int j=1; j<opciones.length; j++) {
                    		textos.add(busquedaDiccionario(opciones[j]));
                    	}
                    	boton.setSpinner(textos,componentes[8]);
                    } else if (componentes[10].equals("OPEN_CONTAINER")) {
                    	boton = new Boton(controlador,Boton.OPEN_CONTAINER,tipoTransicion, estiloComplejo, idBoton);
                    	// The target screen name has its spaces removed and is lowercased to match
                    	// raw resource names, then is carried in the content description.
                    	String nombreActividad = componentes[11].replace(" ", "").toLowerCase();
                    	boton.setContentDescription(nombreActividad);
                    	boton.setText(busquedaDiccionario(componentes[8]));
                    } else if (componentes[10].equals("CUSTOM_ACTION")) {
                    	// CUSTOM_ACTION ignores field 12 and uses no transition.
                    	boton = new Boton(controlador, Boton.CUSTOM_ACTION, Controlador.SINTRANSICION, estiloComplejo, idBoton);
                        boton.setText(busquedaDiccionario(componentes[8]));
                    }
                    // The style's background is applied only when its fondo is IMAGE or
                    // ROUND_SQUARE; any other value keeps the button's default background.
                    if(estiloComplejo != null && !componentes[9].equals(COMPLEJO)) {
                    	boton.setPadding(0, 0, 0, 0);
                    	if(estiloComplejo.fondo.equals("IMAGE")) {
                    		boton.setBackgroundDrawable(estiloComplejo.imagenFondoNormal);
                    	} else if (estiloComplejo.fondo.equals("ROUND_SQUARE")) {
                        	boton.setBackgroundColor(estiloComplejo.colorFondoNormal);
                        }
                    	boton.setTextColor(estiloComplejo.colorTextoNormal);
                		boton.setTypeface(estiloComplejo.fuente);
                		boton.setTextSize(TypedValue.COMPLEX_UNIT_SP, estiloComplejo.tamanoFuente/2);
                    } else {
                        Log.d("CargadorEstilos", "No existe el estilo asociado al elemento o es el estilo por defecto: " + componentes[9]);
                    }  
                    
                    anadirElementoPantalla(boton, componentes[2], componentes[3], componentes[4], componentes[5], componentes[6], componentes[7]);
                    hayElementoFuera = estaFueraDePantalla(componentes[2],componentes[4],componentes[6],hayElementoFuera);
                    hayElementoFuera = estaFueraDePantalla(componentes[3],componentes[5],componentes[7],hayElementoFuera);
                    controlador.getMapaElementos().put(componentes[1], boton);
                    if(estiloComplejo != null)
                    	anteriorEstilo = estiloComplejo;
                    
                	
                } else if (componentes[0].equals(CAJATEXTO)) {
                	
                	Log.d("Cargador", "Estoy procesando una caja de texto");
                    EditText caja = new EditText(controlador.getActividad());
                    // Fields: 8 text, 9 hint, 10 complex style, 11 alignment, 12 MULTLINE, 13
                    // STATIC, 14 NUM, 15 "*" for password, 16 maximum lines.
                    caja.setText(busquedaDiccionario(componentes[8]));
                    caja.setHint(busquedaDiccionario(componentes[9]));
                    
                    if(!anteriorEstilo.nombre.equals(componentes[10])) {
                    	estiloComplejo = (Complejo) mapaDeEstilos.get(componentes[10]);
                	} else {
                		estiloComplejo = (Complejo) anteriorEstilo;
                	}
                    if(estiloComplejo != null && !componentes[10].equals(COMPLEJO)) {
                    	if(estiloComplejo.fondo.equals("IMAGE")) {
                    		caja.setBackgroundDrawable(estiloComplejo.imagenFondoNormal);
                    	} else if (estiloComplejo.fondo.equals("ROUND_SQUARE")) {
                        	caja.setBackgroundColor(estiloComplejo.colorFondoNormal);
                        }
                    	caja.setTextColor(estiloComplejo.colorTextoNormal);
                		caja.setTypeface(estiloComplejo.fuente);
                		caja.setTextSize(TypedValue.COMPLEX_UNIT_SP, estiloComplejo.tamanoFuente/2);
                    } else {
                        Log.d("CargadorEstilos", "No existe el estilo asociado al elemento o es el estilo por defecto: " + componentes[10]);
                    }  
                    
                    if(componentes[11].equals("LEFT")) {
                    	caja.setGravity(Gravity.LEFT);
                    } else if(componentes[11].equals("CENTER")) {
                    	caja.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    } else {
                    	caja.setGravity(Gravity.RIGHT);
                    }
                    
                    // The input type is built in steps. setInputType here replaces the default
                    // value, and the class and password variation below are ORed onto the result,
                    // so this block must stay before them.
                    if(componentes[12].equals("MULTLINE")) {
                    	caja.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                    } else {
                    	caja.setSingleLine();
                    }
                    
                    // STATIC boxes accept neither clicks nor focus.
                    if(componentes[13].equals("STATIC")) {
                    	caja.setClickable(false);
                    	caja.setFocusable(false);
                    }
                    
                    
                    if(componentes[14].equals("NUM")) {
                    	caja.setInputType(caja.getInputType() | InputType.TYPE_CLASS_NUMBER);
                    } else {
                    	caja.setInputType(caja.getInputType() | InputType.TYPE_CLASS_TEXT);
                    }
                    
                    if(componentes[15].equals("*")) {
                    	caja.setInputType(caja.getInputType() | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                    
                    // "0" leaves the maximum line count unset.
                    if(!componentes[16].equals("0")) {
                    	caja.setMaxLines(Integer.parseInt(componentes[16]));
                    }
                    
                    anadirElementoPantalla(caja, componentes[2], componentes[3], componentes[4], componentes[5], componentes[6], componentes[7]);
                    hayElementoFuera = estaFueraDePantalla(componentes[2],componentes[4],componentes[6],hayElementoFuera);
                    hayElementoFuera = estaFueraDePantalla(componentes[3],componentes[5],componentes[7],hayElementoFuera);
                    controlador.getMapaElementos().put(componentes[1], caja);
                    if(estiloComplejo != null)
                    	anteriorEstilo = estiloComplejo;

                } else if (componentes[0].equals(LISTA)) {

                	hayLista = true;
                	Log.d("Cargador", "Estoy procesando una lista");
                    lista = new ListView(controlador.getActividad());
                    // Field 8 is the divider height in thousandths of screen height, field 9 the
                    // complex style and field 10 the row data.
                    lista.setDividerHeight(valorPantalla(componentes[8],altoMaximo));
                    if(!anteriorEstilo.nombre.equals(componentes[9])) {
                    	estiloComplejo = (Complejo) mapaDeEstilos.get(componentes[9]);
                	} else {
                		estiloComplejo = (Complejo) anteriorEstilo;
                	}
                    if(estiloComplejo != null && !componentes[9].equals(COMPLEJO)) {
                    	if(estiloComplejo.fondo.equals("IMAGE")) {
                    		lista.setBackgroundDrawable(estiloComplejo.imagenFondoNormal);
                    	} else if (estiloComplejo.fondo.equals("ROUND_SQUARE")) {
                        	lista.setBackgroundColor(estiloComplejo.colorFondoNormal);
                        }
                    } else {
                        Log.d("CargadorEstilos", "No existe el estilo asociado al elemento o es el estilo por defecto: " + componentes[9]);
                    }  
                    
                    // Los datos de la lista vienen en filas de 6 campos
                    String[] datos = tokenizador(componentes[10],2);
                    // Integer division drops an incomplete last row: 14 values give 2 rows and the
                    // last 2 values are unused.
                    int numeroFilas = datos.length/6;
                    ArrayList<ArrayList<String>> matriz = new ArrayList<ArrayList<String>>();
                    
                    for (int i=0; i<numeroFilas; i++) {
                    	matriz.add(new ArrayList<String>());
                    	for(int j=0; j<6; j++) {
                    		matriz.get(i).add(datos[i*6+j]);
                    	}
                    }
                    
                    // The Adaptador receives the style map as well as the rows.
                    adaptador = new Adaptador(controlador.getActividad(),mapaDeEstilos);
                    adaptador.setDatos(matriz);
                    // Setting the background to transparent here replaces any style background
                    // applied above.
                    lista.setBackgroundColor(Color.TRANSPARENT);
                    lista.setCacheColorHint(Color.TRANSPARENT);
                    lista.setDivider(recursos.getDrawable(android.R.drawable.divider_horizontal_bright));
                    lista.setAdapter(adaptador);
                    anadirElementoPantalla(lista, componentes[2], componentes[3], componentes[4], componentes[5], componentes[6], componentes[7]);
                    hayElementoFuera = estaFueraDePantalla(componentes[2],componentes[4],componentes[6],hayElementoFuera);
                    hayElementoFuera = estaFueraDePantalla(componentes[3],componentes[5],componentes[7],hayElementoFuera);
                    controlador.getMapaElementos().put(componentes[1], lista);
                    if(estiloComplejo != null)
                    	anteriorEstilo = estiloComplejo;
                    
                } else if (componentes[0].equals(MAPA)) {

                	Log.d("Cargador", "Estoy procesando un mapa");
                		// Without map support no view is created, but hayMapa is still set, so the
                		// alert below is shown and the window stays a LinearLayout.
                		if (controlador.haySoporteMapas) {
                            mapa = new MapView((MapActivity)controlador.getActividad(), "YOUR_MAPS_API_KEY");
                            hayMapa = true;
    	                    anadirElementoPantalla(mapa, componentes[2], componentes[3], componentes[4], componentes[5], componentes[6], componentes[7]);
    	                    hayElementoFuera = estaFueraDePantalla(componentes[2],componentes[4],componentes[6],hayElementoFuera);
    	                    hayElementoFuera = estaFueraDePantalla(componentes[3],componentes[5],componentes[7],hayElementoFuera);
    	                    controlador.getMapaElementos().put(componentes[1], mapa);
                		} else {
                			hayMapa = true;
                		}
                } else if (componentes[0].equals(ELECCION)) {
                	
                	Log.d("Cargador", "Estoy procesando una eleccion");
                	check = new CheckBox(controlador.getActividad());
                	// Only the exact text "TRUE" checks the box.
                	if(componentes[8].equals("TRUE")) {
                		check.setChecked(true);
                	} else {
                		check.setChecked(false);
                	}
                	anadirElementoPantalla(check, componentes[2], componentes[3], componentes[4], componentes[5], componentes[6], componentes[7]);
                	hayElementoFuera = estaFueraDePantalla(componentes[2],componentes[4],componentes[6],hayElementoFuera);
                	hayElementoFuera = estaFueraDePantalla(componentes[3],componentes[5],componentes[7],hayElementoFuera);
                	// The id is copied into a final local so that each click passes it to
                	// controlador.llamada with LOGICA.
                	final String clave = componentes[1];
                	check.setOnClickListener(new View.OnClickListener() {
    					public void onClick(View v) {
    						controlador.llamada(Controlador.LOGICA, clave);
    					}
    				});
                	controlador.getMapaElementos().put(componentes[1], check);
                	
                }
                linea = brin.readLine();
            }

            // A ScrollView is chosen only when there is no list or map and some element exceeds
            // the screen on either axis. A window the Controlador already holds is reused as is.
            if(hayLista || hayMapa || !hayElementoFuera ) {
                if(controlador.getVentana()==null) {
                 Log.d("Cargar componentes", "El fondo es un Linear");
                  controlador.setVentana(new LinearLayout(controlador.getActividad()));
                }
            } else {
                if(controlador.getVentana()==null) {
                 Log.d("Cargar componentes", "El fondo es un Scroll");
                 controlador.setVentana(new ScrollView(controlador.getActividad()));
                }
            }

            ViewGroup lienzo = controlador.getLienzo();
            ViewGroup ventana = controlador.getVentana();
            lienzo.setBackgroundColor(Color.TRANSPARENT);

            // Fondo: color ARGB por componentes o imagen de recursos
            String[] background = tokenizador(lineaBackground, 1);
            // Field 5 is an image file name, or "NULL" for a solid colour.
            if (background[5].equals("NULL")) {
            	// Fields 1 to 4 are alpha, red, green and blue, packed as
            	// A*0x1000000+R*0x10000+G*0x100+B. For 255,0,0,255 the alpha term overflows int to
            	// -16777216, which has the same bits as 0xFF000000, giving opaque blue 0xFF0000FF.
            	// A value above 255 spills into the next channel.
            	ventana.setBackgroundColor(Integer.parseInt(background[1])*0x1000000+Integer.parseInt(background[2])*0x10000+Integer.parseInt(background[3])*0x100+Integer.parseInt(background[4]));
            } else {
				try {
                    // The drawable name follows the same rule as images. On failure the stream is
                    // closed and 3 is returned; the components are already on the lienzo but no
                    // content view has been set.
                    int bid = recursos.getIdentifier(background[5].substring(0, background[5].lastIndexOf(".")).toLowerCase(), "drawable", paqueteKernel);
					controlador.getVentana().setBackgroundDrawable(recursos.getDrawable(bid));
				} catch (Exception e) {
					try {
						Log.d("Cargar componentes", "Fallo al buscar el fondo");
						fraw.close();
					} catch (IOException e1) {
						Log.d("Cargar componentes", "Fallo al cerrar el fichero scx buscando el fondo");
						e1.printStackTrace();
					}
					e.printStackTrace();
					background = null;
					return 3;
				} 
            }
            // The lienzo holding every wrapped element is the window's one added child, which also
            // fits ScrollView's single-child limit.
            ventana.addView(lienzo, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            
            // LIENZO and VENTANA share the map with element ids, so an element whose id equals
            // either key is replaced here.
            controlador.getMapaElementos().put("LIENZO", lienzo);

            controlador.getActividad().setContentView(ventana, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            controlador.getMapaElementos().put("VENTANA", ventana);

            fraw.close();


        } catch (Exception e) {
            e.printStackTrace();
            if (fraw != null) {
                try {
                    fraw.close();
                } catch (IOException ioe) {
                    Log.d("Cargador", "Fallo al cerrar el fichero scx");
                    ioe.printStackTrace();
                }
            }
            Log.d("Cargador", "Fallo al cargar algun componente de la pantalla");
            return 2;
        }
        Log.d("Cargador", "Todos los elementos cargados");
        
        // The dialog appears when a map was requested on a device without support. show() does not
        // block, so the method still returns 0, and the dialog's button calls
        // controlador.crearNuevaActividad(false, 0).
        if (hayMapa && !controlador.haySoporteMapas) {
        	AlertDialog.Builder alert = new AlertDialog.Builder(controlador.getActividad());  
  			alert.setTitle("Alerta sobre mapas");  
  			alert.setMessage("Este dispositivo no tiene soporte para mapas");
  			alert.setPositiveButton("Aceptar",new DialogInterface.OnClickListener() {  
          			public void onClick(DialogInterface dialog, int whichButton) {  
                  			controlador.crearNuevaActividad(false,0);
          			}  
  			});    
  			alert.show(); 
        }
        return 0;
    }
    

}
