package sybase.dbcloud.dbdiff;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// All the permissions granted on one table or view, one GRANT statement per
// key; the keys are sorted, so the order of the grants doesn't matter.
//
class SAGrantPermsStatement extends SACompoundStatement {
    final Map<GrantPermsKey, String> grantSQLsMap;
    final Map<GrantColumnPermsKey, String> grantColumnSQLsMap;

    SAGrantPermsStatement(SASchema schema, StatementType stype, ObjectType otype,
                          ObjectName oname, ObjectName poname, String sql,
                          Object userData, String setuser,
                          Map<GrantPermsKey, String> grantSQLsMap,
                          Map<GrantColumnPermsKey, String> grantColumnSQLsMap) {
        super(schema, stype, otype, oname, poname, sql, userData, setuser);
        this.grantSQLsMap = grantSQLsMap;
        this.grantColumnSQLsMap = grantColumnSQLsMap;
    }

    // Table grants first, then column grants.
    @Override
    List<String> getSQLs(boolean isNew) {
        // Within each kind, the order follows the map's iteration order.
        List<String> sqls = new ArrayList<String>(grantSQLsMap.values());
        sqls.addAll(grantColumnSQLsMap.values());
        return sqls;
    }

    // A grant on the whole object: grantee, the user of the GRANT's FROM
    // clause and WITH GRANT OPTION.
    static class GrantPermsKey<K extends GrantPermsKey<K>> implements Comparable<K> {
        final String granteeName;
        // The user named in the GRANT's FROM clause, or null.
        final String revokerText;
        final boolean isWithGrantOption;

        GrantPermsKey(String granteeName, String revokerText, boolean isWithGrantOption) {
            this.granteeName = granteeName;
            this.revokerText = revokerText;
            this.isWithGrantOption = isWithGrantOption;
        }

        @Override
        public int compareTo(K that) {
            // granteeName must not be null; revokerText may be.
            int result = granteeName.compareTo(that.granteeName);
            if (result == 0) {
                // No FROM clause sorts first.
                result = (revokerText == null || that.revokerText == null)
                         ? Boolean.compare(revokerText != null, that.revokerText != null)
                         : revokerText.compareTo(that.revokerText);
            }
            // A grant without grant option sorts before one with it, as false sorts before true.
            return (result != 0) ? result : Boolean.compare(isWithGrantOption, that.isWithGrantOption);
        }
    }

    // A grant on columns of the object; column is the permission granted on
    // them (SELECT, UPDATE or REFERENCE).
    static class GrantColumnPermsKey extends GrantPermsKey<GrantColumnPermsKey> {
        final String column;

        GrantColumnPermsKey(String granteeName, String revokerText, boolean isWithGrantOption, String column) {
            super(granteeName, revokerText, isWithGrantOption);
            this.column = column;
        }

        @Override
        public int compareTo(GrantColumnPermsKey that) {
            int result = super.compareTo(that);
            // The permission breaks ties last, after grantee, FROM user and grant option.
            return (result != 0) ? result : column.compareTo(that.column);
        }
    }
}
