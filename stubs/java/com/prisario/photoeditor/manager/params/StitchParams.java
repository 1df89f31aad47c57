package com.prisario.photoeditor.manager.params;

/**
 * Stands in for the photo-editor module's stitch params: the chosen photos, output folder and save
 * listener handed to its StitchActivity.
 */
public class StitchParams extends PhotoParams<StitchParams> {
}
