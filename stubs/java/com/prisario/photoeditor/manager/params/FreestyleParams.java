package com.prisario.photoeditor.manager.params;

/**
 * Stands in for the photo-editor module's freestyle params: the chosen photos, output folder and save
 * listener handed to its FreestyleActivity.
 */
public class FreestyleParams extends PhotoParams<FreestyleParams> {
}
