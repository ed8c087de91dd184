package com.torbetia.utilities;

/**
 * Turns a string into another, such as a checkbox value into its label (see HTMLUtils.createCheckboxs).
 */
public interface StringProcessor
{
    String process(String s);
}
