/*
 * Receives a ConverterFactory through onCreated once one has been created.
 */
package app.converter;

public interface ConverterCallback {

    void onCreated(ConverterFactory converterFactory);

}
