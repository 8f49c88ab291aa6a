/*
 * Exercises secured spaces, space filters, users and user-defined roles through the browser's
 * dialogs. Results are checked in the server's stored filter configuration, or by connecting with
 * a proxy that presents a user's credentials. One browser, started once, is shared by every test,
 * and each test uses its own space names in container c1. Helpers hold the common dialog
 * sequences: login and openUsers pass the space and administrator logins, openFilters and
 * newFilter edit a space's filters, and openRolesManager reaches roles from a new user's details.
 * Tests close the dialogs they open, so the next test starts with none showing.
 */
package com.torvelio.tools.spacebrowser;

import static com.torvelio.tools.BrowserFixture.find;
import static com.torvelio.tools.BrowserFixture.onEDT;
import static com.torvelio.tools.BrowserFixture.server;
import static com.torvelio.tools.BrowserFixture.waitFor;
import static com.torvelio.tools.BrowserFixture.window;
import static com.torvelio.tools.spacebrowser.AdminFixture.answer;
import static com.torvelio.tools.spacebrowser.AdminFixture.child;
import static com.torvelio.tools.spacebrowser.AdminFixture.check;
import static com.torvelio.tools.spacebrowser.AdminFixture.click;
import static com.torvelio.tools.spacebrowser.AdminFixture.enable;
import static com.torvelio.tools.spacebrowser.AdminFixture.get;
import static com.torvelio.tools.spacebrowser.AdminFixture.node;
import static com.torvelio.tools.spacebrowser.AdminFixture.row;
import static com.torvelio.tools.spacebrowser.AdminFixture.select;
import static com.torvelio.tools.spacebrowser.AdminFixture.setText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.SecurityContext;
import com.torvelio.core.SpaceSecurityException;
import com.torvelio.core.client.JSpaceProxyWrapper;
import com.torvelio.core.filters.FiltersInfo;
import com.torvelio.core.filters.GenericPrincipal;
import com.torvelio.core.filters.UserDefinedRole;
import com.torvelio.kernel.DesEncrypter;
import com.torvelio.kernel.Environment;
import com.torvelio.tools.BrowserFixture;
import com.torvelio.tools.components.ItemsControlPanel;
import com.torvelio.tools.filters.FilterDetailsDialog;
import com.torvelio.tools.filters.RolesManagerDialog;
import com.torvelio.tools.filters.SortFiltersDialog;
import com.torvelio.tools.filters.UserDefinedRoleDialog;
import com.torvelio.tools.filters.UserDetailsDialog;

import java.awt.Container;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Secured spaces, filters, users and roles through the browser's dialogs,
 * against the stand-in server.
 */
public class SecurityTest {

    /**
     * Started once and shared, so dialogs left open by one test are seen by the next.
     */
    static SpaceBrowser browser;

    /**
     * The server and the browser get separate temporary home directories. The admin credentials
     * set here are the ones openUsers enters as administrator.
     */
    @BeforeClass
    public static void startBrowser() throws Exception {
        browser = BrowserFixture.start();
        server.setHome(Files.createTempDirectory("security-home").toFile());
        server.setAdmin("admin", "adminpw");
        System.setProperty(Environment.HOME_PROPERTY, Files.createTempDirectory("browser-home").toString());
    }

    /** Selects the secured space's node and logs in through the login dialog. */
    static void login(String spaceName, String user, String password) throws Exception {
        // Selecting a secured node opens the login dialog. This method fills it and clicks OK
        // later, and the caller handles what follows, such as a Login failed message.
        waitFor("secured node", () -> node(browser, spaceName) != null);
        select(browser, node(browser, spaceName));
        BrowserLoginDialog dialog = window(BrowserLoginDialog.class, null);
        onEDT(() -> {
            try {
                ((JComboBox) get(dialog, "userNameCB")).setSelectedItem(user);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        setText(dialog, "passTF", password);
        click(dialog, "OK");
    }

    /** A proxy of the space that presents the user and password. */
    static IJSpace proxy(String spaceName, String user, String password) throws Exception {
        // Opens the space through c1's container proxy with the given credentials, bypassing the
        // browser's login, so a test can see what the running space itself accepts.
        IJSpaceContainer container = (IJSpaceContainer) ((JSpaceProxyWrapper) node(browser, "c1").getUserObject()).proxy();
        IJSpace space = container.getSpace(spaceName, false);
        space.setSecurityContext(new SecurityContext(user, password));
        return space;
    }

    @Test
    public void loginToSecuredSpaceRefusesWrongPassword() throws Exception {
        server.addSecuredSpace("c1", "secB8", "alice", "pw1");
        login("secB8", "alice", "wrong");
        // After a failed login, the login dialog is shown again, so the correct password can be
        // entered in it.
        answer("Login failed", "OK");
        BrowserLoginDialog dialog = window(BrowserLoginDialog.class, null);
        setText(dialog, "passTF", "pw1");
        click(dialog, "OK");
        // A successful login is seen when the node's user object becomes a SpaceTreeNode and the
        // space's panel is showing.
        waitFor("logged in", () -> node(browser, "secB8").getUserObject() instanceof SpaceTreeNode
                && browser.getSpaceConfigDialog().isShowing() && "secB8".equals(browser.getSpaceConfigDialog().getSpaceName()));
    }

    static SortFiltersDialog openFilters(String spaceName) throws Exception {
        // Each call adds a plain space, and the filters dialog is the one held by that space's
        // advanced panel.
        server.addSpace("c1", spaceName);
        waitFor("space " + spaceName, () -> node(browser, spaceName) != null);
        select(browser, node(browser, spaceName));
        waitFor("space panel", () -> spaceName.equals(browser.getSpaceConfigDialog().getSpaceName()));
        SortFiltersDialog filters = browser.getSpaceConfigDialog().getAdvanced().getFiltersDialog();
        // showDialog is posted later because the filters dialog is modal.
        SwingUtilities.invokeLater(filters::showDialog);
        waitFor("filters dialog", filters::isShowing);
        return filters;
    }

    static FilterDetailsDialog newFilter(SortFiltersDialog filters, String name) throws Exception {
        click(filters, "New...");
        FilterDetailsDialog details = window(FilterDetailsDialog.class, "Add new Filter Definition");
        // The filter has a name, a class name and before-write checked. Create is enabled directly
        // instead of by typing. The details dialog is returned so a caller can cancel it if the
        // name is refused.
        setText(details, "filterNameTF", name);
        setText(details, "classNameTF", "com.example.AuditFilter");
        check(details, "beforeWriteCB");
        enable(details, "createButton");
        click(details, "OK");
        return details;
    }

    @Test
    public void filtersAddReorderDisableAndSave() throws Exception {
        SortFiltersDialog filters = openFilters("admB9");
        newFilter(filters, "auditB9");
        // The space starts with one filter, so the new one is at index 1, and Disable acts on it.
        waitFor("new filter", () -> filters.getFiltersInfo().length == 2);
        click(filters, "Disable");
        waitFor("disabled", () -> !filters.getFiltersInfo()[1].enabled);
        click(filters, "Up Priority");
        // Up Priority moves the new filter to index 0, ahead of DefaultSecurityFilter.
        waitFor("moved up", () -> "auditB9".equals(filters.getFiltersInfo()[0].filterName));
        click(filters, "Close");
        click(browser.getSpaceConfigDialog(), "Save");
        answer("Update Schema", "Yes");
        // Cancel is chosen in the update dialog, yet the stored config checked below already holds
        // the new order and flags.
        answer("Updating space configuration...", "Cancel");
        FiltersInfo[] saved = server.getSpace("c1", "admB9").getConfig().getFiltersInfo();
        assertEquals("auditB9", saved[0].filterName);
        assertFalse(saved[0].enabled);
        assertTrue(saved[0].beforeWrite);
        assertEquals("DefaultSecurityFilter", saved[1].filterName);
        // The dialog held in filters is also used for the other space, and it must show only that
        // space's single filter, not the one added here.
        openFilters("admB9other");
        waitFor("the other space's own filters", () -> filters.getFiltersInfo().length == 1);
        click(filters, "Close");
    }

    @Test
    public void existingFilterNameIsRefused() throws Exception {
        SortFiltersDialog filters = openFilters("admDup");
        newFilter(filters, "dupFilter");
        waitFor("new filter", () -> filters.getFiltersInfo().length == 2);
        // A second filter with an existing name is refused with a Warning. The count stays 2, and
        // the details dialog stays open until its Cancel is clicked.
        FilterDetailsDialog details = newFilter(filters, "dupFilter");
        answer("Warning", "OK");
        assertEquals(2, filters.getFiltersInfo().length);
        click(details, "Cancel");
        click(filters, "Close");
    }

    /** Logs in to the secured space, opens its Users node and logs in as administrator. */
    static void openUsers(String spaceName, String adminPassword) throws Exception {
        // The space is secured with user bob, whose login comes first. Selecting its Users child
        // then asks for the administrator login.
        server.addSecuredSpace("c1", spaceName, "bob", "pwb");
        login(spaceName, "bob", "pwb");
        waitFor("logged in", () -> node(browser, spaceName).getUserObject() instanceof SpaceTreeNode);
        select(browser, child(node(browser, spaceName), "Users"));
        JDialog adminLogin = window(JDialog.class, "Administrator Login");
        setText(adminLogin, "txtfUsername", "admin");
        setText(adminLogin, "txtfPassword", adminPassword);
        // Enabling OK directly stands in for typing into the dialog.
        enable(adminLogin, "butOK");
        click(adminLogin, "OK");
    }

    static JTable usersTable() {
        // Looks for the users table among the main frame's showing tables by its first column
        // header, and returns null while none is showing.
        for (JTable table : find(browser.getParentFrame().getContentPane(), JTable.class))
            if (table.isShowing() && "User Name".equals(table.getColumnName(0)))
                return table;
        return null;
    }

    @Test
    public void adminLoginRefusesWrongPassword() throws Exception {
        openUsers("secAdmin", "wrong");
        // A wrong administrator password brings a message titled like the login dialog, and the
        // users table never appears.
        answer("Administrator Login", "OK");
        waitFor("no users panel", () -> usersTable() == null);
    }

    @Test
    public void addUserAndUpdateRunningSpace() throws Exception {
        openUsers("secB10", "adminpw");
        // The table starts with one row, bob, the space's only user.
        waitFor("users panel", () -> usersTable() != null && usersTable().getRowCount() == 1);
        Container right = browser.getParentFrame().getContentPane();
        click(right, "Add...");
        UserDetailsDialog user = window(UserDetailsDialog.class, null);
        setText(user, "userNameTF", "carol");
        setText(user, "passwordTF", "pwc");
        setText(user, "confirmPasswordTF", "pwc");
        check(user, "readCB");
        enable(user, "addButton");
        click(user, "OK");
        waitFor("two users", () -> usersTable().getRowCount() == 2);
        try {
            // Until Update Now, carol exists only in the browser, so the running space rejects her
            // with a SpaceSecurityException.
            proxy("secB10", "carol", "pwc").getAdmin();
            fail("carol let in before the update");
        } catch (SpaceSecurityException e) {
            // not yet a user of the running space
        }
        click(right, "Update Now");
        answer("Update Server", "OK");
        // After the update, carol and bob are both accepted, so the update kept the existing user.
        proxy("secB10", "carol", "pwc").getAdmin();
        proxy("secB10", "bob", "pwb").getAdmin();
    }

    /** Opens the users of the secured space, then the Roles Manager of a new user. */
    static RolesManagerDialog openRolesManager(String spaceName) throws Exception {
        // The user details dialog stays open behind the Roles Manager, and tests find it again by
        // type.
        openUsers(spaceName, "adminpw");
        waitFor("users panel", () -> usersTable() != null);
        click(browser.getParentFrame().getContentPane(), "Add...");
        click(window(UserDetailsDialog.class, null), "Roles Manager");
        return window(RolesManagerDialog.class, "Roles Manager");
    }

    @Test
    public void userDefinedRoleWithRoleChecks() throws Exception {
        JDialog roles = openRolesManager("secB11");
        UserDetailsDialog user = window(UserDetailsDialog.class, null);
        click(roles, "Add");
        UserDefinedRoleDialog role = window(UserDefinedRoleDialog.class, null);
        // The name R is refused with a Message dialog, and the role dialog stays open, so the same
        // dialog is renamed to auditors and submitted again.
        setText(role, "txtfRoleName", "R");
        check(role, "chboxReadRole");
        Object grant = get(role, "grantPanel");
        onEDT(() -> {
            try {
                ((com.torvelio.tools.components.ItemsControlPanel) get(grant, "entriesPanel"))
                        .addRow(new Object[] {SpaceInsideTest.Item.class.getName()});
                ((AbstractButton) get(role, "butOK")).setEnabled(true);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        click(role, "OK");
        answer("Message", "OK");
        setText(role, "txtfRoleName", "auditors");
        click(role, "OK");
        waitFor("role listed", () -> !role.isShowing());
        click(roles, "Close");
        // After the Roles Manager closes, the new role must be offered in the user's table, with
        // role names in column 1.
        waitFor("role offered to the user", () -> {
            for (JTable table : find(user.getContentPane(), JTable.class))
                for (int i = 0; i < table.getRowCount(); i++)
                    if ("auditors".equals(String.valueOf(table.getValueAt(i, 1))))
                        return true;
            return false;
        });
        // The new user is cancelled, but Update Now still stores the role in the default security
        // filter.
        click(user, "Cancel");
        click(browser.getParentFrame().getContentPane(), "Update Now");
        answer("Update Server", "OK");
        for (FiltersInfo filter : server.getSpace("c1", "secB11").getConfig().getFiltersInfo())
            if (filter.isDefaultSecurityFilter())
                assertEquals("auditors", filter.userDefinedRoles[0].name);
    }

    @Test
    public void usersPanelKeepsHiddenUsersAndForgetsTheEditedOne() throws Exception {
        for (FiltersInfo filter : server.addSecuredSpace("c1", "secHidden", "bob", "pwb").getConfig().getFiltersInfo())
            if (filter.isDefaultSecurityFilter()) {
                // The server's config gets a role clerks, given to bob, and a second user svc,
                // before the browser loads the users.
                filter.userDefinedRoles = new UserDefinedRole[] {new UserDefinedRole("clerks", new ArrayList(List.of("R")), new HashMap())};
                filter.usersInfo[0].userDefinedRoles.add("clerks");
                filter.usersInfo = new GenericPrincipal[] {filter.usersInfo[0], new GenericPrincipal("svc",
                        DesEncrypter.getInstance().encrypt("pws"), new ArrayList(List.of("R")), null, Boolean.TRUE)};
            }
        openUsers("secHidden", "adminpw");
        // Only one row shows, so svc is not listed in the users panel.
        waitFor("users panel", () -> usersTable() != null && usersTable().getRowCount() == 1);
        Container right = browser.getParentFrame().getContentPane();
        click(right, "Edit...");
        // Opening and cancelling bob's details comes before adding a user, and the new user's
        // roles must not carry over from bob.
        click(window(UserDetailsDialog.class, "Edit User Details"), "Cancel");
        click(right, "Add...");
        UserDetailsDialog user = window(UserDetailsDialog.class, "Add User");
        click(user, "Roles Manager");
        JDialog roles = window(RolesManagerDialog.class, "Roles Manager");
        click(roles, "Close");
        waitFor("roles manager closed", () -> !roles.isShowing());
        // The clerks role is offered unchecked to the new user, in row 0, column 0.
        assertEquals(Boolean.FALSE, find(user.getContentPane(), JTable.class).get(0).getValueAt(0, 0));
        click(user, "Cancel");
        click(right, "Update Now");
        answer("Update Server", "OK");
        for (FiltersInfo filter : server.getSpace("c1", "secHidden").getConfig().getFiltersInfo())
            if (filter.isDefaultSecurityFilter())
                assertTrue(Arrays.asList(filter.usersInfo).contains(new GenericPrincipal("svc", null)));
    }

    @Test
    public void roleKeepsTheEntriesAsTypedAndRemoveAllAsksFirst() throws Exception {
        RolesManagerDialog roles = openRolesManager("secRoles");
        click(roles, "Add");
        UserDefinedRoleDialog role = window(UserDefinedRoleDialog.class, "Add Role");
        setText(role, "txtfRoleName", "clerks");
        check(role, "chboxReadRole");
        enable(role, "butOK");
        ItemsControlPanel entries = (ItemsControlPanel) get(get(role, "grantPanel"), "entriesPanel");
        ItemsControlPanel attributes = (ItemsControlPanel) get(get(role, "grantPanel"), "attributesPanel");
        onEDT(() -> {
            // Both rows are added empty and named out of order, row 1 first, to check that each
            // entry is stored under the name it ends up with.
            entries.addRow(new Object[] {""});
            entries.addRow(new Object[] {""});
            entries.getDataModel().setValueAt("Second", 1, 0);
            entries.getDataModel().setValueAt("First", 0, 0);
        });
        click(role, "OK");
        waitFor("role added", () -> roles.getUserDefinedRoles().length == 1);
        // This role object is checked again after Edit, so the edit is expected to change it in
        // place.
        UserDefinedRole clerks = roles.getUserDefinedRoles()[0];
        assertEquals(Set.of("First", "Second"), clerks.restrictedEntries.keySet());
        click(roles, "Edit");
        window(UserDefinedRoleDialog.class, "Edit Role");
        // The entry and attribute panels read before are reused, because the Edit Role dialog is
        // the same dialog object. Second gets one attribute condition, id 7, and First is blanked.
        onEDT(() -> {
            entries.setSelectedRow(row(entries.getDataModel(), 0, "Second"));
            attributes.clean();
            attributes.addRow(new Object[] {"id", "7"});
            entries.setSelectedRow(row(entries.getDataModel(), 0, "First"));
            entries.getDataModel().setValueAt("", row(entries.getDataModel(), 0, "First"), 0);
        });
        click(role, "OK");
        waitFor("role edited", () -> !role.isShowing());
        // The blanked entry is dropped, and only Second remains, holding a single condition.
        assertEquals(Set.of("Second"), clerks.restrictedEntries.keySet());
        assertEquals(1, ((List) clerks.restrictedEntries.get("Second")).size());
        click(roles, "Remove All");
        JDialog confirm = window(JDialog.class, "Confirmation");
        // Closing the confirmation window counts as declining Remove All, so the role is kept.
        onEDT(() -> confirm.dispatchEvent(new WindowEvent(confirm, WindowEvent.WINDOW_CLOSING)));
        waitFor("confirmation closed", () -> !confirm.isShowing());
        assertEquals(1, roles.getUserDefinedRoles().length);
        click(roles, "Close");
        click(window(UserDetailsDialog.class, null), "Cancel");
    }
}
