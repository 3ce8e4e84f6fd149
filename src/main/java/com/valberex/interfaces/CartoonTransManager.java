/*
 * A single shared holder for the active comic source parser and the single-choice category flag.
 */
package com.valberex.interfaces;

public class CartoonTransManager {
    public CartoonParse cartoonParse;
    public boolean isSingleChoiceClassification;

    private static volatile CartoonTransManager manager;

    //TRY::0、单例
    public static synchronized CartoonTransManager getInstance() {
        if (manager == null) {
            manager = new CartoonTransManager();
        }
        return manager;
    }
}
