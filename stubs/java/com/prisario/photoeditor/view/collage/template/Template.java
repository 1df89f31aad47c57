package com.prisario.photoeditor.view.collage.template;

/**
 * Stands in for the photo-editor module's collage template: its name and how many photo slots it
 * has.
 */
public class Template {
    private final String name;
    private final int amount;

    public Template(String name, int amount) {
        this.name = name;
        this.amount = amount;
    }

    public String getName() {
        return name;
    }

    public int getAmount() {
        return amount;
    }
}
