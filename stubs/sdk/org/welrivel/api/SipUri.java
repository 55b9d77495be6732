/*
 * Stand-in for the VoIP SDK's SipUri (not available): parses SIP contacts such as
 * "Name" <sip:user@host;transport=tcp>, Name <sip:user@host>, sip:user@host, user@host and 100.
 */
package org.welrivel.api;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SipUri {

    /** A display name, quoted or not, then the URI in angle brackets. */
    private static final Pattern NAME_ADDR = Pattern.compile("^\\s*(?:\"([^\"]*)\"|([^<\"]*?))\\s*<([^>]*)>\\s*$");
    /** Optional scheme, optional user part up to '@', host (with any port), then parameters. */
    private static final Pattern URI = Pattern.compile("^(?:(sips?|tel):)?(?:([^@;]*)@)?([^;]*)(.*)$", Pattern.CASE_INSENSITIVE);
    private static final Pattern TRANSPORT = Pattern.compile(";transport=([^;]*)", Pattern.CASE_INSENSITIVE);

    /**
     * Parts missing from the parsed text are "", never null.
     */
    public static class ParsedSipContactInfos {
        public String displayName = "";
        public String scheme = "";
        public String userName = "";
        public String domain = "";
        public String transport = "";

        /**
         * The URI in angle brackets, with the transport parameter when there is one, preceded by
         * the quoted display name when asked and present. A missing scheme is written as sip.
         */
        public String toString(boolean includeDisplayName) {
            StringBuilder sb = new StringBuilder();
            if (includeDisplayName && !displayName.isEmpty()) {
                sb.append('"').append(displayName).append("\" ");
            }
            sb.append('<').append(scheme.isEmpty() ? "sip" : scheme).append(':');
            if (!userName.isEmpty()) {
                sb.append(userName).append('@');
            }
            sb.append(domain);
            if (!transport.isEmpty()) {
                sb.append(";transport=").append(transport);
            }
            return sb.append('>').toString();
        }
    }

    /**
     * Without '@', the text is the user part when there is no scheme (or a tel scheme), as in
     * "100", and the host otherwise, as in "sip:example.org".
     */
    public static ParsedSipContactInfos parseSipContact(String contact) {
        ParsedSipContactInfos infos = new ParsedSipContactInfos();
        if (contact == null) {
            return infos;
        }
        String uri = contact.trim();
        Matcher m = NAME_ADDR.matcher(uri);
        if (m.matches()) {
            infos.displayName = (m.group(1) != null ? m.group(1) : m.group(2)).trim();
            uri = m.group(3).trim();
        }
        Matcher u = URI.matcher(uri);
        if (!u.matches()) {
            return infos;
        }
        infos.scheme = u.group(1) != null ? u.group(1).toLowerCase() : "";
        if (u.group(2) != null) {
            infos.userName = u.group(2);
            infos.domain = u.group(3);
        } else if (infos.scheme.isEmpty() || infos.scheme.equals("tel")) {
            infos.userName = u.group(3);
        } else {
            infos.domain = u.group(3);
        }
        Matcher t = TRANSPORT.matcher(u.group(4));
        if (t.find()) {
            infos.transport = t.group(1);
        }
        return infos;
    }

    /**
     * A bare URI such as a registrar's "sip:example.org" parses as a contact without display
     * name.
     */
    public static ParsedSipContactInfos parseSipUri(String uri) {
        return parseSipContact(uri);
    }

    public static String getSipNumberSimpleContact(String contact) {
        return parseSipContact(contact).userName;
    }

    /**
     * The display name, or the user part when there is none.
     */
    public static String getDisplayedSimpleContact(String contact) {
        ParsedSipContactInfos infos = parseSipContact(contact);
        return infos.displayName.isEmpty() ? infos.userName : infos.displayName;
    }
}
