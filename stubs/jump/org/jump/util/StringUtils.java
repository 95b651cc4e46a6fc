/* Stand-in for the IM protocol client library (stubs/jump): JID helpers. A JID is "node@server/resource";
 * the app's node is "<id>.<appKey>.<etpKey>". */
package org.jump.util;

public final class StringUtils {
    private StringUtils() {
    }

    /** The app id: no resource, no "@server", no ".appKey.etpKey" ("10086.a.e@s/r" gives "10086"). */
    public static String parseBareName(String jid) {
        if (jid == null) {
            return null;
        }
        String name = parseBareAddress(jid);
        int at = name.indexOf('@');
        if (at >= 0) {
            name = name.substring(0, at);
        }
        int dot = name.indexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** Text after the first '/', or "" (never null). */
    public static String parseResource(String jid) {
        if (jid == null) {
            return "";
        }
        int slash = jid.indexOf('/');
        return slash < 0 ? "" : jid.substring(slash + 1);
    }

    /** Text between '@' and '/', or "" when there is no '@' (never null). */
    public static String parseServer(String jid) {
        if (jid == null) {
            return "";
        }
        String bare = parseBareAddress(jid);
        int at = bare.indexOf('@');
        return at < 0 ? "" : bare.substring(at + 1);
    }

    /** Text before '@', or "" when there is no '@' (never null). */
    public static String parseName(String jid) {
        if (jid == null) {
            return "";
        }
        String bare = parseBareAddress(jid);
        int at = bare.indexOf('@');
        return at <= 0 ? "" : bare.substring(0, at);
    }

    /** The JID without its resource ("bob/pc" gives "bob"). */
    public static String parseBareAddress(String jid) {
        if (jid == null) {
            return null;
        }
        int slash = jid.indexOf('/');
        return slash < 0 ? jid : jid.substring(0, slash);
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
