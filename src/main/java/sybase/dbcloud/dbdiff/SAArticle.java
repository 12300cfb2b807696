package sybase.dbcloud.dbdiff;

import java.util.List;

/**
 * An article of a publication: a table, the columns published (empty for all of them) and the
 * rest of the article's clauses (WHERE, SUBSCRIBE BY) as written, or the empty string.
 */
class SAArticle extends SAObject {
    final OwnedObjectName tableOname;
    final List<ObjectName> columnOnames;
    final String sql;

    SAArticle(String ownerName, String tableName, List<ObjectName> columnOnames, String sql) {
        this.tableOname = OwnedObjectName.getInstance(ownerName, tableName);
        this.columnOnames = columnOnames;
        this.sql = sql;
    }

    /**
     * The article as ALTER PUBLICATION ... ADD TABLE or ALTER TABLE takes it.
     */
    String getDescription() {
        StringBuilder s = new StringBuilder(128).append(tableOname);
        if (!columnOnames.isEmpty()) {
            s.append(" (").append(StatementType.buildColumnNames(columnOnames, ",")).append(')');
        }
        // An empty clause adds nothing, so a plain article ends with its table or column list and
        // has no trailing blank.
        if (!sql.isEmpty()) {
            // separate with a blank unless it begins on a new line
            s.append(sql.startsWith(Dbdiff.LINE_SEPARATOR) ? "" : " ").append(sql);
        }
        return s.toString();
    }

    /**
     * The table is not compared. Two articles are the same when their column lists, in order, and
     * their clauses match.
     */
    boolean sameAs(SAArticle that) {
        return columnOnames.equals(that.columnOnames) && sql.equals(that.sql);
    }
}
