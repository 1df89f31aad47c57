package com.prisario.photoeditor.manager;

/**
 * Stands in for the photo-editor module's photo-selection callback type. The program only passes
 * it along (EditorConfig.getCallback to the photo-selection screen); it calls no member of it.
 */
public interface IPhotoSelectCallback {
}
