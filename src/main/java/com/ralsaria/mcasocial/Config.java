package com.ralsaria.mcasocial;

/**
 * Configuración simple para MCA Social (Fabric).
 * Valores por defecto sensatos; sin dependencias externas.
 */
public class Config {
    /**
     * Plain mutable static with no loading step, so it stays false unless code sets it at runtime.
     */
    public static boolean enableDebugMessages = false;
}
