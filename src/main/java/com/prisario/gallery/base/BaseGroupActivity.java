/*
 * Base for screens that show one album. It holds the current group, directory, page adapter, a
 * mode value and the selected items for subclasses to read and write. startSlideShow hands a list
 * to PhotoPreviewActivity.
 */
package com.prisario.gallery.base;

import android.content.Intent;

import com.prisario.gallery.activity.PhotoPreviewActivity;
import com.prisario.gallery.entity.GroupDirectory;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.List;

import app.gallery.page.AbstractGroupPage;
import util.TempDataHolder;

public abstract class BaseGroupActivity extends BasePreviewActivity {

    protected GroupEntity currentGroup;
    protected GroupDirectory currentDirectory;
    protected AbstractGroupPage groupAdapter;
    protected int groupMode;
    protected ArrayList selectedItems = new ArrayList<>();

    public GroupEntity getCurrentGroup() {
        return currentGroup;
    }

    public void setCurrentGroup(GroupEntity currentGroup) {
        this.currentGroup = currentGroup;
    }

    /**
     * Plays the images as a slideshow in the full-screen preview, from start (or from the preview's
     * own first image when start is null).
     */
    public void startSlideShow(List images, ImageEntity start) {
        // The list travels through TempDataHolder under "preview_data" rather than the intent.
        // Because it is copied into a new ArrayList, later changes to the caller's list do not
        // reach the preview.
        TempDataHolder.put("preview_data", new ArrayList<>(images));
        Intent intent = new Intent(this, PhotoPreviewActivity.class);
        intent.putExtra("is_slide", true);
        if (start != null) {
            // The start entity itself is sent, not an index into the list.
            intent.putExtra("preview_position", start);
        }
        startActivity(intent);
    }

}
