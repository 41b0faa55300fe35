/*
 * Fixed integer ids for bindable names, with _all as 0 and the others numbered from 1 upwards.
 */
package fr.quavero.trafficalert;

public class BR {
    public static final int _all                 = 0;
    public static final int fragment             = 1;
    public static final int onClickListener      = 2;
    public static final int onValueChangedCallback     = 3;
}
