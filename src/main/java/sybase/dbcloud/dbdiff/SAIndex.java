package sybase.dbcloud.dbdiff;

import java.io.IOException;
import java.util.EnumSet;
import java.util.List;

/**
 * An index of a table or materialized view, and the unclustering that must come before a clustered
 * index, key or constraint is created.
 */
class SAIndex extends SAObject {
    final OwnedObjectName objectOname;
    final ObjectName indexOname;
    final List<ObjectName> columnOnames;
    final boolean isClustered;
    final boolean isOnMaterializedView;

    SAIndex(String ownerName, String objectName, String indexName,
            List<ObjectName> columnOnames, boolean isClustered,
            boolean isOnMaterializedView) {
        this.objectOname = OwnedObjectName.getInstance(ownerName, objectName);
        this.indexOname = ObjectName.getInstance(indexName);
        this.columnOnames = columnOnames;
        this.isClustered = isClustered;
        this.isOnMaterializedView = isOnMaterializedView;
    }

    /**
     * Makes the clustered index of a table nonclustered, whether it is the primary key's, a unique
     * constraint's, a foreign key's or an index's, so that another can be clustered.
     */
    static void unclusterTable(Dbdiff driver, SASchema schema,
            OwnedObjectName tableOname) throws IOException {
        uncluster(driver, schema, tableOname);
    }

    /**
     * Makes every clustered index of the table or materialized view that has not been dropped
     * nonclustered.
     */
    static void uncluster(Dbdiff driver, SASchema schema,
            OwnedObjectName objectOname) throws IOException {
        // Each statement is ALTER INDEX <name> ON <object> NONCLUSTERED. The primary key's uses
        // PRIMARY KEY in place of the name, and a foreign key's uses FOREIGN KEY <index name>.
        final String onObject = " ON " + objectOname + " NONCLUSTERED";
        // The object may be a base or a global temporary table. A null result, or a dropped table,
        // writes nothing for the primary key.
        for (StatementType stype : EnumSet.of(StatementType.CREATE_TABLE,
                StatementType.CREATE_GLOBAL_TEMPORARY_TABLE)) {
            SAStatement cat = schema.getStatement(stype, objectOname);
            if (cat != null && !cat.hasBeenDropped()) {
                SATable table = (SATable)cat.userData;
                // A primary key dropped on its own is skipped even while its table stands.
                if (table.pkey != null && table.pkey.isClustered
                        && !table.pkeyHasBeenDropped) {
                    driver.writeStatement("ALTER INDEX PRIMARY KEY" + onObject);
                }
            }
        }
        // Every unique constraint in the schema is scanned and matched by table, so the cost grows
        // with the schema, not with the table.
        for (StatementType stype : EnumSet.of(StatementType.ALTER_TABLE_ADD_UNIQUE,
                StatementType.ALTER_TABLE_ADD_CONSTRAINT_UNIQUE)) {
            for (SAStatement cat : schema.getStatements(stype)) {
                // The userData of these statement types must be an SAUniqueConstraint, or the cast
                // throws.
                SAUniqueConstraint con = (SAUniqueConstraint)cat.userData;
                if (!cat.hasBeenDropped() && con.isClustered
                        && con.tableOname.equals(objectOname)) {
                    driver.writeStatement("ALTER INDEX " + con.indexOname + onObject);
                }
            }
        }
        // Only keys held by this object count, not keys that reference it.
        for (SAStatement cat : schema.getStatements(
                StatementType.ALTER_TABLE_ADD_FOREIGN_KEY)) {
            SAForeignKey fkey = (SAForeignKey)cat.userData;
            if (!cat.hasBeenDropped() && fkey.isClustered
                    && fkey.foreignTableOname.equals(objectOname)) {
                driver.writeStatement("ALTER INDEX FOREIGN KEY " + fkey.indexOname + onObject);
            }
        }
        for (SAStatement cat : schema.getStatements(StatementType.CREATE_INDEX)) {
            SAIndex ix = (SAIndex)cat.userData;
            if (!cat.hasBeenDropped() && ix.isClustered
                    && ix.objectOname.equals(objectOname)) {
                driver.writeStatement("ALTER INDEX " + ix.indexOname + onObject);
            }
        }
    }
}
