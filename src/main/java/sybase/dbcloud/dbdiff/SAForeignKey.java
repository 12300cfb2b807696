package sybase.dbcloud.dbdiff;

import java.util.List;

/**
 * A foreign key of a table (the foreign table) that references another (the primary table).
 */
class SAForeignKey extends SAObject {
    /**
     * The name of the key's index, by which it is dropped.
     */
    final ObjectName indexOname;

    /**
     * The constraint's name; an ALTER TABLE ... RENAME CONSTRAINT changes it.
     */
    ObjectName constraintOname;

    final OwnedObjectName foreignTableOname;
    final List<ObjectName> foreignColumnOnames;
    final OwnedObjectName primaryTableOname;
    final List<ObjectName> primaryColumnOnames;
    /**
     * Read by SAIndex.uncluster, which makes the key's index nonclustered on the foreign table.
     */
    final boolean isClustered;

    SAForeignKey(String indexName, String constraintName,
                 String foreignOwnerName, String foreignTableName,
                 List<ObjectName> foreignColumnOnames,
                 String primaryOwnerName, String primaryTableName,
                 List<ObjectName> primaryColumnOnames,
                 boolean isClustered) {
        this.indexOname = ObjectName.getInstance(indexName);
        // Index and constraint names are kept apart. A rename changes only constraintOname, which
        // is why that field alone is not final, while the key is still dropped by indexOname.
        this.constraintOname = ObjectName.getInstance(constraintName);
        this.foreignTableOname = OwnedObjectName.getInstance(foreignOwnerName, foreignTableName);
        this.foreignColumnOnames = foreignColumnOnames;
        this.primaryTableOname = OwnedObjectName.getInstance(primaryOwnerName, primaryTableName);
        this.primaryColumnOnames = primaryColumnOnames;
        this.isClustered = isClustered;
    }
}
