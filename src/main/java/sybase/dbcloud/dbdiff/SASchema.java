/*
 * Collects the parsed statements of one SQL Anywhere schema and later turns them into named object
 * definitions. Each add method wraps a parsed piece of SQL in a statement object, stamps it with
 * the SETUSER text in effect at that moment, and files it under its statement type and object
 * name. Once a caller has marked statements identical and set the matching flag, the identical and
 * diff accessors split each type's statements by SAStatement.isIdentical(), and the
 * primary-statement lookups use the same split. getObjectMap walks every ObjectGroup, gathers the
 * SQL of the statement types it lists along with related rename, comment and source statements,
 * and caches the frozen result.
 */
package sybase.dbcloud.dbdiff;

import com.sybase.util.Dbg;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// SQL Anywhere database schema.
//
// Statements are stored per statement type and keyed by object name.
//
// The object map is a 2D container correlating object groups and object names
// with definitions.  It is built lazily only when object definitions are
// required: the statements of interest are collected by object name in a
// working map, which is then used to build new (unmodifiable) maps for each
// object group.
//
class SASchema {
    // Matches a Java class name followed by an end-of line character.
    private static final Pattern JAVA_CLASS_NAME_PATTERN =
        Pattern.compile("\\A-- class: (\\S+)" + Dbdiff.LINE_SEPARATOR,
                        Pattern.CASE_INSENSITIVE);

    // Compares ObjectName instances for the working map.
    private static final Comparator<ObjectName> WORKING_MAP_COMPARATOR =
        new WorkingMapComparator();

    // This makes certain multi-statement object definitions easier to read.
    private static final String STR_INDENT = "    ";

    // One map per StatementType containing mappings from ObjectName to
    // SAStatement.
    private final Map<StatementType, Map<ObjectName, SAStatement>> stmtMap =
        new EnumMap<StatementType, Map<ObjectName, SAStatement>>(StatementType.class);

    // The SETUSER statement that applies to statements added subsequently.
    private String currentSetuser;

    // This is initially false.  Some accessors require it be true.
    private boolean hasMarkedIdenticalStatements;

    // Maps object groups and object names to ObjectDefinition.
    // It is built lazily.  See getObjectMap().
    private Map<ObjectGroup, Map<ObjectName, ObjectDefinition>> objectMap;

    //============================================================================

    SASchema() {
        // Every StatementType gets its own empty LinkedHashMap up front, so the accessors can call
        // stmtMap.get(stype) without a null check and each type keeps its statements in insertion
        // order.
        for (StatementType stype: StatementType.values()) {
            stmtMap.put(stype,
                        new LinkedHashMap<ObjectName, SAStatement>());
        }

        // The empty string means no SETUSER is in effect; the add methods pass whatever value is
        // current into each statement they build.
        currentSetuser = "";
    }

    //============================================================================

    // The _Statements_ methods return statements in the order in which they were
    // added.
    // The _Statement_ methods search by object name.
    //
    Collection<SAStatement> getStatements(StatementType stype) {
        return stmtMap.get(stype).values();
    }

    /**
     * Builds a new LinkedHashSet of the statements of this type whose isIdentical() is true, in
     * insertion order; the assertion only checks that marking has happened when assertions are
     * enabled.
     */
    Collection<SAStatement> getIdenticalStatements(StatementType stype) {
        assert hasMarkedIdenticalStatements;
        Collection<SAStatement> result = new LinkedHashSet<SAStatement>();
        for (SAStatement stmt: stmtMap.get(stype).values()) {
            if (stmt.isIdentical()) {
                result.add(stmt);
            }
        }
        return result;
    }

    /**
     * Returns the complement of getIdenticalStatements for the same type: every statement of the
     * type falls into exactly one of the two results.
     */
    Collection<SAStatement> getDiffStatements(StatementType stype) {
        assert hasMarkedIdenticalStatements;
        Collection<SAStatement> result = new LinkedHashSet<SAStatement>();
        for (SAStatement stmt: stmtMap.get(stype).values()) {
            if (! stmt.isIdentical()) {
                result.add(stmt);
            }
        }
        return result;
    }

    /**
     * Returns null when no statement of this type was added under the name.
     */
    SAStatement getStatement(StatementType stype, ObjectName oname) {
        return stmtMap.get(stype).get(oname);
    }

    /**
     * Returns null both when the name is absent and when the statement exists but is not marked
     * identical.
     */
    SAStatement getIdenticalStatement(StatementType stype, ObjectName oname) {
        assert hasMarkedIdenticalStatements;
        SAStatement result = stmtMap.get(stype).get(oname);
        return ((result != null) && result.isIdentical()) ? result : null;
    }

    /**
     * Returns null both when the name is absent and when the statement exists but is marked
     * identical.
     */
    SAStatement getDiffStatement(StatementType stype, ObjectName oname) {
        assert hasMarkedIdenticalStatements;
        SAStatement result = stmtMap.get(stype).get(oname);
        return ((result != null) && (! result.isIdentical())) ? result : null;
    }

    String getCurrentSetuser() {
        return currentSetuser;
    }

    /**
     * A bare SETUSER, compared after trimming, resets to no user: "  SETUSER \n" gives "". Any
     * other text, such as "SETUSER u1  ", is kept with only its trailing whitespace removed,
     * giving "SETUSER u1".
     */
    void setCurrentSetuser(String setuser) {
        currentSetuser = (setuser.trim().equals("SETUSER"))
                         ? ""
                         : Utils.stripTrailingWhitespace(setuser);
    }

    boolean hasMarkedIdenticalStatements() {
        return hasMarkedIdenticalStatements;
    }

    void setHasMarkedIdenticalStatements(boolean hasMarkedIdenticalStatements) {
        this.hasMarkedIdenticalStatements = hasMarkedIdenticalStatements;
    }

    /**
     * The statement is stored under its own oname within its type's map. A later statement with an
     * equal name replaces the earlier one in the map.
     */
    void addStatement(final SAStatement stmt) {
        assert stmt.oname != null;

        StatementType stype = stmt.stype;
        SAStatement old;
        old = stmtMap.get(stype).put(stmt.oname, stmt);

        // These statement types may replace an existing statement.
        switch(stype) {
        // Repeats are accepted only for these two types; for every other type, the assertion
        // expects the name to be new.
        case GRANT_CONNECT:
        case CALL_SA_UNLOAD_DEFINE_CAPABILITY:
            // Do nothing
            break;
        default:
            assert old == null;
        }
    }

    /**
     * Precondition: a statement of the same type and name must already be stored; it is removed by
     * name, not by identity.
     */
    void removeStatement(final SAStatement stmt) {
        assert stmt.oname != null;

        StatementType stype = stmt.stype;
        SAStatement old;
        old = stmtMap.get(stype).remove(stmt.oname);

        assert old != null;
    }

    // Overloaded method to add an SAStatement instance to stmtMap.
    void addStatement(StatementType stype, ObjectType otype, ObjectName oname,
                      ObjectName poname, String sql, Object userData) {
        // The current SETUSER text is captured when the statement is built, so later calls to
        // setCurrentSetuser do not affect it.
        SAStatement stmt = new SAStatement(this, stype, otype, oname, poname,
                                           sql, userData, currentSetuser);

        addStatement(stmt);
    }

    // Overloaded method to add an SAInstallExternalObjectStatement instance to
    // stmtMap.
    void addInstallExternalObjectStatement(String sql,
                                           final List<String> exobj) {
        StatementType stype = StatementType.INSTALL_EXTERNAL_OBJECT;


        Matcher matcher;

        // stype.pattern must capture two groups: group 1 is the object name and group 2 is the
        // kind.
        matcher = stype.pattern.matcher(sql);
        boolean found = matcher.find();
        assert found;
        assert(matcher.groupCount() == 2);

        String oname_string = matcher.group(1);
        String kind = matcher.group(2);
        // The raw matched text is also passed on unchanged as oname_string, alongside the parsed
        // ObjectName.
        ObjectName oname = ObjectName.getInstance(oname_string);

        ObjectType otype = ObjectType.EXTERNAL_ENVIRONMENT_OBJECT;

        ObjectName poname = null;

        // No SQL text or user data is stored; the kind, the raw name and the exobj lines carry the
        // statement's content.
        SAStatement stmt =
            new SAInstallExternalObjectStatement(this,
                                                 stype,
                                                 otype,
                                                 oname,
                                                 poname,
                                                 null,
                                                 null,
                                                 currentSetuser,
                                                 kind,
                                                 oname_string,
                                                 exobj);


        addStatement(stmt);
    }

    void addInstallJavaClassStatement(final List<String> files) {
        StatementType stype = StatementType.INSTALL_JAVA;
        ObjectType otype = ObjectType.JAVA_CLASS;

        Matcher matcher;

        // Only the first file string is examined. It must begin with "-- class: " followed by a
        // non-space name and Dbdiff.LINE_SEPARATOR, matched case-insensitively, so "-- CLASS:
        // com.x.Y" plus the separator yields the class name com.x.Y.
        matcher = JAVA_CLASS_NAME_PATTERN.matcher(files.get(0));
        boolean found = matcher.find();
        assert found;
        assert matcher.groupCount() == 1;
        String cls_name = matcher.group(1);
        ObjectName oname = ObjectName.getInstance(cls_name);

        ObjectName poname = null;

        SAStatement stmt =
            new SAInstallJavaClassStatement(this,
                                            stype,
                                            otype,
                                            oname,
                                            poname,
                                            null,
                                            null,
                                            currentSetuser,
                                            files);

        addStatement(stmt);
    }

    void addInstallJarFileStatement(String sql, final List<String> files) {
        StatementType stype = StatementType.INSTALL_JAVA_UPDATE_JAR;
        ObjectType otype = ObjectType.JAVA_JAR;
        Matcher sql_matcher;
        Matcher matcher;

        // The jar name comes from group 1 of the SQL match, and the class name comes from the
        // header of the first file string.
        sql_matcher = stype.pattern.matcher(sql);
        matcher = JAVA_CLASS_NAME_PATTERN.matcher(files.get(0));

        boolean sqlFound = sql_matcher.find();
        assert sqlFound;
        assert sql_matcher.groupCount() == 1;

        String oname_string = sql_matcher.group(1);

        boolean found = matcher.find();
        assert found;
        assert matcher.groupCount() == 1;

        String fname = matcher.group(1);
        ObjectName oname = ObjectName.getInstance(oname_string);
        // The cast relies on every INSTALL_JAVA_UPDATE_JAR entry being an
        // SAInstallJarFileStatement, which holds because only this method adds that type.
        SAInstallJarFileStatement stmt =
                (SAInstallJarFileStatement)getStatement(stype, oname);
        Map<String, List<String>> setByteCodeSQLsMap;

        // An existing jar statement is updated in place.
        if (stmt != null) {
            setByteCodeSQLsMap = stmt.setByteCodeSQLsMap;
        } else {
            // A TreeMap ordered by Dbdiff.COLLATOR keeps a jar's classes sorted by class name,
            // whatever order they arrive in.
            setByteCodeSQLsMap =
                    new TreeMap<String, List<String>>(Dbdiff.COLLATOR);
            stmt = new SAInstallJarFileStatement(this,
                                                 stype,
                                                 otype,
                                                 oname,
                                                 null,
                                                 null,
                                                 null,
                                                 currentSetuser,
                                                 setByteCodeSQLsMap);
            addStatement(stmt);
        }

        // The class file strings are keyed by class name inside the jar, so a second list for the
        // same class in the same jar replaces the first.
        setByteCodeSQLsMap.put(fname, files);
    }

    void addUnhandledStatement(final String sql) {
        StatementType stype = StatementType.UNHANDLED;
        // Unhandled statements have no parsed name, so the key is derived from the SQL text
        // itself.
        ObjectName oname = UnhandledObjectName.getInstance(sql);

        ObjectType otype = null;
        ObjectName poname = null;
        Object userData = null;

        SAStatement stmt = new SAStatement(this,
                                           stype,
                                           otype,
                                           oname,
                                           poname,
                                           sql,
                                           userData,
                                           currentSetuser);

        addStatement(stmt);
    }

    // Assertions:
    // - stmt.stype.isPrimary is false.
    //
    SAStatement getPrimaryDiffStatement(SAStatement stmt) {
        // The primary statement type is chosen from the object type, and the lookup uses the
        // parent name poname. A non-primary statement therefore finds the primary statement that
        // defines its parent object, or null if that parent is missing or has the other identical
        // state.
        assert(! stmt.stype.isPrimary);
        StatementType primary_stype =
            StatementType.getPrimaryStatementType(stmt.otype);
        return getDiffStatement(primary_stype, stmt.poname);
    }

    /**
     * Identical counterpart of getPrimaryDiffStatement, with the same assertion on
     * stmt.stype.isPrimary and the same lookup by poname.
     */
    SAStatement getPrimaryIdenticalStatement(SAStatement stmt) {
        assert(! stmt.stype.isPrimary);
        StatementType primary_stype =
            StatementType.getPrimaryStatementType(stmt.otype);
        return getIdenticalStatement(primary_stype, stmt.poname);
    }

    // Assertions:
    // - stmt.stype.isPrimary is false.
    SAStatement getPrimaryStatement(SAStatement stmt) {
        // Looks up the parent regardless of identical marking, so it needs no prior marking.
        assert(! stmt.stype.isPrimary);
        StatementType primary_stype =
            StatementType.getPrimaryStatementType(stmt.otype);
        return getStatement(primary_stype, stmt.poname);
    }

    // Return an object map associating object names with object definitions
    // for each ObjectGroup.
    // This is a lazy build method; the map is built the first time that this
    // method is called.
    //
    Map<ObjectGroup, Map<ObjectName, ObjectDefinition>> getObjectMap() {
        // After the first build the cached map is returned, so statements added or removed later
        // are not reflected in it.
        if (objectMap != null) {
            return objectMap;
        }
        // An EnumMap keeps the groups in ObjectGroup declaration order.
        Map<ObjectGroup, Map<ObjectName, ObjectDefinition>> outerMap =
                new EnumMap<ObjectGroup, Map<ObjectName, ObjectDefinition>>(ObjectGroup.class);
        // Iterate through each object group to build definitions.
        final Map<ObjectName, Map<StatementType, Map<ObjectName, List<String>>>> workingMap =
                new TreeMap<ObjectName, Map<StatementType, Map<ObjectName, List<String>>>>(WORKING_MAP_COMPARATOR);
        // A single working map, sorted by WORKING_MAP_COMPARATOR, is reused for every group and is
        // cleared at the end of each pass; the assertion below checks that it is empty at the
        // start.
        for (ObjectGroup ogroup: ObjectGroup.values()) {
            // This outer loop builds a working map that's used to build the definition map for
            // each iteration; the first key is the candidate object name, the second key is the
            // statement type, and the third key is the statement's object name.

            assert workingMap.isEmpty();
            for (ObjectGroup.StatementTypeWithFlags stmtAndFlags: ogroup.stypesWithFlags) {
                StatementType stype = stmtAndFlags.stype;
                Set<ObjectGroup.Flags> flags = stmtAndFlags.flags;
                // For each statement type the group lists, in list order, each statement of that
                // type is visited in insertion order.
                for (SAStatement stmt: getStatements(stype)) {
                    // With GRANTEE, grants are filed under each grantee's name rather than under
                    // the granted object, so a user's definition collects the permissions granted
                    // to that user.
                    if (flags.contains(ObjectGroup.Flags.GRANTEE)) {
                        assert ogroup == ObjectGroup.USER;
                        assert stype == StatementType.GRANT_PERMS;
                        // The statement is a SAGrantPermsStatement instance, the grantee
                        // name is keyed in the grantSQLsMap or grantColumnSQLsMap
                        // instances, and the grant SQL is the map value.
                        SAGrantPermsStatement real_stmt = (SAGrantPermsStatement)stmt;
                        // Both table-level and column-level grant entries contribute. Inside the
                        // grantee's entry they share one SQL list keyed by this statement's type
                        // and name, so table grants come before column grants.
                        for (Map.Entry<SAGrantPermsStatement.GrantPermsKey, String> entry:
                             real_stmt.grantSQLsMap.entrySet()) {
                            String granteeName = entry.getKey().granteeName;
                            String sql = entry.getValue();
                            List<String> sqls = getSQLs(workingMap,
                                                        ObjectName.getInstance(granteeName),
                                                        stmt);
                            sqls.add(sql);
                        }
                        for (Map.Entry<SAGrantPermsStatement.GrantColumnPermsKey, String> entry:
                             real_stmt.grantColumnSQLsMap.entrySet()) {
                            String granteeName = entry.getKey().granteeName;
                            String sql = entry.getValue();
                            List<String> sqls = getSQLs(workingMap,
                                                        ObjectName.getInstance(granteeName),
                                                        stmt);
                            sqls.add(sql);
                        }
                    } else {
                        ObjectName oname;
                        // A null candidate name means the statement does not belong to this group,
                        // and it is skipped.
                        oname = stype.getCandidateObjectName(ogroup, flags, stmt);
                        if (oname != null) {
                            List<String> sqls = getSQLs(workingMap, oname, stmt);
                            // With PRIMARY_KEY_ONLY, a CREATE TABLE statement contributes only SQL
                            // synthesized from its primary key, not its own text: an ALTER TABLE
                            // ... ADD built from the table's oname and pkey.sql, plus a COMMENT ON
                            // PRIMARY KEY when pkey.comment is non-empty.
                            if (flags.contains(ObjectGroup.Flags.PRIMARY_KEY_ONLY)) {
                                assert(ogroup == ObjectGroup.INDEX);
                                assert(stype == StatementType.CREATE_TABLE || stype == StatementType.CREATE_GLOBAL_TEMPORARY_TABLE);
                                // stmt is a CREATE TABLE statement that contains an instance of
                                // SAPrimaryKey, which is used to create an ALTER TABLE and
                                // COMMENT ON PRIMARY KEY statements.
                                SATable sa_table = (SATable)stmt.userData;
                                SAPrimaryKey pkey = sa_table.pkey;
                                assert pkey != null;

                                String sql = "ALTER TABLE " + sa_table.oname + " ADD " + pkey.sql;
                                sqls.add(sql);
                                if (!pkey.comment.isEmpty()) {
                                    sql = "COMMENT ON PRIMARY KEY ON " + sa_table.oname + " IS " + pkey.comment;
                                    sqls.add(sql);
                                }
                            } else if (stmt instanceof SACompoundStatement) {
                                // Compound statements contribute each of their SQL pieces as a
                                // separate list entry, fetched with getSQLs(true).
                                for (String sql: ((SACompoundStatement)stmt).getSQLs(true)) {
                                    sqls.add(sql);
                                }
                            } else {
                                sqls.add(stmt.sql);
                            }

                            // The rename statement is looked up under the same name as stmt and is
                            // appended after the definition, so it follows the statement that
                            // creates the object; if none exists, nothing is added.
                            if (flags.contains(ObjectGroup.Flags.UNIQUE_CONSTRAINT_RENAME_INDEX)) {
                                StatementType real_stype = StatementType.ALTER_INDEX_RENAME;
                                SAStatement real_stmt = getStatement(real_stype, stmt.oname);
                                if (real_stmt != null) {
                                    sqls.add(real_stmt.sql);
                                }
                            }
                            // Same pattern as the index rename: a matching constraint rename, if
                            // present, is appended after the foreign key definition.
                            if (flags.contains(ObjectGroup.Flags.FOREIGN_KEY_RENAME_CONSTRAINT)) {
                                StatementType real_stype = StatementType.ALTER_TABLE_RENAME_CONSTRAINT;
                                SAStatement real_stmt = getStatement(real_stype, stmt.oname);
                                if (real_stmt != null) {
                                    sqls.add(real_stmt.sql);
                                }
                            }
                            // A missing comment statement simply adds nothing; a present one is
                            // appended after the definition and after any rename.
                            if (flags.contains(ObjectGroup.Flags.COMMENT)) {
                                // Comments are keyed by the object's comment keywords and name.
                                ObjectName real_oname = ObjectName.getInstance(stmt.otype.sqlKeywordsForComment+ ' ' + stmt.oname);
                                StatementType real_stype = StatementType.COMMENT;
                                SAStatement real_stmt = getStatement(real_stype, real_oname);
                                if (real_stmt != null) {
                                    sqls.add(real_stmt.sql);
                                }
                            }
                            // A matching SOURCE statement is appended last, after any comment.
                            if (flags.contains(ObjectGroup.Flags.SOURCE)) {
                                // Sources are keyed by the object's comment keywords and name.
                                ObjectName real_oname = ObjectName.getInstance(stmt.otype.sqlKeywordsForComment + ' ' + stmt.oname);
                                StatementType real_stype = StatementType.SOURCE;
                                SAStatement real_stmt = getStatement(real_stype, real_oname);
                                if (real_stmt != null) {
                                    sqls.add(real_stmt.sql);
                                }
                            }
                        }
                    }
                }
            }

            // Write the inner map
            outerMap.put(ogroup, Collections.unmodifiableMap(buildInnerMap(ogroup, workingMap)));
            // Clearing the map lets the next group start empty; outerMap already holds the frozen
            // inner map built from it.
            workingMap.clear();
        }
        // Both the outer map and each inner map are unmodifiable, and the result is cached in
        // objectMap for later calls.
        return (objectMap = Collections.unmodifiableMap(outerMap));
    }

    /**
     * Walks the three levels of the working map (candidate name, statement type, statement name)
     * and creates any missing level on demand. It returns the live list so the caller can append
     * to it.
     */
    private List<String> getSQLs(final Map<ObjectName, Map<StatementType, Map<ObjectName, List<String>>>> workingMap,
                                 ObjectName oname,
                                 SAStatement stmt) {
        Map<StatementType, Map<ObjectName, List<String>>> middleMap;
        if ((middleMap = workingMap.get(oname)) == null) {
            // A LinkedHashMap keeps statement types in the order they were first seen for this
            // candidate.
            middleMap = new LinkedHashMap<StatementType, Map<ObjectName, List<String>>>();
            workingMap.put(oname, middleMap);
        }
        StatementType stype = stmt.stype;
        Map<ObjectName, List<String>> innerMap;
        innerMap = middleMap.get(stype);
        if (innerMap == null) {
            // A TreeMap sorts a candidate's statements of one type by ObjectName's natural order,
            // not by insertion order.
            innerMap = new TreeMap<ObjectName, List<String>>();
            middleMap.put(stype, innerMap);
        }
        ObjectName key = stmt.oname;
        List<String> sqls;
        sqls = innerMap.get(key);
        if (sqls == null) {
            sqls = new ArrayList<String>();
            innerMap.put(key, sqls);
        }
        return sqls;
    }

    /**
     * Flattens each candidate's SQL into one list: statement types in first-seen order, then
     * statement names in sorted order, then each list in append order. The subgroup is derived
     * from that flattened list.
     */
    private Map<ObjectName, ObjectDefinition> buildInnerMap(ObjectGroup ogroup,
                final Map<ObjectName, Map<StatementType, Map<ObjectName, List<String>>>> workingMap) {
        // The definitions are keyed in ObjectName's natural order; the working map instead uses
        // the case-insensitive, component-wise comparator.
        Map<ObjectName, ObjectDefinition> innerMap = new TreeMap<ObjectName, ObjectDefinition>();
        for (Map.Entry<ObjectName, Map<StatementType, Map<ObjectName, List<String>>>> entry: workingMap.entrySet()) {
            ObjectName oname = entry.getKey();
            List<String> sqls = new ArrayList<String>();
            for (Map<ObjectName, List<String>> map: entry.getValue().values()) {
                for (List<String> sqls2: map.values()) {
                    sqls.addAll(sqls2);
                }
            }

            // Add an object definition.
            innerMap.put(oname, new ObjectDefinition(oname, ogroup, ObjectSubgroup.getObjectSubgroup(ogroup, sqls), sqls));
        }
        return Collections.unmodifiableMap(innerMap);
    }


    /**
     * Prints each group's name, then each object's sqlName and displayName, then each SQL split
     * into lines and indented twice. Only the last line of each SQL gets a trailing ";", so "A" +
     * separator + "B" prints "A" and "B;". String.split treats LINE_SEPARATOR as a regular
     * expression.
     */
    public static void dumpObjectMap(Map<ObjectGroup, Map<ObjectName, ObjectDefinition>> objectMap) {
        Dbg.println("-------- SASchema object map dump: Begin -------------------------------");
        for (Map.Entry<ObjectGroup, Map<ObjectName, ObjectDefinition>> outerEntry:
             objectMap.entrySet()) {
            ObjectGroup ogroup =  outerEntry.getKey();
            Map<ObjectName, ObjectDefinition> map = outerEntry.getValue();
            Dbg.println(ogroup.name());
            for (Map.Entry<ObjectName, ObjectDefinition> entry: map.entrySet()) {
                ObjectName oname = entry.getKey();
                ObjectDefinition objectDef = entry.getValue();
                Dbg.println(STR_INDENT + oname.sqlName);
                Dbg.println(STR_INDENT + oname.displayName);
                for (String def: objectDef.sqls) {
                    String[] lines = def.split(Dbdiff.LINE_SEPARATOR);
                    int length =  lines.length;
                    for (int i = 0; i < length; i++) {
                        Dbg.println(STR_INDENT + STR_INDENT + lines[i] +
                                    (i < (length - 1) ? "" : ";"));
                    }
                }
            }
        }
        Dbg.println("-------- SASchema object map dump: End ---------------------------------");
    }

    //============================================================================

    static class WorkingMapComparator implements Comparator<ObjectName> {
        /**
         * Compares names component by component, ignoring case, and orders a name that is a prefix
         * of another first: [a] against [A, b] ties on the first component, then 1 < 2 gives -1.
         * Names whose components match ignoring case compare as 0, so the working map merges them
         * into one entry.
         */
        @Override
        public int compare(ObjectName o1, ObjectName o2) {
            // An identical reference short-circuits to equality without walking the components.
            if (o1 == o2) {
                return 0;
            }
            int s1 = o1.components.size();
            int s2 = o2.components.size();
            int s = Math.min(s1, s2);
            int result;
            for (int i = 0; i < s; i++) {
                result = o1.components.get(i).compareToIgnoreCase(o2.components.get(i));
                if (result != 0) {
                    return result;
                }
            }
            // When the shared components are equal, only the component counts decide the order.
            return (s1 == s2) ? 0 : ((s1 < s2) ? -1 : 1);
        }
    }
}
