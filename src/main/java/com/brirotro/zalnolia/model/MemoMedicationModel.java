package com.brirotro.zalnolia.model;

/**
 * Detail of a reminder memo (types 3 to 5): symptoms and remark, plus the reminder offset in
 * milliseconds.
 */
public class MemoMedicationModel extends MemoSymptomsModel {
    private Long offset;

    public Long getOffset() {
        return offset;
    }

    public void setOffset(Long offset) {
        this.offset = offset;
    }
}
