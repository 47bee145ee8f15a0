/*
 * Pairs a loaded Class with the LOAD_AT source that produced it; toString renders the source in
 * parentheses followed by the class.
 */
package com.privevio.dzjianqian1.component;

public class ClassResult {
    public enum LOAD_AT {LOAD_NULL, LOAD_SD, LOAD_BUILD}
    public LOAD_AT loader_switch;
    public Class<?> mClass;

    public ClassResult(LOAD_AT loader_switch, Class<?> mClass) {
        this.loader_switch = loader_switch;
        this.mClass = mClass;
    }

    @Override
    public String toString() {
        return "(" + loader_switch + ")" + mClass.toString();
    }
}
