package com.prisario.photoeditor.manager.params;

/**
 * Stands in for the photo-editor module's collage params: the chosen photos, output folder and save
 * listener handed to its CollageActivity.
 */
public class CollageParams extends PhotoParams<CollageParams> {
}
