package sybase.dbcloud.dbdiff;

// One statement of a reload script, filed in an SASchema under its statement
// type and object name, with the flags that a diff and a script run set on it.
//
class SAStatement {
    final StatementType stype;
    final ObjectType otype;
    final ObjectName oname;
    // The name of the object's primary statement, or null.
    final ObjectName poname;
    // The statement's SQL without trailing white space, or null when a
    // subclass builds its SQL from its own parts.
    final String sql;
    final Object userData;
    // The SETUSER statement in force where the statement was read, or "".
    final String setuser;

    /**
     * All flags start false; a diff and a script run set them through the accessors below.
     */
    private boolean identical;
    private boolean toBeReexecuted;
    private boolean toBeDropped;
    private boolean toBeAlteredByDropAndRecreate;
    private boolean hasBeenDropped;

    SAStatement(SASchema schema, StatementType stype, ObjectType otype,
                ObjectName oname, ObjectName poname, String sql,
                Object userData, String setuser) {
        this.stype = stype;
        this.otype = otype;
        this.oname = oname;
        this.poname = poname;
        // Stripped so that SQL differing only in trailing white space compares equal.
        this.sql = (sql != null) ? Utils.stripTrailingWhitespace(sql) : null;
        this.userData = userData;
        this.setuser = setuser;
    }

    boolean isIdentical() {
        return identical;
    }

    void setIdentical(boolean identical) {
        this.identical = identical;
    }

    boolean isToBeReexecuted() {
        return toBeReexecuted;
    }

    void setToBeReexecuted(boolean toBeReexecuted) {
        this.toBeReexecuted = toBeReexecuted;
    }

    boolean isToBeDropped() {
        return toBeDropped;
    }

    void setToBeDropped(boolean toBeDropped) {
        this.toBeDropped = toBeDropped;
    }

    void setToBeAlteredByDropAndRecreate(boolean toBeAlteredByDropAndRecreate) {
        this.toBeAlteredByDropAndRecreate = toBeAlteredByDropAndRecreate;
    }

    boolean hasBeenDropped() {
        return hasBeenDropped;
    }

    void setHasBeenDropped(boolean hasBeenDropped) {
        this.hasBeenDropped = hasBeenDropped;
    }

    // Two statements are equal when they define the same object the same
    // way: same kind, type and name, and the same SQL.
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Exact class match, so a subclass statement never equals one of another class even with
        // the same SQL.
        if (obj == null || !obj.getClass().equals(getClass())) {
            return false;
        }
        SAStatement that = (SAStatement)obj;
        // poname, userData, setuser and the flags are left out of equality.
        return stype == that.stype && otype == that.otype
               && oname.equals(that.oname)
               && (sql == null ? that.sql == null : sql.equals(that.sql));
    }

    /**
     * The mutable flags are left out, so a statement keeps its hash, and its place in a hash set,
     * when they change. otype is left out too, which still gives equal statements equal hashes.
     */
    @Override
    public int hashCode() {
        int hash = 17;
        hash = 31 * hash + stype.hashCode();
        hash = 31 * hash + oname.hashCode();
        // A null sql hashes as 0, as equals treats two null SQLs as equal.
        hash = 31 * hash + (sql != null ? sql.hashCode() : 0);
        return hash;
    }
}
