/*
 * Each method returns the ResourcePath of one editor list. The methods that take isDebug let an
 * implementation return a different location depending on that flag.
 */
package app.editor;

/**
 * Where each of the editor's resource lists is found.
 */
public interface ResourceProvider {
    ResourcePath cutoutBackground();

    ResourcePath localSticker();

    ResourcePath colors();

    ResourcePath collage();

    ResourcePath freestyle();

    ResourcePath mosaic();

    ResourcePath frameEditor(boolean isDebug);

    ResourcePath backgroundEditor(boolean isDebug);

    ResourcePath templateNewEditor(boolean isDebug);

    ResourcePath mirror();

    ResourcePath decorate(boolean isDebug);

    ResourcePath fontEditor(boolean isDebug);

    ResourcePath draw();

    ResourcePath fitBorder();

    ResourcePath stickerEditor(boolean isDebug);
}
