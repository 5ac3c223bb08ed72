package com.draralia.drwidget_gabinet.entity;

/**
 * One line of a text made of lines, such as the e-prescription place description: the text and
 * whether it is shown in bold.
 */
public class KeyValueHelper {
    private final String name;
    private final boolean checked;

    public KeyValueHelper(String name, boolean checked) {
        this.name = name;
        this.checked = checked;
    }

    public String getName() {
        return name;
    }

    /**
     * True when the line is shown in bold.
     */
    public boolean isChecked() {
        return checked;
    }
}
