package com.prisario.photoeditor.manager.params;

/**
 * Stands in for the photo-editor module's multifit params: the chosen photos, output folder and save
 * listener handed to its MultiFitActivity.
 */
public class MultiFitParams extends PhotoParams<MultiFitParams> {
}
