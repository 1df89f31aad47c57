package com.prisario.photoeditor.manager.params;

import com.prisario.photoeditor.entity.FontEntity;
import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.view.collage.template.Template;

/**
 * Stands in for the photo-editor module's photo-selection params: how many photos may be picked
 * and which shop resource (group, template, font or frame) the editor opens with them.
 */
public class PhotoSelectParams {
    private int openTag;
    private int maxPhotoCount;
    private Template template;
    private int openResourceType = -1;
    private String openResourceGroupName;
    private FontEntity fontEntity;
    private FrameBean.Frame frame;

    public PhotoSelectParams setOpenTag(int openTag) {
        this.openTag = openTag;
        return this;
    }

    public PhotoSelectParams setMaxPhotoCount(int maxPhotoCount) {
        this.maxPhotoCount = maxPhotoCount;
        return this;
    }

    public PhotoSelectParams setTemplate(Template template) {
        this.template = template;
        return this;
    }

    public PhotoSelectParams setOpenResourceType(int openResourceType) {
        this.openResourceType = openResourceType;
        return this;
    }

    public PhotoSelectParams setOpenResourceGroupName(String openResourceGroupName) {
        this.openResourceGroupName = openResourceGroupName;
        return this;
    }

    public PhotoSelectParams setFontEntity(FontEntity fontEntity) {
        this.fontEntity = fontEntity;
        return this;
    }

    public PhotoSelectParams setFrame(FrameBean.Frame frame) {
        this.frame = frame;
        return this;
    }

    public int getOpenTag() {
        return openTag;
    }

    public int getMaxPhotoCount() {
        return maxPhotoCount;
    }

    public Template getTemplate() {
        return template;
    }

    public int getOpenResourceType() {
        return openResourceType;
    }

    public String getOpenResourceGroupName() {
        return openResourceGroupName;
    }

    public FontEntity getFontEntity() {
        return fontEntity;
    }

    public FrameBean.Frame getFrame() {
        return frame;
    }
}
