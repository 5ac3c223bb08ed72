/*
 * Maps the text names of sequence types to enum constants and falls back to OTHER when no name
 * matches.
 */
package com.draralia.drwidget_gabinet.utils;

public enum SequenceType {

    THERAPY("terapy"),
    INTERVIEW("interview"),
    EXAMINATION("examination"),
    RECOMMENDATION("recommendation"),
    RECOGNITION_DESCRIPTION("recognition_description"),
    OTHER("");

    private final String name;

    SequenceType(String name) {
        this.name = name;
    }

    /**
     * Linear search by exact, case-sensitive name; a null or unknown name gives OTHER, and ""
     * matches OTHER directly.
     */
    public static SequenceType getSequenceTypeByName(String name) {
        SequenceType[] sequenceTypes = SequenceType.values();
        for (SequenceType sequenceType : sequenceTypes) {
            if (sequenceType.getName().equals(name)) {
                return sequenceType;
            }
        }
        return OTHER;
    }

    public String getName() {
        return name;
    }
}
