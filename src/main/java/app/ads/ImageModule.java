package app.ads;

/**
 * Base of the image loader modules.
 */
public abstract class ImageModule {
}
