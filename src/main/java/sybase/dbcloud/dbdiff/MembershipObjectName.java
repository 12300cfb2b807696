package sybase.dbcloud.dbdiff;

import java.util.HashMap;
import java.util.Map;

/**
 * Membership object name
 */
class MembershipObjectName extends ObjectName {

    /**
     * Keyed by "group.member". If a name contains a dot, different pairs can map to the same key.
     * The map is not synchronized.
     */
    private final static Map<String, MembershipObjectName> cache = new HashMap<String, MembershipObjectName>();
    /**
     * These counters are never incremented.
     */
    private static int cacheHits = 0;
    private static int total = 0;

    final ObjectName groupOname, memberOname;

    /**
     * Get instance of membership object name (cached)
     * See also getInstance in ObjectName.
     */
    static MembershipObjectName getInstance(String group, String member) {
        // Built from the raw, possibly quoted names, so the quoted and unquoted spellings of the
        // same name are cached separately.
        String sqlName = buildSQLName(group, member);
        MembershipObjectName oname = cache.get(sqlName);
        if (oname == null) {
            // Created once per key. Repeated calls return the same object.
            oname = new MembershipObjectName(group, member);
            cache.put(sqlName, oname);
        }
        return oname;
    }

    /**
     * Build membership SQL name
     */
    static String buildSQLName(String group, String member) {
        return group + "." + member;
    }

    /**
     * Build membership display name
     */
    static String buildDisplayName(String group, String member) {
        // The arrow reads as group gets member. For example, "\"g\"" and "m" give g <- m.
        return Utils.removeDoubleQuotes(group) + " <- " + Utils.removeDoubleQuotes(member);
    }

    /**
     * Create instance of membership object name (not cached)
     */
    private MembershipObjectName(String group, String member) {
        // Unlike ExternloginObjectName, this passes no separate unquoted display form, only the
        // unquoted group and member parts.
        super(buildSQLName(group, member), buildDisplayName(group, member),
            Utils.removeDoubleQuotes(group), Utils.removeDoubleQuotes(member));
        // Shared instances from ObjectName's cache, so they match the standalone group and member
        // objects.
        groupOname = ObjectName.getInstance(group);
        memberOname = ObjectName.getInstance(member);
    }
}
