/*
 * Holds the device user who is currently logged in and answers rights queries about that user.
 * UserInfo carries a user's identity and per-function rights. It is built either from a
 * LoginSession, by combining the user's policies with the account handler's allowances, or with
 * every right enabled for the application itself. The currentUser field is read and written only
 * inside Terminal.appLock. getCurrentUser hands out copies, so the is*Allowed checks and the
 * pending-permission checks work on snapshots. processDeviceLogout clears the user first and then
 * leaves admin mode and the local session and logs out through LoginManager.
 */
package cz.obranix.embedded.core.device;

import cz.obranix.embedded.core.CoreModule;
import cz.obranix.embedded.core.Language;
import cz.obranix.embedded.core.Properties;
import cz.obranix.embedded.core.Terminal;
import cz.obranix.embedded.core.Utils;
import cz.obranix.embedded.core.event.CoreEvent;
import cz.obranix.embedded.core.net.dto.user.Policies;
import cz.obranix.embedded.core.session.LoginManager;
import cz.obranix.embedded.core.session.LoginSession;
import cz.obranix.embedded.core.session.payment.AccountSessionHandler;

public class Authentication implements CoreModule {

    /**
     * Identity and rights of one user; the public fields are the state, and the copy, compare and
     * log helpers below act on them field by field.
     */
    public static class UserInfo {
        public String fullName;
        public String loginName;
        public String email;
        public boolean admin;
        public int tag;
        public boolean print;
        public boolean printColor;
        public boolean copy;
        public boolean copySingleColor;
        public boolean copyColor;
        public boolean scan;
        public boolean faxTx;
        public boolean send;
        public boolean usb;
        public boolean box;
        public String langId;

        /**
         * Set only by the session constructor; the copy constructor does not copy it, so
         * getSession on any UserInfo returned by getCurrentUser yields null.
         */
        private LoginSession session;

        /**
         * Unknown user for application.<br/>
         * Default, enable everything access rights for application.
         */
        public UserInfo() {
            this.fullName   = "Application";
            this.loginName  = Device.getInstance().getAppName();
            this.email      = "route@server.local";
            this.langId     = Language.getInstance().getCurrentLangId();
            this.admin      = false;
            // The result is a non-admin user with tag 0, no session and every right set to true.
            enableAll();
        }

        /**
         * User info from session.
         * 
         * @param session
         */
        public UserInfo(LoginSession session) {
            this.session = session;
            AccountSessionHandler handler = session.getAccountSessionHandler();
            Policies policies = session.getUserInfo().getPrinterData().getPolicies();
            this.loginName  = session.getUserInfo().getUser().getUsername();
            this.fullName   = session.getUserInfo().getUser().getFullname();
            this.email      = session.getUserInfo().getUser().getEmail();
            this.langId     = session.getUserInfo().getLocale().getLang();
            this.admin      = session.isAdmin();
            // Each right needs both the user's policy flag and the handler's allowance; either one
            // false denies it.
            this.print      = policies.isPrint() && handler.isHostPrintAllowed();
            // Colour print also requires print itself and no forced black-and-white, so print
            // false always forces printColor false.
            this.printColor = !policies.isForceBW() && this.print && handler.isHostPrintColorAllowed();
            this.copy       = policies.isCopy() && handler.isCopyMonoAllowed();
            // Copy rights form a chain: for example, copy true with single-colour not allowed
            // gives copySingleColor false, and then copyColor is false even when the policy and
            // the handler permit colour copy.
            this.copySingleColor = this.copy && handler.isCopySingleColorAllowed();
            this.copyColor  = this.copySingleColor && policies.isCopyColor() && handler.isCopyColorAllowed();
            this.scan       = policies.isScan() && handler.isScanAllowed();
            this.faxTx      = policies.isFax() && handler.isFaxTxAllowed();
            // Send has no separate policy and simply mirrors scan.
            this.send       = this.scan;
            // USB and box storage use the policy's explicit Boolean when it is present; when it is
            // null they fall back to the scan right.
            this.usb        = policies.getStoreToUsb() != null ? policies.getStoreToUsb().booleanValue() : this.scan;
            this.box        = policies.getStoreToBox() != null ? policies.getStoreToBox().booleanValue() : this.scan;
        }

        /**
         * The result has no session, so a copy never reaches the original LoginSession.
         */
        public UserInfo(UserInfo user) {
            this.copyAttribs(user);
            this.copyPerms(user);
        }

        public void copyAttribs(UserInfo user) {
            this.loginName  = user.loginName;
            this.fullName   = user.fullName;
            this.email      = user.email;
            this.langId     = user.langId;
            this.admin      = user.admin;
            this.tag        = user.tag;
        }

        public void enableAll() {
            this.faxTx      = true;
            this.box        = true;
            this.usb        = true;
            this.send       = true;
            this.scan       = true;
            this.copySingleColor = this.copyColor = this.copy = true;
            this.printColor = this.print = true;
        }

        public void copyPerms(UserInfo user) {
            // Each inner assignment stores the plain right first and then gates the colour right
            // on it, e.g. user.print false with user.printColor true gives print false and
            // printColor false; copySingleColor is gated on copy only, not on copyColor.
            this.printColor = (this.print = user.print) && user.printColor;
            this.copyColor = (this.copy = user.copy) && user.copyColor;
            this.copySingleColor = this.copy && user.copySingleColor;
            this.scan       = user.scan;
            this.send       = user.send;
            this.usb        = user.usb;
            this.box        = user.box;
            this.faxTx      = user.faxTx;
        }

        /**
         * Same as the copy constructor, but it updates an existing object and leaves its session
         * unchanged.
         */
        public void copyUserInfo(UserInfo user) {
            this.copyAttribs(user);
            this.copyPerms(user);
        }

        public boolean attribsEqual(UserInfo user) {
            // Strings are compared null-safely (two nulls match); permissions and session are not
            // part of this check.
            return (this.loginName == null && user.loginName == null || this.loginName != null && this.loginName.equals(user.loginName))
                && (this.fullName  == null && user.fullName == null || this.fullName != null && this.fullName.equals(user.fullName))
                && (this.email     == null && user.email == null || this.email != null && this.email.equals(user.email))
                && (this.langId    == null && user.langId == null || this.langId != null && this.langId.equals(user.langId))
                && this.admin == user.admin
                && this.tag == user.tag;
        }

        public boolean permsEqual(UserInfo user) {
            return this.print == user.print && this.printColor == user.printColor
                && this.copy == user.copy && this.copyColor == user.copyColor && this.copySingleColor == user.copySingleColor
                && this.scan == user.scan
                && this.send == user.send
                && this.usb == user.usb
                && this.box == user.box
                && this.faxTx == user.faxTx;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;

            if (!(obj instanceof UserInfo))
                return false;

            UserInfo u = (UserInfo) obj;

            // Session is ignored, so two users built from different sessions with identical fields
            // are equal.
            return this.permsEqual(u) && this.attribsEqual(u);
        }

        @Override
        public int hashCode() {
            // Uses only loginName and tag, both of which equals compares, so equal objects always
            // hash alike.
            return (this.loginName == null ? 0 : this.loginName.hashCode()) * 31 + this.tag;
        }

        public String rightsToLogString() {
            return appendRightsToLog(new StringBuffer(64)).toString();
        }

        public StringBuffer appendRightsToLog(StringBuffer buf) {
            // Emits one token per right, with "x" for a denied one, then replaces the trailing
            // space with "]"; a black-and-white-print-only user gives "[BWP x x x x x x x]". The
            // replace arguments are evaluated after all the appends.
            return buf
                .append("[")
                .append(printColor ? "CP " : print ? "BWP " : "x ")
                .append(copyColor ? "CC " : copy ? "BWC " : "x ")
                .append(copySingleColor ? "SCC " : "x ")
                .append(scan ? "S " : "x ")
                .append(send ? "N " : "x ")
                .append(usb ? "U " : "x ")
                .append(box ? "B " : "x ")
                .append(faxTx ? "F " : "x ")
                .replace(buf.length() - 1, buf.length(), "]")
                ;
        }

        public String toLogString() {
            return appendToLog(new StringBuffer(64)).toString();
        }

        public StringBuffer appendToLog(StringBuffer buf) {
            buf
                .append(this.fullName)
                .append(" login ")
                .append(this.loginName)
                .append(" e-mail ")
                .append(this.email)
                .append(" language ")
                .append(this.langId)
                .append(" admin ")
                .append(this.admin)
                .append(" tag ")
                .append(this.tag)
                .append(" rights ")
                ;
            // Rights go last, after the identity fields, which are appended as-is including any
            // null.
            appendRightsToLog(buf);
            return buf;
        }

        public LoginSession getSession() {
            return session;
        }
    }

    public UserInfo getCurrentUser() {
        synchronized (Terminal.appLock) {
            // A copy is returned so that callers cannot change the stored user outside the lock.
            return (currentUser == null) ? null : new UserInfo(currentUser);
        }
    }

    public String getDeviceLoginName() {
        synchronized (Terminal.appLock) {
            // The login name goes through Utils.truncate with a limit of 64.
            return currentUser == null ? null : Utils.truncate(currentUser.loginName, 64, "");
        }
    }

    public boolean isAdminLogin() {
        synchronized (Terminal.appLock) {
            return currentUser != null && currentUser.admin;
        }
    }

    public boolean isBoxAllowed() {
        // Each is*Allowed check reads a snapshot from getCurrentUser and returns false when nobody
        // is logged in.
        UserInfo user = getCurrentUser();
        return user != null ? user.box : false;
    }

    public boolean isCopyAllowed() {
        UserInfo user = getCurrentUser();
        return user != null ? user.copy : false;
    }

    public boolean isCopyColorAllowed() {
        UserInfo user = getCurrentUser();
        return user != null ? user.copyColor : false;
    }

    public boolean isCopySingleColorAllowed() {
        UserInfo user = getCurrentUser();
        return user != null ? user.copySingleColor : false;
    }

    public boolean isPrintAllowed() {
        UserInfo user = getCurrentUser();
        return user != null ? user.print : false;
    }

    public boolean isScanAllowed() {
        UserInfo user = getCurrentUser();
        return user != null ? user.scan : false;
    }

    public boolean isUsbAllowed() {
        UserInfo user = getCurrentUser();
        return user != null ? user.usb : false;
    }

    public boolean isUserLoggedIn() {
        synchronized (Terminal.appLock) {
            return currentUser != null;
        }
    }

    private UserInfo currentUser = null;

    public boolean permsChangePending(LoginSession session) {
        UserInfo currentUser = getCurrentUser();
        // False when there is no user or no session; otherwise it rebuilds the rights from the
        // session and compares only permissions, so any gain or loss counts.
        return (currentUser != null && session != null) && !(new UserInfo(session).permsEqual(currentUser));
    }

    // Without a current user or session, a prohibition is reported as pending.
    public boolean permsProhibitionPending(LoginSession session) {
        UserInfo currentUser = getCurrentUser();
        if (currentUser == null || session == null) {
            return true;
        }
        UserInfo info = new UserInfo(session);
        // True when some right the current user has is missing in the session-derived rights;
        // newly gained rights do not count. For example, current print true and new print false
        // gives true.
        return !(
               (!currentUser.print      || info.print)
            && (!currentUser.printColor || info.printColor)
            && (!currentUser.copy       || info.copy)
            && (!currentUser.copyColor  || info.copyColor)
            && (!currentUser.copySingleColor || info.copySingleColor)
            && (!currentUser.scan       || info.scan)
            && (!currentUser.usb        || info.usb)
            && (!currentUser.box        || info.box)
            && (!currentUser.faxTx      || info.faxTx)
        );
    }

    /**
     * Processes the logout requested by the MFD.
     * This method should be called from a MFD-specific part of the code.
     * It resets current login values in terminal and calls appropriate core functionality in
     * order to abort/finish session properly.
     */
    public void processDeviceLogout() {

        boolean loggedOut = false;

        // Only the clearing happens under the lock; the follow-up calls below run outside it.
        synchronized (Terminal.appLock) {
            if (currentUser != null) {
                loggedOut = true;
                currentUser = null;
            }
        }

        // The follow-up steps run only when a user was present, so a second logout call does
        // nothing.
        if (loggedOut) {
            Terminal.getInstance().leaveAdminMode();
            Terminal.getInstance().leaveLocalSession();
            // The core event is fired only when LoginManager reports that it actually logged out.
            if (LoginManager.getInstance().logout()) {
                CoreEvent.getInstance().invoke(1);
            }
        }
    }

    public void setCurrentUser(UserInfo currentUser) {
        synchronized (Terminal.appLock) {
            // The given object is stored as a reference, not copied, so later changes the caller
            // makes to it change the current user.
            this.currentUser = currentUser;
        }
    }

    // Static singleton instance access methods

    public static Authentication instance;

    /**
     * Returns an instance of the authentication module offering all authentication-related features like fetching user info or determining user rights.
     *
     * @return the authentication module instance. May be null when no auth module is plugged.
     */
    public static Authentication getInstance() {
        return instance;
    }

    /**
     * Replaces the current authentication instance.
     * Use only if you really know what you're doing.
     *
     * @param instance the Authentication module instance to set.
     */
    public static void setInstance(Authentication instance) {
        // The previous module is unplugged before the new one is stored and plugged.
        if (Authentication.instance != null) {
            Authentication.instance.unplug();
        }
        Authentication.instance = instance;
        Authentication.instance.plug();
    }

    /**
     * All lifecycle callbacks are empty; the only state, currentUser, changes through
     * setCurrentUser and processDeviceLogout.
     */
    @Override
    public void plug() {
        // nothing here
    }

    @Override
    public void unplug() {
        // nothing here
    }

    @Override
    public void start() {
        // nothing here
    }

    @Override
    public void stop() {
        // nothing here
    }

    @Override
    public void restart() {
        // nothing here
    }

    @Override
    public void suspend() {
        // nothing here
    }

    @Override
    public void resume() {
        // nothing here
    }

    @Override
    public void reconfigure(Properties oldProps, Properties newProps) {
        // nothing here
    }
}
