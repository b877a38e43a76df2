/*
 * Its create method takes a class and a ValueSpec and returns another ConverterFactory.
 */
package app.converter;

import app.spec.ValueSpec;

public interface ConverterFactory {
    ConverterFactory create(Class clazz, ValueSpec valueSpec);
}
