package com.torbetia.utilities;

/**
 * This class breaks a community reference into its component parts.  This
 * implementation assumes that the reference itself is correctly formed.
 */
public class CommunityInfoBreaker
{
    /**
     * Constant for the separator of objects in a community reference.
     */
    public static final String SEPARATOR_CHAR = "/";

    /**
     * The group extracted from the input reference.
     */
    private String group = null;

    /**
     * The user extracted from the input reference.
     */
    private String user = null;

    /**
     * The agent extracted from the input reference.
     */
    private String agent = null;


    /**
     * Breaks the input reference into its component parts.  The parsing assumes
     * that the components will not contain the separator character.
     *
     * @param sRef community reference in the form: group/user/agent
     * @throws Exception for invalid input format
     */
    public void breakReference( String sRef ) throws Exception
    {
        int nFirstSeparator;
        int nSecondSeparator;

        // The second search starts just past the first separator, so it finds the next one, and
        // any later separators stay inside the agent. For example "g/u/a/b" gives group "g", user
        // "u" and agent "a/b".
        nFirstSeparator = sRef.indexOf(SEPARATOR_CHAR);
        nSecondSeparator = sRef.indexOf(SEPARATOR_CHAR, nFirstSeparator+1);

        // With fewer than two separators one index is -1 and substring throws
        // StringIndexOutOfBoundsException.
        group = sRef.substring(0, nFirstSeparator);
        user = sRef.substring( nFirstSeparator+1, nSecondSeparator );
        agent = sRef.substring( nSecondSeparator+1 );
    }

    /**
     * Method to get the group part of the reference.
     *
     * @return the group id
     */
    public String getGroup()
    {
        return group;
    }

    /**
     * Method to get the user part of the reference.
     *
     * @return the user id
     */
    public String getUser()
    {
        return user;
    }

    /**
     * Method to get the agent part of the reference.
     *
     * @return the agent id
     */
    public String getAgent()
    {
        return agent;
    }
}
