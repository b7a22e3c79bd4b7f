/*
 * Starts an in-memory LDAP directory once for the whole class, fills it with three staff entries
 * and points a StaffLDAP at it through a Config that supplies the URL and base itself. The tests
 * then look users up by uid and by search text against those fixed entries, and the directory is
 * shut down after the last test.
 */
package org.calrorix.turnitin.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.calrorix.turnitin.util.Config;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

public class StaffLDAPTest {

    private static InMemoryDirectoryServer server;
    private static StaffLDAP staffLDAP;

    @BeforeClass
    public static void startDirectory() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=test,dc=org");
        // Port 0 lets the listener take any free port, and the real port is known only after
        // startListening, so the URL is built after that call.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("test", 0));
        server = new InMemoryDirectoryServer(config);
        // The base entry and the staff unit are added before any person, because the in-memory
        // server refuses an entry whose parent does not exist yet.
        server.add("dn: dc=test,dc=org", "objectClass: domain", "dc: test");
        server.add("dn: ou=staff,dc=test,dc=org", "objectClass: organizationalUnit", "ou: staff");
        addStaff("bdube", "Bongani", "Dube");
        addStaff("kdubey", "Kiran", "Dubey");
        addStaff("lmoyo", "Lindiwe", "Moyo");
        server.startListening();
        final String url = "ldap://localhost:" + server.getListenPort();
        staffLDAP = new StaffLDAP(new Config() {
            @Override
            public String getProperty(String name) {
                // Only ldap.url and ldap.base are answered here; every other name falls through to
                // the normal Config lookup.
                return name.equals("ldap.url") ? url : name.equals("ldap.base") ? "dc=test,dc=org" : super.getProperty(name);
            }
        });
    }

    private static void addStaff(String uid, String givenName, String sn) throws Exception {
        server.add("dn: uid=" + uid + ",ou=staff,dc=test,dc=org", "objectClass: inetOrgPerson", "uid: " + uid,
                "givenName: " + givenName, "sn: " + sn, "cn: " + givenName + " " + sn, "mail: " + uid + "@test.org");
    }

    @AfterClass
    public static void stopDirectory() {
        server.shutDown(true);
    }

    @Test
    public void findsStaffByUid() {
        LDAPUser user = staffLDAP.getLDAPUser("lmoyo");
        assertEquals("lmoyo", user.getUsername());
        assertEquals("Lindiwe", user.getGivenname());
        assertEquals("Moyo", user.getSurname());
        assertEquals("lmoyo@test.org", user.getEmail());
    }

    @Test
    public void searchMatchesPartOfTheSurname() {
        List<LDAPUser> users = staffLDAP.search("Dube");
        // Dube and Dubey both contain the search text and Moyo does not, so exactly two entries
        // are expected.
        assertEquals(2, users.size());
    }

    @Test
    public void unknownUidGivesNull() {
        assertNull(staffLDAP.getLDAPUser("nobody"));
    }
}
