/*
 * Two SOS states, each carrying display text. setDesc changes that text on the shared constant for
 * the whole process and returns the constant for chaining.
 */
package com.solvomex.position.net.net.constants;

public enum SosStatusEnum {

    PENDING("正在求助"),
    SAFE("我已安全");

    private String desc;

    SosStatusEnum(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    public SosStatusEnum setDesc(String desc) {
        this.desc = desc;
        return this;
    }
}
