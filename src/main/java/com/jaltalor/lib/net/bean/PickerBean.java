/*
 * Serializable holder with two string fields and an integer list named option.
 */
package com.jaltalor.lib.net.bean;

import java.io.Serializable;
import java.util.List;

public class PickerBean implements Serializable {

    public String ele;
    public String max;
    public List<Integer> option;

}
