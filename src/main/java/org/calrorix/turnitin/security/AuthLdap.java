/*
 * Declares an empty public class with no fields or methods.
 */
package org.calrorix.turnitin.security;

public class AuthLdap {

}
