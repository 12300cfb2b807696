package sybase.dbcloud.dbdiff;

/**
 * A synchronization subscription of a MobiLink user to a publication.
 */
class SAMobiLinkSubscription extends SAMobiLinkSettings {
    /**
     * The publication subscribed to, built from its owner's name and its own.
     */
    final OwnedObjectName publicationOname;
    final ObjectName mobiLinkUserOname;

    /**
     * The subscription's name; it is moved to a temporary name while another subscription takes
     * it.
     */
    ObjectName subscriptionOname;

    /**
     * The SCRIPT VERSION string literal, or null.
     */
    final String scriptVersion;

    /**
     * Set once this run's script has renamed the subscription.
     */
    boolean hasBeenRenamed;

    /**
     * The TYPE, ADDRESS and OPTION clauses go to SAMobiLinkSettings as written; scriptVersion is
     * kept as the literal, or null.
     */
    SAMobiLinkSubscription(String publicationOwnerName, String publicationName,
                           String mobiLinkUserName, String subscriptionName,
                           String scriptVersion,
                           String type, String address, String options) {
        super(type, address, options);
        this.publicationOname = OwnedObjectName.getInstance(publicationOwnerName, publicationName);
        this.mobiLinkUserOname = ObjectName.getInstance(mobiLinkUserName);
        this.subscriptionOname = ObjectName.getInstance(subscriptionName);
        this.scriptVersion = scriptVersion;
    }
}
