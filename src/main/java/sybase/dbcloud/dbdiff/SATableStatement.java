package sybase.dbcloud.dbdiff;

import java.util.ArrayList;
import java.util.List;

// A CREATE TABLE, CREATE GLOBAL TEMPORARY TABLE or CREATE EXISTING TABLE
// statement. Its SATable holds the comments on its columns and primary key,
// which are written after the CREATE.
//
class SATableStatement extends SACompoundStatement {
    SATableStatement(SASchema schema, StatementType stype, ObjectType otype,
                     ObjectName oname, ObjectName poname, String sql,
                     Object userData, String setuser) {
        super(schema, stype, otype, oname, poname, sql, userData, setuser);
    }

    // A table is created and updated by the same statements.
    @Override
    List<String> getSQLs(boolean isNew) {
        SATable table = (SATable)userData;
        List<String> sqls = new ArrayList<String>();
        // The CREATE comes first, since the COMMENT ON statements need the table and its columns.
        sqls.add(sql);
        for (SAColumn column: table.columnsMap.values()) {
            // An empty comment means none; a comment is already a string literal and is written as
            // is.
            if (!column.comment.isEmpty()) {
                sqls.add("COMMENT ON COLUMN " + table.oname + '.' + column.oname
                         + " IS " + column.comment);
            }
        }
        // Only a table with a primary key can have a primary key comment.
        if (table.pkey != null && !table.pkey.comment.isEmpty()) {
            sqls.add("COMMENT ON PRIMARY KEY ON " + table.oname + " IS " + table.pkey.comment);
        }
        return sqls;
    }
}
