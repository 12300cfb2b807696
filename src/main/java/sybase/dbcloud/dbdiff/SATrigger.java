package sybase.dbcloud.dbdiff;

/**
 * A trigger of a table or view.
 */
class SATrigger extends SAObject {
    /**
     * The table or view the trigger belongs to; isOnView tells which.
     */
    final OwnedObjectName objectOname;
    final boolean isOnView;

    SATrigger(String ownerName, String objectName, String triggerName, boolean isOnView) {
        this.objectOname = OwnedObjectName.getInstance(ownerName, objectName);
        this.isOnView = isOnView;
    }
}
