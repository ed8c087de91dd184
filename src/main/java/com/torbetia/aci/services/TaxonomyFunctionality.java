package com.torbetia.aci.services;

/**
 * Interface describing the functionality exposed by the Taxonomy Server.
 */
public interface TaxonomyFunctionality {}
