/*
 * Declares the user server operations as methods taking User, Role and Privilege objects. They
 * return User or Privilege objects, booleans, raw AciResponse replies or raw ArrayLists whose
 * element types only the comments give. Every method declares AciException, and all but
 * authenticateUser, getPrivilegeList and getRoleList also declare not-found or already-exists
 * exceptions for the objects they take.
 */
package com.torbetia.aci.services;

import com.torbetia.aci.AciResponse;
import com.torbetia.aci.businessobjects.Privilege;
import com.torbetia.aci.businessobjects.Role;
import com.torbetia.aci.businessobjects.User;
import com.torbetia.aci.exceptions.AciException;
import com.torbetia.aci.exceptions.PrivilegeExistsException;
import com.torbetia.aci.exceptions.PrivilegeNotFoundException;
import com.torbetia.aci.exceptions.RoleExistsException;
import com.torbetia.aci.exceptions.RoleNotFoundException;
import com.torbetia.aci.exceptions.UserExistsException;
import com.torbetia.aci.exceptions.UserNotFoundException;

import java.util.ArrayList;

/**
 * Specifies the user, role and privilege management methods of the user server.
 */
public interface UserFunctionality {
	User addUser(User user) throws AciException, UserExistsException;

	User updateUser(User user) throws AciException, UserNotFoundException;

	/**
	 * Takes the user to copy and a new username, and declares both the exists and the not-found
	 * exception.
	 */
	User copyUser(User user, String sNewUsername) throws AciException, UserExistsException,
			UserNotFoundException;

	/**
	 * Unlike the other user methods, returns the server's reply rather than a User.
	 */
	AciResponse deleteUser(User user) throws AciException, UserNotFoundException;

	User getUser(String sUsername) throws AciException, UserNotFoundException;

	/**
	 * Declares the same exceptions as getUser but takes an id string instead of a username.
	 */
	User getUserFromID(String sUserID) throws AciException, UserNotFoundException;

	/**
	 * Returns the usernames (String) in the role, or of all users for a null role.
	 */
	ArrayList getUsernamesInRole(Role role) throws AciException, RoleNotFoundException;

	/**
	 * Declares no not-found exception; the outcome comes back as the boolean.
	 */
	boolean authenticateUser(String sUserName, String sPassword, String sDomain, String sRepository)
			throws AciException;

	AciResponse addPrivilege(Privilege privilege) throws AciException, PrivilegeExistsException;

	AciResponse deletePrivilege(Privilege privilege) throws AciException, PrivilegeNotFoundException;

	/**
	 * Returns Privilege objects.
	 */
	ArrayList getPrivilegeList() throws AciException;

	/**
	 * Takes both a privilege and a role and can throw the not-found exception of either.
	 */
	Privilege setPrivilegeValuesForRole(Privilege privilege, Role role, boolean bPositive)
			throws AciException, PrivilegeNotFoundException, RoleNotFoundException;

	/**
	 * Adds a mode string and a recurse flag to the same pair and keeps its exceptions.
	 */
	Privilege getPrivilegeValuesForRole(Privilege privilege, Role role, String sMode, boolean bRecurse)
			throws AciException, PrivilegeNotFoundException, RoleNotFoundException;

	User addUserToRole(User user, Role role) throws AciException, RoleNotFoundException, UserNotFoundException;

	User removeUserFromRole(User user, Role role) throws AciException, RoleNotFoundException,
			UserNotFoundException;

	/**
	 * Returns the role names (String).
	 */
	ArrayList getRoleList() throws AciException;

	/**
	 * Takes the new role and a parent role, and declares both RoleNotFoundException and
	 * RoleExistsException.
	 */
	AciResponse addRole(Role role, Role parentRole) throws AciException, RoleNotFoundException,
			RoleExistsException;

	/**
	 * Unlike addRole, declares no RoleExistsException.
	 */
	AciResponse addRoleToRole(Role role, Role parentRole) throws AciException, RoleNotFoundException;

	AciResponse removeRoleFromRole(Role role, Role parentRole) throws AciException, RoleNotFoundException;

	AciResponse deleteRole(Role role) throws AciException, RoleNotFoundException;

	boolean isRoleInRole(Role role, Role parentRole, boolean bRecurse) throws AciException,
			RoleNotFoundException;

	/**
	 * Returns Role objects.
	 */
	ArrayList getChildRoleList(Role role, int nDepth) throws AciException, RoleNotFoundException;

	/**
	 * Returns Role objects.
	 */
	ArrayList getParentRoleList(Role role, boolean bRecurse) throws AciException, RoleNotFoundException;
}
