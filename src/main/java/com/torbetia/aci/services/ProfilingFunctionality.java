package com.torbetia.aci.services;

import com.torbetia.aci.AciResponse;
import com.torbetia.aci.businessobjects.Profile;
import com.torbetia.aci.businessobjects.ResultDocument;
import com.torbetia.aci.businessobjects.ResultList;
import com.torbetia.aci.businessobjects.User;
import com.torbetia.aci.exceptions.AciException;
import com.torbetia.aci.exceptions.DataStoreNotFoundException;
import com.torbetia.aci.exceptions.ProfileNotFoundException;
import com.torbetia.aci.exceptions.UserNotFoundException;

import java.util.ArrayList;

/**
 * Profiling Methods
 *
 */
public interface ProfilingFunctionality {

    // ******************************************************************************************************************
    //                                                  Profile Methods
    // ******************************************************************************************************************
    /**
     * Add a document to a user profile. This document will be used when determining whether other documents are
     * interesting.
     *
     * @param userDetails The user whose profile will be updated.
     * @param docRef The reference of the document which was interesting to the user.
     * @return The result of the add document to profile command.
     */
    public AciResponse addDocumentToProfile(User userDetails, String docRef) throws AciException, UserNotFoundException;

    /**
     * Add a document to a user profile. This document will be used when determining whether other documents are
     * interesting.
     *
     * @param userDetails The user whose profile will be updated.
     * @param doc The document which was interesting to the user.
     * @return The result of the add document to profile command.
     */
    public AciResponse addDocumentToProfile(User userDetails, ResultDocument doc) throws AciException, UserNotFoundException;

    /**
     * Gets the profile with the specified ID from the aci server.
     *
     * @param profileID The ID of the profile to search for.
     * @return The profile with the specified ID.
     */
    public Profile getProfile(String profileID) throws AciException, ProfileNotFoundException, UserNotFoundException;

    /**
     * Get the Profile Results (this is basically all of the results for the profile)
     */
    public ResultList getProfileResults(Profile profile, ArrayList params) throws AciException, UserNotFoundException, DataStoreNotFoundException;

    /**
     * Delete a profile
     */
    public AciResponse deleteProfile(Profile profile) throws AciException, ProfileNotFoundException;

    /**
     * Delete all of the user's profiles - clears off all the profiles for a user
     */
    public AciResponse deleteAllUserProfiles(User user) throws AciException;

    /**
     * Get a list of all the Profiles for a particular user
     */
    public ArrayList getProfileList(User user) throws AciException, UserNotFoundException;
}
