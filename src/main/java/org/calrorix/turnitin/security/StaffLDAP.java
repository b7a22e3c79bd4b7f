/*
 * Runs subtree searches against the directory named by the ldap.url setting, starting at
 * ldap.base, and turns each hit into an LDAPUser. Both public lookups pass a filter template and
 * one value to find. find opens a new directory context for each call and copies four attributes
 * from each result. It closes the context before returning the list.
 */
package org.calrorix.turnitin.security;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.calrorix.turnitin.util.Config;

/**
 * Looks up staff in the directory at ldap.url, under ldap.base.
 */
public class StaffLDAP {

    private Config config;

    public StaffLDAP(Config config) {
        this.config = config;
    }

    /**
     * Returns the staff member whose uid is username, or null when there is none.
     */
    public LDAPUser getLDAPUser(String username) {
        // The value fills the {0} slot as a filter argument, so JNDI escapes filter characters in
        // it instead of splicing it into the filter text.
        List<LDAPUser> users = find("(uid={0})", username);
        // When several entries match, the first one the directory returns is used.
        return users.isEmpty() ? null : users.get(0);
    }

    /**
     * Returns the staff whose surname contains the given text.
     */
    public List<LDAPUser> search(String surname) {
        // A substring match: searching for mit matches an entry whose sn is Smith.
        return find("(sn=*{0}*)", surname);
    }

    private List<LDAPUser> find(String filter, String value) {
        List<LDAPUser> users = new ArrayList<LDAPUser>();
        Hashtable<String, String> env = new Hashtable<String, String>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, config.getProperty("ldap.url"));
        try {
            DirContext context = new InitialDirContext(env);
            try {
                SearchControls controls = new SearchControls();
                controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
                NamingEnumeration<SearchResult> results = context.search(config.getProperty("ldap.base"), filter, new Object[]{value}, controls);
                while (results.hasMore()) {
                    Attributes attributes = results.next().getAttributes();
                    LDAPUser user = new LDAPUser();
                    user.setUsername(read(attributes, "uid"));
                    user.setGivenname(read(attributes, "givenName"));
                    user.setSurname(read(attributes, "sn"));
                    user.setEmail(read(attributes, "mail"));
                    users.add(user);
                }
            } finally {
                context.close();
            }
        } catch (NamingException ex) {
            // Directory errors are printed, not thrown, so callers get whatever users were read
            // before the failure, often an empty list.
            ex.printStackTrace();
        }
        return users;
    }

    private static String read(Attributes attributes, String name) throws NamingException {
        Attribute attribute = attributes.get(name);
        // Takes only the attribute's first value, and gives null when the entry has no such
        // attribute.
        return attribute == null ? null : (String) attribute.get();
    }
}
