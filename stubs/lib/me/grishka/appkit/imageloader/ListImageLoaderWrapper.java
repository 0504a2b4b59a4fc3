// Stands in for AppKit's list image loader (me.grishka.appkit.imageloader): not served by any registry. Its only user, ListHolder, keeps it as a type.
package me.grishka.appkit.imageloader;

public class ListImageLoaderWrapper {
}
