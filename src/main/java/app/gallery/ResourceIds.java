/*
 * Aliases two ids from app.resources.ResourceIds3 as title and summary constants.
 */
package app.gallery;

import app.resources.ResourceIds3;

public abstract class ResourceIds {
    public static final int TITLE_RES_ID
            = ResourceIds3.title;
    public static final int SUMMARY_RES_ID
            = ResourceIds3.summary;
}
