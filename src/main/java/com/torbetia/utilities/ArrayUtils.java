package com.torbetia.utilities;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * This class contains a variety of utility methods to support array
 * manipulation.
 */
public class ArrayUtils {

    /**
     * Returns an ArrayList populated with the contents of the array object.
     * 
     * @param arrayObjects,
     *            the array object.
     * @return ArrayList, the ArrayList instance.
     */
    public static ArrayList arrayToArrayList(Object[] arrayObjects) {

        // Create an ArrayList to store the given array contents.
        ArrayList arrayList = new ArrayList();

        // Add the array contents.
        if (arrayObjects != null && arrayObjects.length != 0) {
            // A null or empty array gives an empty list, never null; addAll copies the elements,
            // so the list does not write through to the array.
            arrayList.addAll(Arrays.asList(arrayObjects));
        }

        return arrayList;
    }
}
