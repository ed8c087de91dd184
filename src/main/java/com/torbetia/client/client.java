/*
 * Each factory method returns a freshly constructed aciObject or aciProcessor of the given integer
 * type.
 */
package com.torbetia.client;

public class client {
    public client() {
    }

    public aciObject aciObjectCreate(int nType) {
        return (new aciObject(nType));
    }

    public aciProcessor aciProcessorCreate(int nType) {
        return (new aciProcessor(nType));
    }
}
