package sybase.dbcloud.dbdiff;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static sybase.dbcloud.dbdiff.StatementType.Constants.*;

/**
 * A table. This can be either a base table, a global temporary table or a
 * proxy table.
 */
class SATable extends SAObject {

    /**
     * A pattern that matches the definition of a column in a CREATE TABLE
     * statement.
     * <p/>
     * Group 1 captures the column name.
     * <p/>
     * Group 2 captures the column data type.
     * <p/>
     * Group 3 captures "NULL" or "NOT NULL".
     * <p/>
     * The optional group 4 captures "INDEX" or "NO INDEX".
     * <p/>
     * The optional group 5 captures the INLINE clause.
     * <p/>
     * The optional group 6 captures the PREFIX clause.
     * <p/>
     * The optional group 7 captures "COMPRESSED".
     * <p/>
     * The optional group 8 captures the DEFAULT clause.
     * <p/>
     * The optional group 9 captures the COMPUTE clause.
     * <p/>
     * Group 10 captures all check constraints.
     */
    static final Pattern PAT_COLUMN = Pattern.compile(
            "\\A   [ ,]" + CAP_DQI                                   // group 1
            + "\\s+" + CAP_DATATYPE                                  // group 2
            + " ((?:NOT )?NULL)"                                     // group 3
            + "( (?:NO )?INDEX)?"                                    // group 4
            + "( INLINE " + REG_NUM + ")?"                           // group 5
            + "( PREFIX " + REG_NUM + ")?"                           // group 6
            + "( COMPRESSED)?"                                       // group 7
            + "( DEFAULT (?:[^']|'[^']*')+?)?"                       // group 8
            + "( COMPUTE \\((?:[^']|'[^']*')+?\\))?"                 // group 9
            + "((?: (?:CONSTRAINT " + REG_DQI + " )?check\\((?:[^']|'[^']*')+?\\))*)" // group 10
            + Dbdiff.LINE_SEPARATOR,
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL
    );

    /**
     * A pattern that matches the primary key definition in a CREATE TABLE
     * statement.
     * <p/>
     * Group 1 captures the primary key constraint name.
     * <p/>
     * Group 2 captures the optional "CLUSTERED".
     * <p/>
     * Group 3 captures the comma-separated list of columns in the primary key
     * constraint.
     */
    static final Pattern PAT_PKEY = Pattern.compile(
            "\\A   ,"
            + "(?:CONSTRAINT " + CAP_DQI + " )?"  // group 1
            + "PRIMARY KEY "             // fixed
            + "(CLUSTERED )?"            // group 2
            + "\\("                      // fixed
            + CAP_DQCNWO1C               // group 3
            + "\\)"                      // fixed
            + ' ' + Dbdiff.LINE_SEPARATOR,
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL
    );

    /**
     * A pattern that matches a CHECK constraint at the table level.
     * <p/>
     * Group 1 captures the constraint name.
     */
    static final Pattern PAT_TABLE_CHECK_CONSTRAINT = Pattern.compile(
            "\\A   ," + // fixed
            "(?:(?:CONSTRAINT " + CAP_DQI + " )?check\\((?:[^']|'[^']*')+?\\))" +
            Dbdiff.LINE_SEPARATOR,
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL
    );

    /**
     * A pattern that matches the PCTFREE clause in a CREATE TABLE statement.
     */
    static final Pattern PAT_PCTFREE = Pattern.compile(
            "\\A   ,PCTFREE " + REG_NUM + Dbdiff.LINE_SEPARATOR,
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL
    );

    /**
     * A pattern that matches the dbspace and encryption status in a CREATE
     * TABLE statement.
     * <p/>
     * Group 1 captures the dbspace.
     * <p/>
     * Group 2 captures the encryption status.
     */
    static final Pattern PAT_DBSPACE_ENCRYPTED = Pattern.compile(
            "\\A\\)" + // fixed
            "( IN " + REG_DQI + ")?" +
            '(' // group 2 start
            + " ENCRYPTED"
            + ")?" // group 2 end
            + Dbdiff.LINE_SEPARATOR,
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /**
     * A pattern that matches the ON COMMIT value of a CREATE GLOBAL TEMPORARY
     * TABLE statement.
     * <p/>
     * Group 1 captures the ON COMMIT value.
     */
    static final Pattern PAT_COMMIT_ACTION = Pattern.compile(
            "\\A\\) " // fixed
            + "("
            + "(?:ON COMMIT " + REG_SK1S + ")"
            + '|'
            + "(?:NOT TRANSACTIONAL" + REG_SK0S + ")"
            + ')'
            + Dbdiff.LINE_SEPARATOR,
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /**
     * A pattern that matches the AT location clause of a CREATE EXISTING
     * TABLE statement.
     */
    static final Pattern PAT_LOCATION = Pattern.compile(
            "\\A\\) " // fixed
            + "AT " + REG_SQS + "(?: LOCAL ONLY)?"
            + Dbdiff.LINE_SEPARATOR,
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /**
     * A pattern that is used to find CHECK constraints on columns.
     * <p/>
     * Group 1 captures the constraint name.
     */
    static final Pattern PAT_COLUMN_CHECK_CONSTRAINT = Pattern.compile(
            "(?:(?:CONSTRAINT " + CAP_DQI + " )?check\\((?:[^']|'[^']*')+?\\))",
            Pattern.CASE_INSENSITIVE);

    /**
     * The table's owner and name.
     */
    final OwnedObjectName oname;

    /**
     * The map from column names to {@link SAColumn}s. This is a
     * {@code LinkedHashMap} in order to preserve column order.
     */
    final Map<ObjectName, SAColumn> columnsMap;

    /**
     * The collection of check constraints on this table.
     */
    final Map<String, SACheckConstraint> checkConstraintsMap;

    /**
     * The table's primary key, or null if the table has no primary key.
     */
    final SAPrimaryKey pkey;

    /**
     * The table's PCTFREE clause, or an empty string if no PCTFREE clause is
     * present in the definition.
     */
    final String pctfree;

    /**
     * The table's dbspace, or an empty string if no dbspace is present in the
     * definition.
     */
    final String dbspace;

    /**
     * The table's commit action, or the empty string if no commit action is
     * present in the definition.
     */
    final String commitAction;

    /**
     * The table's ENCRYPTED clause, or the empty string if no ENCRYPTED
     * clause is present in the definition.
     */
    final String encrypted;

    /**
     * True if this table's primary key, if the pkey field is not null, has
     * been dropped in some generated statement.
     */
    boolean pkeyHasBeenDropped;

    /**
     * Parse the body of a CREATE TABLE, CREATE GLOBAL TEMPORARY TABLE or
     * CREATE EXISTING TABLE statement.
     */
    static SATable parseSQL(String ownerName, String localName, String sql) {
        Map<ObjectName, SAColumn> columnsMap
                = new LinkedHashMap<ObjectName, SAColumn>();
        Map<String, SACheckConstraint> checkConstraintsMap
                = new LinkedHashMap<String, SACheckConstraint>();
        SAPrimaryKey pkey = null;
        String pctfree = "";
        String dbspace = "";
        String commitAction = "";
        String encrypted = "";
        Matcher matcher;
        for (String rest = sql; !rest.isEmpty(); ) {
            // Each pattern is anchored with \A, so a match only ever consumes the start of the
            // remaining text; patterns are tried in a fixed order and the first to match wins. A
            // column line begins with three blanks and a blank or comma, which is what separates
            // it from the table-level clauses that follow.
            if ((matcher = PAT_COLUMN.matcher(rest)).find()) {
                SAColumn c = SAColumn.parseSQL(matcher, matcher.group());
                // Insertion order of this LinkedHashMap is the column order of the statement; the
                // column-order comparison in doAlterBaseOrGbltempTable relies on it.
                columnsMap.put(c.oname, c);
            } else if ((matcher = PAT_PKEY.matcher(rest)).find()) {
                pkey = SAPrimaryKey.parseSQL(ownerName, localName, matcher,
                        matcher.group().substring(4).trim()); // trim leading comma
            } else if ((matcher = PAT_TABLE_CHECK_CONSTRAINT.matcher(rest
                    )).find()) {
                SACheckConstraint check
                        = SACheckConstraint.parseSQL(matcher,
                                matcher.group().substring(4).trim()); // trim leading comma
                // Table checks are keyed by their definition text, not by name, so two tables
                // whose checks differ only in constraint name compare as different definitions; a
                // repeated definition keeps only the last one parsed.
                checkConstraintsMap.put(check.definition, check);
            } else if ((matcher = PAT_PCTFREE.matcher(rest)).find()) {
                pctfree = matcher.group().substring(4).trim(); // trim leading comma
            } else if ((matcher = PAT_DBSPACE_ENCRYPTED.matcher(rest)).find()
                    ) {
                assert matcher.groupCount() == 2;
                dbspace = matcher.group(1);
                // Optional groups that did not participate come back as null; the empty string is
                // stored instead so later equals() calls on these fields never see null.
                dbspace = dbspace == null ? "" : dbspace;
                encrypted = matcher.group(2);
                encrypted = encrypted == null ? "" : encrypted;
                // The closing ")" clause must be the last text in the statement; anything after it
                // would signal a form the patterns do not cover.
                assert rest.substring(matcher.end()).isEmpty();
            } else if ((matcher = PAT_COMMIT_ACTION.matcher(rest)).find()) {
                assert matcher.groupCount() == 1;
                commitAction = matcher.group(1);
                commitAction = commitAction == null ? "" : commitAction;
                assert rest.substring(matcher.end()).isEmpty();
            } else if ((matcher = PAT_LOCATION.matcher(rest)).find()) {
                // The AT location is matched only so it can be consumed; it is not stored, and a
                // changed location is caught by the whole-statement comparison in doAlter.
                assert rest.substring(matcher.end()).isEmpty();
            } else {
                throw new AssertionError(
                        "Unrecognized sql in CREATE TABLE statement: \""
                        + rest + '"');
            }
            // Advancing past the consumed text is what ends the loop; each pattern ends with the
            // line separator, so every iteration removes at least one whole line. Text that none
            // of the patterns matches stops parsing with an AssertionError rather than looping
            // forever.
            rest = rest.substring(matcher.end());
        }
        return new SATable(
                ownerName, localName, columnsMap, checkConstraintsMap, pkey,
                pctfree, dbspace, commitAction, encrypted);
    }

    /**
     * Returns true if the current table must be altered in order to change it
     * to match the comparison table.
     */
    static boolean willAlter(Dbdiff driver,
            SASchema currentCatSchema, SAStatement currentCatTable,
            SASchema comparisonCatSchema, SAStatement comparisonCatTable
            ) throws IOException {
        // Runs the same logic as the real alter with output suppressed; doAlter returns true at
        // the first statement it would have written.
        return doAlter(driver, currentCatSchema, currentCatTable,
                comparisonCatSchema, comparisonCatTable, false);
    }

    /**
     * Alters the current table to match the comparison table, or, if
     * {@code actuallyAlter} is false, only reports whether it must be altered.
     */
    static boolean doAlter(Dbdiff driver,
            SASchema currentCatSchema, SAStatement currentCatTable,
            SASchema comparisonCatSchema, SAStatement comparisonCatTable,
            boolean actuallyAlter
            ) throws IOException {
        SATable currentTable = (SATable)currentCatTable.userData;
        SATable comparisonTable = (SATable)comparisonCatTable.userData;
        assert currentCatTable.stype == comparisonCatTable.stype;
        // Each branch handles one kind of table; the statement types of the two sides must agree,
        // which the assertion above checks.
        switch (currentCatTable.stype) {
            case CREATE_TABLE:
                // A dbspace change cannot be expressed as an ALTER, so it is only reported as a
                // comment showing both definitions, and it does not by itself make willAlter
                // return true; the remaining differences are still applied.
                if (!currentTable.dbspace.equals(comparisonTable.dbspace)
                        ) {
                    if (actuallyAlter) {
                        driver.writeComments(
                                Utils.messageFormat(
                                        "COMMENT_MODIFYING_TABLE_NOT_SUPPORTED",
                                        comparisonCatTable.oname
                                ),
                                Utils.messageFormat("COMMENT_DATABASE_N",
                                        driver.dbName1),
                                driver.prepareStatementForComment(
                                        currentCatTable.sql),
                                Utils.messageFormat("COMMENT_DATABASE_N",
                                        driver.dbName2),
                                driver.prepareStatementForComment(
                                        comparisonCatTable.sql)
                        );
                    }
                }
                return doAlterBaseOrGbltempTable(driver,
                        currentCatSchema, currentCatTable, currentTable,
                        comparisonCatTable, comparisonTable,
                        actuallyAlter);
            case CREATE_GLOBAL_TEMPORARY_TABLE:
                // A changed commit action is likewise only reported as a comment, after which the
                // rest of the table is compared as for a base table.
                if (!currentTable.commitAction.equals(
                        comparisonTable.commitAction)) {
                    if (actuallyAlter) {
                        driver.writeComments(
                                Utils.messageFormat(
                                        "COMMENT_MODIFYING_GBLTEMPTABLE_NOT_SUPPORTED",
                                        comparisonCatTable.oname),
                                Utils.messageFormat("COMMENT_DATABASE_N",
                                        driver.dbName1),
                                driver.prepareStatementForComment(
                                        currentCatTable.sql),
                                Utils.messageFormat("COMMENT_DATABASE_N",
                                        driver.dbName2),
                                driver.prepareStatementForComment(
                                        comparisonCatTable.sql));
                    }
                }
                return doAlterBaseOrGbltempTable(driver,
                        currentCatSchema, currentCatTable, currentTable,
                        comparisonCatTable, comparisonTable,
                        actuallyAlter);
            // For proxy tables, any difference in the statement text leads to a drop and recreate,
            // followed by restoring every non-empty column comment, because the recreated table
            // has none. This branch always returns false, so willAlter never reports a proxy table
            // as needing an ALTER.
            case CREATE_EXISTING_TABLE:
                if (actuallyAlter) {
                    if (!currentCatTable.sql.equals(comparisonCatTable.sql)) {
                        StatementType.AlterAction.DROP_AND_RECREATE.doAlter(
                                driver, currentCatSchema, currentCatTable,
                                comparisonCatSchema, comparisonCatTable);
                        for (SAColumn comparisonColumn
                                : comparisonTable.columnsMap.values()) {
                            if (!comparisonColumn.comment.isEmpty()) {
                                driver.writeStatement(
                                        "COMMENT ON COLUMN "
                                        + comparisonTable.oname + '.'
                                        + comparisonColumn.oname
                                        + " IS " + comparisonColumn.comment);
                            }
                        }
                    } else {
                        for (SAColumn comparisonColumn
                                : comparisonTable.columnsMap.values()) {
                            // The statement text is identical, so both tables have the same
                            // columns and the lookup is expected to find a column.
                            SAColumn currentColumn = currentTable.columnsMap.get(
                                    comparisonColumn.oname);
                            if (!comparisonColumn.comment.equals(
                                    currentColumn.comment)
                                    ) {
                                // An empty comment on the comparison side is written as IS NULL,
                                // which removes the existing comment.
                                driver.writeStatement("COMMENT ON COLUMN "
                                        + comparisonTable.oname + '.'
                                        + comparisonColumn.oname
                                        + " IS " + (comparisonColumn.comment.isEmpty()
                                                ? "NULL"
                                                : comparisonColumn.comment));
                            }
                        }
                    }
                }
                return false;
            default:
                throw new AssertionError(
                        "Unexpected statement type: " + currentCatTable.stype);
        }
    }

    /**
     * Emits, in order: check constraint drops, column drops, column adds and alters, check
     * constraint adds, primary key drop and add, PCTFREE and ENCRYPTED changes, and finally a
     * comment for any column order difference. Drops come before adds so a constraint or column
     * can be replaced without conflicting with its old form. With actuallyAlter false it returns
     * true at the first change it would write and writes nothing; otherwise it returns false.
     */
    static boolean doAlterBaseOrGbltempTable(Dbdiff driver,
            SASchema currentCatSchema, SAStatement currentCatTable,
            SATable currentTable,
            SAStatement comparisonCatTable,
            SATable comparisonTable,
            boolean actuallyAlter
            ) throws IOException {
        List<ObjectName> currentColumnOrder = new ArrayList<ObjectName>(
                currentTable.columnsMap.keySet());
        List<ObjectName> comparisonColumnOrder
                = new ArrayList<ObjectName>(comparisonTable.columnsMap.keySet());
        final String alterTableSql = "ALTER TABLE " + currentTable.oname;
        // map from new table's column names to Boolean.TRUE if CHECK
        // constraints on that column in the new table must be dropped and
        // recreated in the new table
        Map<ObjectName, Boolean> dropCreateColumnCheckConstraintsMap = null;

        // An unnamed check cannot be dropped by name, so if any unnamed table check is gone from
        // the new definition, every table check is dropped with DROP CHECK and all of them are
        // added again further down.
        boolean mustDropUnnamedCheckConstraint
                = mustDropUnnamedCheckConstraint(
                        currentTable.checkConstraintsMap,
                        comparisonTable.checkConstraintsMap);
        if (mustDropUnnamedCheckConstraint) {
            // This drops all CHECK constraints; they are all re-added below.
            if (!actuallyAlter) {
                return true;
            }
            driver.writeStatement(alterTableSql + " DROP CHECK");
        } else {
            for (SACheckConstraint currentTableCheck
                    : currentTable.checkConstraintsMap.values()) {
                if (!comparisonTable.checkConstraintsMap.containsKey(
                        currentTableCheck.definition)) {
                    // Only named constraints reach this point, since a missing unnamed one would
                    // have set mustDropUnnamedCheckConstraint.
                    assert !currentTableCheck.oname.toString().isEmpty();
                    if (!actuallyAlter) {
                        return true;
                    }
                    driver.writeStatement(alterTableSql
                            + " DROP CONSTRAINT " + currentTableCheck.oname);
                }
            }

            // Stays null when all table checks were dropped; the check-adding branch below that
            // reads it runs only when it was filled in.
            dropCreateColumnCheckConstraintsMap = new HashMap<ObjectName, Boolean>();
            // (first pass:) no column needs its checks dropped yet
            for (SAColumn comparisonColumn
                    : comparisonTable.columnsMap.values()) {
                dropCreateColumnCheckConstraintsMap.put(comparisonColumn.oname,
                        Boolean.FALSE);
            }
            // (second pass:) drop column checks named or unnamed on the current
            // table
            for (SAColumn currentColumn : currentTable.columnsMap.values()) {
                SAColumn comparisonColumn = comparisonTable.columnsMap.get(
                        currentColumn.oname);
                // Columns missing from the new table are skipped; dropping the column takes its
                // checks with it.
                if (comparisonColumn == null) {
                    // New table does not have this column def. It will be
                    // dropped, and with it any column check constraints on it.
                    continue;
                }
                // Same rule as for the table: a missing unnamed column check forces DROP CHECK on
                // that column, and the map entry makes every check of that column be added again
                // later.
                if (mustDropUnnamedCheckConstraint(
                        currentColumn.checkConstraintsMap,
                        comparisonColumn.checkConstraintsMap)) {
                    // must drop and recreate all column constraints on this
                    // column
                    dropCreateColumnCheckConstraintsMap.put(
                            comparisonColumn.oname, Boolean.TRUE);
                    if (!actuallyAlter) {
                        return true;
                    }
                    driver.writeStatement(alterTableSql + " ALTER "
                            + currentColumn.oname + " DROP CHECK");
                } else {
                    // drop only the column constraints that no longer exist on
                    // this column in the new table def
                    for (SACheckConstraint currentTableCheck
                            : currentColumn.checkConstraintsMap.values()) {
                        if (!comparisonColumn.checkConstraintsMap.containsKey(
                                currentTableCheck.definition)) {
                            assert !currentTableCheck.oname.toString().isEmpty();
                            if (!actuallyAlter) {
                                return true;
                            }
                            driver.writeStatement(alterTableSql + " ALTER "
                                    + currentColumn.oname
                                    + " DROP CONSTRAINT "
                                    + currentTableCheck.oname);
                        }
                    }
                }
            }
        }

        // Drop columns dropped from the table
        for (ObjectName colname : currentTable.columnsMap.keySet()) {
            if (!comparisonTable.columnsMap.containsKey(colname)) {
                if (!actuallyAlter) {
                    return true;
                }
                // Publications, the primary key, unique constraints, foreign keys and indexes that
                // use the column must be removed first, or the DROP would fail.
                prepareToAlterOrDropColumn(driver, currentCatSchema,
                        currentTable, colname, true);
                driver.writeStatement(alterTableSql + " DROP " + colname);
                // Keeps the running column order in step with the statements written, so the final
                // order comparison only reports differences the ALTERs cannot fix.
                currentColumnOrder.remove(colname);

                // Dropping a column of a base table modifies its data
                if (currentCatTable.otype == ObjectType.TABLE
                        && driver.dataModifiedTables != null) {
                    driver.dataModifiedTables.add(currentTable.oname);
                }
            }
        }

        // Add columns added to the table and alter modified ones
        for (SAColumn comparisonColumn
                : comparisonTable.columnsMap.values()) {
            SAColumn currentColumn
                    = currentTable.columnsMap.get(comparisonColumn.oname);
            if (currentColumn == null) {
                if (!actuallyAlter) {
                    return true;
                }
                ObjectName oname = comparisonColumn.oname;
                driver.writeStatement(alterTableSql + " ADD " + oname + ' '
                        + comparisonColumn.definition);
                // ADD places the new column last, matching what the database will do.
                currentColumnOrder.add(oname);
                if (!comparisonColumn.comment.isEmpty()) {
                    driver.writeStatement("COMMENT ON COLUMN "
                            + comparisonTable.oname + '.' + oname
                            + " IS " + comparisonColumn.comment);
                }
                // A new column's comment was written just above, so the comment comparison below
                // is skipped.
                continue;
            } else if (!comparisonColumn.definition.equals(
                    currentColumn.definition)
                    && SAColumn.willAlter(
                            driver,
                            currentCatTable, currentTable,
                            currentColumn, comparisonColumn)) {
                if (!actuallyAlter) {
                    return true;
                }
                prepareToAlterOrDropColumn(driver, currentCatSchema,
                        currentTable, currentColumn.oname, false);
                SAColumn.doAlter(
                        driver, alterTableSql + " ALTER " + comparisonColumn.oname,
                        currentCatTable, currentTable,
                        currentColumn, comparisonColumn,
                        true);
            }
            // Comments are compared whether or not the definition changed; this never causes an
            // early return when actuallyAlter is false.
            if (actuallyAlter
                    && !comparisonColumn.comment.equals(currentColumn.comment)) {
                driver.writeStatement("COMMENT ON COLUMN "
                        + comparisonTable.oname + '.' + comparisonColumn.oname
                        + " IS " + (comparisonColumn.comment.isEmpty()
                                ? "NULL"
                                : comparisonColumn.comment));
            }
        }

        // Add new check constraints
        if (mustDropUnnamedCheckConstraint) {
            // add all component check constraints
            for (SACheckConstraint comparisonTableCheck
                    : comparisonTable.checkConstraintsMap.values()) {
                // Every check in the new definition is added here, because DROP CHECK removed all
                // of them.
                if (!actuallyAlter) {
                    return true;
                }
                driver.writeStatement(alterTableSql + " ADD "
                        + comparisonTableCheck.definition);
            }
            for (SAColumn comparisonColumn
                    : comparisonTable.columnsMap.values()) {
                for (SACheckConstraint comparisonTableCheck
                        : comparisonColumn.checkConstraintsMap.values()) {
                    if (!actuallyAlter) {
                        return true;
                    }
                    driver.writeStatement(alterTableSql + " ALTER "
                            + comparisonColumn.oname + " ADD "
                            + comparisonTableCheck.definition);
                }
            }
        } else {
            // add check constraints that the current table does not have
            for (SACheckConstraint comparisonTableCheck
                    : comparisonTable.checkConstraintsMap.values()) {
                SACheckConstraint currentTableCheck
                        = currentTable.checkConstraintsMap.get(
                                comparisonTableCheck.definition);
                if (currentTableCheck == null) {
                    if (!actuallyAlter) {
                        return true;
                    }
                    driver.writeStatement(alterTableSql + " ADD "
                            + comparisonTableCheck.definition);
                }
            }
            for (SAColumn comparisonColumn
                    : comparisonTable.columnsMap.values()) {
                // The map has an entry for each comparison column, so this unboxing never meets
                // null.
                if (dropCreateColumnCheckConstraintsMap.get(
                        comparisonColumn.oname)) {
                    for (SACheckConstraint comparisonTableCheck
                            : comparisonColumn.checkConstraintsMap.values()) {
                        if (!actuallyAlter) {
                            return true;
                        }
                        driver.writeStatement(alterTableSql + " ALTER "
                                + comparisonColumn.oname + " ADD "
                                + comparisonTableCheck.definition);
                    }
                } else {
                    SAColumn currentColumn
                            = currentTable.columnsMap.get(comparisonColumn.oname);
                    for (SACheckConstraint comparisonTableCheck
                            : comparisonColumn.checkConstraintsMap.values()) {
                        // A column added earlier in this method has no current counterpart, so all
                        // its checks are added.
                        SACheckConstraint currentTableCheck
                                = currentColumn == null
                                        ? null
                                        : currentColumn.checkConstraintsMap
                                        .get(
                                                comparisonTableCheck.definition
                                        );
                        if (currentTableCheck == null) {
                            if (!actuallyAlter) {
                                return true;
                            }
                            driver.writeStatement(
                                    alterTableSql + " ALTER "
                                    + comparisonColumn.oname + " ADD "
                                    + comparisonTableCheck.definition
                            );
                        }
                    }
                }
            }
        }

        // Primary key
        if (currentTable.pkey != null && !currentTable.pkeyHasBeenDropped) {
            if (comparisonTable.pkey != null
                    && comparisonTable.pkey.sql.equals(currentTable.pkey.sql)) {
                // The comparison key is known non-null here; the null test is redundant but
                // harmless. This clears a comment that the new definition does not have.
                if (actuallyAlter && !currentTable.pkey.comment.isEmpty()
                        && (comparisonTable.pkey == null
                        || comparisonTable.pkey.comment.isEmpty())) {
                    driver.writeStatement("COMMENT ON PRIMARY KEY ON "
                            + comparisonTable.oname + " IS NULL");
                }
            } else {
                // Drop any primary key on the current table that does not
                // exactly match the pkey of the new table.
                if (!actuallyAlter) {
                    return true;
                }
                // Foreign keys that reference the key's columns must be handled before the key can
                // be dropped.
                prepareToDropPrimaryKeyOrUniqueConstraint(
                        driver, currentCatSchema, currentTable,
                        currentTable.pkey.columnOnames);
                driver.writeStatement(alterTableSql + " DROP PRIMARY KEY");
                currentTable.pkeyHasBeenDropped = true;
            }
        }
        if (comparisonTable.pkey != null) {
            if (currentTable.pkey == null
                    || currentTable.pkeyHasBeenDropped
                    || !currentTable.pkey.sql.equals(comparisonTable.pkey.sql)) {
                if (!actuallyAlter) {
                    return true;
                }
                // A clustered key can only be added once the table has no other clustered index,
                // so the existing one is turned off first.
                if ((currentTable.pkey == null || !currentTable.pkey.isClustered)
                        && comparisonTable.pkey.isClustered) {
                    SAIndex.unclusterTable(
                            driver, currentCatSchema, currentTable.oname);
                }
                driver.writeStatement(
                        alterTableSql + " ADD " + comparisonTable.pkey.sql);
            }
            // A re-added key has no comment, so the comment is written whenever the key was
            // dropped as well as when it changed.
            if (actuallyAlter && !comparisonTable.pkey.comment.isEmpty()
                    && (currentTable.pkey == null
                    || currentTable.pkeyHasBeenDropped
                    || !currentTable.pkey.comment.equals(comparisonTable.pkey.comment)
                    )) {
                driver.writeStatement("COMMENT ON PRIMARY KEY ON "
                        + comparisonTable.oname
                        + " IS " + comparisonTable.pkey.comment);
            }
        }

        // Table-level modifications
        if (!currentTable.pctfree.equals(comparisonTable.pctfree)
                ) {
            if (!actuallyAlter) {
                return true;
            }
            // An empty PCTFREE on the new side restores the default instead of adding a clause.
            driver.writeStatement(alterTableSql + ' '
                    + (comparisonTable.pctfree.isEmpty()
                            ? "PCTFREE DEFAULT"
                            : "ADD " + comparisonTable.pctfree));
        }

        if (!currentTable.encrypted.equals(comparisonTable.encrypted)
                ) {
            if (!actuallyAlter) {
                return true;
            }
            driver.writeStatement(alterTableSql + ' '
                    + (comparisonTable.encrypted.isEmpty()
                            ? "NOT ENCRYPTED"
                            : "ENCRYPTED"));
        }

        // Column order changes cannot be applied; they are only reported.
        if (!currentColumnOrder.equals(comparisonColumnOrder)) {
            if (actuallyAlter) {
                driver.writeComments(
                        Utils.messageFormat(
                                "COMMENT_MODIFYING_COLUMN_ORDER_NOT_SUPPORTED",
                                comparisonTable.oname
                        ),
                        Utils.messageFormat("COMMENT_DATABASE_N",
                                driver.dbName1),
                        driver.prepareStatementForComment(
                                currentCatTable.sql),
                        Utils.messageFormat("COMMENT_DATABASE_N",
                                driver.dbName2),
                        driver.prepareStatementForComment(
                                comparisonCatTable.sql)
                );
            }
        }

        return false;
    }

    /**
     * Returns true if I find an unnamed check constraint on any container
     * (table or column) that exists in {@code m1} but does not exist in
     * {@code m2}.
     */
    static boolean mustDropUnnamedCheckConstraint(
            Map<String, SACheckConstraint> m1,
            Map<String, SACheckConstraint> m2) {
        // Unnamed checks have an empty name and are matched only by definition. Example: m1 holds
        // an unnamed "check(x > 0)" and m2 has no key "check(x > 0)", so the result is true.
        for (SACheckConstraint m1Check : m1.values()) {
            if (m1Check.oname.toString().isEmpty() // unnamed constraint
                    && !m2.containsKey(m1Check.definition)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does any publication ALTERs, ALTER TABLE DROP PRIMARY KEY, constraint
     * drops and index drops as needed to permit an ALTER or DROP of the named
     * column in the current table.
     */
    static void prepareToAlterOrDropColumn(Dbdiff driver,
            SASchema currentCatSchema, SATable currentTable,
            ObjectName columnOname, boolean alterPublications)
            throws IOException {
        OwnedObjectName tableOname = currentTable.oname;
        StringBuilder s = null;
        // remove the column from any article that contains it
        if (alterPublications) {
            // Dropping a column also requires removing it from every publication article on the
            // table; only the first matching article per publication is altered.
            for (SAStatement cat
                    : currentCatSchema.getDiffStatements(
                            StatementType.CREATE_PUBLICATION)
                            ) {
                SAPublication pub = (SAPublication)cat.userData;
                for (Map.Entry<OwnedObjectName, SAArticle> articleEntry
                        : pub.articlesMap.entrySet()) {
                    if (!articleEntry.getKey().equals(tableOname)) {
                        continue;
                    }
                    SAArticle article = articleEntry.getValue();
                    if (!article.columnOnames.contains(columnOname)) {
                        continue;
                    }
                    // Alter the article to list its remaining columns, keeping
                    // the rest of the article's clauses.
                    if (s == null) {
                        s = new StringBuilder(128);
                    } else {
                        s.setLength(0);
                    }
                    s.append("ALTER PUBLICATION ").append(pub.oname);
                    s.append(" ALTER TABLE ").append(article.tableOname);
                    // A single-column article that loses its column is written without a column
                    // list, which means all columns. For columns (a,b,c) dropping b gives "
                    // (a,c)": the trailing comma is replaced by ")".
                    if (article.columnOnames.size() > 1) {
                        s.append(" (");
                        for (ObjectName c : article.columnOnames) {
                            if (c.equals(columnOname)) {
                                continue;
                            }
                            s.append(c).append(',');
                        }
                        s.setCharAt(s.length() - 1, ')');
                    }
                    if (!article.sql.isEmpty()) {
                        // separate with a blank unless it begins on a new line
                        if (!article.sql.startsWith(Dbdiff.LINE_SEPARATOR)) {
                            s.append(' ');
                        }
                        s.append(article.sql);
                    }
                    driver.writeStatement(s.toString());
                    break;
                }
            }
        }
        // Drop primary key, constraints and indexes that use the column.
        if (currentTable.pkey != null
                && currentTable.pkey.columnOnames.contains(columnOname)
                && !currentTable.pkeyHasBeenDropped) {
            prepareToDropPrimaryKeyOrUniqueConstraint(
                    driver, currentCatSchema, currentTable,
                    currentTable.pkey.columnOnames);
            driver.writeStatement("ALTER TABLE " + tableOname
                    + " DROP PRIMARY KEY");
            currentTable.pkeyHasBeenDropped = true;
        }
        // unique constraints
        for (SAStatement cat
                : currentCatSchema
                .getStatements(
                        StatementType.ALTER_TABLE_ADD_UNIQUE)) {
            // Statements already dropped are skipped, so running this for several columns never
            // drops the same object twice; the flag is set after every drop.
            if (cat.hasBeenDropped()) {
                continue;
            }
            SAUniqueConstraint con
                    = (SAUniqueConstraint)cat.userData;
            if (!con.tableOname.equals(tableOname)
                    || !con.columnOnames.contains(columnOname)) {
                continue;
            }
            StatementType.ALTER_TABLE_ADD_UNIQUE.doDrop(
                    driver, currentCatSchema, cat, true);
            cat.setHasBeenDropped(true);
        }
        for (SAStatement cat
                : currentCatSchema
                .getStatements(
                        StatementType.ALTER_TABLE_ADD_CONSTRAINT_UNIQUE)) {
            if (cat.hasBeenDropped()) {
                continue;
            }
            SAUniqueConstraint con = (SAUniqueConstraint)cat.userData;
            if (!con.tableOname.equals(tableOname)
                    || !con.columnOnames.contains(columnOname)) {
                continue;
            }
            StatementType.ALTER_TABLE_ADD_CONSTRAINT_UNIQUE.doDrop(
                    driver, currentCatSchema, cat, true);
            cat.setHasBeenDropped(true);
        }
        // foreign keys on the table that use the column
        for (SAStatement cat
                : currentCatSchema
                .getStatements(
                        StatementType.ALTER_TABLE_ADD_FOREIGN_KEY)) {
            if (cat.hasBeenDropped()) {
                continue;
            }
            SAForeignKey fkey = (SAForeignKey)cat.userData;
            // Foreign keys defined on this table that use the column are dropped, as is one that
            // refers back to this table and references the column.
            if (!fkey.foreignTableOname.equals(tableOname)
                    || !(fkey.foreignColumnOnames.contains(columnOname)
                    || fkey.primaryTableOname.equals(tableOname)
                    && fkey.primaryColumnOnames.contains(columnOname)
                    )
                    ) {
                continue;
            }
            StatementType.ALTER_TABLE_ADD_FOREIGN_KEY.doDrop(
                    driver, currentCatSchema, cat, true);
            cat.setHasBeenDropped(true);
        }

        // indexes
        for (SAStatement cat
                : currentCatSchema
                .getStatements(
                        StatementType.CREATE_INDEX)) {
            if (cat.hasBeenDropped()) {
                continue;
            }
            SAIndex ix
                    = (SAIndex)cat.userData;
            if (!ix.objectOname.equals(tableOname)
                    || !ix.columnOnames.contains(columnOname)) {
                continue;
            }
            StatementType.CREATE_INDEX.doDrop(
                    driver, currentCatSchema, cat, true);
            cat.setHasBeenDropped(true);
        }
        // text indexes
        for (SAStatement cat
                : currentCatSchema
                .getStatements(
                        StatementType.CREATE_TEXT_INDEX)) {
            if (cat.hasBeenDropped()) {
                continue;
            }
            SATextIndex ix
                    = (SATextIndex)cat.userData;
            if (!ix.objectOname.equals(tableOname)
                    || !ix.columnOnames.contains(columnOname)) {
                continue;
            }
            StatementType.CREATE_TEXT_INDEX.doDrop(
                    driver, currentCatSchema, cat, true);
            cat.setHasBeenDropped(true);
        }
    }

    /**
     * Foreign keys referencing the key or unique constraint are dropped only when another primary
     * key or unique constraint on the same column set will still exist after this one is dropped.
     * With a single matching key, the foreign keys are only marked as dropped, because dropping
     * the key removes them.
     */
    static void prepareToDropPrimaryKeyOrUniqueConstraint(Dbdiff driver,
            SASchema currentCatSchema, SATable currentTable,
            List<ObjectName> columnOnames) throws IOException {
        OwnedObjectName tableOname = currentTable.oname;
        // Keys are matched by column set, so (a,b) and (b,a) count as the same key.
        Set<ObjectName> cols = new HashSet<ObjectName>(columnOnames);
        int primaryKeyOrUniqueIndexCount = 0;
        if (currentTable.pkey != null
                && !currentTable.pkeyHasBeenDropped
                && new HashSet<ObjectName>(currentTable.pkey.columnOnames)
                .equals(cols)) {
            ++primaryKeyOrUniqueIndexCount;
        }
        for (SAStatement cat
                : currentCatSchema
                .getStatements(
                        StatementType.ALTER_TABLE_ADD_UNIQUE)) {
            if (cat.hasBeenDropped()) {
                continue;
            }
            SAUniqueConstraint con
                    = (SAUniqueConstraint)cat.userData;
            if (!con.tableOname.equals(tableOname)
                    || !new HashSet<ObjectName>(con.columnOnames)
                    .equals(cols)) {
                continue;
            }
            ++primaryKeyOrUniqueIndexCount;
        }
        for (SAStatement cat
                : currentCatSchema
                .getStatements(
                        StatementType.ALTER_TABLE_ADD_CONSTRAINT_UNIQUE)) {
            if (cat.hasBeenDropped()) {
                continue;
            }
            SAUniqueConstraint con = (SAUniqueConstraint)cat.userData;
            if (!con.tableOname.equals(tableOname)
                    || !new HashSet<ObjectName>(con.columnOnames)
                    .equals(cols)) {
                continue;
            }
            ++primaryKeyOrUniqueIndexCount;
        }
        // The key being dropped is itself counted, so at least one match is expected.
        assert primaryKeyOrUniqueIndexCount >= 1;
        boolean dropAllForeignKeys = primaryKeyOrUniqueIndexCount > 1;
        for (SAStatement cat
                : currentCatSchema.getStatements(
                        StatementType.ALTER_TABLE_ADD_FOREIGN_KEY)) {
            if (cat.hasBeenDropped()) {
                continue;
            }
            SAForeignKey fkey = (SAForeignKey)cat.userData;
            // Unlike the set matching above, this comparison is order-sensitive, so a foreign key
            // listing the columns in another order is not matched.
            if (!fkey.primaryTableOname.equals(tableOname)
                    || !fkey.primaryColumnOnames.equals(columnOnames)
                    ) {
                continue;
            }
            if (dropAllForeignKeys) {
                StatementType.ALTER_TABLE_ADD_FOREIGN_KEY.doDrop(
                        driver, currentCatSchema, cat, true);
            }
            cat.setHasBeenDropped(true);
        }
    }

    SATable(String ownerName, String localName,
            Map<ObjectName, SAColumn> columnsMap,
            Map<String, SACheckConstraint> checkConstraintsMap,
            SAPrimaryKey pkey,
            String pctfree, String dbspace, String commitAction,
            String encrypted) {
        this.oname = OwnedObjectName.getInstance(
                ownerName, localName);
        // The maps are wrapped read-only so that parsed tables are not changed after construction;
        // pkeyHasBeenDropped is the only mutable state.
        this.columnsMap = Collections.unmodifiableMap(columnsMap);
        this.checkConstraintsMap
                = Collections.unmodifiableMap(checkConstraintsMap);
        this.pkey = pkey;
        this.pctfree = pctfree;
        this.dbspace = dbspace;
        this.commitAction = commitAction;
        this.encrypted = encrypted;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || !obj.getClass().equals(getClass())) {
            return false;
        }
        SATable that = (SATable)obj;
        // Null checks are defensive: parseSQL never passes null strings or maps.
        return (this.oname == null ? that.oname == null
                : this.oname.equals(that.oname))
                && (this.columnsMap == null ? that.columnsMap == null
                : this.columnsMap.equals(that.columnsMap))
                && (this.checkConstraintsMap == null
                ? that.checkConstraintsMap == null
                : this.checkConstraintsMap.equals(that.checkConstraintsMap))
                && (this.pkey == null ? that.pkey == null
                : this.pkey.equals(that.pkey))
                && (this.pctfree == null ? that.pctfree == null
                : this.pctfree.equals(that.pctfree))
                && (this.dbspace == null ? that.dbspace == null
                : this.dbspace.equals(that.dbspace))
                && (this.commitAction == null ? that.commitAction == null
                : this.commitAction.equals(that.commitAction))
                && (this.encrypted == null ? that.encrypted == null
                : this.encrypted.equals(that.encrypted));
    }

    @Override
    public int hashCode() {
        // Combines the same fields as equals with the usual 31 multiplier, so equal tables produce
        // equal hashes.
        int hash = 17;
        hash = 31 * hash + (this.oname != null ? this.oname.hashCode() : 0);
        hash = 31 * hash + (this.columnsMap != null
                ? this.columnsMap.hashCode()
                : 0);
        hash = 31 * hash + (this.checkConstraintsMap != null
                ? this.checkConstraintsMap.hashCode()
                : 0);
        hash = 31 * hash + (this.pkey != null
                ? this.pkey.hashCode()
                : 0);
        hash = 31 * hash + (this.pctfree != null
                ? this.pctfree.hashCode()
                : 0);
        hash = 31 * hash + (this.dbspace != null
                ? this.dbspace.hashCode()
                : 0);
        hash = 31 * hash + (this.commitAction != null
                ? this.commitAction.hashCode()
                : 0);
        hash = 31 * hash + (this.encrypted != null
                ? this.encrypted.hashCode()
                : 0);
        return hash;
    }

}
