package com.elneren.shixipc.view;

/**
 * NiftyDialogBuilder 显示时的动画.
 */
public enum Effectstype {
    /** The dialog slides in from the top. */
    Slidetop
}
