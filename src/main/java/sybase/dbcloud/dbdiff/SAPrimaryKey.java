package sybase.dbcloud.dbdiff;

import java.util.List;
import java.util.regex.Matcher;

/**
 * The primary key of a table.
 */
class SAPrimaryKey extends SAObject {

    /**
     * The key as written in the table, e.g. PRIMARY KEY ("id" ASC).
     */
    final String sql;

    /**
     * The key's columns in the order written.
     */
    final List<ObjectName> columnOnames;

    final boolean isClustered;

    /**
     * The name of the key's index: the table's name, until an ALTER INDEX PRIMARY KEY ... RENAME
     * gives it another.
     */
    ObjectName indexOname;

    /**
     * The comment on the key as a string literal, or the empty string.
     */
    String comment = "";

    /**
     * Parses the primary key of a table from a match of {@link SATable#PAT_PKEY}; sql is the
     * key's text.
     */
    static SAPrimaryKey parseSQL(String ownerName, String localName,
            Matcher matcher, String sql) {
        // The index starts out named after the table's local name; a present group 2 marks the key
        // clustered, and group 3 gives its columns.
        return new SAPrimaryKey(sql,
                StatementType.parseColumnNames(matcher.group(3)),
                matcher.group(2) != null, ObjectName.getInstance(localName));
    }

    SAPrimaryKey(String sql, List<ObjectName> columnOnames,
            boolean isClustered, ObjectName indexOname) {
        this.sql = sql;
        this.columnOnames = columnOnames;
        this.isClustered = isClustered;
        this.indexOname = indexOname;
    }
}
