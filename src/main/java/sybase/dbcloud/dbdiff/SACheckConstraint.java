package sybase.dbcloud.dbdiff;

import java.util.regex.Matcher;

/**
 * A CHECK constraint of a table or column. An unnamed constraint has the empty name.
 */
class SACheckConstraint extends SAObject {
    final ObjectName oname;

    /**
     * The whole constraint as written, name included, e.g. CONSTRAINT "c" check(x > 0).
     */
    final String definition;

    /**
     * Group 1 of the matcher is the constraint name, if any; sql is the constraint's text.
     */
    static SACheckConstraint parseSQL(Matcher matcher, String sql) {
        String name = matcher.group(1);
        // Every unnamed constraint gets the same cached empty name, so only its definition tells
        // one from another.
        return new SACheckConstraint(name == null ? "" : name, sql);
    }

    SACheckConstraint(String name, String definition) {
        this.oname = ObjectName.getInstance(name);
        this.definition = definition;
    }
}
