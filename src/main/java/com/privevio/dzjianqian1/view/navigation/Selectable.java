package com.privevio.dzjianqian1.view.navigation;

/**
 * Implemented by tabs the bottom bar switches on and off as its selection changes.
 */
public interface Selectable {

    void select();

    void deselect();
}
