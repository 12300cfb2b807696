package sybase.dbcloud.dbdiff;

import java.util.Collection;

/**
 * A text index of a table or materialized view.
 */
class SATextIndex extends SAObject {
    /**
     * The table or materialized view the index is on; isOnMaterializedView tells which.
     */
    final OwnedObjectName objectOname;
    final ObjectName textIndexOname;
    final Collection<ObjectName> columnOnames;
    /**
     * The text configuration the index uses, by owner and name.
     */
    final OwnedObjectName textConfigurationOname;
    final boolean isOnMaterializedView;

    SATextIndex(String ownerName, String objectName, String indexName,
                Collection<ObjectName> columnOnames,
                String configurationOwnerName, String configurationName,
                boolean isOnMaterializedView) {
        this.objectOname = OwnedObjectName.getInstance(ownerName, objectName);
        this.textIndexOname = ObjectName.getInstance(indexName);
        // Kept as given, not copied.
        this.columnOnames = columnOnames;
        this.textConfigurationOname = OwnedObjectName.getInstance(configurationOwnerName, configurationName);
        this.isOnMaterializedView = isOnMaterializedView;
    }
}
