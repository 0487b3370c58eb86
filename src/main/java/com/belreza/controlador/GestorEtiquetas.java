/*
 * Fills printable text templates, stored as raw Android resources, with label values for six
 * sections: header, config, porte, trans, footer and pwc. Callers store values through the
 * setVariable methods, using the public index constants, into per-section arrays that live on the
 * instance and are created on first use. preparaFichero then picks one section's array and
 * template, reads the template line by line, and puts the stored values into the bracketed markers
 * in order. The result is reduced to unaccented letters, and preparaImpresion turns it into bytes.
 * Setters must run before the matching preparaFichero call, and stored values stay in place
 * between calls.
 */
package com.belreza.controlador;

import android.content.res.Resources;

import com.belreza.portic.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.regex.Matcher;

public class GestorEtiquetas {

    /**
     * One array per section, null until its first setter call; slot n holds the value for the
     * (n+1)-th marker line of that section's template.
     */
    private String[] etiquetasCabecera;
    private String[] etiquetasConfig;
    private String[] etiquetasPorte;
    private String[] etiquetasTrans;
    private String[] etiquetasPie;
    private String[] etiquetasPwc;

    /**
     * Each size equals the count of that section's index constants below, e.g. the PORTE indexes
     * run 0 to 61, giving 62 slots; passing an index at or past the size makes the setter throw
     * ArrayIndexOutOfBoundsException.
     */
    private final int MAXETIQUETASCABECERA = 2;
    private final int MAXETIQUETASCONFIG = 5;
    private final int MAXETIQUETASPORTE = 62;
    private final int MAXETIQUETASTRANS = 41;
    private final int MAXETIQUETASPIE = 3;
    private final int MAXETIQUETASPWC = 59;

    /**
     * Section codes accepted by preparaFichero and preparaImpresion; each code selects one array
     * and one raw template.
     */
    public static final int ETIQ_CABECERA = 0;
    public static final int ETIQ_CONFIG = 1;
    public static final int ETIQ_PORTE = 2;
    public static final int ETIQ_TRANS = 3;
    public static final int ETIQ_PIE = 4;
    public static final int ETIQ_PWC = 5;

    /**
     * Header slots; the number is both the array position and the position of the marker line in
     * pcabecera.
     */
    public static final int CABECERA_LOGO = 0;
    public static final int CABECERA_TITULO = 1;

    public static final int CONFIG_LOGO = 0;
    public static final int CONFIG_TITULO = 1;
    public static final int CONFIG_IMEI = 2;
    public static final int CONFIG_MATRICULA = 3;
    public static final int CONFIG_TEST = 4;

    public static final int PIE_FIRMA = 0;
    public static final int PIE_NOMBRE = 1;
    public static final int PIE_DNI = 2;



    /**
     * PORTE slots 0 to 61. preparaFichero fills markers by position, not by name, so this
     * numbering has to follow the order of the marker lines in pcporte.
     */
    public static final int PORTE_FECHAHORA = 0;
    public static final int PORTE_NUM_ORDEN = 1;
    public static final int PORTE_DATOS_TIPO = 2;
    public static final int PORTE_NUM_TRANSITO = 3;
    public static final int PORTE_REFERENCIA_CARGADOR = 4;
    public static final int PORTE_REFERENCIA_TRANSITARIO = 5;
    public static final int PORTE_FECHA_SERVICIO = 6;
    public static final int PORTE_DATOS_CHOFER_NOMBRE = 7;
    public static final int PORTE_DATOS_CHOFER_DNI = 8;
    public static final int PORTE_DATOS_CHOFER_MATRICULA = 9;
    public static final int PORTE_DATOS_CHOFER_MATRICULA_PLATAFORMA = 10;
    public static final int PORTE_EMPRESA_TRANSPORTE_NOMBRE = 11;
    public static final int PORTE_EMPRESA_TRANSPORTE_DIRECCION = 12;
    public static final int PORTE_EMPRESA_TRANSPORTE_DIRECCION2 = 13;
    public static final int PORTE_EMPRESA_TRANSPORTE_TELEFONO = 14;
    public static final int PORTE_EMPRESA_TRANSPORTE_FAX = 15;
    public static final int PORTE_CONTRATANTE_NOMBRE = 16;
    public static final int PORTE_CONTRATANTE_DIRECCION = 17;
    public static final int PORTE_CONTRATANTE_DIRECCION2 = 18;
    public static final int PORTE_CONSIGNATARIO_NOMBRE = 19;
    public static final int PORTE_CONSIGNATARIO_DIRECCION = 20;
    public static final int PORTE_CONSIGNATARIO_DIRECCION2 = 21;
    public static final int PORTE_TERMINAL_NOMBRE = 22;
    public static final int PORTE_DEPOT_NOMBRE = 23;
    public static final int PORTE_LUGAR_SERVICIO_NOMBRE1 = 24;
    public static final int PORTE_LUGAR_SERVICIO_DIRECCION1 = 25;
    public static final int PORTE_LUGAR_SERVICIO_DIRECCION12 = 26;
    public static final int PORTE_LUGAR_SERVICIO_COD_POSTAL1 = 27;
    public static final int PORTE_SERVICIO_CONTACTO_NOMBRE1 = 28;
    public static final int PORTE_SERVICIO_CONTACTO_NUMERO1 = 29;
    public static final int PORTE_SERVICIO_CONTACTO_COD_POSTAL1 = 30;
    public static final int PORTE_LUGAR_SERVICIO_NOMBRE2 = 31;
    public static final int PORTE_LUGAR_SERVICIO_DIRECCION2 = 32;
    public static final int PORTE_LUGAR_SERVICIO_DIRECCION22 = 33;
    public static final int PORTE_LUGAR_SERVICIO_COD_POSTAL2 = 34;
    public static final int PORTE_SERVICIO_CONTACTO_NOMBRE2 = 35;
    public static final int PORTE_SERVICIO_CONTACTO_NUMERO2 = 36;
    public static final int PORTE_SERVICIO_CONTACTO_COD_POSTAL2 = 37;
    public static final int PORTE_INSTRUCCIONES_AUX = 38;
    public static final int PORTE_INSTRUCCIONES_ENTREGA = 39;
    public static final int PORTE_INSTRUCCIONES_CARGA = 40;
    public static final int PORTE_INSTRUCCIONES_ESPECIALES = 41;
    public static final int PORTE_IMO = 42;
    public static final int PORTE_IMDG = 43;
    public static final int PORTE_NUM_VERSION = 44;
    public static final int PORTE_NUM_ONU = 45;
    public static final int PORTE_DESCRIPCION = 46;
    public static final int PORTE_EQUIPAMIENTO_MATRICULA = 47;
    public static final int PORTE_EQUIPAMIENTO_REFERENCIA = 48;
    public static final int PORTE_EQUIPAMIENTO_TIPO = 49;
    public static final int PORTE_EQUIPAMIENTO_PRECINTO = 50;
    public static final int PORTE_NUM_BULTOS = 51;
    public static final int PORTE_PESO_BRUTO = 52;
    public static final int PORTE_TEXTO_TEMPERATURA = 53;
    public static final int PORTE_PIF_LLEGADA = 54;
    public static final int PORTE_PIF_SALIDA = 55;
    public static final int PORTE_ADUANA_LLEGADA = 56;
    public static final int PORTE_ADUANA_SALIDA = 57;
    public static final int PORTE_ESCANER_LLEGADA = 58;
    public static final int PORTE_ESCANER_SALIDA = 59;
    public static final int PORTE_OTROS_LLEGADA = 60;
    public static final int PORTE_OTROS_SALIDA = 61;



    /**
     * Trans slots 0 to 40, filled into the markers of potransp in this order.
     */
    public static final int TRANS_FECHAHORA = 0;
    public static final int TRANS_INFO_CAMBIOS = 1;
    public static final int TRANS_NUM_ORDEN_TRANSPORTE = 2;
    public static final int TRANS_DATOS_TIPO = 3;
    public static final int TRANS_ENTREGUESE_NUMERO = 4;
    public static final int TRANS_ENTREGUESE_FECHA = 5;
    public static final int TRANS_ADMITASE = 6;
    public static final int TRANS_TRANSITO_LEVANTE = 7;
    public static final int TRANS_BOOKING = 8;
    public static final int TRANS_FECHA_SERVICIO = 9;
    public static final int TRANS_DATOS_CHOFER_NOMBRE = 10;
    public static final int TRANS_DATOS_CHOFER_DNI = 11;
    public static final int TRANS_DATOS_CHOFER_MATRICULA = 12;
    public static final int TRANS_DATOS_CHOFER_MATRICULA_PLATAFORMA = 13;
    public static final int TRANS_EMPRESA_NOMBRE = 14;
    public static final int TRANS_EMPRESA_DIRECCION = 15;
    public static final int TRANS_EMPRESA_DIRECCION2 = 16;
    public static final int TRANS_EMPRESA_TELEFONO = 17;
    public static final int TRANS_EMPRESA_FAX = 18;
    public static final int TRANS_CONSIGNATARIO_NOMBRE = 19;
    public static final int TRANS_CONSIGNATARIO_DIRECCION = 20;
    public static final int TRANS_CONSIGNATARIO_DIRECCION2 = 21;
    public static final int TRANS_TERMINAL_NOMBRE = 22;
    public static final int TRANS_DEPOT_NOMBRE = 23;
    public static final int TRANS_INSTRUCCIONES_AUX = 24;
    public static final int TRANS_INSTRUCCIONES_ENTREGA = 25;
    public static final int TRANS_INSTRUCCIONES_CARGA = 26;
    public static final int TRANS_MENSAJES = 27;
    public static final int TRANS_MENSAJES2 = 28;
    public static final int TRANS_EQUIPAMIENTO_MATRCULA = 29;
    public static final int TRANS_EQUIPAMIENTO_REFERENCIA = 30;
    public static final int TRANS_EQUIPAMIENTO_TIPO = 31;
    public static final int TRANS_EQUIPAMIENTO_PRECINTO = 32;
    public static final int TRANS_NUM_BULTOS = 33;
    public static final int TRANS_PESO_BRUTO = 34;
    public static final int TRANS_TEXTO_TEMPERATURA = 35;
    public static final int TRANS_IMO = 36;
    public static final int TRANS_IMDG = 37;
    public static final int TRANS_NUM_VERSION = 38;
    public static final int TRANS_ONU = 39;
    public static final int TRANS_DESCRIPCION = 40;


    /**
     * PWC numbering drifts from PORTE from slot 12 on, because there are no DIRECCION2 entries
     * here. Equal names therefore do not share indexes: for example, 13 is
     * PWC_EMPRESA_TRANSPORTE_TELEFONO but PORTE_EMPRESA_TRANSPORTE_DIRECCION2.
     */
    public static final int PWC_FECHAHORA = 0;
    public static final int PWC_NUM_ORDEN = 1;
    public static final int PWC_DATOS_TIPO = 2;
    public static final int PWC_NUM_TRANSITO = 3;
    public static final int PWC_REFERENCIA_CARGADOR = 4;
    public static final int PWC_REFERENCIA_TRANSITARIO = 5;
    public static final int PWC_FECHA_SERVICIO = 6;
    public static final int PWC_DATOS_CHOFER_NOMBRE = 7;
    public static final int PWC_DATOS_CHOFER_DNI = 8;
    public static final int PWC_DATOS_CHOFER_MATRICULA = 9;
    public static final int PWC_DATOS_CHOFER_MATRICULA_PLATAFORMA = 10;
    public static final int PWC_EMPRESA_TRANSPORTE_NOMBRE = 11;
    public static final int PWC_EMPRESA_TRANSPORTE_DIRECCION = 12;
    public static final int PWC_EMPRESA_TRANSPORTE_TELEFONO = 13;
    public static final int PWC_EMPRESA_TRANSPORTE_FAX = 14;
    public static final int PWC_CONTRATANTE_NOMBRE = 15;
    public static final int PWC_CONTRATANTE_DIRECCION = 16;
    public static final int PWC_CONSIGNATARIO_NOMBRE = 17;
    public static final int PWC_CONSIGNATARIO_DIRECCION = 18;
    public static final int PWC_TERMINAL_NOMBRE = 19;
    public static final int PWC_DEPOT_NOMBRE = 20;
    public static final int PWC_LUGAR_SERVICIO_NOMBRE1 = 21;
    public static final int PWC_LUGAR_SERVICIO_DIRECCION1 = 22;
    public static final int PWC_LUGAR_SERVICIO_COD_POSTAL1 = 23;

    public static final int PWC_SERVICIO_CONTACTO_NOMBRE1 = 24;
    public static final int PWC_SERVICIO_CONTACTO_NUMERO1 = 25;
    public static final int PWC_SERVICIO_CONTACTO_COD_POSTAL1 = 26;

    public static final int PWC_LUGAR_SERVICIO_NOMBRE2 = 27;
    public static final int PWC_LUGAR_SERVICIO_DIRECCION2 = 28;
    public static final int PWC_LUGAR_SERVICIO_COD_POSTAL2 = 29;

    public static final int PWC_SERVICIO_CONTACTO_NOMBRE2 = 30;
    public static final int PWC_SERVICIO_CONTACTO_NUMERO2 = 31;
    public static final int PWC_SERVICIO_CONTACTO_COD_POSTAL2 = 32;

    public static final int PWC_INSTRUCCIONES_AUX = 33;
    public static final int PWC_INSTRUCCIONES_ENTREGA = 34;
    public static final int PWC_INSTRUCCIONES_CARGA = 35;
    public static final int PWC_INSTRUCCIONES_ESPECIALES = 36;

    public static final int PWC_IMO = 37;
    public static final int PWC_IMDG = 38;
    public static final int PWC_NUM_VERSION = 39;
    public static final int PWC_NUM_ONU = 40;
    public static final int PWC_DESCRIPCION = 41;
    public static final int PWC_EQUIPAMIENTO_MATRICULA = 42;
    public static final int PWC_EQUIPAMIENTO_REFERENCIA = 43;
    public static final int PWC_EQUIPAMIENTO_TIPO = 44;
    public static final int PWC_EQUIPAMIENTO_PRECINTO = 45;
    public static final int PWC_NUM_BULTOS = 46;
    public static final int PWC_PESO_BRUTO = 47;
    public static final int PWC_TEXTO_TEMPERATURA = 48;
    public static final int PWC_PIF_LLEGADA = 49;
    public static final int PWC_PIF_SALIDA = 50;
    public static final int PWC_ADUANA_LLEGADA = 51;
    public static final int PWC_ADUANA_SALIDA = 52;
    public static final int PWC_ESCANER_LLEGADA = 53;
    public static final int PWC_ESCANER_SALIDA = 54;
    public static final int PWC_OTROS_LLEGADA = 55;
    public static final int PWC_OTROS_SALIDA = 56;
    public static final int PWC_NOMBRE_CLIENTE = 57;
    public static final int PWC_DNI_CLIENTE = 58;


    /**
     * Used only to open the raw template files.
     */
    private Resources resources;

    /**
     * Keeps the given Resources; all label arrays start out null.
     */
    public GestorEtiquetas (Resources resources) {
        this.resources = resources;
    }

    /**
     * The array is created on the first call and kept afterwards, so a later call with the same
     * index overwrites the value and others are left as they were. Nothing here clears a slot, and
     * any slot never set stays null, which prints as a single space.
     */
    public void setVariableCabecera (int variable, String cadena) {
        if (etiquetasCabecera == null) {
            etiquetasCabecera = new String[MAXETIQUETASCABECERA];
        }
        etiquetasCabecera[variable] = cadena;
    }

    public void setVariableConfig (int variable, String cadena) {
        if (etiquetasConfig == null) {
            etiquetasConfig = new String[MAXETIQUETASCONFIG];
        }
        etiquetasConfig[variable] = cadena;
    }

    /**
     * Same pattern as the header setter, sized for the 62 PORTE slots.
     */
    public void setVariablePorte (int variable, String cadena) {
        if (etiquetasPorte == null) {
            etiquetasPorte = new String[MAXETIQUETASPORTE];
        }
        etiquetasPorte[variable] = cadena;
    }

    public void setVariableTrans (int variable, String cadena) {
        if (etiquetasTrans == null) {
            etiquetasTrans = new String[MAXETIQUETASTRANS];
        }
        etiquetasTrans[variable] = cadena;
    }

    public void setVariablePie (int variable, String cadena) {
        if (etiquetasPie == null) {
            etiquetasPie = new String[MAXETIQUETASPIE];
        }
        etiquetasPie[variable] = cadena;
    }

    /**
     * Same pattern, sized for the 59 PWC slots.
     */
    public void setVariablePwc (int variable, String cadena) {
        if (etiquetasPwc == null) {
            etiquetasPwc = new String[MAXETIQUETASPWC];
        }
        etiquetasPwc[variable] = cadena;
    }



    /**
     * Builds the filled template text for one section. If anything in the try block throws, the
     * stack trace is printed and the text built so far still goes through the accent replacement
     * and is returned, so the result can be partial or empty.
     */
    public String preparaFichero (int etiqueta) {

        String copiabase = "";
        String[] etiquetas = null;
        int idFichero = 0;

        // There is no default branch: an unknown code leaves etiquetas null and idFichero at 0,
        // which names no resource, so the open throws and the method returns an empty string.
        switch (etiqueta) {
            case ETIQ_CABECERA:
                etiquetas = etiquetasCabecera;
                idFichero = R.raw.pcabecera;
                break;
            case ETIQ_CONFIG:
                etiquetas = etiquetasConfig;
                idFichero = R.raw.pconfiguracion;
                break;
            case ETIQ_PORTE:
                etiquetas = etiquetasPorte;
                idFichero = R.raw.pcporte;
                break;
                case ETIQ_TRANS:
                    etiquetas = etiquetasTrans;
                    idFichero = R.raw.potransp;
                    break;
            case ETIQ_PWC:
                etiquetas = etiquetasPwc;
                idFichero = R.raw.pwcporte;
                break;
            case ETIQ_PIE:
                etiquetas = etiquetasPie;
                idFichero = R.raw.ppiecporte;
                break;
        }


        try (InputStream fraw = resources.openRawResource(idFichero)) {
            // Counts marker lines consumed so far and indexes the section array.
            int contador = 0;
            // The stream is closed when this block ends, also when a read fails.
            Charset charset = Charset.forName("UTF-8");
            BufferedReader brin = new BufferedReader(new InputStreamReader(fraw, charset));
            String linea;
            linea = brin.readLine();

            // readLine strips line terminators, so CRLF templates come out with plain newlines.
            while (linea!=null) {

                // Each line with a [marcador] gets the next label value in order
                if ((linea.contains("[")) && (linea.contains("]"))) {

                    // The counter moves once per marker line, not once per marker. With "[a] [b]"
                    // the regex stops at the space, so only "[a]" is replaced and "[b]" stays.
                    // With "[a][b]" the greedy \S+ spans "a][b", so both markers are replaced by
                    // the one value.
                    String valor = etiquetas[contador];
                    // Both a real null and the text "null" print as one space, so the marker is
                    // blanked rather than showing the word.
                    if ((valor == null) || (valor.equals("null"))) {
                        valor = " ";
                    }
                    // The pattern matches '[' followed by non-whitespace and then ']'.
                    // quoteReplacement makes '$' and '\' in a value literal instead of group
                    // references. For example, "Orden: [orden]" with value "A-7" becomes "Orden:
                    // A-7". A line holding brackets that the pattern cannot match, such as "[ ]",
                    // stays unchanged but still uses up a value.
                    linea = linea.replaceFirst("\\[\\S+\\]", Matcher.quoteReplacement(valor));
                    contador++;
                }
                // A newline is added after every line, the last one included, so non-empty output
                // always ends with "\n".
                copiabase += linea + "\n";
                linea = brin.readLine();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        // Maps only the listed characters to plain letters; for example, "Camión Señal" becomes
        // "Camion Senal". Characters not in the list pass through unchanged.
        return copiabase.replace("á","a")
                .replace("é","e")
                .replace("í","i")
                .replace("ó","o")
                .replace("ú","u")
                .replace("ñ","n")
                .replace("ü","u")
                .replace("Á","A")
                .replace("É","E")
                .replace("Í","I")
                .replace("Ó","O")
                .replace("Ú","U");
    }

    /**
     * Encodes the template text with String.getBytes(), which uses the platform default charset; a
     * failed template read yields an empty array.
     */
    public byte[] preparaImpresion (int etiqueta) {
        return preparaFichero(etiqueta).getBytes();
    }
}
