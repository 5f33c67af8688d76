package es.mitera.amialcance.buttonsinterface.implementation.configurator.utils;

/**
 *  SettingsProfileNames, Clase encargada de almacenar los diferentes valores de Settings (Componentes, Barras, rectangulo gordo, rectangulo fino, rectrangulo mediano).
 */


public class SettingsProfileNames {
    /**
     * Values repeat across groups (0 is both BARRIDO_COMPONENTES and THIN_RECTANGLE), so a value
     * only has meaning together with the setting it belongs to.
     */
    public static final int BARRIDO_COMPONENTES = 0;
    public static final int BARRIDO_BARRAS = 1;

    public static final int THIN_RECTANGLE = 0;
    public static final int MEDIUM_RECTANGLE = 1;
    public static final int THICK_RECTANGLE = 2;


    public static final int SECUENCIAL_TIME = 0;
    public static final int SECUENCIAL_PULSATION = 1;

    /**
     * These continue the numbering after SECUENCIAL_PULSATION.
     */
    public static final int SMART_TOUCH = 2;
    public static final int EVA_FACIAL_MOUSE = 3;
    public static final int MEFACILYTA_CLICK = 4;


}
