/*
 * Compares two database reload SQL scripts and writes either a listing of differing objects or an
 * SQL script that turns one database into the other. diff() must run first: it splits each file
 * into statements ended by a 'go' line, files each statement under the first matching
 * StatementType in an SASchema, and flags equal same-named statements in both. writeDiffs walks
 * each ObjectGroup's two object maps in step, while writeScript emits per-type alters, creates and
 * replays in enum order, then drops in reverse order. The writers share the writer, delimiter and
 * dbName fields that their public entry points set, and a cancel flag makes their loops return
 * early.
 */
package sybase.dbcloud.dbdiff;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.text.Collator;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;

/**
 * Holds both parsed schemas and the settings of the current write as fields; each public write
 * call overwrites the writer, delimiters and dbName1/dbName2 left by the call before it.
 */
public class Dbdiff {

	/**
	 * Encoding used to read both reload files.
	 */
	public static final String CHARSET = "UTF-8";

	public static final String[] ALL_TYPE_NAMES;
	static {
		// One display string per key, resolved once through Utils.messageFormat when the class
		// loads.
		ALL_TYPE_NAMES = new String[] {
				Utils.messageFormat("TABLE_TYPE_TABLE"),
				Utils.messageFormat("TABLE_TYPE_GBLTEMP"),
				Utils.messageFormat("TABLE_TYPE_PROXY"),
				Utils.messageFormat("VIEW_TYPE_VIEW"),
				Utils.messageFormat("VIEW_TYPE_MATVIEW"),
				Utils.messageFormat("INDEX_TYPE_PKEY"),
				Utils.messageFormat("INDEX_TYPE_FKEY"),
				Utils.messageFormat("INDEX_TYPE_UNIQUE"),
				Utils.messageFormat("INDEX_TYPE_INDEX"),
				Utils.messageFormat("TXTINDEX_TYPE_TXTINDEX"),
				Utils.messageFormat("TXTCONFIG_TYPE_TXTCONFIG"),
				Utils.messageFormat("TRIGGER_TYPE_TRIGGER"),
				Utils.messageFormat("PROC_TYPE_PROC"),
				Utils.messageFormat("PROC_TYPE_FUNC"),
				Utils.messageFormat("PROC_TYPE_REMPROC"),
				Utils.messageFormat("EVENT_TYPE_EVENT"),
				Utils.messageFormat("DOMAIN_TYPE_DOMAIN"),
				Utils.messageFormat("SEQUENCEGEN_TYPE_SEQUENCEGEN"),
				Utils.messageFormat("SPATIALREFSYS_TYPE_SPATIALREFSYS"),
				Utils.messageFormat("UNITOFMEASURE_TYPE_UNITOFMEASURE"),
				Utils.messageFormat("EXTENV_TYPE_EXTENV"),
				Utils.messageFormat("EXTENVOBJ_TYPE_EXTENVOBJ"),
				Utils.messageFormat("JAVACLASS_TYPE_JAVACLASS"),
				Utils.messageFormat("JARFILE_TYPE_JARFILE"),
				Utils.messageFormat("USER_TYPE_USER"),
				Utils.messageFormat("USER_TYPE_GROUP"),
				Utils.messageFormat("USER_TYPE_PUBLISHER"),
				Utils.messageFormat("USER_TYPE_REMOTE"),
				Utils.messageFormat("USER_TYPE_CONSOLIDATED"),
				Utils.messageFormat("LOGINPOL_TYPE_LOGINPOL"),
				Utils.messageFormat("LOGINMAP_TYPE_INTEGRATED"),
				Utils.messageFormat("LOGINMAP_TYPE_KERBEROS"),
				Utils.messageFormat("SRMSGTYPE_TYPE_SRMSGTYPE"),
				Utils.messageFormat("MLUSER_TYPE_MLUSER"),
				Utils.messageFormat("PUB_TYPE_PUB"),
				Utils.messageFormat("SRSUB_TYPE_SRSUB"),
				Utils.messageFormat("MLSUB_TYPE_MLSUB"),
				Utils.messageFormat("SYNCPROF_TYPE_SYNCPROF"),
				Utils.messageFormat("DBSPACE_TYPE_DBSPACE"),
				Utils.messageFormat("REMSERVER_TYPE_REMSERVER"),
				Utils.messageFormat("DIRSERVER_TYPE_DIRSERVER"),
				Utils.messageFormat("EXTLOGIN_TYPE_EXTLOGIN"),
				Utils.messageFormat("WEBSERVICE_TYPE_WEBSERVICE"),
				Utils.messageFormat("MIRRORSERVER_TYPE_MIRRORSERVER"),
				Utils.messageFormat("MIRROROPTION_TYPE_MIRROROPTION"),
				Utils.messageFormat("DBOPTION_TYPE_DBOPTION"),
				Utils.messageFormat("MESSAGE_TYPE_MESSAGE"),
		};
	}

	static final String					LINE_SEPARATOR	= System.getProperty("line.separator");

	static final Collator				COLLATOR		= Collator.getInstance();

	static final String					DBGMSG_VERBOSE	= Dbdiff.class.getName() + ".+verbose";
	static final String					DBGMSG_NAME_CACHE = ObjectName.class.getName() + ".+cache";
	static final String					DBGMSG_GROUP_CHECK = ObjectGroup.class.getName() + ".+check";

	/**
	 * Every StatementType except UNHANDLED; as an EnumSet it iterates in declaration order, which
	 * fixes the order in which writeScript handles types and, reversed, the order in which it
	 * drops them.
	 */
	static final Set<StatementType>		HANDLED_STYPES		= EnumSet.complementOf(EnumSet.of(StatementType.UNHANDLED));

	static final String					RENAME_PREFIX		= "DBDIFF_TEMP_RENAME_";

	static final String[] OPTIONS_TO_SKIP = new String[] {
			"SET OPTION date_order          = 'YMD'",
			"SET OPTION PUBLIC.preserve_source_format = 'OFF'",
			"SET OPTION PUBLIC.reserved_keywords = ''",
			"SET OPTION date_order =",
			"SET OPTION PUBLIC.preserve_source_format =",
			"SET OPTION \"PUBLIC\".\"db_publisher\"=",
	};

	/**
	 * Prefixes of statements dropped during parsing, checked only after no StatementType pattern
	 * matched; entries holding LINE_SEPARATOR can match because collectStatement joins a
	 * statement's lines with that separator.
	 */
	private static final String[] STMTS_TO_SKIP = new String[] {
			"REVOKE CONNECT FROM diagnostics",
			"REVOKE CONNECT FROM rs_systabgroup",
			"REVOKE CONNECT FROM SA_DEBUG",
			"call sa_exec_script('rstab.sql')",
			"call sa_exec_script('sadebug.sql')",
			"SET TEMPORARY OPTION",
			"create temporary procedure sa_unload_define_capability",
			"begin" + LINE_SEPARATOR + "    for dbspaces as dbcurs cursor for",
			"commit",
			"begin " + LINE_SEPARATOR + "  declare prev_count int;",
			"call dbo.sa_recompile_views(",
			"call SYS.sa_setremoteuser(",
			"CREATE PUBLICATION dummy_pub_",
			"DROP PUBLICATION dummy_pub_",
			"call SYS.sa_setsubscription(",
			"call dbo.sa_sync(",
			"call dbo.sa_sync_sub(",
			"CONNECT USING 'UID='",
			"REVOKE DBA FROM DBA",
			"BEGIN IF EXISTS (SELECT * FROM SYS.SYSUSER WHERE user_name = 'DBA') THEN REVOKE CONNECT FROM DBA END IF; END;",
			"GRANT UNKNOWN LOGIN",
			"GRANT ROLE",
			"CREATE OR REPLACE ROLE",
	};


 	// ----------------------------------------------------------------------

	String					dbName1;
	String					dbName2;
	/**
	 * The names given to diff(), of db1 and db2; dbName1 and dbName2 name the first and the
	 * second database of the current writeDiffs or writeScript call.
	 */
	private String[]		dbNames;

	private boolean			verbose;
	/**
	 * An AtomicBoolean so that cancel() called from another thread is seen by a parse or write
	 * running on this one.
	 */
	private AtomicBoolean	wasCancelled;

	/**
	 * Scratch buffer reused by collectStatement for every statement; diff() allocates it before
	 * any parsing starts.
	 */
	private StringBuilder	stmtBuilder;

	private SASchema		db1;
	private SASchema		db2;

	private Writer			writer;
	private String			stmtDelim;
	private String			commentDelim;

	Set<ObjectName>			dataModifiedTables;

	int						renameCount;
	boolean					hasCreatedRevokePermsProc;


	// ----------------------------------------------------------------------

	public Dbdiff(boolean verbose) {
		this.verbose = verbose;
		wasCancelled = new AtomicBoolean();
	}

 	/**
 	 * Any earlier schemas are replaced. If cancel() fires during parsing, parseReload returns
 	 * null, so the method returns with db1 or db2 left null and identical-statement marking is
 	 * skipped.
 	 */
 	public void diff(String dbName1, String sqlFileName1, String dbName2, String sqlFileName2) throws IOException {
		this.dbName1 = dbName1;
		this.dbName2 = dbName2;
		this.dbNames = new String[] { dbName1, dbName2 };
		this.stmtBuilder = new StringBuilder(2048);
		// Cleared here so that a cancel from an earlier run does not stop this one.
		wasCancelled.set(false);

        db1 = parseReload(sqlFileName1);
        if (wasCancelled.get()) return;

        db2 = parseReload(sqlFileName2);
        if (wasCancelled.get()) return;

        // Runs only after both files are parsed, since it pairs each db1 statement with db2's
        // statement of the same type and name.
        markIdenticalStatements();

		if (isVerbose()) {
			SASchema.dumpObjectMap(getObjectMap(true));
			SASchema.dumpObjectMap(getObjectMap(false));
		}
	}

	/**
	 * Valid only after diff() has parsed both files.
	 */
	public Map<ObjectGroup, Map<ObjectName, ObjectDefinition>> getObjectMap(boolean db1) {
		SASchema db = db1 ? this.db1 : this.db2;
		return db.getObjectMap();
	}

	/**
	 * db1First picks which schema is shown as the '<' side; the names are swapped to match, so
	 * each header names the database its statements came from.
	 */
	public void writeDiffs(boolean db1First, Writer writer, String stmtDelim) throws IOException {
		this.writer = writer;
		this.stmtDelim = stmtDelim;
		wasCancelled.set(false);
		dbName1 = dbNames[db1First ? 0 : 1];
		dbName2 = dbNames[db1First ? 1 : 0];
		writeDiffs(db1First ? db1 : db2, db1First ? db2 : db1);
	}

	/**
	 * Returns whether unhandled statements were written (as comments). The per-run counters are
	 * reset so that temporary rename names and the revoke-permissions procedure start fresh on
	 * each call.
	 */
	public boolean writeScript(boolean db1First, Writer writer, String stmtDelim, String commentDelim, Set<ObjectName> dataModifiedTables) throws IOException {
		this.writer = writer;
		this.stmtDelim = stmtDelim;
		this.commentDelim = commentDelim;
		this.dataModifiedTables = dataModifiedTables;
		wasCancelled.set(false);
		renameCount = 0;
		hasCreatedRevokePermsProc = false;
		dbName1 = dbNames[db1First ? 0 : 1];
		dbName2 = dbNames[db1First ? 1 : 0];
		// The first schema passed is the destination the script changes and the second is the
		// source it is made to match, so db1First=true yields a script that turns db1 into db2.
		return writeScript(db1First ? db1 : db2, db1First ? db2 : db1);
	}

	/**
	 * Only sets the flag; the running loops poll it between statements or statement types and
	 * return early, leaving the output partial.
	 */
	public void cancel() {
		wasCancelled.set(true);
	}

	void writeStatement(String stmt) throws IOException {
		// stmtDelim is appended with nothing in between, so any line break after a statement must
		// be part of the delimiter.
		write(stmt + stmtDelim);
	}

	void writeStatements(List<String> stmts) throws IOException {
		for (String stmt : stmts) {
			write(stmt + stmtDelim);
		}
	}

	/**
	 * Prefixes every line of every comment with '// '. Each line ends with LINE_SEPARATOR except
	 * the last line of the last comment, which ends with commentDelim; e.g. ("a", "b" + sep + "c")
	 * gives '// a', '// b', '// c' followed by commentDelim. split drops trailing empty strings,
	 * so a comment ending in a separator adds no empty '// ' line.
	 */
	void writeComments(String... comments) throws IOException {
		int c = 0;
		for (String cm : comments) {
			int s = 0;
			String[] lines = cm.split(LINE_SEPARATOR);
			for (String line : lines) {
				write("// ");
				write(line);
				write(c < comments.length - 1 || s < lines.length - 1 ? LINE_SEPARATOR : commentDelim);
				s++;
			}
			c++;
		}
	}

	String prepareStatementForComment(String stmt) {
		return stmt;
	}


 	// ----------------------------------------------------------------------

	private void write(String s) throws IOException {
		// In verbose mode every piece of output is also echoed to standard output.
		if (isVerbose()) {
			System.out.print(s);
		}
		writer.write(s);
	}

	private boolean isVerbose() {
		return verbose;
	}

 	/**
 	 * Returns null when cancelled. Each statement goes to the first StatementType, in enum order,
 	 * whose pattern finds a match anywhere in it, so the enum order settles statements that
 	 * several patterns match. Only after that are skip prefixes, SETUSER and byte code blocks
 	 * tried, and anything left is kept as unhandled.
 	 */
 	private SASchema parseReload(String sqlFileName) throws IOException {
        SASchema db = new SASchema();

        BufferedReader in = null;

        // Declared outside the loop so that lines gathered from '-- class:', '-- object:' and 'set
        // @byte_code' statements stay pending until an INSTALL statement consumes them and resets
        // the list.
        List<String> byteCodeLines = null;

        try {
        	in = new BufferedReader(new InputStreamReader(new FileInputStream(sqlFileName), CHARSET));

        	String stmt;
            stmt_loop: while ((stmt = collectStatement(in, true)) != null) {
            	if (wasCancelled.get()) return null;

            	for (StatementType stype : StatementType.values()) {
    				if (stype.pattern != null) {
						Matcher m = stype.pattern.matcher(stmt);
						if (m.find()) {
							stype.addStatement(this, db, m, stmt);
							continue stmt_loop;
						}
    				}
    			}
            	for (String s : STMTS_TO_SKIP) {
					if (stmt.startsWith(s)) {
						continue stmt_loop;
					}
				}
            	if (stmt.startsWith("SETUSER")) {
            		// Recorded as the schema's current SETUSER rather than stored as a statement.
            		db.setCurrentSetuser(stmt);
            		continue;
                }
            	// Exact match including the trailing separator that collectStatement adds after
            	// each line, so only a one-line CREATE VARIABLE statement opens a byte code block.
            	if (stmt.equals("CREATE VARIABLE @byte_code long binary" + LINE_SEPARATOR)) {
                    String s;
                    // read the byte code block up to its DROP VARIABLE
                    while (true) {
                		// skipComments false keeps '--' lines, so the '-- class:' and '-- object:'
                		// headers arrive as statements; at end of file the outer loop's next read
                		// also returns null and parsing ends.
                		if ((s = collectStatement(in, false)) == null) {
                			continue stmt_loop;
                		}
                		if (wasCancelled.get()) return null;
                		if (s.equals("DROP VARIABLE @byte_code" + LINE_SEPARATOR)) {
                			continue stmt_loop;
                		}
                        if (s.startsWith("SETUSER")) {
                			db.setCurrentSetuser(s);
                			continue;
                        }
                		if (s.startsWith("-- class: ") || s.startsWith("-- object: ") || s.startsWith("set @byte_code = ")) {
                        	if (byteCodeLines == null) {
                        		byteCodeLines = new ArrayList<String>(10);
                        	}
                        	byteCodeLines.add(Utils.stripTrailingWhitespace(s));
                        	continue;
                		}
                        // INSTALL statements hand over the pending byte code lines; the INSTALL
                        // JAVA UPDATE JAR check must come before the plain INSTALL JAVA one, since
                        // both share that prefix.
                        if (s.startsWith("INSTALL")) {
                        	if (s.startsWith("INSTALL JAVA UPDATE JAR")) {
                        		db.addInstallJarFileStatement(s, byteCodeLines);
                        	} else if (s.startsWith("INSTALL JAVA")) {
                        		db.addInstallJavaClassStatement(byteCodeLines);
                        	} else if (s.startsWith("INSTALL EXTERNAL OBJECT")) {
                        		db.addInstallExternalObjectStatement(s, byteCodeLines);
                        	} else {
                            	db.addUnhandledStatement(s);
                        	}
                        	byteCodeLines = null;
                        	continue;
                        }
                    	Matcher m;
                		if ((m = StatementType.COMMENT.pattern.matcher(s)).find()) {
                			StatementType.COMMENT.addStatement(this, db, m, s);
                			continue;
                		}
                		// Any other statement inside a block stops parsing; the error is thrown
                		// explicitly, so it happens even without assertions enabled.
                		throw new AssertionError("Unexpected statement: " + s);
                	}
                } else {
                	db.addUnhandledStatement(stmt);
                }
            }

            return db;
        } finally {
        	// Close errors are ignored so they cannot replace the result or an exception already
        	// thrown.
        	if (in != null) try { in.close(); } catch (IOException e) {}
        }
    }

	/**
	 * Reads lines up to one that is exactly 'go' and returns them joined, each followed by
	 * LINE_SEPARATOR, without the 'go'. Leading blank lines are dropped and, when skipComments is
	 * set, so are leading '--' lines; once text has started, blank and '--' lines are kept. A 'go'
	 * with nothing gathered is skipped, and at end of file null is returned, discarding any text
	 * that has no closing 'go'.
	 */
	private String collectStatement(BufferedReader in, boolean skipComments) throws IOException {
		boolean comments = skipComments;
		boolean start = true;
		String line;

		stmtBuilder.setLength(0);
		while ((line = in.readLine()) != null) {
			if ((comments && line.startsWith("--")) || (start && line.trim().isEmpty())) {
				continue;
			}
			if (line.equals("go")) {
				if (stmtBuilder.length() == 0) {
					continue;
				}
				if (isVerbose()) {
					System.err.println("stmt: " + stmtBuilder.toString());
				}
				return stmtBuilder.toString();
			}
			stmtBuilder.append(line).append(LINE_SEPARATOR);
			comments = false;
			start = false;
		}
		return null;
	}

	// ----------------------------------------------------------------------

	private void markIdenticalStatements() {
		// Each db1 statement is paired with db2's statement of the same type and name; equal pairs
		// are flagged identical on both sides, and those the type reports as needing re-execution
		// get that flag too, so writeScript can replay them although they did not change. On
		// cancel it returns before the schemas are flagged as marked.
		for (StatementType stype : HANDLED_STYPES) {
			if (wasCancelled.get()) return;
			for (SAStatement sstmt1 : new ArrayList<SAStatement>(db1.getStatements(stype))) {
				SAStatement sstmt2 = db2.getStatement(stype, sstmt1.oname);
				if (sstmt2 != null && sstmt2.equals(sstmt1)) {
					sstmt1.setIdentical(true);
					sstmt2.setIdentical(true);
					if (stype.mustBeReexecuted(this, db1, sstmt1, db2, sstmt2)) {
						sstmt1.setToBeReexecuted(true);
						sstmt2.setToBeReexecuted(true);
					}
				}
			}
		}
		db1.setHasMarkedIdenticalStatements(true);
		db2.setHasMarkedIdenticalStatements(true);
	}


	// ----------------------------------------------------------------------

	private void writeDiffs(SASchema srcDb, SASchema dstDb) throws IOException {
		// A merge walk over each group's two maps in ObjectGroup order; it pairs entries correctly
		// only if both maps iterate their keys in ascending compareTo order, and every group needs
		// a map on both sides. E.g. keys A,C against B,C: A<B writes A as only in the first, then
		// C>B writes B as only in the second, then C=C writes C only if the definitions differ.
		Map<ObjectGroup, Map<ObjectName, ObjectDefinition>> om1 = srcDb.getObjectMap();
		Map<ObjectGroup, Map<ObjectName, ObjectDefinition>> om2 = dstDb.getObjectMap();

		for (ObjectGroup g : ObjectGroup.values()) {
			Map<ObjectName, ObjectDefinition> m1 = om1.get(g);
			Map<ObjectName, ObjectDefinition> m2 = om2.get(g);

			Iterator<Entry<ObjectName, ObjectDefinition>> i1 = m1.entrySet().iterator();
			Iterator<Entry<ObjectName, ObjectDefinition>> i2 = m2.entrySet().iterator();

			Entry<ObjectName, ObjectDefinition> e1 = getNextEntry(i1);
			Entry<ObjectName, ObjectDefinition> e2 = getNextEntry(i2);

			while (e1 != null || e2 != null) {
				int d;
				// An exhausted side counts as greater, so the rest of the other side is written as
				// present only there.
				if (e1 != null && e2 != null) {
					d = e1.getKey().compareTo(e2.getKey());
				} else if (e1 != null) {
					d = -1;
				} else {
					d = 1;
				}

				if (d < 0) {
					// only in 1
					writeDiff(e1.getValue(), null);
					e1 = getNextEntry(i1);
				} else if (d > 0) {
					// only in 2
					writeDiff(null, e2.getValue());
					e2 = getNextEntry(i2);
				} else if (!e1.getValue().equals(e2.getValue())) {
					writeDiff(e1.getValue(), e2.getValue());
					e1 = getNextEntry(i1);
					e2 = getNextEntry(i2);
				} else {
					// skip identical statements
					e1 = getNextEntry(i1);
					e2 = getNextEntry(i2);
				}
			}
		}
	}

	private Entry<ObjectName, ObjectDefinition> getNextEntry(Iterator<Entry<ObjectName, ObjectDefinition>> i) {
		return i.hasNext() ? i.next() : null;
	}

	/**
	 * Writes a header, the left statements prefixed '< ', a '---' line when both sides exist, the
	 * right ones prefixed '> ', then a blank line. A one-sided entry is labelled with the database
	 * it appears in: dbName1 for left-only, dbName2 for right-only.
	 */
	private void writeDiff(ObjectDefinition left, ObjectDefinition right) throws IOException {
		assert left != null || right != null;

		String header;

		if (left == null) {
			header = Utils.messageFormat("DIFFHEADER_ONLY_IN_DATABASE_N", dbName2, right.displayTypeName, right.oname);
		} else if (right == null) {
			header = Utils.messageFormat("DIFFHEADER_ONLY_IN_DATABASE_N", dbName1, left.displayTypeName, left.oname);
		} else {
			assert left.oname.equals(right.oname);
			assert left.ogroup.equals(right.ogroup);
			header = Utils.messageFormat("DIFFHEADER_DIFFERS_BETWEEN_DATABASES", left.displayTypeName, left.oname, right.displayTypeName, right.oname);
		}

		write(header + LINE_SEPARATOR);

		if (left != null) {
			writeDiffStatements("< ", left.sqls);
		}
		if (left != null && right != null) {
			write("---" + LINE_SEPARATOR);
		}
		if (right != null) {
			writeDiffStatements("> ", right.sqls);
		}

		write(LINE_SEPARATOR);
	}

	/**
	 * Each line of each statement gets the prefix; the last line of every statement ends with
	 * stmtDelim instead of LINE_SEPARATOR, so the delimiter appears once per statement.
	 */
	private void writeDiffStatements(String prefix, List<String> sqls) throws IOException {
		for (String sql : sqls) {
			int i = 0;
			String[] lines = sql.split(LINE_SEPARATOR);
			for (String line : lines) {
				write(prefix + line + (i < lines.length - 1 ? LINE_SEPARATOR : stmtDelim));
				++i;
			}
		}
	}


	// ----------------------------------------------------------------------

	private boolean writeScript(SASchema dstDb, SASchema srcDb) throws IOException {
		boolean hasDiffs;

		boolean hasStartedSync = false;
		List<String> subScriptVersionStmts = new ArrayList<String>();

		boolean willAlterBaseTable = false;
		List<OwnedObjectName> disabledMatViews = null;

		try {
			hasDiffs = !dstDb.getDiffStatements(StatementType.UNHANDLED).isEmpty() || !srcDb.getDiffStatements(StatementType.UNHANDLED).isEmpty();

			// Unhandled statements of dst are labelled with dbName1 and those of src with dbName2,
			// matching the names set by the public writeScript.
			for (SAStatement sstmt : dstDb.getDiffStatements(StatementType.UNHANDLED)) {
				hasDiffs = true;
				writeComments(
					Utils.messageFormat("ERRM_UNHANDLED_STATEMENT", dbName1),
					prepareStatementForComment(sstmt.sql));
			}

			for (SAStatement sstmt : srcDb.getDiffStatements(StatementType.UNHANDLED)) {
				hasDiffs = true;
				writeComments(
					Utils.messageFormat("ERRM_UNHANDLED_STATEMENT", dbName2),
					prepareStatementForComment(sstmt.sql));
			}


			for (StatementType stype : HANDLED_STYPES) {
				if (wasCancelled.get()) return hasDiffs;

				boolean hasDropAndRecreate = stype.alterAction == StatementType.AlterAction.DROP_AND_RECREATE;

				// Flags for every type are set before anything is written: a dst statement with no
				// src counterpart is to be dropped, and one present in both is marked for
				// drop-and-recreate when its type alters that way.
				for (SAStatement sstmt : dstDb.getDiffStatements(stype)) {
					SAStatement sstmt2 = srcDb.getDiffStatement(stype, sstmt.oname);
					if (sstmt2 == null) {
						sstmt.setToBeDropped(true);
					} else {
						if (hasDropAndRecreate) {
							sstmt.setToBeAlteredByDropAndRecreate(true);
						}
					}
				}
			}

			// Written before any alter, so the table changes fall between this statement and the
			// STOP written at the end; null when no published table will be altered.
			String syncSchemaStmt = getStartSyncSchemaChangeStatement(dstDb, srcDb, subScriptVersionStmts);
			if (syncSchemaStmt != null) {
				writeStatement(syncSchemaStmt);
				hasStartedSync = true;
			}

			for (StatementType stype : HANDLED_STYPES) {
				if (wasCancelled.get()) return hasDiffs;

				switch (stype) {
					// Parsing skips the reload's own definition of this procedure, so the script
					// defines it before statements of this type; its exception handler swallows
					// any failure of the ALTER SERVER it runs.
					case CALL_SA_UNLOAD_DEFINE_CAPABILITY:
						if (!srcDb.getDiffStatements(stype).isEmpty()) {
							writeStatement("create temporary procedure sa_unload_define_capability(" + LINE_SEPARATOR
									+ "    srvname char(128), capname char(128), onoff char(3) )" + LINE_SEPARATOR
									+ "begin" + LINE_SEPARATOR
									+ "    execute immediate 'alter server \"' || srvname || '\" ' ||" + LINE_SEPARATOR
									+ "        'CAPABILITY ''' || capname || ''' '  || onoff;" + LINE_SEPARATOR
									+ "    exception when others then" + LINE_SEPARATOR
									+ "end");
						}
						break;

					// When some table will be altered, every dst materialized view not already
					// disabled there is disabled first and remembered, and indexes and text
					// indexes on materialized views are flagged as dropped. The loops below then
					// skip those indexes until the CREATE_INDEX step rebuilds them, and the drop
					// pass skips them because they already count as dropped.
					case CREATE_TABLE:
						if (willAlterBaseTable()) {
							disabledMatViews = new ArrayList<OwnedObjectName>();
							for (SAStatement sstmt : dstDb.getStatements(StatementType.CREATE_MATERIALIZED_VIEW)) {
								if (dstDb.getStatement(StatementType.ALTER_MATERIALIZED_VIEW_DISABLE, sstmt.oname) == null) {
									writeStatement("ALTER MATERIALIZED VIEW " + sstmt.oname + " DISABLE");
									disabledMatViews.add((OwnedObjectName)sstmt.oname);
								}
							}
							for (SAStatement sstmt : dstDb.getStatements(StatementType.CREATE_INDEX)) {
								if (((SAIndex)sstmt.userData).isOnMaterializedView) {
									sstmt.setHasBeenDropped(true);
								}
							}
							for (SAStatement sstmt : dstDb.getStatements(StatementType.CREATE_TEXT_INDEX)) {
								if (((SATextIndex)sstmt.userData).isOnMaterializedView) {
									sstmt.setHasBeenDropped(true);
								}
							}
							willAlterBaseTable = true;
						}
						break;

					default:
						break;
				}

				// Only names present on both sides are altered here; dst-only ones wait for the
				// drop pass.
				for (SAStatement sstmt : dstDb.getDiffStatements(stype)) {
					if (willAlterBaseTable && isIndexOrTextIndexOnMaterializedView(stype, sstmt)) {
						continue;
					}
					SAStatement sstmt2 = srcDb.getDiffStatement(stype, sstmt.oname);
					if (sstmt2 != null) {
						stype.doAlter(this, dstDb, sstmt, srcDb, sstmt2);
					}
				}

				// Creates src statements that have no differing counterpart in dst, each wrapped
				// in its own SETUSER and a bare SETUSER that resets it.
				for (SAStatement sstmt : srcDb.getDiffStatements(stype)) {
					SAStatement sstmt2 = dstDb.getDiffStatement(stype, sstmt.oname);
					if (sstmt2 == null) {
						boolean hasSetuser = !sstmt.setuser.isEmpty();
						if (hasSetuser) {
							writeStatement(sstmt.setuser);
						}
						stype.doCreate(this, dstDb, srcDb, sstmt);
						if (hasSetuser) {
							writeStatement("SETUSER");
						}
					}
				}

				// Identical statements are replayed when flagged for re-execution or already
				// marked dropped in this run; identical foreign keys are held back and replayed
				// after indexes in the CREATE_INDEX step.
				for (SAStatement sstmt : dstDb.getIdenticalStatements(stype)) {
					if (stype == StatementType.ALTER_TABLE_ADD_FOREIGN_KEY || (willAlterBaseTable && isIndexOrTextIndexOnMaterializedView(stype, sstmt))) {
						continue;
					}
					if (sstmt.isToBeReexecuted() || sstmt.hasBeenDropped()) {
						boolean hasSetuser = !sstmt.setuser.isEmpty();
						if (hasSetuser) {
							writeStatement(sstmt.setuser);
						}
						stype.doCreate(this, dstDb, srcDb, sstmt);
						if (hasSetuser) {
							writeStatement("SETUSER");
						}
					}
				}

				switch (stype) {
					// Runs right after indexes are created: it replays the held-back foreign keys,
					// re-enables the disabled materialized views unless src has a DISABLE for
					// them, and rebuilds indexes on materialized views, using src's definition for
					// changed ones and dst's for unchanged ones. The rebuild happens only if
					// CREATE_TABLE precedes CREATE_INDEX in enum order, since willAlterBaseTable
					// is set in the CREATE_TABLE case.
					case CREATE_INDEX:
						for (SAStatement sstmt : dstDb.getIdenticalStatements(StatementType.ALTER_TABLE_ADD_FOREIGN_KEY)) {
							if (sstmt.isToBeReexecuted() || sstmt.hasBeenDropped()) {
								StatementType.ALTER_TABLE_ADD_FOREIGN_KEY.doCreate(this, dstDb, srcDb, sstmt);
							}
						}
						if (willAlterBaseTable) {
							for (OwnedObjectName name : disabledMatViews) {
								if (srcDb.getDiffStatement(StatementType.ALTER_MATERIALIZED_VIEW_DISABLE, name) == null) {
									writeStatement("ALTER MATERIALIZED VIEW " + name + " ENABLE");
								}
							}

							for (StatementType stype2 : EnumSet.of(StatementType.CREATE_INDEX, StatementType.CREATE_TEXT_INDEX)) {
								for (SAStatement sstmt : dstDb.getDiffStatements(stype2)) {
									if (isIndexOrTextIndexOnMaterializedView(stype2, sstmt)) {
										assert sstmt.hasBeenDropped();
										SAStatement sstmt2 = srcDb.getDiffStatement(stype2, sstmt.oname);
										if (sstmt2 != null) {
											stype2.doCreate(this, dstDb, srcDb, sstmt2);
										}
									}
								}
								for (SAStatement sstmt : dstDb.getIdenticalStatements(stype2)) {
									if (isIndexOrTextIndexOnMaterializedView(stype2, sstmt)) {
										assert sstmt.hasBeenDropped();
										stype2.doCreate(this, dstDb, srcDb, sstmt);
									}
								}
							}
						}
						break;

					default:
						break;
				}
			}

			// Drops run from the last handled type back to the first, the reverse of creation
			// order; statements already dropped, such as indexes on materialized views, are
			// skipped, and each drop is recorded so it is not repeated.
			StatementType[] stypes = HANDLED_STYPES.toArray(new StatementType[HANDLED_STYPES.size()]);
			for (int i = stypes.length - 1; i >= 0; --i) {
				if (wasCancelled.get()) return hasDiffs;

				StatementType stype = stypes[i];

				for (SAStatement sstmt : dstDb.getDiffStatements(stype)) {
					if (!sstmt.hasBeenDropped() && sstmt.isToBeDropped()) {
						boolean hasSetuser = !sstmt.setuser.isEmpty();
						if (hasSetuser) {
							writeStatement(sstmt.setuser);
						}
						stype.doDrop(this, dstDb, sstmt, false);
						if (hasSetuser) {
							writeStatement("SETUSER");
						}
						sstmt.setHasBeenDropped(true);
					}
				}
			}

			// Script versions blanked in the START statement are reset to NULL for the
			// subscriptions collected there, before the schema change is closed.
			if (hasStartedSync) {
				for (String stmt : subScriptVersionStmts) {
					writeStatement("ALTER SYNCHRONIZATION SUBSCRIPTION " + stmt + " SET SCRIPT VERSION = NULL");
				}
				writeStatement("STOP SYNCHRONIZATION SCHEMA CHANGE");
			}
		} finally {
			for (StatementType stype : HANDLED_STYPES) {
				for (SAStatement sstmt : dstDb.getDiffStatements(stype)) {
					stype.clearFlags(sstmt);
				}
			}
		}

		return hasDiffs;
	}

	/**
	 * True as soon as one table that differs between db1 and db2 would be altered according to
	 * SATable.willAlter.
	 */
	private boolean willAlterBaseTable() throws IOException {
		for (SAStatement sstmt1 : db1.getDiffStatements(StatementType.CREATE_TABLE)) {
			SAStatement sstmt2 = db2.getDiffStatement(StatementType.CREATE_TABLE, sstmt1.oname);
			if (sstmt2 != null && SATable.willAlter(this, db1, sstmt1, db2, sstmt2)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds the START SYNCHRONIZATION SCHEMA CHANGE statement for dst, or returns null when no
	 * table in a subscribed dst publication will be altered. Publications are gathered from dst's
	 * subscriptions, with an empty subscriber set for those reached only through CREATE
	 * SYNCHRONIZATION SUBSCRIPTION TO. A table counts when SAPublication.willAlter names it for a
	 * publication that differs in src, or when it is an article whose CREATE TABLE differs and
	 * SATable.willAlter says it will change.
	 */
	private String getStartSyncSchemaChangeStatement(SASchema dstDb, SASchema srcDb, List<String> subScriptVersionStmt) throws IOException {
		Map<SAStatement, Set<SAStatement>> pubsToSubs = new LinkedHashMap<SAStatement, Set<SAStatement>>();
		Set<OwnedObjectName> tablesToAlter = new LinkedHashSet<OwnedObjectName>();
		Map<SAMobiLinkSubscription, String> subsToVersions = new LinkedHashMap<SAMobiLinkSubscription, String>();

		for (SAStatement csmlspubStmt : dstDb.getStatements(StatementType.CREATE_SYNCHRONIZATION_SUBSCRIPTION)) {
			SAMobiLinkSubscription mlsub = (SAMobiLinkSubscription)csmlspubStmt.userData;
			SAStatement cpubStmt = dstDb.getStatement(StatementType.CREATE_PUBLICATION, mlsub.publicationOname);
			assert cpubStmt != null;
			Set<SAStatement> subs = pubsToSubs.get(cpubStmt);
			if (subs == null) {
				subs = new LinkedHashSet<SAStatement>();
				pubsToSubs.put(cpubStmt, subs);
			}
			subs.add(csmlspubStmt);
		}
		for (SAStatement csmlspubStmt2 : dstDb.getStatements(StatementType.CREATE_SYNCHRONIZATION_SUBSCRIPTION_TO_PUBLICATION)) {
			SAStatement cpubStmt = dstDb.getStatement(StatementType.CREATE_PUBLICATION, csmlspubStmt2.oname);
			assert cpubStmt != null;
			if (pubsToSubs.get(cpubStmt) == null) {
				pubsToSubs.put(cpubStmt, new LinkedHashSet<SAStatement>());
			}
		}

		for (SAStatement cpubStmt : pubsToSubs.keySet()) {
			SAPublication pub = (SAPublication)cpubStmt.userData;
			SAStatement cpubStmt2 = srcDb.getDiffStatement(StatementType.CREATE_PUBLICATION, pub.oname);
			if (cpubStmt2 != null) {
				Set<OwnedObjectName> tablesForAlter = SAPublication.willAlter(this, dstDb, cpubStmt, cpubStmt2);
				if (!tablesForAlter.isEmpty()) {
					tablesToAlter.addAll(tablesForAlter);
				}
			}

			for (OwnedObjectName table : pub.articlesMap.keySet()) {
				if (tablesToAlter.contains(table)) {
					continue;
				}
				SAStatement ctabStmt = dstDb.getDiffStatement(StatementType.CREATE_TABLE, table);
				if (ctabStmt != null) {
					SAStatement ctabStmt2 = srcDb.getDiffStatement(StatementType.CREATE_TABLE, table);
					if (ctabStmt2 != null && SATable.willAlter(this, dstDb, ctabStmt, srcDb, ctabStmt2)) {
						tablesToAlter.add(table);
					}
				}
			}
		}

		if (tablesToAlter.isEmpty()) {
			return null;
		}

		// Each subscription of a publication that contains a table to alter gets src's script
		// version for the same-named subscription, or its own if src lacks it; the map is keyed by
		// subscription, so one reached through several tables is listed once.
		for (OwnedObjectName table : tablesToAlter) {
			for (Entry<SAStatement, Set<SAStatement>> pubSubs : pubsToSubs.entrySet()) {
				SAPublication pub = (SAPublication)pubSubs.getKey().userData;
				if (pub.articlesMap.keySet().contains(table)) {
					for (SAStatement csmlspubStmt : pubSubs.getValue()) {
						SAMobiLinkSubscription mlsub = (SAMobiLinkSubscription)csmlspubStmt.userData;
						SAStatement csmlspubStmt2 = srcDb.getStatement(StatementType.CREATE_SYNCHRONIZATION_SUBSCRIPTION, csmlspubStmt.oname);
						String version;
						if (csmlspubStmt2 != null) {
							SAMobiLinkSubscription mlsub2 = (SAMobiLinkSubscription)csmlspubStmt2.userData;
							version = mlsub2.scriptVersion;
						} else {
							version = mlsub.scriptVersion;
						}
						subsToVersions.put(mlsub, version);
					}
				}
			}
		}

		// E.g. tables T1, T2 and subscription S with version v build 'START SYNCHRONIZATION SCHEMA
		// CHANGE FOR TABLES', then tab T1 and tab T2 on separate lines, then 'SET SCRIPT VERSION =
		// v ON SUBSCRIPTION S'; each item is appended with a comma and the last comma of each list
		// is removed.
		StringBuilder sb = new StringBuilder(256);
		sb.append("START SYNCHRONIZATION SCHEMA CHANGE FOR TABLES");

		for (OwnedObjectName table : tablesToAlter) {
			sb.append(LINE_SEPARATOR);
			sb.append('\t').append(table);
			sb.append(',');
		}
		sb.deleteCharAt(sb.length() - 1);

		for (Entry<SAMobiLinkSubscription, String> subVersion : subsToVersions.entrySet()) {
			SAMobiLinkSubscription mlsub = subVersion.getKey();
			String version = subVersion.getValue();
			sb.append(LINE_SEPARATOR);
			sb.append("SET SCRIPT VERSION = ");
			// A null version is written as '' and the src subscription's name is queued so that
			// writeScript sets its script version back to NULL after the changes; this requires
			// src to hold that subscription.
			if (version == null) {
				sb.append("''");
				SAStatement csmlspubStmt2 = srcDb.getStatement(StatementType.CREATE_SYNCHRONIZATION_SUBSCRIPTION, SyncSubscriptionObjectName.getInstance(mlsub.publicationOname.owner, mlsub.publicationOname.name, mlsub.mobiLinkUserOname.sqlName, ""));
				SAMobiLinkSubscription mlsub2 = (SAMobiLinkSubscription)csmlspubStmt2.userData;
				subScriptVersionStmt.add(mlsub2.subscriptionOname.sqlName);
			} else {
				sb.append(version);
			}
			sb.append(" ON SUBSCRIPTION ");
			sb.append(mlsub.subscriptionOname);
			sb.append(',');
		}
		// Publications subscribed only by CREATE SYNCHRONIZATION SUBSCRIPTION TO give no
		// subscription here, and then the table list has no comma left to remove.
		if (!subsToVersions.isEmpty()) {
			sb.deleteCharAt(sb.length() - 1);
		}

		return sb.toString();
	}

	/**
	 * Indexes and text indexes keep their details in userData, cast by type; any other type yields
	 * false.
	 */
	private boolean isIndexOrTextIndexOnMaterializedView(StatementType stype, SAStatement sstmt) {
		return stype == StatementType.CREATE_INDEX && ((SAIndex)sstmt.userData).isOnMaterializedView ||
			   stype == StatementType.CREATE_TEXT_INDEX && ((SATextIndex)sstmt.userData).isOnMaterializedView;
	}

}
