package sybase.dbcloud.dbdiff;

import java.util.List;

/**
 * A UNIQUE constraint of a table, named or unnamed.
 */
class SAUniqueConstraint extends SAObject {
    final OwnedObjectName tableOname;

    /**
     * What the constraint is dropped by: its name, or for an unnamed one its column list.
     */
    final ObjectName constraintOname;

    /**
     * The name of the constraint's index; an ALTER INDEX ... RENAME changes it.
     */
    ObjectName indexOname;

    /**
     * The constraint's columns in the order written.
     */
    final List<ObjectName> columnOnames;

    final boolean isClustered;

    SAUniqueConstraint(String ownerName, String tableName,
                       String constraintName, String indexName,
                       List<ObjectName> columnOnames, boolean isClustered) {
        this.tableOname = OwnedObjectName.getInstance(ownerName, tableName);
        this.constraintOname = ObjectName.getInstance(constraintName);
        // Kept apart from constraintOname, so renaming the index leaves the name the constraint is
        // dropped by unchanged.
        this.indexOname = ObjectName.getInstance(indexName);
        this.columnOnames = columnOnames;
        this.isClustered = isClustered;
    }
}
