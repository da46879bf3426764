package com.valrinia.tooltip;

/**
 * Text and bubble colour of one tooltip, set builder-style:
 * new ToolTip().withText("Limousine").withColor(color).
 */
public class ToolTip {

    private String text;
    private int color;

    public ToolTip withText(String text) {
        this.text = text;
        return this;
    }

    public ToolTip withColor(int color) {
        this.color = color;
        return this;
    }

    public String getText() {
        return text;
    }

    public int getColor() {
        return color;
    }
}
