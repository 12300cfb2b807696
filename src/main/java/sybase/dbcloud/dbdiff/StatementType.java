/*
 * Maps each kind of SQL statement in a database schema script to the rules for reading it into an
 * SASchema and for writing the SQL that moves one database's schema to the other's. Each constant
 * carries an anchored regex, the ObjectType it belongs to, whether it is the primary statement
 * that defines its object, and default create, alter and drop actions; constant bodies override
 * addStatement, doCreate, doAlter, doDrop, mustBeReexecuted, clearFlags and getCandidateObjectName
 * where the defaults do not fit. addStatement turns a successful Matcher into a recorded
 * SAStatement with a name, an optional parent name and parsed userData. The do* methods later
 * write SQL through Dbdiff, checking diff flags such as to-be-dropped and has-been-dropped so that
 * dependent objects are not dropped twice or dropped after their parent. Several types look up
 * statements recorded earlier, so tables, views, servers and routines must be added before the
 * statements that refer to them.
 */
package sybase.dbcloud.dbdiff;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static sybase.dbcloud.dbdiff.StatementType.Constants.*;

/**
 * Constructor arguments are, in order: the ObjectType (null where the type takes it from another
 * statement or has none), whether this is the primary statement for its object, the regex, and the
 * create, alter and drop actions that the default doCreate, doAlter and doDrop delegate to. A
 * CUSTOM action throws AssertionError, so each constant naming one overrides the matching method.
 * The default addStatement expects exactly one capture group, so constants with more groups
 * override it.
 */
enum StatementType {
    /**
     * Has no regex and no ObjectType: the null regex gives it a null pattern, and the null
     * ObjectType keeps it out of PRIMARY_STMT_TYPE_MAP. Every method it overrides throws
     * AssertionError, so no statement may be recorded, created, altered or dropped under this
     * type.
     */
    UNHANDLED( null, true, null, CreateAction.CUSTOM, AlterAction.CUSTOM, DropAction.CUSTOM ) {
        @Override void addStatement( Dbdiff dbdiff, SASchema schema, Matcher m, String sql )
        {
            throw new AssertionError( "Unexpected invocation of StatementType.UNHANDLED.addStatement()" );
        }

        @Override void doCreate( Dbdiff dbdiff, SASchema schema, SASchema otherSchema, SAStatement st ) throws IOException
        {
            throw new AssertionError( "Unexpected invocation of StatementType.UNHANDLED.doCreate()" );
        }

        @Override void doAlter( Dbdiff dbdiff,
                                SASchema schema, SAStatement oldSt,
                                SASchema otherSchema, SAStatement st ) throws IOException
        {
            throw new AssertionError( "Unexpected invocation of StatementType.UNHANDLED.doAlter()" );
        }

        @Override void doDrop( Dbdiff dbdiff,
                               SASchema schema, SAStatement st,
                               boolean force ) throws IOException
        {
            throw new AssertionError( "Unexpected invocation of StatementType.UNHANDLED.doDrop()" );
        }
    },
    /**
     * Read by the default addStatementFromName: the one captured group is the dbspace name, and as
     * a primary statement it is recorded with no parent name.
     */
    CREATE_DBSPACE(
            ObjectType.DBSPACE, true,
            "\\ACREATE DBSPACE " + CAP_DQI,
            CreateAction.CREATE, AlterAction.CUSTOM, DropAction.DROP
    ) {
        // A changed dbspace yields no SQL at all, only comment lines saying the change is
        // unsupported, followed by the statement as it appears in each database. Here st is the
        // old statement and otherSt the new one, so dbName1 is paired with the old SQL and dbName2
        // with the new.
        @Override void doAlter( Dbdiff dbdiff,
                                SASchema schema, SAStatement st,
                                SASchema otherSchema, SAStatement otherSt ) throws IOException
        {
            dbdiff.writeComments(
                Utils.messageFormat( "COMMENT_MODIFYING_DBSPACE_NOT_SUPPORTED", otherSt.oname ),
                Utils.messageFormat( "COMMENT_DATABASE_N", dbdiff.dbName1 ),
                dbdiff.prepareStatementForComment( st.sql ),
                Utils.messageFormat( "COMMENT_DATABASE_N", dbdiff.dbName2 ),
                dbdiff.prepareStatementForComment( otherSt.sql )
            );
        }
    },

    /**
     * Non-primary: the root login policy exists without a CREATE, so its options are recorded
     * under the literal name "root", which the pattern captures as its one group. The options
     * follow the match, one per line, as name = value.
     */
    ALTER_LOGIN_POLICY_ROOT(
            ObjectType.LOGIN_POLICY, false,
            "\\AALTER LOGIN POLICY (\"root\")",
            CreateAction.CREATE, AlterAction.CUSTOM, DropAction.CUSTOM
    ) {
        @Override void addStatement( Dbdiff dbdiff, SASchema schema,
                                     Matcher m, String sql )
        {
            assert m.groupCount() == 1;
            String nameText = m.group( 1 );
            assert nameText != null;
            // Everything after the match is the option text; trim removes the line separator
            // before the first option, so a statement with no options leaves an empty string and
            // an empty map.
            String optionsText = sql.substring( m.end() ).trim();

            ObjectName oname = ObjectName.getInstance( nameText );

            Map optionsMap = new HashMap();
            if ( ! optionsText.isEmpty() ) {
                // Each line must hold one option written as name = value. Example: the line '
                // opt_a = 10 ' splits at the first '=' into key 'opt_a' and value '10', both
                // trimmed. A line without '=' makes indexOf return -1, and substring(0, -1) then
                // throws StringIndexOutOfBoundsException.
                String[] options = optionsText.split( Dbdiff.LINE_SEPARATOR );

                for ( String optionText : options ) {
                    int eq = optionText.indexOf( '=' );
                    String option = optionText.substring( 0, eq ).trim();
                    String value = optionText.substring( eq + 1 ).trim();
                    optionsMap.put( option, value );
                }
            }

            SALoginPolicy userData = new SALoginPolicy( nameText, optionsMap );
            // Recorded with the policy as both name and parent, and with SALoginPolicy holding the
            // parsed option map that doAlter and doDrop compare.
            schema.addStatement( this, otype, oname, oname, sql, userData );
        }
        // Writes one ALTER LOGIN POLICY that takes the old option set to the new one, or nothing
        // when the two maps are equal. Example: old {a=1, b=2} and new {a=1, c=3} give the lines
        // 'b = DEFAULT' and 'c = 3', while a is unchanged and skipped. The order of option lines
        // follows HashMap iteration.
        @Override void doAlter( Dbdiff dbdiff,
                                SASchema schema, SAStatement oldSt,
                                SASchema otherSchema, SAStatement st ) throws IOException
        {
            SALoginPolicy oldUserData = (SALoginPolicy)oldSt.userData;
            SALoginPolicy userData = (SALoginPolicy)st.userData;

            Map oldOptionsMap = oldUserData.optionsMap;
            Map optionsMap = userData.optionsMap;

            if ( oldOptionsMap.equals( optionsMap ) )
                return;

            StringBuilder sb = new StringBuilder( 256 );
            sb.append( "ALTER LOGIN POLICY " );
            sb.append( userData.oname );

            // First pass: an option present in the old policy but missing from the new one is
            // reset with name = DEFAULT.
            for ( Iterator i = oldOptionsMap.keySet().iterator(); i.hasNext(); ) {
                String option = (String)i.next();
                if ( optionsMap.get( option ) == null ) {
                    sb.append( Dbdiff.LINE_SEPARATOR );
                    sb.append( "    " );
                    sb.append( option );
                    sb.append( " = DEFAULT" );
                }
            }

            // Second pass: an option that is new, or whose text differs from the old value, is set
            // to the new text. The comparison is exact string equality on the trimmed values
            // stored by addStatement.
            for ( Iterator i = optionsMap.entrySet().iterator(); i.hasNext(); ) {
                Map.Entry entry = (Map.Entry)i.next();
                String option = (String)entry.getKey();
                String optionValue = (String)entry.getValue();

                String oldOptionValue = (String)oldOptionsMap.get( option );
                if ( oldOptionValue != null && oldOptionValue.equals( optionValue ) )
                    continue;

                sb.append( Dbdiff.LINE_SEPARATOR );
                sb.append( "    " );
                sb.append( option );
                sb.append( " = " );
                sb.append( optionValue );
            }

            dbdiff.writeStatement( sb.toString() );
        }
        // The policy is not dropped; each recorded option with a value is reset to DEFAULT
        // instead. With an empty option map the written statement is just ALTER LOGIN POLICY
        // followed by the name, with no option lines.
        @Override void doDrop( Dbdiff dbdiff,
                               SASchema schema, SAStatement oldSt,
                               boolean force ) throws IOException
        {
            SALoginPolicy oldUserData = (SALoginPolicy)oldSt.userData;
            Map oldOptionsMap = oldUserData.optionsMap;

            StringBuilder sb = new StringBuilder( 256 );
            sb.append( "ALTER LOGIN POLICY " );
            sb.append( oldUserData.oname );

            for ( Iterator i = oldOptionsMap.keySet().iterator(); i.hasNext(); ) {
                String option = (String)i.next();
                if ( oldOptionsMap.get( option ) != null ) {
                    sb.append( Dbdiff.LINE_SEPARATOR );
                    sb.append( "    " );
                    sb.append( option );
                    sb.append( " = DEFAULT" );
                }
            }

            dbdiff.writeStatement( sb.toString() );
        }
    },
    /**
     * Parsed exactly like the root policy's ALTER, but recorded as a primary statement with no
     * parent, and removed with the plain DROP action.
     */
    CREATE_LOGIN_POLICY(
            ObjectType.LOGIN_POLICY, true,
            "\\ACREATE LOGIN POLICY " + CAP_DQI,
            CreateAction.CREATE, AlterAction.CUSTOM, DropAction.DROP
    ) {
        @Override void addStatement( Dbdiff dbdiff, SASchema schema,
                                     Matcher m, String sql )
        {
            assert m.groupCount() == 1;
            String nameText = m.group( 1 );
            assert nameText != null;
            String optionsText = sql.substring( m.end() ).trim();

            ObjectName oname = ObjectName.getInstance( nameText );

            Map optionsMap = new HashMap();
            if ( ! optionsText.isEmpty() ) {
                String[] options = optionsText.split( Dbdiff.LINE_SEPARATOR );

                for ( String optionText : options ) {
                    int eq = optionText.indexOf( '=' );
                    String option = optionText.substring( 0, eq ).trim();
                    String value = optionText.substring( eq + 1 ).trim();
                    optionsMap.put( option, value );
                }
            }

            SALoginPolicy userData = new SALoginPolicy( nameText, optionsMap );
            schema.addStatement( this, otype, oname, null, sql, userData );
        }
        @Override void doAlter( Dbdiff dbdiff,
                                SASchema schema, SAStatement oldSt,
                                SASchema otherSchema, SAStatement st ) throws IOException
        {
            // Both policy types store SALoginPolicy data, so altering a created policy reuses the
            // root policy's option-by-option ALTER.
            ALTER_LOGIN_POLICY_ROOT.doAlter( dbdiff, schema, oldSt, otherSchema, st );
        }
    },

    /**
     * Group 1 is the optional comma list of authorities, groups 2 and 3 the user as a quoted or
     * unquoted identifier (exactly one matches), and group 4 the optional IDENTIFIED BY text.
     * Because patterns are compiled with DOTALL, the greedy (.*) runs to the last line separator
     * that still lets the pattern's trailing separator match.
     */
    GRANT_CONNECT(
            ObjectType.USER, true,
            "\\AGRANT CONNECT(?:," + CAP_AUTH1C + ")? TO (?:" + CAP_DQI + "|" + CAP_UI + ")(?: AT " + REG_NUM + ")?(?: IDENTIFIED BY (.*))?" + Dbdiff.LINE_SEPARATOR,
            CreateAction.CREATE, AlterAction.CUSTOM, DropAction.DROP
    ) {
        @Override void addStatement( Dbdiff dbdiff, SASchema schema,
                                     Matcher m, String sql )
        {
            assert m.groupCount() == 4;

            // Parse out the required information.
            String groupAuthoritiesText = m.group( 1 );
            String qUserText = m.group( 2 );
            String uqUserText = m.group( 3 );
            assert ( qUserText == null ) != ( uqUserText == null );
            // An unquoted user name is wrapped in double quotes, so u and "u" yield the same
            // ObjectName key.
            String userText = ( qUserText != null ) ? qUserText : Utils.addDoubleQuotes( uqUserText );
            String password = m.group( 4 );

            // Build the ObjectName of the statement for Dbdiff's data structures.
            ObjectName oname = ObjectName.getInstance( userText );

            SAStatement st;
            String userSQL;
            SAUser userData;
            // A second GRANT CONNECT for the same user is folded into the first record. The
            // authorities in this statement's group 1 are not used; only the first record's
            // authorities and this statement's password go into the rebuilt SQL and data.
            if ( ( st = schema.getStatement( this, oname ) ) != null ) {
                // Another "GRANT CONNECT ..." for the same user: keep the
                // authorities already recorded and take this statement's
                // password.
                SAUser oldUserData = (SAUser)st.userData;

                // Example: the first record holds [DBA], and this statement grants to "u" with
                // IDENTIFIED BY 'x'; the rebuilt text is GRANT CONNECT,DBA TO "u" IDENTIFIED BY
                // 'x'. With no authorities the text starts GRANT CONNECT TO.
                StringBuilder sb = new StringBuilder( 128 );
                sb.append( "GRANT CONNECT" );
                if ( ! oldUserData.authorities.isEmpty() ) {
                    for ( String authority : oldUserData.authorities ) {
                        sb.append( ',' );
                        sb.append( authority );
                    }
                }
                sb.append( " TO " );
                sb.append( userText );
                if ( password != null ) {
                    sb.append( " IDENTIFIED BY " );
                    sb.append( password );
                }
                userSQL = sb.toString();

                userData = new SAUser( userText, password, oldUserData.authorities );
            } else {
                userSQL = sql;

                // Create a List of the authorities.  A user may have none
                // listed, so allow for that.
                List authorities;
                // Authorities are split on commas as written, so 'DBA,RESOURCE' becomes [DBA,
                // RESOURCE]. Arrays.asList returns a fixed-size list, and an absent group gives
                // the immutable empty list; doAlter only reads these lists.
                if ( groupAuthoritiesText != null ) {
                    String[] authoritiesArray = groupAuthoritiesText.split( "," );
                    authorities = Arrays.asList( authoritiesArray );
                } else {
                    authorities = Collections.emptyList();
                }

                userData = new SAUser( userText, password, authorities );
            }

            // Recorded as the primary USER statement with no parent. Other types find a user by
            // looking up GRANT_CONNECT under the user's ObjectName.
            schema.addStatement( this, otype, oname, null, userSQL, userData );
        }
        // Writes ALTER USER only when the password text changed, then REVOKE for each authority
        // only in the old list and GRANT for each only in the new list. Example: old [DBA,
        // RESOURCE] and new [RESOURCE, BACKUP] give REVOKE DBA FROM the user and GRANT BACKUP TO
        // the user.
        @Override void doAlter( Dbdiff dbdiff,
                                SASchema schema, SAStatement oldSt,
                                SASchema otherSchema, SAStatement st ) throws IOException
        {
            SAUser oldUserData = (SAUser)oldSt.userData;
            SAUser userData = (SAUser)st.userData;

            String oldPassword = oldUserData.password;
            String password = userData.password;
            ObjectName oname = userData.oname;

            // When both passwords are null nothing is written. A password removed in the new
            // schema is written as IDENTIFIED BY NULL; otherwise the new text is written whenever
            // it differs from the old text.
            if ( oldPassword != null || password != null ) {
                if ( ( oldPassword == null && password != null ) ||
                     ( oldPassword != null && ! oldPassword.equals( password ) ) ) {
                    dbdiff.writeStatement(
                            "ALTER USER "
                            + oname
                            + " IDENTIFIED BY "
                            + ( ( password == null ) ? "NULL" : password )
                    );
                }
            }

            for ( Iterator i = oldUserData.authorities.iterator(); i.hasNext(); ) {
                String oldAuth = (String)i.next();
                if ( ! userData.authorities.contains( oldAuth ) )
                    dbdiff.writeStatement( "REVOKE " + oldAuth + " FROM " + oname );
            }
            for ( Iterator i = userData.authorities.iterator(); i.hasNext(); ) {
                String auth = (String)i.next();
                if ( ! oldUserData.authorities.contains( auth ) )
                    dbdiff.writeStatement( "GRANT " + auth + " TO " + oname );
            }
        }
    },

    /**
     * The pattern spans two lines: the user on the first and LOGIN POLICY with the policy name on
     * an indented second line. A change is applied by REEXECUTE, which writes the new statement as
     * it stands.
     */
    ALTER_USER_LOGIN_POLICY(
            ObjectType.USER, false,
            "\\AALTER USER " + CAP_DQI + " " + Dbdiff.LINE_SEPARATOR +
            "    LOGIN POLICY " + CAP_DQI,
            CreateAction.CREATE, AlterAction.REEXECUTE, DropAction.CUSTOM
    ) {
        @Override void addStatement( Dbdiff dbdiff, SASchema schema,
                                     Matcher m, String sql )
        {
            assert m.groupCount() == 2;

            String nameText = m.group( 1 );
            assert nameText != null;
            String policyNameText = m.group( 2 );
            assert policyNameText != null;

            ObjectName oname = ObjectName.getInstance( nameText );

            // The user is both name and parent, and the assigned policy's ObjectName is kept as
            // userData so getCandidateObjectName can link the statement to that policy.
            schema.addStatement( this, otype, oname, oname, sql,
                                 ObjectName.getInstance( policyNameText ) );
        }
        // force must be false here. Nothing is written when the user's own diff record is to be
        // dropped; otherwise the user is moved back to the root policy.
        @Override void doDrop( Dbdiff dbdiff,
                               SASchema schema, SAStatement oldSt,
                               boolean force ) throws IOException
        {
            assert ! force;
            SAStatement st = schema.getPrimaryDiffStatement( oldSt );
            if ( st != null && st.isToBeDropped() ) {
                // The user is being dropped.
                return;
            }

            // A user always has a login policy, so fall back to "root".
            dbdiff.writeStatement( "ALTER USER " + oldSt.oname + " LOGIN POLICY \"root\"" );
        }

        // USER yields the user this assignment belongs to; LOGIN_POLICY yields the assigned policy
        // stored as userData. Any other group fails the assertion below.
        @Override ObjectName getCandidateObjectName( ObjectGroup otherObjectGroup,
                                                     Set<ObjectGroup.Flags> flags,
                                                     SAStatement oldDiffSt )
        {
            switch ( otherObjectGroup ) {
                case USER :
                    return oldDiffSt.oname;
                case LOGIN_POLICY :
                    return (ObjectName)oldDiffSt.userData;
            }

            throw new AssertionError( "Unexpected ObjectGroup: " + otherObjectGroup );
        }
    },
    /**
     * Read by the default single-group parser, so the user is both name and parent. There is no
     * alter form; when the revoke disappears, doDrop reverses it by granting membership in PUBLIC
     * again.
     */
    REVOKE_MEMBERSHIP_IN_GROUP_PUBLIC(
            ObjectType.USER, false,
            "\\AREVOKE MEMBERSHIP IN GROUP PUBLIC FROM " + CAP_DQI,
            CreateAction.CREATE, AlterAction.NOT_APPLICABLE, DropAction.CUSTOM
    ) {
        @Override void doDrop( Dbdiff dbdiff,
                               SASchema schema, SAStatement oldSt,
                               boolean force ) throws IOException
        {
            dbdiff.writeStatement( "GRANT MEMBERSHIP IN GROUP PUBLIC TO " + oldSt.oname );
        }
    },
    /**
     * A primary statement read by the default parser; a definition that changes is reported only
     * as comments by doAlter below, and removal uses the plain DROP action.
     */
    CREATE_DOMAIN(
            ObjectType.DOMAIN, true,
            "\\ACREATE DOMAIN " + CAP_DQI,
            CreateAction.CREATE, AlterAction.CUSTOM, DropAction.DROP
    ) {
        // As with a dbspace, a changed domain yields comment lines with both definitions and no
        // SQL. Here oldSt comes first and st second, matching dbName1 and dbName2.
        @Override void doAlter( Dbdiff dbdiff,
                                SASchema schema, SAStatement oldSt,
                                SASchema otherSchema, SAStatement st ) throws IOException
        {
            dbdiff.writeComments(
                Utils.messageFormat( "COMMENT_MODIFYING_DOMAIN_NOT_SUPPORTED", st.oname ),
                Utils.messageFormat( "COMMENT_DATABASE_N", dbdiff.dbName1 ),
                dbdiff.prepareStatementForComment( oldSt.sql ),
                Utils.messageFormat( "COMMENT_DATABASE_N", dbdiff.dbName2 ),
                dbdiff.prepareStatementForComment( st.sql )
            );
        }
    },

    /**
     * The pattern is a literal with no capture group, and addStatement throws, so statements of
     * this type are SAInstallJavaClassStatement objects, not records built from a match; doCreate
     * and doAlter cast to that class.
     */
    INSTALL_JAVA(
            ObjectType.JAVA_CLASS, true,
            "\\AINSTALL JAVA FROM @byte_code",
            CreateAction.CUSTOM, AlterAction.CUSTOM, DropAction.CUSTOM
    ) {
        @Override void addStatement( Dbdiff dbdiff, SASchema schema,
                                     Matcher m, String sql )
        {
            throw new AssertionError( "Unexpected invocation of StatementType.INSTALL_JAVA.addStatement()" );
        }

        @Override void doCreate( Dbdiff dbdiff, SASchema schema,
                                 SASchema otherSchema, SAStatement st ) throws IOException
        {
            // Creation writes the statement's own list of SQL strings, passing true to getSQLs
            // where doAlter passes false.
            dbdiff.writeStatements( ((SAInstallJavaClassStatement)st).getSQLs( true ) );
        }

        @Override void doAlter( Dbdiff dbdiff,
                                SASchema schema, SAStatement oldSt,
                                SASchema otherSchema, SAStatement st ) throws IOException
        {
            dbdiff.writeStatements( ((SAInstallJavaClassStatement)st).getSQLs( false ) );
        }

        @Override void doDrop( Dbdiff dbdiff, SASchema schema,
                               SAStatement oldSt, boolean force ) throws IOException
        {
            dbdiff.writeStatement( "REMOVE JAVA CLASS \"" + oldSt.oname + '"' );
        }
    },
    /**
     * The jar name is a single-quoted string in the pattern. As with INSTALL_JAVA, addStatement
     * throws and the statements are SAInstallJarFileStatement objects that hold per-class SQL
     * maps.
     */
    INSTALL_JAVA_UPDATE_JAR(
            ObjectType.JAVA_JAR, true,
            "\\AINSTALL JAVA UPDATE JAR " + CAP_SQS + " COMPONENT FROM @byte_code",
            CreateAction.CUSTOM, AlterAction.CUSTOM, DropAction.CUSTOM
    ) {
        @Override void addStatement( Dbdiff dbdiff, SASchema schema,
                                     Matcher m, String sql )
        {
            throw new AssertionError( "Unexpected invocation of StatementType.INSTALL_JAVA_UPDATE_JAR.addStatement()" );
        }

        @Override void doCreate( Dbdiff dbdiff, SASchema schema,
                                 SASchema otherSchema, SAStatement st ) throws IOException
        {
            dbdiff.writeStatements( ((SAInstallJarFileStatement)st).getSQLs( true ) );
        }

        // setByteCodeSQLsMap maps each class name to the list of SQL strings that set its byte
        // code; setCommentSQLsMap maps a class name to its COMMENT statement. The jar is either
        // rebuilt whole or updated class by class and comment by comment.
        @Override void doAlter( Dbdiff dbdiff,
                                SASchema schema, SAStatement oldSt,
                                SASchema otherSchema, SAStatement st ) throws IOException
        {
            boolean recreateJar = false;
            SAInstallJarFileStatement oldJFSt = (SAInstallJarFileStatement)oldSt;
            SAInstallJarFileStatement jFSt = (SAInstallJarFileStatement)st;

            Map oldSetByteCodeSQLMap = oldJFSt.setByteCodeSQLsMap;
            Map setByteCodeSQLMap = jFSt.setByteCodeSQLsMap;

            // If the existing JAR has classes that the new JAR lacks, the JAR
            // has to be recreated.
            Set definedSet = oldSetByteCodeSQLMap.keySet();
            Set setSet = setByteCodeSQLMap.keySet();
            // If the old jar has more classes than the new one, at least one old class must be
            // missing, so the loop is skipped; otherwise the loop stops at the first old class
            // absent from the new map. Example: old {A, B} and new {A, C} have equal sizes, but B
            // is missing, so the jar is recreated.
            recreateJar = ( definedSet.size() > setSet.size() );
            for ( Iterator i = definedSet.iterator(); ! recreateJar && i.hasNext(); ) {
                String fieldName = (String)i.next();
                recreateJar = ! setSet.contains( fieldName );
            }
            if ( recreateJar ) {
                // Recreation removes the whole jar and writes its full install SQL, and the return
                // skips the per-class and comment comparisons below.
                dbdiff.writeStatement( "REMOVE JAVA JAR " + oldSt.oname );
                dbdiff.writeStatements( jFSt.getSQLs( true ) );
                return;
            }

            // A class that is new, or whose SQL list differs from the old one, gets its byte-code
            // SQL written; unchanged classes write nothing. Example: old {A}, new {A, B} with A
            // unchanged writes only B's SQL.
            for ( Iterator i = setByteCodeSQLMap.entrySet().iterator(); i.hasNext(); ) {
                Map.Entry entry = (Map.Entry)i.next();
                List fieldValue = (List)entry.getValue();

                List oldFieldValue = (List)oldSetByteCodeSQLMap.get( entry.getKey() );
                if ( oldFieldValue == null || ! oldFieldValue.equals( fieldValue ) ) {
                    dbdiff.writeStatements( jFSt.getSQLs( fieldValue ) );
                }
            }

            // A comment that is new or whose stored COMMENT statement text differs is written
            // again as that statement.
            for ( Iterator i = jFSt.setCommentSQLsMap.entrySet().iterator(); i.hasNext(); ) {
                Map.Entry entry = (Map.Entry)i.next();
                String commentLabel = (String)entry.getKey();
                String commentSQL = (String)entry.getValue();

                String oldCommentSQL = (String)oldJFSt.setCommentSQLsMap.get( commentLabel );
                if ( oldCommentSQL == null || ! oldCommentSQL.equals( commentSQL ) )
                    dbdiff.writeStatement( commentSQL );
            }

            // A comment present before but missing now is cleared with COMMENT ON JAVA CLASS
            // 'name' IS NULL, the class name turned into a single-quoted literal.
            for ( Iterator i = oldJFSt.setCommentSQLsMap.keySet().iterator(); i.hasNext(); ) {
                String commentLabel = (String)i.next();
                if ( jFSt.setCommentSQLsMap.get( commentLabel ) == null ) {
                    dbdiff.writeStatement(
                        "COMMENT ON JAVA CLASS " +
                        Utils.addSingleQuotes( commentLabel ) +
                        " IS NULL"
                    );
                }
            }
        }

        @Override void doDrop( Dbdiff dbdiff, SASchema schema,
                               SAStatement oldSt, boolean force ) throws IOException
        {
            dbdiff.writeStatement( "REMOVE JAVA JAR " + oldSt.oname );
        }
    },

    /**
     * The pattern fixes two spaces after CREATE and two after EXISTS, the exact layout the
     * recorded SQL must have; doAlter relies on that layout to cut off the prefix.
     */
    CREATE_SPATIAL_UNIT_OF_MEASURE(
            ObjectType.SPATIAL_UNIT_OF_MEASURE, true,
            "\\ACREATE  SPATIAL UNIT OF MEASURE IF NOT EXISTS  " + CAP_DQI,
            CreateAction.CREATE, AlterAction.CUSTOM, DropAction.DROP
    ) {
        @Override void doAlter( Dbdiff dbdiff,
                                SASchema schema, SAStatement oldSt,
                                SASchema otherSchema, SAStatement st ) throws IOException
        {
            // Skip the "CREATE  SPATIAL UNIT OF MEASURE IF NOT EXISTS  " prefix.
            dbdiff.writeStatement( "CREATE OR REPLACE SPATIAL UNIT OF MEASURE " + st.sql.substring( 47 ) );
        }
    },
    CREATE_SPATIAL_REFERENCE_SYSTEM(
            ObjectType.SPATIAL_REFERENCE_SYSTEM, true,
            "\\ACREATE  SPATIAL REFERENCE SYSTEM IF NOT EXISTS  " + CAP_DQI,
            CreateAction.CREATE, AlterAction.CUSTOM, DropAction.DROP
    ) {
        @Override void doAlter( Dbdiff dbdiff,
                                SASchema schema, SAStatement oldSt,
                                SASchema otherSchema, SAStatement st ) throws IOException
        {
            // Skip the "CREATE  SPATIAL REFERENCE SYSTEM IF NOT EXISTS  " prefix.
            dbdiff.writeStatement( "CREATE OR REPLACE SPATIAL REFERENCE SYSTEM " + st.sql.substring( 48 ) );
        }
    },

    /**
     * A non-primary USER statement: group 1 is the group and group 2 the member. The
     * NOT_APPLICABLE alter means a membership either stays or is revoked and granted again.
     */
    GRANT_MEMBERSHIP_IN_GROUP(
            ObjectType.USER, false,
            "\\AGRANT MEMBERSHIP IN GROUP " + CAP_DQI + " TO " + CAP_DQI,
            CreateAction.CREATE, AlterAction.NOT_APPLICABLE, DropAction.CUSTOM
    ) {
        @Override void addStatement( Dbdiff dbdiff, SASchema schema,
                                     Matcher m, String sql )
        {
            assert m.groupCount() == 2;
            String groupNameText = m.group( 1 );
            assert groupNameText != null;
            String userName = m.group( 2 );
            assert userName != null;

            // The name combines group and member, so each membership is a separate record; the
            // group's ObjectName is recorded as parent.
            MembershipObjectName oname = MembershipObjectName.getInstance(
                groupNameText, userName
            );
            ObjectName goname = ObjectName.getInstance( groupNameText );

            schema.addStatement( this, otype, oname, goname, sql, null );
        }
        // force must be false. The membership is revoked unless the group record (the parent) or
        // the member's GRANT_CONNECT record is to be dropped.
        @Override void doDrop( Dbdiff dbdiff,
                               SASchema schema, SAStatement oldSt,
                               boolean force ) throws IOException
        {
            assert ! force;
            SAStatement st;
            if ( ( st = schema.getPrimaryDiffStatement( oldSt ) ) != null && st.isToBeDropped() ) {
                // The group is being dropped, which removes the membership.
                return;
            }

            MembershipObjectName oname = (MembershipObjectName)oldSt.oname;
            if ( ( st = schema.getDiffStatement( StatementType.GRANT_CONNECT,
                                                 oname.memberOname ) ) != null &&
                 st.isToBeDropped() ) {
                // The member is being dropped, which removes the membership.
                return;
            }

            dbdiff.writeStatement(
                "REVOKE MEMBERSHIP IN GROUP " +
                    oname.groupOname +
                    " FROM " +
                    oname.memberOname
            );
        }

        // The flags choose which end of the membership to return: GROUP yields the group name and
        // MEMBER the member name. The assertion requires exactly one of the two flags.
        @Override ObjectName getCandidateObjectName( ObjectGroup otherObjectGroup,
                                                     Set<ObjectGroup.Flags> flags,
                                                     SAStatement oldDiffSt )
        {
            assert flags.contains( ObjectGroup.Flags.GROUP ) != flags.contains( ObjectGroup.Flags.MEMBER );

            MembershipObjectName oname = (MembershipObjectName)oldDiffSt.oname;
            return flags.contains( ObjectGroup.Flags.GROUP )
                   ? oname.groupOname
                   : oname.memberOname;
        }
    },

    /**
     * The literal parentheses around 'directory' form capture group 2, so the groups are name,
     * class text and connection string. CREATE_REMOTE_SERVER's pattern, whose class is any quoted
     * string, also fits this text; the directory form is declared first.
     */
    CREATE_DIRECTORY_SERVER(
            ObjectType.DIRECTORY_SERVER, true,
            "\\ACREATE SERVER " + CAP_DQI + " CLASS ('directory') USING " + CAP_SQS,
            CreateAction.CREATE, AlterAction.CUSTOM, DropAction.CUSTOM
    ) {
        @Override void addStatement( Dbdiff dbdiff, SASchema schema,
                                     Matcher m, String sql )
        {
            assert m.groupCount() == 3;
            String nameText = m.group( 1 );
            assert nameText != null;
            String classText = m.group( 2 );
            assert classText != null;
            String connectInfo = m.group( 3 );
            assert connectInfo != null;

            ObjectName oname = ObjectName.getInstance( nameText );

            // The read-only flag is always false for a directory server, since the pattern has no
            // READ ONLY clause.
            SAServer userData = new SAServer(
                nameText, classText, connectInfo, false
            );
            schema.addStatement( this, otype, oname, null, sql, userData );
        }
        // Only the connection string is compared; USING with the new string is appended when it
        // differs from the old one.
        @Override void doAlter( Dbdiff dbdiff,
                                SASchema schema, SAStatement oldSt,
                                SASchema otherSchema, SAStatement st ) throws IOException
        {
            SAServer oldUserData = (SAServer)oldSt.userData;
            SAServer userData = (SAServer)st.userData;

            StringBuilder sb = new StringBuilder( 256 );
            sb.append( "ALTER SERVER " );
            sb.append( userData.oname );

            // The class is always 'directory' here.
            if ( ! userData.connectionInfo.equals( oldUserData.connectionInfo ) ) {
                sb.append( " USING " );
                sb.append( userData.connectionInfo );
            }

            dbdiff.writeStatement( sb.toString() );
        }
        @Override void doDrop( Dbdiff dbdiff,
                               SASchema schema, SAStatement oldSt,
                               boolean force ) throws IOException
        {
            dbdiff.writeStatement( "DROP SERVER " + oldSt.oname );
        }
    },

    /**
     * Group 4 is the optional ' READ ONLY' suffix; its presence becomes the read-only flag in
     * SAServer.
     */
    CREATE_REMOTE_SERVER(
            ObjectType.REMOTE_SERVER, true,
            "\\ACREATE SERVER " + CAP_DQI + " CLASS " + CAP_SQS + " USING " + CAP_SQS + "( READ ONLY)?",
            CreateAction.CREATE, AlterAction.CUSTOM, DropAction.CUSTOM
    ) {
        @Override void addStatement( Dbdiff dbdiff, SASchema schema,
                                     Matcher m, String sql )
        {
            assert m.groupCount() == 4;

            String nameText = m.group( 1 );
            assert nameText != null;
            String classText = m.group( 2 );
            assert classText != null;
            String connectInfo = m.group( 3 );
            assert connectInfo != null;
            String readOnlyStr = m.group( 4 );
            assert readOnlyStr == null || readOnlyStr.trim().equals( "READ ONLY" );

            boolean readOnly = readOnlyStr != null;

            ObjectName oname = ObjectName.getInstance( nameText );

            SAServer userData = new SAServer(
                nameText, classText, connectInfo, readOnly
            );
            schema.addStatement( this, otype, oname, null, sql, userData );
        }
        // A change of class or connection string becomes one ALTER SERVER with just the changed
        // clauses. A change of READ ONLY produces only comment lines, and when neither class nor
        // connection changed, the method returns after them. Example: same class, new connection
        // string gives ALTER SERVER name USING followed by the new string.
        @Override void doAlter( Dbdiff dbdiff,
                                SASchema schema, SAStatement oldSt,
                                SASchema otherSchema, SAStatement st ) throws IOException
        {
            SAServer oldUserData = (SAServer)oldSt.userData;
            SAServer userData = (SAServer)st.userData;

            boolean classChanged = ! userData.serverClass.equals( oldUserData.serverClass );
            boolean connectInfoChanged = ! userData.connectionInfo.equals( oldUserData.connectionInfo );

            boolean readOnlyChanged = ( oldUserData.isReadOnly != userData.isReadOnly );
            if ( readOnlyChanged ) {
                // READ ONLY cannot be changed.  Give a warning and continue.
                dbdiff.writeComments(
                    Utils.messageFormat(
                        "COMMENT_MODIFYING_SERVER_NOT_SUPPORTED", st.oname
                    ),
                    Utils.messageFormat( "COMMENT_DATABASE_N", dbdiff.dbName1 ),
                    dbdiff.prepareStatementForComment( oldSt.sql ),
                    Utils.messageFormat( "COMMENT_DATABASE_N", dbdiff.dbName2 ),
                    dbdiff.prepareStatementForComment( st.sql )
                );
            }

            if ( ! classChanged && ! connectInfoChanged )
                return;

            StringBuilder sb = new StringBuilder( 256 );
            sb.append( "ALTER SERVER " );
            sb.append( userData.oname );

            if ( classChanged ) {
                sb.append( " CLASS " );
                sb.append( userData.serverClass );
            }

            if ( connectInfoChanged ) {
                sb.append( " USING " );
                sb.append( userData.connectionInfo );
            }

            dbdiff.writeStatement( sb.toString() );
        }
        @Override void doDrop( Dbdiff dbdiff,
                               SASchema schema, SAStatement oldSt,
                               boolean force ) throws IOException
        {
            dbdiff.writeStatement( "DROP SERVER " + oldSt.oname );
        }
    },
    /**
     * Matches the call statement with the server name and the capability as its first two
     * single-quoted arguments; the pattern is case-insensitive, so the lowercase text in it
     * matches any case.
     */
    CALL_SA_UNLOAD_DEFINE_CAPABILITY(
            ObjectType.REMOTE_SERVER, false,
            "\\Acall sa_unload_define_capability\\( " + CAP_SQS + ", " + CAP_SQS,
            CreateAction.CREATE, AlterAction.REEXECUTE, DropAction.NOP
    ) {
        @Override void addStatement( Dbdiff dbdiff, SASchema schema,
                                     Matcher m, String sql )
        {
            assert m.groupCount() == 2;

            String rawServerName = m.group( 1 );
            assert rawServerName != null;
            // The server name arrives as a single-quoted literal, such as 'srv'; it is unquoted
            // and double-quoted to "srv", the form that CREATE SERVER records use as their name.
            String serverName = Utils.addDoubleQuotes(
                Utils.removeSingleQuotes( rawServerName )
            );

            String capability = m.group( 2 );
            assert capability != null;

            // The ObjectName names both the server and the capability, so
            // statements for different capabilities of one server differ.
            ServerCapabilityObjectName oname = ServerCapabilityObjectName.getInstance(
                serverName, capability
            );

            // The parent is the server itself.
            ObjectName poname = ObjectName.getInstance( serverName );

            schema.addStatement( this, otype, oname, poname, sql, null );
        }

        // For any group the capability row belongs to its server, so the parent server name is
        // returned without checking flags; this override replaces the default, which requires
        // empty flags.
        @Override ObjectName getCandidateObjectName( ObjectGroup otherObjectGroup,
                                                     Set<ObjectGroup.Flags> flags,
                                                     SAStatement oldDiffSt )
        {
            return oldDiffSt.poname;
        }
    },

    /**
     * Group 1 is the local login and group 2 the remote server. A change drops the login and
     * creates it again.
     */
    CREATE_EXTERNLOGIN(
            ObjectType.EXTERNLOGIN, true,
            "\\ACREATE EXTERNLOGIN " + CAP_DQI + " TO " + CAP_DQI,
            CreateAction.CREATE, AlterAction.DROP_AND_RECREATE, DropAction.CUSTOM
    ) {
        @Override void addStatement( Dbdiff dbdiff, SASchema schema,
                                     Matcher m, String sql )
        {
            assert m.groupCount() == 2;
            // <username>
            String loginName = m.group( 1 );
            assert loginName != null;
            // <remote_server_name>
            String serverName = m.group( 2 );
            assert serverName != null;

            ExternloginObjectName oname =
                ExternloginObjectName.getInstance( serverName, loginName );
            // Was the server defined with CREATE SERVER ... CLASS 'directory'?
            boolean isDirectoryServer =
                schema.getStatement(
                    StatementType.CREATE_DIRECTORY_SERVER, oname.serverOname
                ) != null;
            // The flag saying whether the server is a directory server is stored as userData, so
            // getCandidateObjectName can send the server to the REMOTE_SERVER or the
            // DIRECTORY_SERVER group. It reflects only statements added before this one, so the
            // CREATE SERVER must come first.
            schema.addStatement( this, otype, oname, null, sql, Boolean.valueOf( isDirectoryServer ) );
        }
        // Unless force is set, nothing is written when the server (remote or directory) or the
        // local user is to be dropped; otherwise DROP EXTERNLOGIN names the login and the server.
        @Override void doDrop( Dbdiff dbdiff,
                               SASchema schema, SAStatement st,
                               boolean force ) throws IOException
        {
            SAStatement diffStatement;
            ExternloginObjectName oname = (ExternloginObjectName)st.oname;
            if ( ! force ) {
                if ( ( ( diffStatement = schema.getDiffStatement(
                             StatementType.CREATE_REMOTE_SERVER,
                             oname.serverOname
                         ) ) != null && diffStatement.isToBeDropped() ) ||
                     ( ( diffStatement = schema.getDiffStatement(
                             StatementType.CREATE_DIRECTORY_SERVER,
                             oname.serverOname
                         ) ) != null && diffStatement.isToBeDropped() ) ) {
                    // The server is being dropped, which drops the login too.
                    return;
                }

                if ( ( diffStatement = schema.getDiffStatement(
                             StatementType.GRANT_CONNECT,
                             oname.loginOname
                         ) ) != null && diffStatement.isToBeDropped() ) {
                    // The user is being dropped, which drops the login too.
                    return;
                }
            }

            dbdiff.writeStatement(
                "DROP EXTERNLOGIN " + oname.loginOname + " TO " + oname.serverOname
            );
        }

        // USER yields the local login, EXTERNLOGIN the record's own name, and each server group
        // yields the server only when its kind matches the stored flag, else null, so the login is
        // tied to one server group. Example: a login on a directory server returns null for
        // REMOTE_SERVER and the server name for DIRECTORY_SERVER.
        @Override ObjectName getCandidateObjectName( ObjectGroup otherObjectGroup,
                                                     Set<ObjectGroup.Flags> flags,
                                                     SAStatement oldDiffSt )
        {
            switch ( otherObjectGroup ) {
                case USER :
                    return ((ExternloginObjectName)oldDiffSt.oname).loginOname;
                case EXTERNLOGIN :
                    return oldDiffSt.oname;
                case REMOTE_SERVER : {
                    ExternloginObjectName oname =
                        (ExternloginObjectName)oldDiffSt.oname;
                    boolean isDirectoryServer =
                        ((Boolean)oldDiffSt.userData).booleanValue();
                    return isDirectoryServer ? null : oname.serverOname;
                }
                case DIRECTORY_SERVER : {
                    ExternloginObjectName oname =
                        (ExternloginObjectName)oldDiffSt.oname;
                    boolean isDirectoryServer =
                        ((Boolean)oldDiffSt.userData).booleanValue();
                    return isDirectoryServer ? oname.serverOname : null;
                }
            }

            throw new AssertionError( "Unexpected ObjectGroup: " + otherObjectGroup );
        }
    },
    /**
     * A non-primary DBSPACE statement: group 1 is the dbspace and group 2 the grantee.
     */
    GRANT_CREATE(
            ObjectType.DBSPACE, false,
            "\\AGRANT CREATE ON " + CAP_DQI + " TO " + CAP_DQI,
            CreateAction.CREATE, AlterAction.NOT_APPLICABLE, DropAction.CUSTOM
    ) {
        @Override void addStatement( Dbdiff dbdiff, SASchema schema,
                                     Matcher m, String sql )
        {
            assert m.groupCount() == 2;
            String objectName = m.group( 1 );
            assert objectName != null;
            String granteeName = m.group( 2 );
            assert granteeName != null;

            // The name pairs dbspace and grantee, so each grant is a separate record; the dbspace
            // is the parent.
            PermObjectName oname = PermObjectName.getInstance( objectName, granteeName );
            ObjectName poname = ObjectName.getInstance( objectName );
            schema.addStatement( this, otype, oname, poname, sql, null );
        }
        // force must be false. The privilege is revoked unless the dbspace or the grantee's
        // GRANT_CONNECT record is to be dropped.
        @Override void doDrop( Dbdiff dbdiff,
                               SASchema schema, SAStatement st,
                               boolean force ) throws IOException
        {
            assert ! force;
            SAStatement primaryDiffStatement;
            if ( ( primaryDiffStatement = schema.getPrimaryDiffStatement( st ) ) != null ) {
                if ( primaryDiffStatement.isToBeDropped() ) {
                    // The DBSPACE is being dropped, which removes the
                    // privilege.
                    return;
                }
            }

            PermObjectName oname = (PermObjectName)st.oname;

            SAStatement diffStatement;
            if ( ( diffStatement = schema.getDiffStatement(
                       StatementType.GRANT_CONNECT,
                       oname.granteeOname
                     ) ) != null && diffStatement.isToBeDropped() ) {
                // The user is being dropped, which removes the privilege.
                return;
            }

            dbdiff.writeStatement(
                "REVOKE CREATE ON " + oname.objectOname + " FROM " + oname.granteeOname
            );
        }

        // USER yields the grantee and DBSPACE the parent dbspace.
        @Override ObjectName getCandidateObjectName( ObjectGroup otherObjectGroup,
                                                     Set<ObjectGroup.Flags> flags,
                                                     SAStatement oldDiffSt )
        {
            switch ( otherObjectGroup ) {
                case USER :
                    return ((PermObjectName)oldDiffSt.oname).granteeOname;
                case DBSPACE :
                    return oldDiffSt.poname;
            }

            throw new AssertionError( "Unexpected ObjectGroup: " + otherObjectGroup );
        }
    },

    /**
     * The whole IF EXISTS wrapper is matched, but only the environment name after ALTER EXTERNAL
     * ENVIRONMENT is captured; the quoted string in the condition is not a group, so the default
     * single-group parser applies. A change re-runs the statement and removal writes nothing.
     */
    ALTER_EXTERNAL_ENVIRONMENT(
            ObjectType.EXTERNAL_ENVIRONMENT, true,
            "\\AIF EXISTS\\( SELECT \\* FROM SYS.SYSEXTERNENV WHERE name = " + REG_SQS + " \\) THEN " +
            Dbdiff.LINE_SEPARATOR +
            "    ALTER EXTERNAL ENVIRONMENT " + CAP_DQI,
            CreateAction.CREATE, AlterAction.REEXECUTE, DropAction.NOP
    ),
    /**
     * As with the Java types, addStatement throws and statements of this type are
     * SAInstallExternalObjectStatement objects that hold their own SQL and environment name.
     */
    INSTALL_EXTERNAL_OBJECT(
            ObjectType.EXTERNAL_ENVIRONMENT_OBJECT, true,
            "\\AINSTALL EXTERNAL OBJECT " + CAP_SQS + " NEW FROM VALUE @byte_code ENVIRONMENT " + CAP_UI,
            CreateAction.CUSTOM, AlterAction.CUSTOM, DropAction.CUSTOM
    ) {
        @Override void addStatement( Dbdiff dbdiff, SASchema schema,
                                     Matcher m, String sql )
        {
            throw new AssertionError( "Unexpected invocation of StatementType.INSTALL_EXTERNAL_OBJECT.addStatement()" );
        }
        @Override void doCreate( Dbdiff dbdiff, SASchema schema,
                                 SASchema otherSchema, SAStatement st ) throws IOException
        {
            dbdiff.writeStatements( ((SAInstallExternalObjectStatement)st).getSQLs( true ) );
        }
        @Override void doAlter( Dbdiff dbdiff,
                                SASchema schema, SAStatement oldSt,
                                SASchema otherSchema, SAStatement st ) throws IOException
        {
            SAInstallExternalObjectStatement oldInstallObjectStatement =
                (SAInstallExternalObjectStatement)oldSt;
            SAInstallExternalObjectStatement installObjectStatement =
                (SAInstallExternalObjectStatement)st;

            // If the object moved to a different environment, drop the old
            // and install the new.  Otherwise, just update it.
            if ( ! installObjectStatement.environmentName.equals( oldInstallObjectStatement.environmentName ) ) {
                // force is true, and this doDrop writes REMOVE EXTERNAL OBJECT without checking
                // it; the new object is then installed with its full SQL.
                doDrop( dbdiff, schema, oldSt, true );
                doCreate( dbdiff, schema, otherSchema, st );
            } else {
                dbdiff.writeStatements( installObjectStatement.getSQLs( false ) );
            }
        }
        @Override void doDrop( Dbdiff dbdiff,
                               SASchema schema, SAStatement oldSt,
                               boolean force ) throws IOException
        {
            SAInstallExternalObjectStatement externalObjectStatement =
                (SAInstallExternalObjectStatement)oldSt;

            dbdiff.writeStatement( "REMOVE EXTERNAL OBJECT " + externalObjectStatement.objectName );
        }
    },

    /**
     * Read by addStatementFromOwnerName as a primary statement, so it has no parent. REPLACE turns
     * a changed definition into CREATE OR REPLACE SEQUENCE.
     */
    CREATE_SEQUENCE(
            ObjectType.SEQUENCE, true,
            "\\ACREATE SEQUENCE " + CAP2_OWNER_DOT_NAME,
            CreateAction.CREATE, AlterAction.REPLACE, DropAction.DROP
    ) {
        @Override void addStatement( Dbdiff dbdiff, SASchema schema,
                                     Matcher m, String sql )
        {
            addStatementFromOwnerName( schema, m, sql );
        }
    },
    /**
     * Groups 1 and 2 are the sequence owner and name, group 3 the grantee.
     */
    GRANT_USAGE_ON_SEQUENCE(
            ObjectType.SEQUENCE, false,
            "\\AGRANT USAGE ON SEQUENCE " + CAP2_OWNER_DOT_NAME + " TO " + CAP_DQI,
            CreateAction.CREATE, AlterAction.NOT_APPLICABLE, DropAction.CUSTOM
    ) {
        @Override void addStatement( Dbdiff dbdiff, SASchema schema,
                                     Matcher m, String sql )
        {
            assert m.groupCount() == 3;
            String ownerName = m.group( 1 );
            assert ownerName != null;
            String objectName = m.group( 2 );
            assert objectName != null;
            String granteeName = m.group( 3 );
            assert granteeName != null;

            // The name holds owner, sequence and grantee; the parent is the owned sequence name,
            // so each grant is tied to its sequence.
            PermOwnedObjectName oname = PermOwnedObjectName.getInstance( ownerName, objectName, granteeName );
            OwnedObjectName poname = OwnedObjectName.getInstance(
                ownerName, objectName
            );
            schema.addStatement( this, otype, oname, poname, sql, null );
        }
        // force must be false. The privilege is revoked unless the sequence (the parent) or the
        // grantee's GRANT_CONNECT record is to be dropped.
        @Override void doDrop( Dbdiff dbdiff,
                               SASchema schema, SAStatement st,
                               boolean force ) throws IOException
        {
            assert ! force;
            SAStatement primaryDiffStatement;
            if ( ( primaryDiffStatement = schema.getPrimaryDiffStatement( st ) ) != null ) {
                if ( primaryDiffStatement.isToBeDropped() ) {
                    // The SEQUENCE is being dropped, which removes the
                    // privilege.
                    return;
                }
            }

            PermOwnedObjectName oname = (PermOwnedObjectName)st.oname;

            SAStatement diffStatement;
            if ( ( diffStatement = schema.getDiffStatement(
                       StatementType.GRANT_CONNECT, oname.granteeOname
                     ) ) != null && diffStatement.isToBeDropped() ) {
                // The user is being dropped, which removes the privilege.
                return;
            }

            dbdiff.writeStatement(
                 "REVOKE USAGE ON SEQUENCE " + oname.objectOname + " FROM " + oname.granteeOname
            );
        }

        // USER yields the grantee and SEQUENCE the parent sequence.
        @Override ObjectName getCandidateObjectName( ObjectGroup otherObjectGroup,
                                                     Set<ObjectGroup.Flags> flags,
                                                     SAStatement oldDiffSt )
        {
            switch ( otherObjectGroup ) {
                case USER :
                    return ((PermOwnedObjectName)oldDiffSt.oname).granteeOname;
                case SEQUENCE :
                    return oldDiffSt.poname;
            }

            throw new AssertionError( "Unexpected ObjectGroup: " + otherObjectGroup );
        }
    },

    /**
     * The pattern ends after the opening parenthesis and the line separator, so the text after the
     * match is the body of column and constraint definitions.
     */
    CREATE_TABLE(
            ObjectType.TABLE, true,
            "\\ACREATE TABLE " + CAP2_OWNER_DOT_NAME + " \\(" + Dbdiff.LINE_SEPARATOR,
            CreateAction.CUSTOM, AlterAction.CUSTOM, DropAction.CUSTOM
    ) {
        @Override void addStatement( Dbdiff dbdiff, SASchema schema,
                                     Matcher m, String sql )
        {
            assert m.groupCount() == 2;
            String ownerName = m.group( 1 );
            assert ownerName != null;
            String objectName = m.group( 2 );
            assert objectName != null;

            String definitionText = sql.substring( m.end() );

            OwnedObjectName oname = OwnedObjectName.getInstance( ownerName, objectName );
            // SATable.parseSQL turns the body into the table data that SATable.doAlter, the
            // constraint types and the comment types work on.
            SATable userData = SATable.parseSQL( ownerName, objectName, definitionText );
            // Tables are recorded as SATableStatement objects that also receive the SETUSER text
            // current while the script is read; DROP_AND_RECREATE writes the old statement's
            // setuser text around its drop.
            schema.addStatement( new SATableStatement(
                schema, this, otype, oname, null, sql, userData, schema.getCurrentSetuser()
            ) );
        }

        // Any same-named table, global temporary table, proxy table, view or materialized view
        // still in the schema is force-dropped first, then the table's list of SQL strings is
        // written.
        @Override void doCreate( Dbdiff dbdiff, SASchema schema,
                                 SASchema otherSchema, SAStatement st ) throws IOException
        {
            SATableStatement tableStatement = (SATableStatement)st;
            StatementType.prepareToCreateTableOrView( dbdiff, schema, st );
            dbdiff.writeStatements( tableStatement.getSQLs( true ) );
        }
        @Override void doAlter( Dbdiff dbdiff,
                                SASchema schema, SAStatement oldSt,
                                SASchema otherSchema, SAStatement st ) throws IOException
        {
            SATable.doAlter( dbdiff, schema, oldSt, otherSchema, st, true );
        }
        @Override void doDrop( Dbdiff dbdiff,
                               SASchema schema, SAStatement st,
                               boolean force ) throws IOException
        {
            // Uses the generic DROP action, which writes DROP, the ObjectType's SQL keywords and
            // the name. The table is then added to dataModifiedTables when Dbdiff keeps that
            // collection.
            DropAction.DROP.doDrop( dbdiff, schema, st, force );

            if ( dbdiff.dataModifiedTables != null )
                dbdiff.dataModifiedTables.add( st.oname );
        }

        // Resets the table's pkeyHasBeenDropped marker along with the flags every statement
        // carries, so the table starts with its primary key marked as present.
        @Override void clearFlags( SAStatement st )
        {
            super.clearFlags( st );

            SATable userData = (SATable)st.userData;
            userData.pkeyHasBeenDropped = false;
        }

        // TABLE yields the table itself. INDEX yields owner, table and primary-key index name as a
        // TripleObjectName, the same shape index and constraint records use, or null when the
        // table has no primary key.
        @Override ObjectName getCandidateObjectName( ObjectGroup otherObjectGroup,
                                                     Set<ObjectGroup.Flags> flags,
                                                     SAStatement oldDiffSt )
        {
            switch ( otherObjectGroup ) {
                case TABLE :
                    return oldDiffSt.oname;
                case INDEX : {
                    SATable oldUserData = (SATable)oldDiffSt.userData;
                    SAPrimaryKey pkey = oldUserData.pkey;
                    return ( pkey != null )
                           ? TripleObjectName.getInstance(
                                 oldUserData.oname.owner,
                                 oldUserData.oname.name,
                                 pkey.indexOname.sqlName
                             )
                           : null;
                }
            }

            throw new AssertionError( "Unexpected ObjectGroup: " + otherObjectGroup );
        }
    },

    /**
     * Parsed and created exactly like CREATE_TABLE. Its drop writes DROP TABLE directly and does
     * not add to dataModifiedTables.
     */
    CREATE_GLOBAL_TEMPORARY_TABLE(
            ObjectType.GBLTEMP_TABLE, true,
            "\\ACREATE GLOBAL TEMPORARY TABLE " + CAP2_OWNER_DOT_NAME + " \\(" + Dbdiff.LINE_SEPARATOR,
            CreateAction.CUSTOM, AlterAction.CUSTOM, DropAction.CUSTOM
    ) {
        @Override void addStatement( Dbdiff dbdiff, SASchema schema,
                                     Matcher m, String sql )
        {
            assert m.groupCount() == 2;
            String ownerName = m.group( 1 );
            assert ownerName != null;
            String objectName = m.group( 2 );
            assert objectName != null;

            String definitionText = sql.substring( m.end() );

            OwnedObjectName oname = OwnedObjectName.getInstance( ownerName, objectName );
            SATable userData = SATable.parseSQL( ownerName, objectName, definitionText );
            schema.addStatement( new SATableStatement(
                schema, this, otype, oname, null, sql, userData, schema.getCurrentSetuser()
            ) );
        }

        @Override void doCreate( Dbdiff dbdiff, SASchema schema,
                                 SASchema otherSchema, SAStatement st ) throws IOException
        {
            SATableStatement tableStatement = (SATableStatement)st;
            StatementType.prepareToCreateTableOrView( dbdiff, schema, st );
            dbdiff.writeStatements( tableStatement.getSQLs( true ) );
        }
        @Override void doAlter( Dbdiff dbdiff,
                                SASchema schema, SAStatement oldSt,
                                SASchema otherSchema, SAStatement st ) throws IOException
        {
            SATable.doAlter( dbdiff, schema, oldSt, otherSchema, st, true );
        }
        @Override void doDrop( Dbdiff dbdiff,
                               SASchema schema, SAStatement st,
                               boolean force ) throws IOException
        {
            dbdiff.writeStatement( "DROP TABLE " + st.oname );
        }

        @Override ObjectName getCandidateObjectName( ObjectGroup otherObjectGroup,
                                                     Set<ObjectGroup.Flags> flags,
                                                     SAStatement oldDiffSt )
        {
            // Delegates so a global temporary table joins the TABLE and INDEX groups exactly as a
            // regular table does.
            return CREATE_TABLE.getCandidateObjectName( otherObjectGroup, flags, oldDiffSt );
        }
    },

    /**
     * Proxy tables share table parsing, creation and alteration, but keep the default
     * getCandidateObjectName, which requires empty flags and returns the table name.
     */
    CREATE_EXISTING_TABLE(
            ObjectType.PROXY_TABLE, true,
            "\\ACREATE EXISTING TABLE " + CAP2_OWNER_DOT_NAME + " \\(" + Dbdiff.LINE_SEPARATOR,
            CreateAction.CUSTOM, AlterAction.CUSTOM, DropAction.CUSTOM
    ) {
        @Override void addStatement( Dbdiff dbdiff, SASchema schema,
                                     Matcher m, String sql )
        {
            assert m.groupCount() == 2;
            String ownerName = m.group( 1 );
            assert ownerName != null;
            String objectName = m.group( 2 );
            assert objectName != null;

            String definitionText = sql.substring( m.end() );

            OwnedObjectName oname = OwnedObjectName.getInstance( ownerName, objectName );
            SATable userData = SATable.parseSQL( ownerName, objectName, definitionText );
            schema.addStatement( new SATableStatement(
                schema, this, otype, oname, null, sql, userData, schema.getCurrentSetuser()
            ) );
        }

        @Override void doCreate( Dbdiff dbdiff, SASchema schema,
                                 SASchema otherSchema, SAStatement st ) throws IOException
        {
            SATableStatement tableStatement = (SATableStatement)st;
            StatementType.prepareToCreateTableOrView( dbdiff, schema, st );
            dbdiff.writeStatements( tableStatement.getSQLs( true ) );
        }
        @Override void doAlter( Dbdiff dbdiff,
                                SASchema schema, SAStatement oldSt,
                                SASchema otherSchema, SAStatement st ) throws IOException
        {
            SATable.doAlter( dbdiff, schema, oldSt, otherSchema, st, true );
        }
        @Override void doDrop( Dbdiff dbdiff,
                               SASchema schema, SAStatement st,
                               boolean force ) throws IOException
        {
            dbdiff.writeStatement( "DROP TABLE " + st.oname );
        }
    },

    /**
     * An unnamed unique constraint. Groups are owner, table, the optional 'CLUSTERED ' and the
     * column list, in which each column may carry ASC or DESC.
     */
    ALTER_TABLE_ADD_UNIQUE(
            ObjectType.UNIQUE_CONSTRAINT_UNNAMED, true,
            "\\AALTER TABLE " + CAP_DQI + "." + CAP_DQI +
            Dbdiff.LINE_SEPARATOR +
            "    ADD UNIQUE (CLUSTERED )?\\( " +
            CAP_DQCNWO1C + " \\)",
            CreateAction.CUSTOM, AlterAction.CUSTOM, DropAction.CUSTOM
    ) {
        @Override void addStatement( Dbdiff dbdiff, SASchema schema,
                                     Matcher m, String sql )
        {
            assert m.groupCount() == 4;
            String ownerName = m.group( 1 );
            assert ownerName != null;
            String objectName = m.group( 2 );
            assert objectName != null;

            String clusteredText = m.group( 3 );
            assert clusteredText == null || clusteredText.equals( "CLUSTERED " );
            boolean isClustered = ( clusteredText != null );
            String columnNamesText = m.group( 4 );
            assert columnNamesText != null;

            // parseColumnNames keeps only the quoted names, so sort orders are dropped: '"a"
            // ASC,"b" DESC' gives ["a", "b"].
            List columnList = parseColumnNames( columnNamesText );
            String columnsStr = buildColumnNames( columnList, "," );
            String columnNames = "( " + columnsStr + " )";

            // The unnamed constraint gets a name built from the table and
            // its columns.
            String indexName = '"' + Utils.removeDoubleQuotes( objectName ) +
                               " UNIQUE (" +
                               columnsStr.replaceAll( "\"", "" ) + ")" +
                               '"';

            // The constraint gets the same TripleObjectName shape as a CREATE INDEX on that table,
            // so an index and a constraint that share a name can find each other. Example: table
            // "T" with columns "a","b" gives the name "T UNIQUE (a,b)", the quotes around each
            // column stripped from the joined list.
            TripleObjectName oname = TripleObjectName.getInstance( ownerName, objectName, indexName );

            // The third argument is the parenthesized column list, for example ( "a","b" ), in the
            // place where the named form passes its constraint name.
            SAUniqueConstraint userData =
                new SAUniqueConstraint( ownerName, objectName,
                                        columnNames, indexName, columnList,
                                        isClustered );
            schema.addStatement( this, otype, oname, null, sql, userData );
        }

        // A clustered constraint first unclusters its table through SAIndex.unclusterTable; then
        // any CREATE_INDEX holding the same name is dropped before the ALTER TABLE is written.
        @Override void doCreate( Dbdiff dbdiff, SASchema schema,
                                 SASchema otherSchema, SAStatement st ) throws IOException
        {
            SAUniqueConstraint uniqueConstraint = (SAUniqueConstraint)st.userData;

            if ( uniqueConstraint.isClustered )
                SAIndex.unclusterTable( dbdiff, schema, uniqueConstraint.tableOname );
            prepareToCreateUnnamedUniqueConstraint( dbdiff, schema, st );

            CreateAction.CREATE.doCreate( dbdiff, schema, otherSchema, st );
        }
        // Unclustering is needed only on a change from non-clustered to clustered; a constraint
        // that was already clustered is itself dropped by the drop-and-recreate that follows.
        @Override void doAlter( Dbdiff dbdiff,
                                SASchema schema, SAStatement oldSt,
                                SASchema otherSchema, SAStatement st ) throws IOException
        {
            SAUniqueConstraint oldUniqueConstraint = (SAUniqueConstraint)oldSt.userData;
            SAUniqueConstraint uniqueConstraint = (SAUniqueConstraint)st.userData;

            if ( ! oldUniqueConstraint.isClustered && uniqueConstraint.isClustered )
                SAIndex.unclusterTable( dbdiff, schema, oldUniqueConstraint.tableOname );
            prepareToCreateUnnamedUniqueConstraint( dbdiff, schema, st );

            AlterAction.DROP_AND_RECREATE.doAlter( dbdiff, schema, oldSt, otherSchema, st );
        }
        @Override void doDrop( Dbdiff dbdiff,
                               SASchema schema, SAStatement st,
                               boolean force ) throws IOException
        {
            SAUniqueConstraint uniqueConstraint = (SAUniqueConstraint)st.userData;
            OwnedObjectName tableOname = uniqueConstraint.tableOname;

            // Unless forced, nothing is written when the constraint's table, regular or global
            // temporary, is to be dropped.
            if ( ! force ) {
                SAStatement diffStatement;

                if ( ( ( diffStatement = schema.getDiffStatement(
                             StatementType.CREATE_TABLE,
                             tableOname
                         ) ) != null && diffStatement.isToBeDropped() ) ||
                     ( ( diffStatement = schema.getDiffStatement(
                             StatementType.CREATE_GLOBAL_TEMPORARY_TABLE,
                             tableOname
                         ) ) != null && diffStatement.isToBeDropped() ) ) {
                    // The table is being dropped.  There's no reason to
                    // drop the constraint separately.
                    return;
                }
            }

            // Find the table, regular or global temporary.
            SAStatement tableStatement = schema.getStatement(
                StatementType.CREATE_TABLE, tableOname
            );
            if ( tableStatement == null ) {
                tableStatement = schema.getStatement(
                    StatementType.CREATE_GLOBAL_TEMPORARY_TABLE, tableOname
                );
            }
            // The table must be a regular or global temporary table already recorded in this
            // schema.
            assert tableStatement != null;
            SATable tableUserData = (SATable)tableStatement.userData;

            // SATable.prepareToDropPrimaryKeyOrUniqueConstraint runs before the DROP with the
            // table's data and the constraint's columns, so it can act on statements that rely on
            // those columns.
            SATable.prepareToDropPrimaryKeyOrUniqueConstraint(
                dbdiff, schema, tableUserData, uniqueConstraint.columnOnames
            );

            dbdiff.writeStatement(
                "ALTER TABLE " + uniqueConstraint.tableOname +
                " DROP UNIQUE " + uniqueConstraint.constraintOname
            );
        }

        // TABLE yields the constrained table and INDEX the constraint's own triple name.
        @Override ObjectName getCandidateObjectName( ObjectGroup otherObjectGroup,
                                                     Set<ObjectGroup.Flags> flags,
                                                     SAStatement oldDiffSt )
        {
            switch ( otherObjectGroup ) {
                case TABLE : {
                    SAUniqueConstraint uniqueConstraint = (SAUniqueConstraint)oldDiffSt.userData;
                    return uniqueConstraint.tableOname;
                }
                case INDEX : {
                    return oldDiffSt.oname;
                }
            }

            throw new AssertionError( "Unexpected ObjectGroup: " + otherObjectGroup );
        }

        // A CREATE INDEX recorded under the same triple name is force-dropped at most once;
        // setting its has-been-dropped flag keeps this method and CREATE_INDEX's own drop paths
        // from writing a second DROP.
        private void prepareToCreateUnnamedUniqueConstraint( Dbdiff dbdiff,
                                                             SASchema schema,
                                                             SAStatement st )
            throws IOException
        {
            // A "CREATE INDEX ..." for the same index must be dropped first.
            SAStatement indexCreate;
            if ( ( indexCreate = schema.getStatement( StatementType.CREATE_INDEX, st.oname ) ) != null ) {
                if ( ! indexCreate.hasBeenDropped() ) {
                    CREATE_INDEX.doDrop( dbdiff, schema, indexCreate, true );
                    indexCreate.setHasBeenDropped( true );
                }
            }
        }
    },

    /**
     * A named unique constraint. Groups are owner, table, constraint name, the optional 'CLUSTERED
     * ' and the column list.
     */
    ALTER_TABLE_ADD_CONSTRAINT_UNIQUE(
            ObjectType.UNIQUE_CONSTRAINT_NAMED, true,
            "\\AALTER TABLE " + CAP2_OWNER_DOT_NAME +
            Dbdiff.LINE_SEPARATOR +
            "    ADD CONSTRAINT " + CAP_DQI +
            " UNIQUE (CLUSTERED )?\\( " +
            CAP_DQCNWO1C + " \\)",
            CreateAction.CUSTOM, AlterAction.CUSTOM, DropAction.CUSTOM
    ) {
        @Override void addStatement( Dbdiff dbdiff, SASchema schema,
                                     Matcher m, String sql )
        {
            assert m.groupCount() == 5;
            String ownerName = m.group( 1 );
            assert ownerName != null;
            String objectName = m.group( 2 );
            assert objectName != null;
            String constraintName = m.group( 3 );
            assert constraintName != null;
            String clusteredText = m.group( 4 );
            assert clusteredText == null || clusteredText.equals( "CLUSTERED " );
            boolean isClustered = ( clusteredText != null );
            String columnNamesText = m.group( 5 );
            assert columnNamesText != null;

            List columnList = parseColumnNames( columnNamesText );

            TripleObjectName oname = TripleObjectName.getInstance( ownerName, objectName, constraintName );

            // The constraint name is passed as both the third and the fourth argument, so index
            // and constraint share one name until an ALTER INDEX ... RENAME changes the index
            // name.
            SAUniqueConstraint userData =
                new SAUniqueConstraint( ownerName, objectName,
                                        constraintName, constraintName,
                                        columnList, isClustered );
            schema.addStatement( this, otype, oname, null, sql, userData );
        }

        // Same order as the unnamed form: uncluster the table if the new constraint is clustered,
        // remove a same-named CREATE INDEX, then write the statement.
        @Override void doCreate( Dbdiff dbdiff, SASchema schema,
                                 SASchema otherSchema, SAStatement st ) throws IOException
        {
            SAUniqueConstraint uniqueConstraint = (SAUniqueConstraint)st.userData;

            if ( uniqueConstraint.isClustered )
                SAIndex.unclusterTable( dbdiff, schema, uniqueConstraint.tableOname );
            prepareToCreateNamedUniqueConstraint( dbdiff, schema, st );
            CreateAction.CREATE.doCreate( dbdiff, schema, otherSchema, st );
        }
        @Override void doAlter( Dbdiff dbdiff,
                                SASchema schema, SAStatement oldSt,
                                SASchema otherSchema, SAStatement st ) throws IOException
        {
            SAUniqueConstraint oldUniqueConstraint = (SAUniqueConstraint)oldSt.userData;
            SAUniqueConstraint uniqueConstraint = (SAUniqueConstraint)st.userData;

            if ( ! oldUniqueConstraint.isClustered && uniqueConstraint.isClustered )
                SAIndex.unclusterTable( dbdiff, schema, oldUniqueConstraint.tableOname );
            prepareToCreateNamedUniqueConstraint( dbdiff, schema, st );

            AlterAction.DROP_AND_RECREATE.doAlter( dbdiff, schema, oldSt, otherSchema, st );
        }
        // Same checks as for unnamed constraints; the difference is that the constraint is dropped
        // by name with DROP CONSTRAINT.
        @Override void doDrop( Dbdiff dbdiff,
                               SASchema schema, SAStatement st,
                               boolean force ) throws IOException
        {
            SAUniqueConstraint uniqueConstraint = (SAUniqueConstraint)st.userData;
            OwnedObjectName tableOname = uniqueConstraint.tableOname;

            if ( ! force ) {
                SAStatement diffStatement;

                if ( ( ( diffStatement = schema.getDiffStatement(
                             StatementType.CREATE_TABLE,
                             tableOname
                         ) ) != null && diffStatement.isToBeDropped() ) ||
                     ( ( diffStatement = schema.getDiffStatement(
                             StatementType.CREATE_GLOBAL_TEMPORARY_TABLE,
                             tableOname
                         ) ) != null && diffStatement.isToBeDropped() ) ) {
                    // The table is being dropped.  There's no reason to
                    // manually drop the constraint.
                    return;
                }
            }

            // Find the table, regular or global temporary.
            SAStatement tableStatement = schema.getStatement(
                StatementType.CREATE_TABLE, tableOname
            );
            if ( tableStatement == null ) {
                tableStatement = schema.getStatement(
                    StatementType.CREATE_GLOBAL_TEMPORARY_TABLE, tableOname
                );
            }
            assert tableStatement != null;
            SATable tableUserData = (SATable)tableStatement.userData;

            SATable.prepareToDropPrimaryKeyOrUniqueConstraint(
                dbdiff, schema, tableUserData, uniqueConstraint.columnOnames
            );

            dbdiff.writeStatement(
                "ALTER TABLE " + uniqueConstraint.tableOname +
                " DROP CONSTRAINT " + uniqueConstraint.constraintOname
            );
        }

        // TABLE yields the constrained table and INDEX the constraint's own triple name.
        @Override ObjectName getCandidateObjectName( ObjectGroup otherObjectGroup,
                                                     Set<ObjectGroup.Flags> flags,
                                                     SAStatement oldDiffSt )
        {
            switch ( otherObjectGroup ) {
                case TABLE : {
                    SAUniqueConstraint uniqueConstraint = (SAUniqueConstraint)oldDiffSt.userData;
                    return uniqueConstraint.tableOname;
                }
                case INDEX : {
                    return oldDiffSt.oname;
                }
            }

            throw new AssertionError( "Unexpected ObjectGroup: " + otherObjectGroup );
        }

        // Same lookup as for unnamed constraints: a CREATE INDEX with this triple name is
        // force-dropped once and then marked as dropped.
        private void prepareToCreateNamedUniqueConstraint( Dbdiff dbdiff,
                                                           SASchema schema,
                                                           SAStatement st )
            throws IOException
        {
            // A "CREATE INDEX ..." for the same index must be dropped first.
            SAStatement indexCreate;
            if ( ( indexCreate = schema.getStatement( StatementType.CREATE_INDEX, st.oname ) ) != null ) {
                if ( ! indexCreate.hasBeenDropped() ) {
                    CREATE_INDEX.doDrop( dbdiff, schema, indexCreate, true );
                    indexCreate.setHasBeenDropped( true );
                }
            }
        }
    },
    /**
     * Has no ObjectType of its own; the record takes the ObjectType of the table whose primary key
     * it renames.
     */
    ALTER_INDEX_PRIMARY_KEY_RENAME(
            null, false,
            "\\AALTER INDEX PRIMARY KEY ON " + CAP2_OWNER_DOT_NAME + " RENAME TO " + CAP_DQI,
            CreateAction.CREATE, AlterAction.REEXECUTE, DropAction.NOP
    ) {
        @Override void addStatement( Dbdiff dbdiff, SASchema schema,
                                     Matcher m, String sql )
        {
            assert m.groupCount() == 3;

            String ownerName = m.group( 1 );
            assert ownerName != null;
            String tableName = m.group( 2 );
            assert tableName != null;
            String indexName = m.group( 3 );
            assert indexName != null;

            OwnedObjectName tableOname = OwnedObjectName.getInstance( ownerName, tableName );

            // Find the table, regular or global temporary.
            SAStatement tableStatement = null;
            ObjectType objectType = null;

            // Only regular and global temporary tables are searched. The first one holding the
            // name supplies both the statement and its ObjectType, and the assertion requires one,
            // so the table must be read before the rename.
            Iterator i = EnumSet.of(
                StatementType.CREATE_TABLE,
                StatementType.CREATE_GLOBAL_TEMPORARY_TABLE
            ).iterator();
            while ( i.hasNext() ) {
                StatementType tempSType = (StatementType)i.next();
                tableStatement = schema.getStatement( tempSType, tableOname );
                if ( tableStatement != null ) {
                    objectType = tempSType.otype;
                    break;
                }
            }
            assert objectType != null;
            SATable tableUserData = (SATable)tableStatement.userData;

            SAPrimaryKey pkey = tableUserData.pkey;
            assert pkey != null;
            // The new index name is written into the table's primary-key data, which the table
            // record shares, so CREATE_TABLE's INDEX candidate name reflects the renamed index
            // too.
            pkey.indexOname = ObjectName.getInstance( indexName );

            // Name and parent are both the table, and the table's SATable is shared as userData.
            schema.addStatement( this, objectType, tableOname, tableOname, sql, tableUserData );
        }

        // TABLE yields the parent table. INDEX yields the renamed primary-key index as a triple
        // name, or null without a primary key, matching CREATE_TABLE's result.
        @Override ObjectName getCandidateObjectName( ObjectGroup otherObjectGroup,
                                                     Set<ObjectGroup.Flags> flags,
                                                     SAStatement oldDiffSt )
        {
            switch ( otherObjectGroup ) {
                case TABLE :
                    return oldDiffSt.poname;
                case INDEX : {
                    SATable oldUserData = (SATable)oldDiffSt.userData;
                    SAPrimaryKey pkey = oldUserData.pkey;
                    return ( pkey != null )
                           ? TripleObjectName.getInstance(
                                 oldUserData.oname.owner,
                                 oldUserData.oname.name,
                                 pkey.indexOname.sqlName
                             )
                           : null;
                }
            }

            throw new AssertionError( "Unexpected ObjectGroup: " + otherObjectGroup );
        }
    },
    /**
     * Renames the index of a named unique constraint; groups are old index name, owner, table and
     * new index name.
     */
    ALTER_INDEX_RENAME(
            ObjectType.UNIQUE_CONSTRAINT_NAMED, false,
            "\\AALTER INDEX " + CAP_DQI + " ON " + CAP2_OWNER_DOT_NAME + " RENAME TO " + CAP_DQI,
            CreateAction.CREATE, AlterAction.REEXECUTE, DropAction.NOP
    ) {
        @Override void addStatement( Dbdiff dbdiff, SASchema schema,
                                     Matcher m, String sql )
        {
            assert m.groupCount() == 4;

            String indexName = m.group( 1 );
            assert indexName != null;
            String ownerName = m.group( 2 );
            assert ownerName != null;
            String tableName = m.group( 3 );
            assert tableName != null;
            String newIndexName = m.group( 4 );
            assert newIndexName != null;

            TripleObjectName oldIndexOname = TripleObjectName.getInstance( ownerName, tableName, indexName );
            TripleObjectName newIndexOname = TripleObjectName.getInstance( ownerName, tableName, newIndexName );

            // The constraint was recorded under the old index name.  Record
            // it again under the new one.
            SAStatement constraintSt =
                schema.getStatement(
                    StatementType.ALTER_TABLE_ADD_CONSTRAINT_UNIQUE, oldIndexOname
                );
            // The constraint must already be recorded under the old index name.
            assert constraintSt != null;

            SAUniqueConstraint uniqueConstraint = (SAUniqueConstraint)constraintSt.userData;
            // This changes the shared SAUniqueConstraint, so both the moved constraint record and
            // this rename record see the new index name.
            uniqueConstraint.indexOname = ObjectName.getInstance( newIndexName );

            // The constraint record is removed and added again under the new triple name as a
            // plain SAStatement with the same type, SQL and data and the current setuser text, so
            // later lookups by the new index name find it.
            schema.removeStatement( constraintSt );
            schema.addStatement( new SAStatement(
                schema, constraintSt.stype, constraintSt.otype, newIndexOname, null,
                constraintSt.sql, constraintSt.userData, schema.getCurrentSetuser()
            ) );

            // The rename is recorded with the new name as both name and parent, so it is tied to
            // the constraint now filed under that name.
            schema.addStatement( this, otype, newIndexOname, newIndexOname, sql, uniqueConstraint );
        }

        @Override ObjectName getCandidateObjectName( ObjectGroup otherObjectGroup,
                                                     Set<ObjectGroup.Flags> flags,
                                                     SAStatement oldDiffSt )
        {
            switch ( otherObjectGroup ) {
                case TABLE : {
                    SAUniqueConstraint uniqueConstraint = (SAUniqueConstraint)oldDiffSt.userData;
                    return uniqueConstraint.tableOname;
                }
                case INDEX : {
                    return oldDiffSt.oname;
                }
            }

            throw new AssertionError( "Unexpected ObjectGroup: " + otherObjectGroup );
        }
    },

    /**
     * A definition that differs beyond letter case fails NOT_APPLICABLE's assertion; settings that
     * change appear as the ALTER TEXT CONFIGURATION types that follow.
     */
    CREATE_TEXT_CONFIGURATION(
            ObjectType.TEXT_CONFIGURATION, true,
            "\\ACREATE TEXT CONFIGURATION " + CAP2_OWNER_DOT_NAME,
            CreateAction.CREATE, AlterAction.NOT_APPLICABLE, DropAction.DROP
    ) {
        @Override void addStatement( Dbdiff dbdiff, SASchema schema,
                                     Matcher m, String sql )
        {
            addStatementFromOwnerName( schema, m, sql );
        }
    },
    /**
     * Non-primary: the configuration's owner and name are both name and parent. The four ALTER
     * TEXT CONFIGURATION variants all alter through this constant's doAlter and write nothing when
     * they disappear.
     */
    ALTER_TEXT_CONFIGURATION_TERM_BREAKER(
            ObjectType.TEXT_CONFIGURATION, false,
            "\\AALTER TEXT CONFIGURATION " + CAP2_OWNER_DOT_NAME + " TERM BREAKER",
            CreateAction.CREATE, AlterAction.CUSTOM, DropAction.NOP
    ) {
        @Override void addStatement( Dbdiff dbdiff, SASchema schema,
                                     Matcher m, String sql )
        {
            addStatementFromOwnerName( schema, m, sql );
        }
        // Every text index built on this configuration is force-dropped and marked as dropped
        // before the new ALTER statement is written as it stands.
        @Override void doAlter( Dbdiff dbdiff,
                                SASchema schema, SAStatement oldSt,
                                SASchema otherSchema, SAStatement st ) throws IOException
        {
            prepareToAlterTextConfigurationObject( dbdiff, schema, st );
            dbdiff.writeStatement( st.sql );
        }

        private void prepareToAlterTextConfigurationObject( Dbdiff dbdiff,
                                                            SASchema schema,
                                                            SAStatement st )
            throws IOException
        {
            // Drop every text index that uses this text configuration.
            for ( SAStatement textIndexSt : schema.getStatements( StatementType.CREATE_TEXT_INDEX ) ) {
                // Indexes dropped by an earlier step are skipped, so each text index is dropped at
                // most once.
                if ( textIndexSt.hasBeenDropped() )
                    continue;

                SATextIndex userData = (SATextIndex)textIndexSt.userData;
                if ( ! userData.textConfigurationOname.equals( st.oname ) )
                    continue;

                CREATE_TEXT_INDEX.doDrop( dbdiff, schema, textIndexSt, true );
                textIndexSt.setHasBeenDropped( true );
            }
        }
    },
    ALTER_TEXT_CONFIGURATION_MINIMUM_TERM_LENGTH(
            ObjectType.TEXT_CONFIGURATION, false,
            "\\AALTER TEXT CONFIGURATION " + CAP2_OWNER_DOT_NAME + " MINIMUM TERM LENGTH",
            CreateAction.CREATE, AlterAction.CUSTOM, DropAction.NOP
    ) {
        @Override void addStatement( Dbdiff dbdiff, SASchema schema,
                                     Matcher m, String sql )
        {
            addStatementFromOwnerName( schema, m, sql );
        }
        @Override void doAlter( Dbdiff dbdiff,
                                SASchema schema, SAStatement oldSt,
                                SASchema otherSchema, SAStatement st ) throws IOException
        {
            ALTER_TEXT_CONFIGURATION_TERM_BREAKER.doAlter( dbdiff, schema, oldSt, otherSchema, st );
        }
    },
    ALTER_TEXT_CONFIGURATION_MAXIMUM_TERM_LENGTH(
            ObjectType.TEXT_CONFIGURATION, false,
            "\\AALTER TEXT CONFIGURATION " + CAP2_OWNER_DOT_NAME + " MAXIMUM TERM LENGTH",
            CreateAction.CREATE, AlterAction.CUSTOM, DropAction.NOP
    ) {
        @Override void addStatement( Dbdiff dbdiff, SASchema schema,
                                     Matcher m, String sql )
        {
            addStatementFromOwnerName( schema, m, sql );
        }
        @Override void doAlter( Dbdiff dbdiff,
                                SASchema schema, SAStatement oldSt,
                                SASchema otherSchema, SAStatement st ) throws IOException
        {
            ALTER_TEXT_CONFIGURATION_TERM_BREAKER.doAlter( dbdiff, schema, oldSt, otherSchema, st );
        }
    },
    ALTER_TEXT_CONFIGURATION_PREFILTER(
            ObjectType.TEXT_CONFIGURATION, false,
            "\\AALTER TEXT CONFIGURATION " + CAP2_OWNER_DOT_NAME + " PREFILTER",
            CreateAction.CREATE, AlterAction.CUSTOM, DropAction.NOP
    ) {
        @Override void addStatement( Dbdiff dbdiff, SASchema schema,
                                     Matcher m, String sql )
        {
            addStatementFromOwnerName( schema, m, sql );
        }
        @Override void doAlter( Dbdiff dbdiff,
                                SASchema schema, SAStatement oldSt,
                                SASchema otherSchema, SAStatement st ) throws IOException
        {
            ALTER_TEXT_CONFIGURATION_TERM_BREAKER.doAlter( dbdiff, schema, oldSt, otherSchema, st );
        }
    },
    ALTER_TEXT_CONFIGURATION_STOPLIST(
            ObjectType.TEXT_CONFIGURATION, false,
            "\\AALTER TEXT CONFIGURATION " + CAP2_OWNER_DOT_NAME + " STOPLIST",
            CreateAction.CREATE, AlterAction.CUSTOM, DropAction.NOP
    ) {
        @Override void addStatement( Dbdiff dbdiff, SASchema schema,
                                     Matcher m, String sql )
        {
            addStatementFromOwnerName( schema, m, sql );
        }
        @Override void doAlter( Dbdiff dbdiff,
                                SASchema schema, SAStatement oldSt,
                                SASchema otherSchema, SAStatement st ) throws IOException
        {
            ALTER_TEXT_CONFIGURATION_TERM_BREAKER.doAlter( dbdiff, schema, oldSt, otherSchema, st );
        }
    },

    /**
     * Groups are the referencing owner and table, the key name, its columns, the referenced owner
     * and table, the referenced columns, and the optional ' CLUSTERED' at the end of an optional
     * second line. The reluctant .*? skips whatever follows the referenced columns on the
     * REFERENCES line.
     */
    ALTER_TABLE_ADD_FOREIGN_KEY(
            ObjectType.FOREIGN_KEY, true,
            "\\AALTER TABLE " + CAP2_OWNER_DOT_NAME + Dbdiff.LINE_SEPARATOR +
            "    ADD (?:NOT NULL )?FOREIGN KEY " + CAP_DQI + " \\(" +
            CAP_DQCNWO1C +
            "\\)" + Dbdiff.LINE_SEPARATOR +
            "    REFERENCES " + CAP2_OWNER_DOT_NAME + " \\(" +
            CAP_DQI1C + "\\).*?" +
            "(?:" + Dbdiff.LINE_SEPARATOR + "    .*?( CLUSTERED)?$)?",
            CreateAction.CUSTOM, AlterAction.CUSTOM, DropAction.CUSTOM
    ) {
        @Override void addStatement( Dbdiff dbdiff, SASchema schema,
                                     Matcher m, String sql )
        {
            assert m.groupCount() == 8;
            String ownerName = m.group( 1 );
            assert ownerName != null;
            String objectName = m.group( 2 );
            assert objectName != null;
            String foreignKeyName = m.group( 3 );
            assert foreignKeyName != null;
            String columnNamesText = m.group( 4 );
            assert columnNamesText != null;
            String primaryOwnerName = m.group( 5 );
            assert primaryOwnerName != null;
            String primaryTableName = m.group( 6 );
            assert primaryTableName != null;
            String primaryColumnNamesText = m.group( 7 );
            assert primaryColumnNamesText != null;
            String clusteredText = m.group( 8 );
            assert clusteredText == null || clusteredText.equals( " CLUSTERED" );
            boolean isClustered = ( clusteredText != null );

            // Sort orders are dropped from the referencing columns, as for unique constraints.
            List columnList = parseColumnNames( columnNamesText );
            List primaryColumnList = parseColumnNames( primaryColumnNamesText );

            TripleObjectName oname = TripleObjectName.getInstance( ownerName, objectName, foreignKeyName );

            // The key name is passed twice, as index name and as constraint name; ALTER TABLE ...
            // RENAME CONSTRAINT later replaces only the constraint name.
            SAForeignKey userData = new SAForeignKey(
                foreignKeyName, foreignKeyName, ownerName, objectName,
                columnList, primaryOwnerName, primaryTableName, primaryColumnList,
                isClustered
            );
            schema.addStatement( this, otype, oname, null, sql, userData );
        }

        @Override void doCreate( Dbdiff dbdiff, SASchema schema,
                                 SASchema otherSchema, SAStatement st ) throws IOException
        {
            SAForeignKey foreignKey = (SAForeignKey)st.userData;

            // A clustered key first unclusters its referencing table.
            if ( foreignKey.isClustered )
                SAIndex.unclusterTable( dbdiff, schema, foreignKey.foreignTableOname );
            CreateAction.CREATE.doCreate( dbdiff, schema, otherSchema, st );
        }
        @Override void doAlter( Dbdiff dbdiff,
                                SASchema schema, SAStatement oldSt,
                                SASchema otherSchema, SAStatement st ) throws IOException
        {
            SAForeignKey oldForeignKey = (SAForeignKey)oldSt.userData;
            SAForeignKey foreignKey = (SAForeignKey)st.userData;

            // Unclustering is needed only on a change from non-clustered to clustered; the old key
            // is then dropped and the new one written.
            if ( ! oldForeignKey.isClustered && foreignKey.isClustered )
                SAIndex.unclusterTable( dbdiff, schema, oldForeignKey.foreignTableOname );
            AlterAction.DROP_AND_RECREATE.doAlter( dbdiff, schema, oldSt, otherSchema, st );
        }
        @Override void doDrop( Dbdiff dbdiff,
                               SASchema schema, SAStatement st,
                               boolean force ) throws IOException
        {
            SAForeignKey foreignKey = (SAForeignKey)st.userData;

            // Unless forced, nothing is written when either the referencing table or the
            // referenced table, regular or global temporary, is to be dropped.
            if ( ! force ) {
                SAStatement diffStatement;

                if ( ( ( diffStatement = schema.getDiffStatement(
                             StatementType.CREATE_TABLE, foreignKey.foreignTableOname
                         ) ) != null && diffStatement.isToBeDropped() ) ||
                     ( ( diffStatement = schema.getDiffStatement(
                             StatementType.CREATE_GLOBAL_TEMPORARY_TABLE,
                             foreignKey.foreignTableOname
                         ) ) != null && diffStatement.isToBeDropped() ) ) {
                    // The foreign table is being dropped.  There's no reason
                    // to drop the foreign key.
                    return;
                }

                if ( ( ( diffStatement = schema.getDiffStatement(
                             StatementType.CREATE_TABLE, foreignKey.primaryTableOname
                         ) ) != null && diffStatement.isToBeDropped() ) ||
                     ( ( diffStatement = schema.getDiffStatement(
                             StatementType.CREATE_GLOBAL_TEMPORARY_TABLE,
                             foreignKey.primaryTableOname
                         ) ) != null && diffStatement.isToBeDropped() ) ) {
                    // The primary table is being dropped.  There's no reason
                    // to drop the foreign key.
                    return;
                }
            }

            // The key is dropped by its index name, which a RENAME CONSTRAINT does not change.
            dbdiff.writeStatement(
                "ALTER TABLE " + foreignKey.foreignTableOname + " DROP FOREIGN KEY " +
                foreignKey.indexOname
            );
        }

        // For TABLE the flags choose the end: FOREIGN_TABLE yields the referencing table and
        // PRIMARY_TABLE the referenced one, and exactly one must be set. For INDEX only the
        // referencing side is expected.
        @Override ObjectName getCandidateObjectName( ObjectGroup otherObjectGroup,
                                                     Set<ObjectGroup.Flags> flags,
                                                     SAStatement oldDiffSt )
        {
            switch ( otherObjectGroup ) {
                case TABLE : {
                    assert ( flags.contains( ObjectGroup.Flags.FOREIGN_TABLE ) !=
                             flags.contains( ObjectGroup.Flags.PRIMARY_TABLE ) );
                    SAForeignKey foreignKey = (SAForeignKey)oldDiffSt.userData;

                    return flags.contains( ObjectGroup.Flags.FOREIGN_TABLE )
                           ? foreignKey.foreignTableOname
                           : foreignKey.primaryTableOname;
                }
                case INDEX : {
                    assert ( flags.contains( ObjectGroup.Flags.FOREIGN_TABLE ) );

                    return oldDiffSt.oname;
                }
            }

            throw new AssertionError( "Unexpected ObjectGroup: " + otherObjectGroup );
        }
    },
    /**
     * Groups are owner, table, old constraint name and new constraint name.
     */
    ALTER_TABLE_RENAME_CONSTRAINT(
            ObjectType.UNIQUE_CONSTRAINT_NAMED, false,
            "\\AALTER TABLE " + CAP2_OWNER_DOT_NAME + " RENAME CONSTRAINT " + CAP_DQI + " TO " + CAP_DQI,
            CreateAction.CREATE, AlterAction.REEXECUTE, DropAction.NOP
    ) {
        @Override void addStatement( Dbdiff dbdiff, SASchema schema,
                                     Matcher m, String sql )
        {
            assert m.groupCount() == 4;

            String ownerName = m.group( 1 );
            assert ownerName != null;
            String tableName = m.group( 2 );
            assert tableName != null;
            String constraintName = m.group( 3 );
            assert constraintName != null;
            String newConstraintName = m.group( 4 );
            assert newConstraintName != null;

            TripleObjectName oname = TripleObjectName.getInstance( ownerName, tableName, constraintName );

            // The foreign key must already be recorded under the old triple name; its constraint
            // name is replaced in the shared SAForeignKey.
            SAStatement st = schema.getStatement( StatementType.ALTER_TABLE_ADD_FOREIGN_KEY, oname );
            assert st != null;
            SAForeignKey userData = (SAForeignKey)st.userData;
            userData.constraintOname = ObjectName.getInstance( newConstraintName );

            // Recorded under the old triple name as both name and parent, sharing the foreign
            // key's data.
            schema.addStatement( this, otype, oname, oname, sql, userData );
        }

        // TABLE yields the referencing table from the shared foreign-key data; INDEX yields the
        // old triple name.
        @Override ObjectName getCandidateObjectName( ObjectGroup otherObjectGroup,
                                                     Set<ObjectGroup.Flags> flags,
                                                     SAStatement oldDiffSt )
        {
            switch ( otherObjectGroup ) {
                case TABLE : {
                    SAForeignKey foreignKey = (SAForeignKey)oldDiffSt.userData;
                    return foreignKey.foreignTableOname;
                }
                case INDEX : {
                    return oldDiffSt.oname;
                }
            }

            throw new AssertionError( "Unexpected ObjectGroup: " + otherObjectGroup );
        }
    },

    /**
     * CAP4_OWNER_DOT_NAME_WITH_COMMENTS lets owner and name be quoted or unquoted, with comments
     * around the dot; addStatementFromDefinition quotes both. A changed view is dropped and
     * recreated, which is why its indexes and text indexes override mustBeReexecuted.
     */
    CREATE_MATERIALIZED_VIEW(
            ObjectType.MATERIALIZED_VIEW, true,
            "\\ACREATE MATERIALIZED VIEW" + CAP4_OWNER_DOT_NAME_WITH_COMMENTS,
            CreateAction.CREATE, AlterAction.DROP_AND_RECREATE, DropAction.DROP
    ) {
        @Override void addStatement( Dbdiff dbdiff, SASchema schema,
                                     Matcher m, String sql )
        {
            addStatementFromDefinition( schema, m, sql );
        }

        @Override void doCreate( Dbdiff dbdiff, SASchema schema,
                                 SASchema otherSchema, SAStatement st ) throws IOException
        {
            // Any same-named table or view still present is force-dropped before the CREATE is
            // written.
            StatementType.prepareToCreateTableOrView( dbdiff, schema, st );
            CreateAction.CREATE.doCreate( dbdiff, schema, otherSchema, st );
        }
    },
    /**
     * Each ALTER MATERIALIZED VIEW setting below is re-executed when it changes and, when it
     * disappears, undone with the opposite clause unless the view has been dropped or is to be
     * dropped.
     */
    ALTER_MATERIALIZED_VIEW_ADD_PCTFREE(
            ObjectType.MATERIALIZED_VIEW, false,
            "\\AALTER MATERIALIZED VIEW " + CAP2_OWNER_DOT_NAME + " ADD PCTFREE",
            CreateAction.CREATE, AlterAction.REEXECUTE, DropAction.CUSTOM
    ) {
        @Override void addStatement( Dbdiff dbdiff, SASchema schema,
                                     Matcher m, String sql )
        {
            addStatementFromOwnerName( schema, m, sql );
        }
        @Override void doDrop( Dbdiff dbdiff,
                               SASchema schema, SAStatement st,
                               boolean force ) throws IOException
        {
            assert ! force;
            SAStatement primaryDiffStatement;
            if ( ( primaryDiffStatement = schema.getPrimaryDiffStatement( st ) ) != null ) {
                if ( primaryDiffStatement != null && primaryDiffStatement.hasBeenDropped() )
                    return;
                if ( primaryDiffStatement.isToBeDropped() )
                    return;
            }

            // DROP PCTFREE undoes ADD PCTFREE.
            dbdiff.writeStatement( "ALTER MATERIALIZED VIEW " + st.oname + " DROP PCTFREE" );
        }
    },
    ALTER_MATERIALIZED_VIEW_ENCRYPTED(
            ObjectType.MATERIALIZED_VIEW, false,
            "\\AALTER MATERIALIZED VIEW " + CAP2_OWNER_DOT_NAME + " ENCRYPTED",
            CreateAction.CREATE, AlterAction.REEXECUTE, DropAction.CUSTOM
    ) {
        @Override void addStatement( Dbdiff dbdiff, SASchema schema,
                                     Matcher m, String sql )
        {
            addStatementFromOwnerName( schema, m, sql );
        }
        @Override void doDrop( Dbdiff dbdiff,
                               SASchema schema, SAStatement st,
                               boolean force ) throws IOException
        {
            assert ! force;
            SAStatement primaryDiffStatement;
            if ( ( primaryDiffStatement = schema.getPrimaryDiffStatement( st ) ) != null ) {
                if ( primaryDiffStatement != null && primaryDiffStatement.hasBeenDropped() )
                    return;
                if ( primaryDiffStatement.isToBeDropped() )
                    return;
            }

            // NOT ENCRYPTED undoes ENCRYPTED.
            dbdiff.writeStatement( "ALTER MATERIALIZED VIEW " + st.oname + " NOT ENCRYPTED" );
        }
    },
    ALTER_MATERIALIZED_VIEW_DISABLE_USE_IN_OPTIIMIZATION(
            ObjectType.MATERIALIZED_VIEW, false,
            "\\AALTER MATERIALIZED VIEW " + CAP2_OWNER_DOT_NAME + " DISABLE USE IN OPTIMIZATION",
            CreateAction.CREATE, AlterAction.REEXECUTE, DropAction.CUSTOM
    ) {
        @Override void addStatement( Dbdiff dbdiff, SASchema schema,
                                     Matcher m, String sql )
        {
            addStatementFromOwnerName( schema, m, sql );
        }
        @Override void doDrop( Dbdiff dbdiff,
                               SASchema schema, SAStatement st,
                               boolean force ) throws IOException
        {
            assert ! force;
            SAStatement primaryDiffStatement;
            if ( ( primaryDiffStatement = schema.getPrimaryDiffStatement( st ) ) != null ) {
                if ( primaryDiffStatement != null && primaryDiffStatement.hasBeenDropped() )
                    return;
                if ( primaryDiffStatement.isToBeDropped() )
                    return;
            }

            // ENABLE USE IN OPTIMIZATION undoes DISABLE USE IN OPTIMIZATION.
            dbdiff.writeStatement( "ALTER MATERIALIZED VIEW " + st.oname + " ENABLE USE IN OPTIMIZATION" );
        }
    },
    /**
     * Anchored only at the start, this pattern also fits the beginning of a DISABLE USE IN
     * OPTIMIZATION statement; that longer form is declared earlier.
     */
    ALTER_MATERIALIZED_VIEW_DISABLE(
            ObjectType.MATERIALIZED_VIEW, false,
            "\\AALTER MATERIALIZED VIEW " + CAP2_OWNER_DOT_NAME + " DISABLE",
            CreateAction.CREATE, AlterAction.REEXECUTE, DropAction.CUSTOM
    ) {
        @Override void addStatement( Dbdiff dbdiff, SASchema schema,
                                     Matcher m, String sql )
        {
            addStatementFromOwnerName( schema, m, sql );
        }
        @Override void doDrop( Dbdiff dbdiff,
                               SASchema schema, SAStatement st,
                               boolean force ) throws IOException
        {
            assert ! force;
            SAStatement primaryDiffStatement;
            if ( ( primaryDiffStatement = schema.getPrimaryDiffStatement( st ) ) != null ) {
                if ( primaryDiffStatement != null && primaryDiffStatement.hasBeenDropped() )
                    return;
                if ( primaryDiffStatement.isToBeDropped() )
                    return;
            }

            // ENABLE undoes DISABLE.
            dbdiff.writeStatement( "ALTER MATERIALIZED VIEW " + st.oname + " ENABLE" );
        }
    },

    /**
     * Groups are the index name, the owner and object, the indexed columns, and the
     * configuration's owner and name. The optional IN clause naming a dbspace is matched but not
     * captured.
     */
    CREATE_TEXT_INDEX(
            ObjectType.TEXT_INDEX, true,
            "\\ACREATE TEXT INDEX " + CAP_DQI + " ON " + CAP2_OWNER_DOT_NAME +
            Dbdiff.LINE_SEPARATOR +
            "    \\( " + CAP_DQI1C + " \\)" +
            "(?:" + Dbdiff.LINE_SEPARATOR + " IN " + REG_DQI + ")?" +
            " CONFIGURATION " + CAP2_OWNER_DOT_NAME,
            CreateAction.CREATE, AlterAction.DROP_AND_RECREATE, DropAction.CUSTOM
    ) {
        @Override void addStatement( Dbdiff dbdiff, SASchema schema,
                                     Matcher m, String sql )
        {
            assert m.groupCount() == 6;

            String indexName = m.group( 1 );
            assert indexName != null;
            String ownerName = m.group( 2 );
            assert ownerName != null;
            String objectName = m.group( 3 );
            assert objectName != null;

            String columnNamesText = m.group( 4 );
            assert columnNamesText != null;

            String configurationOwnerName = m.group( 5 );
            assert configurationOwnerName != null;
            String configurationObjectName = m.group( 6 );
            assert configurationObjectName != null;

            // A LinkedHashSet keeps the columns in written order while dropping duplicates.
            LinkedHashSet columnNames = new LinkedHashSet<>( parseColumnNames( columnNamesText ) );

            TripleObjectName oname = TripleObjectName.getInstance( ownerName, objectName, indexName );

            // Whether the object is a materialized view is decided from statements added before
            // this one, so the view must precede its text index.
            boolean isOnMaterializedView =
                ( schema.getStatement(
                    StatementType.CREATE_MATERIALIZED_VIEW, oname.objectOname
                ) != null );

            SATextIndex userData = new SATextIndex(
                ownerName, objectName, indexName, columnNames,
                configurationOwnerName, configurationObjectName, isOnMaterializedView
            );
            schema.addStatement( this, otype, oname, null, sql, userData );
        }

        // When the object is a materialized view, nothing is written if it has been dropped, or if
        // it is to be dropped and force is off. Otherwise an unforced drop is skipped when the
        // base table is to be dropped. In any other case DROP TEXT INDEX names the index and its
        // object.
        @Override void doDrop( Dbdiff dbdiff,
                               SASchema schema, SAStatement st,
                               boolean force ) throws IOException
        {
            SATextIndex oldUserData = (SATextIndex)st.userData;
            OwnedObjectName tableOrViewObjectOname = oldUserData.objectOname;

            SAStatement materializedViewDiffStmt;
            if ( ( materializedViewDiffStmt = schema.getDiffStatement(
                        StatementType.CREATE_MATERIALIZED_VIEW,
                        tableOrViewObjectOname
                   ) ) != null ) {
                if ( materializedViewDiffStmt.hasBeenDropped() )
                    return;
                if ( ! force && materializedViewDiffStmt.isToBeDropped() )
                    return;
            }
            else if ( ! force &&
                      ( ( materializedViewDiffStmt =
                              schema.getDiffStatement(
                                  StatementType.CREATE_TABLE, tableOrViewObjectOname
                              ) ) != null ) &&
                      materializedViewDiffStmt.isToBeDropped() ) {
                // The table is being dropped, which drops the index too.
                return;
            }

            dbdiff.writeStatement( "DROP TEXT INDEX " + oldUserData.textIndexOname + " ON " + oldUserData.objectOname );
        }

        // Text indexes are primary, so the default rule would never re-run them. This override
        // re-runs one when its materialized view differs between the two schemas, since that view
        // is dropped and recreated.
        @Override boolean mustBeReexecuted( Dbdiff dbdiff,
                                            SASchema oldSchema, SAStatement oldSt,
                                            SASchema otherSchema, SAStatement st )
        {
            assert oldSt.equals( st );

            OwnedObjectName tableOrViewObjectOname =
                ((SATextIndex)oldSt.userData).objectOname;

            SAStatement oldMaterializedView =
                oldSchema.getStatement(
                    StatementType.CREATE_MATERIALIZED_VIEW,
                    tableOrViewObjectOname
                );
            SAStatement newMaterializedView =
                otherSchema.getStatement(
                    StatementType.CREATE_MATERIALIZED_VIEW,
                    tableOrViewObjectOname
                );

            // A view present in both schemas must be marked identical, or not, in both.
            assert oldMaterializedView == null ||
                   newMaterializedView == null ||
                   ( oldMaterializedView.isIdentical() ==
                     newMaterializedView.isIdentical() );

            // A changed materialized view is recreated, so its index must be
            // recreated as well.
            return ( oldMaterializedView != null &&
                     ! oldMaterializedView.isIdentical() &&
                     newMaterializedView != null &&
                     ! newMaterializedView.isIdentical() );
        }

        // TABLE yields the object only when it is not a materialized view, VIEW only when it is,
        // and TEXT_INDEX the index's own name.
        @Override ObjectName getCandidateObjectName( ObjectGroup otherObjectGroup,
                                                     Set<ObjectGroup.Flags> flags,
                                                     SAStatement oldDiffSt )
        {
            switch ( otherObjectGroup ) {
                case TABLE : {
                    SATextIndex oldUserData = (SATextIndex)oldDiffSt.userData;
                    return oldUserData.isOnMaterializedView ? null : oldUserData.objectOname;
                }
                case VIEW : {
                    SATextIndex oldUserData = (SATextIndex)oldDiffSt.userData;
                    return oldUserData.isOnMaterializedView ? oldUserData.objectOname : null;
                }
                case TEXT_INDEX : {
                    return oldDiffSt.oname;
                }
            }

            throw new AssertionError( "Unexpected flags value: " + flags );
        }
    },
    /**
     * UNIQUE is optional and not captured; group 1 is the optional 'CLUSTERED ', then index name,
     * owner, object and the column list.
     */
    CREATE_INDEX(
            ObjectType.INDEX, true,
            "\\ACREATE (?:UNIQUE )?(CLUSTERED )?INDEX " + CAP_DQI + " ON " + CAP2_OWNER_DOT_NAME +
            Dbdiff.LINE_SEPARATOR + "    \\( " +
            CAP_DQCNWO1C + " \\)",
            CreateAction.CUSTOM, AlterAction.CUSTOM, DropAction.CUSTOM
    ) {
        @Override void addStatement( Dbdiff dbdiff, SASchema schema,
                                     Matcher m, String sql )
        {
            // "UNIQUE" is not captured.
            assert m.groupCount() == 5;
            String clusteredText = m.group( 1 );
            assert clusteredText == null || clusteredText.equals( "CLUSTERED " );
            boolean isClustered = ( clusteredText != null );
            String indexName = m.group( 2 );
            assert indexName != null;
            String ownerName = m.group( 3 );
            assert ownerName != null;
            String objectName = m.group( 4 );
            assert objectName != null;

            String columnNamesText = m.group( 5 );
            assert columnNamesText != null;

            List columnList = parseColumnNames( columnNamesText );

            TripleObjectName oname = TripleObjectName.getInstance( ownerName, objectName, indexName );

            // As for text indexes, this relies on the materialized view being recorded before the
            // index.
            boolean isOnMaterializedView =
                ( schema.getStatement(
                    StatementType.CREATE_MATERIALIZED_VIEW, oname.objectOname
                ) != null );

            SAIndex userData = new SAIndex( ownerName, objectName, indexName, columnList,
                                            isClustered, isOnMaterializedView );
            schema.addStatement( this, otype, oname, null, sql, userData );
        }

        @Override void doCreate( Dbdiff dbdiff, SASchema schema,
                                 SASchema otherSchema, SAStatement st ) throws IOException
        {
            SAIndex index = (SAIndex)st.userData;

            // A clustered index first unclusters its table or view; then a unique constraint
            // holding the same triple name is force-dropped, and the CREATE INDEX is written.
            if ( index.isClustered )
                SAIndex.uncluster( dbdiff, schema, index.objectOname );
            prepareToCreateIndex( dbdiff, schema, st );
            CreateAction.CREATE.doCreate( dbdiff, schema, otherSchema, st );
        }
        @Override void doAlter( Dbdiff dbdiff,
                                SASchema schema, SAStatement oldSt,
                                SASchema otherSchema, SAStatement st ) throws IOException
        {
            SAIndex oldIndex = (SAIndex)oldSt.userData;
            SAIndex index = (SAIndex)st.userData;

            // Unclustering is needed only on a change from non-clustered to clustered; the old
            // index is then dropped and the new one written.
            if ( ! oldIndex.isClustered && index.isClustered )
                SAIndex.uncluster( dbdiff, schema, oldIndex.objectOname );
            prepareToCreateIndex( dbdiff, schema, st );
            AlterAction.DROP_AND_RECREATE.doAlter( dbdiff, schema, oldSt, otherSchema, st );
        }
        // Like text indexes, but the unforced checks also cover global temporary tables.
        @Override void doDrop( Dbdiff dbdiff,
                               SASchema schema, SAStatement st,
                               boolean force ) throws IOException
        {
            SAIndex oldUserData = (SAIndex)st.userData;
            OwnedObjectName tableOrViewObjectOname = oldUserData.objectOname;

            SAStatement materializedViewDiffStmt;
            if ( ( materializedViewDiffStmt = schema.getDiffStatement(
                        StatementType.CREATE_MATERIALIZED_VIEW,
                        tableOrViewObjectOname
                   ) ) != null ) {
                if ( materializedViewDiffStmt.hasBeenDropped() )
                    return;
                if ( ! force && materializedViewDiffStmt.isToBeDropped() )
                    return;
            }
            else if ( ! force ) {
                SAStatement tableDiffStmt;
                // When a regular table record exists, its flag alone decides; only when none
                // exists is a global temporary table consulted.
                if ( ( tableDiffStmt = schema.getDiffStatement(
                           StatementType.CREATE_TABLE, tableOrViewObjectOname
                       ) ) != null ) {
                    // The table is being dropped, which drops the index too.
                    if ( tableDiffStmt.isToBeDropped() )
                        return;
                }
                else if ( ( tableDiffStmt = schema.getDiffStatement(
                                StatementType.CREATE_GLOBAL_TEMPORARY_TABLE,
                                tableOrViewObjectOname
                            ) ) != null &&
                          tableDiffStmt.isToBeDropped() ) {
                    return;
                }
            }

            // The triple name prints owner, table and index as DROP INDEX expects.
            dbdiff.writeStatement( "DROP INDEX " + st.oname );
        }

        // Same rule as for text indexes: a primary index on a materialized view is re-run when the
        // view differs between the two schemas.
        @Override boolean mustBeReexecuted( Dbdiff dbdiff,
                                            SASchema oldSchema, SAStatement oldSt,
                                            SASchema otherSchema, SAStatement st )
        {
            assert oldSt.equals( st );

            OwnedObjectName tableOrViewObjectOname =
                ((SAIndex)oldSt.userData).objectOname;

            SAStatement oldMaterializedView =
                oldSchema.getStatement(
                    StatementType.CREATE_MATERIALIZED_VIEW,
                    tableOrViewObjectOname
                );
            SAStatement newMaterializedView =
                otherSchema.getStatement(
                    StatementType.CREATE_MATERIALIZED_VIEW,
                    tableOrViewObjectOname
                );

            assert oldMaterializedView == null ||
                   newMaterializedView == null ||
                   ( oldMaterializedView.isIdentical() ==
                     newMaterializedView.isIdentical() );

            // A changed materialized view is recreated, so its index must be
            // recreated as well.
            return ( oldMaterializedView != null &&
                     ! oldMaterializedView.isIdentical() &&
                     newMaterializedView != null &&
                     ! newMaterializedView.isIdentical() );
        }

        // TABLE yields the object only when it is not a materialized view, VIEW only when it is,
        // and INDEX the index's own name.
        @Override ObjectName getCandidateObjectName( ObjectGroup otherObjectGroup,
                                                     Set<ObjectGroup.Flags> flags,
                                                     SAStatement oldDiffSt )
        {
            switch ( otherObjectGroup ) {
                case TABLE : {
                    SAIndex oldUserData = (SAIndex)oldDiffSt.userData;
                    return oldUserData.isOnMaterializedView ? null : oldUserData.objectOname;
                }
                case INDEX : {
                    return oldDiffSt.oname;
                }
                case VIEW : {
                    SAIndex oldUserData = (SAIndex)oldDiffSt.userData;
                    return oldUserData.isOnMaterializedView ? oldUserData.objectOname : null;
                }
            }

            throw new AssertionError( "Unexpected flags value: " + flags );
        }

        // Unnamed constraints are checked first; only when no unnamed constraint has this name is
        // a named constraint looked up. A found constraint is force-dropped once and marked as
        // dropped.
        private void prepareToCreateIndex( Dbdiff dbdiff,
                                           SASchema schema,
                                           SAStatement st )
            throws IOException
        {
            SAStatement uniqueKeyContraint;

            // An index that belongs to a unique constraint has to be
            // dropped through that constraint.
            if ( ( uniqueKeyContraint = schema.getStatement(
                       StatementType.ALTER_TABLE_ADD_UNIQUE,
                       st.oname
                   ) ) != null ) {
                if ( ! uniqueKeyContraint.hasBeenDropped() ) {
                    ALTER_TABLE_ADD_UNIQUE.doDrop(
                        dbdiff, schema, uniqueKeyContraint, true
                    );
                    uniqueKeyContraint.setHasBeenDropped( true );
                }
            }

            else {
                if ( ( uniqueKeyContraint = schema.getStatement(
                           StatementType.ALTER_TABLE_ADD_CONSTRAINT_UNIQUE,
                           st.oname
                       ) ) != null &&
                      ! uniqueKeyContraint.hasBeenDropped() ) {
                    ALTER_TABLE_ADD_CONSTRAINT_UNIQUE.doDrop(
                        dbdiff, schema, uniqueKeyContraint, true
                    );
                    uniqueKeyContraint.setHasBeenDropped( true );
                }
            }
        }
    },

    /**
     * Re-executed when it changes; DropAction.NOP writes nothing when it disappears.
     */
    ALTER_MATERIALIZED_VIEW_IMMEDIATE_REFRESH(
            ObjectType.MATERIALIZED_VIEW, false,
            "\\AALTER MATERIALIZED VIEW " + CAP2_OWNER_DOT_NAME + " IMMEDIATE REFRESH",
            CreateAction.CREATE, AlterAction.REEXECUTE, DropAction.NOP
    ) {
        @Override void addStatement( Dbdiff dbdiff, SASchema schema,
                                     Matcher m, String sql )
        {
            addStatementFromOwnerName( schema, m, sql );
        }
    },

    /**
     * REPLACE turns a changed definition into CREATE OR REPLACE FUNCTION; removal uses the plain
     * DROP action.
     */
    CREATE_FUNCTION(
            ObjectType.FUNCTION, true,
            "\\ACREATE FUNCTION" + CAP4_OWNER_DOT_NAME_WITH_COMMENTS,
            CreateAction.CREATE, AlterAction.REPLACE, DropAction.DROP
    ) {
        @Override void addStatement( Dbdiff dbdiff, SASchema schema,
                                     Matcher m, String sql )
        {
            addStatementFromDefinition( schema, m, sql );
        }

        @Override void doCreate( Dbdiff dbdiff, SASchema schema,
                                 SASchema otherSchema, SAStatement st ) throws IOException
        {
            // A same-named procedure or function still present is force-dropped first, since
            // either kind may hold that owner and name.
            StatementType.prepareToCreateProcedureOrFunction( dbdiff, schema, st );
            CreateAction.CREATE.doCreate( dbdiff, schema, otherSchema, st );
        }
    },
    /**
     * Altered with CREATE OR REPLACE and dropped with DROP; in both cases the triggers on the view
     * are force-dropped first.
     */
    CREATE_VIEW(
            ObjectType.VIEW, true,
            "\\ACREATE VIEW" + CAP4_OWNER_DOT_NAME_WITH_COMMENTS,
            CreateAction.CREATE, AlterAction.CUSTOM, DropAction.CUSTOM
    ) {
        @Override void addStatement( Dbdiff dbdiff, SASchema schema,
                                     Matcher m, String sql )
        {
            addStatementFromDefinition( schema, m, sql );
        }

        @Override void doCreate( Dbdiff dbdiff, SASchema schema,
                                 SASchema otherSchema, SAStatement st ) throws IOException
        {
            StatementType.prepareToCreateTableOrView( dbdiff, schema, st );
            CreateAction.CREATE.doCreate( dbdiff, schema, otherSchema, st );
        }
        @Override void doAlter( Dbdiff dbdiff,
                                SASchema schema, SAStatement oldSt,
                                SASchema otherSchema, SAStatement st ) throws IOException
        {
            prepareToAlterOrDropView( dbdiff, schema, st );
            AlterAction.REPLACE.doAlter( dbdiff, schema, oldSt, otherSchema, st );
        }
        @Override void doDrop( Dbdiff dbdiff,
                               SASchema schema, SAStatement st,
                               boolean force ) throws IOException
        {
            prepareToAlterOrDropView( dbdiff, schema, st );
            DropAction.DROP.doDrop( dbdiff, schema, st, force );
        }

        // Triggers already dropped are skipped, and each one dropped here is marked, so a trigger
        // is dropped at most once.
        private void prepareToAlterOrDropView( Dbdiff dbdiff,
                                               SASchema schema,
                                               SAStatement viewSt )
            throws IOException
        {
            // Drop every trigger on this view.
            for ( SAStatement triggerSt : schema.getStatements( StatementType.CREATE_TRIGGER ) ) {
                if ( triggerSt.hasBeenDropped() )
                    continue;

                SATrigger userData = (SATrigger)triggerSt.userData;
                if ( ! userData.objectOname.equals( viewSt.oname ) )
                    continue;

                CREATE_TRIGGER.doDrop( dbdiff, schema, triggerSt, true );
                triggerSt.setHasBeenDropped( true );
            }
        }
    },

    /**
     * When the DISABLE disappears, ALTER VIEW ... ENABLE undoes it unless the view is to be
     * dropped.
     */
    ALTER_VIEW_DISABLE(
            ObjectType.VIEW, false,
            "\\AALTER VIEW " + CAP2_OWNER_DOT_NAME + " DISABLE",
            CreateAction.CREATE, AlterAction.NOT_APPLICABLE, DropAction.CUSTOM
    ) {
        @Override void addStatement( Dbdiff dbdiff, SASchema schema,
                                     Matcher m, String sql )
        {
            addStatementFromOwnerName( schema, m, sql );
        }

        @Override void doDrop( Dbdiff dbdiff,
                               SASchema schema, SAStatement st,
                               boolean force ) throws IOException
        {
            assert ! force;
            SAStatement primaryDiffStatement;
            if ( ( primaryDiffStatement = schema.getPrimaryDiffStatement( st ) ) != null ) {
                if ( primaryDiffStatement != null && primaryDiffStatement.isToBeDropped() )
                    return;
            }
            dbdiff.writeStatement( "ALTER VIEW " + st.oname + " ENABLE" );
        }
    },

    /**
     * Matches a table-permission list (not captured) or one column permission with its column
     * list. Group 1 is the column permission, groups 2 and 3 the object, group 4 the grantee,
     * group 5 WITH GRANT OPTION and group 6 the optional FROM grantor.
     */
    GRANT_PERMS(
            null, false,
            "\\AGRANT (?:" + REG_TP1C + "|" + CAP_CP + "\\(" + REG_DQI1C + "\\)) ON " + CAP2_OWNER_DOT_NAME + " TO " + CAP_DQI + "( +WITH GRANT OPTION)?(?: FROM " + CAP_DQI + ")?",
            CreateAction.CUSTOM, AlterAction.CUSTOM, DropAction.CUSTOM
    ) {
        @Override void addStatement( Dbdiff dbdiff, SASchema schema,
                                     Matcher m, String sql )
        {
            assert m.groupCount() == 6;

            // Set only for column-level grants: the privilege granted on the
            // columns.
            String column = m.group( 1 );
            String ownerName = m.group( 2 );
            assert ownerName != null;
            String objectName = m.group( 3 );
            assert objectName != null;
            String granteeName = m.group( 4 );
            assert granteeName != null;
            String withGrantOption = m.group( 5 );
            assert withGrantOption == null || withGrantOption.trim().equals( "WITH GRANT OPTION" );
            boolean isWithGrantOption = ( withGrantOption != null );
            String revokerText = m.group( 6 );

            OwnedObjectName toname = OwnedObjectName.getInstance( ownerName, objectName );

            // The object might be a table of any kind or a view.  Find out
            // which one it is.
            ObjectType potype = null;
            // The record's ObjectType is that of whichever table or view kind holds the name, so
            // the object must be read first; the assertion below fails otherwise.
            Iterator iParentTypes = EnumSet.of(
                StatementType.CREATE_TABLE,
                StatementType.CREATE_GLOBAL_TEMPORARY_TABLE,
                StatementType.CREATE_EXISTING_TABLE,
                StatementType.CREATE_VIEW,
                StatementType.CREATE_MATERIALIZED_VIEW
            ).iterator();
            while ( iParentTypes.hasNext() ) {
                StatementType tempSType = (StatementType)iParentTypes.next();
                if ( schema.getStatement( tempSType, toname ) != null ) {
                    potype = tempSType.otype;
                    break;
                }
            }
            assert potype != null;

            // All grants on one object are collected in one statement.
            SAGrantPermsStatement grantSt = (SAGrantPermsStatement)schema.getStatement(
                 StatementType.GRANT_PERMS, toname
            );
            Map grantSQLsMap, grantColumnSQLsMap;
            // All grants on one object share one SAGrantPermsStatement filed under the object's
            // name with the object also as parent. The first grant creates it with null SQL and
            // empty maps; later grants add to those maps.
            if ( grantSt != null ) {
                grantSQLsMap = grantSt.grantSQLsMap;
                grantColumnSQLsMap = grantSt.grantColumnSQLsMap;
            }
            else {
                // Sorted maps, so that the order of the grants doesn't matter.
                grantSQLsMap = new TreeMap<>();
                grantColumnSQLsMap = new TreeMap<>();
                schema.addStatement( new SAGrantPermsStatement(
                    schema, StatementType.GRANT_PERMS, potype, toname, toname,
                    null, null, schema.getCurrentSetuser(),
                    grantSQLsMap, grantColumnSQLsMap
                ) );
            }

            // Column grants and whole-object grants go to separate maps. The key holds grantee,
            // grantor and grant option, plus the permission for column grants; the value is the
            // grant's SQL without trailing whitespace.
            if ( column != null ) {
                grantColumnSQLsMap.put(
                    new SAGrantPermsStatement.GrantColumnPermsKey( granteeName, revokerText, isWithGrantOption, column ),
                    Utils.stripTrailingWhitespace( sql )
                );
            } else {
                grantSQLsMap.put(
                    new SAGrantPermsStatement.GrantPermsKey<>( granteeName, revokerText, isWithGrantOption ),
                    Utils.stripTrailingWhitespace( sql )
                );
            }
        }

        @Override void doCreate( Dbdiff dbdiff, SASchema schema,
                                 SASchema otherSchema, SAStatement st ) throws IOException
        {
            dbdiff.writeStatements( ((SAGrantPermsStatement)st).getSQLs( true ) );
        }
        // Any change revokes everything from each grantee of the old record, once, and then writes
        // all grants of the new record, rather than comparing individual grants.
        @Override void doAlter( Dbdiff dbdiff,
                                SASchema schema, SAStatement oldSt,
                                SASchema otherSchema, SAStatement st ) throws IOException
        {
            SAGrantPermsStatement grantStatement = (SAGrantPermsStatement)st;

            if ( ! oldSt.hasBeenDropped() ) {
                doDrop( dbdiff, schema, oldSt, true );
                oldSt.setHasBeenDropped( true );
            }

            dbdiff.writeStatements( grantStatement.getSQLs( true ) );
        }
        // Nothing is written when the object has already been dropped, since that removed its
        // permissions, or, unless forced, when it is to be dropped.
        @Override void doDrop( Dbdiff dbdiff,
                               SASchema schema, SAStatement st,
                               boolean force ) throws IOException
        {
            SAStatement primaryDiffStatement;
            if ( ( primaryDiffStatement = schema.getPrimaryDiffStatement( st ) ) != null ) {
                if ( primaryDiffStatement.hasBeenDropped() ) {
                    // Dropping the object removed its permissions.
                    return;
                }

                if ( ! force && primaryDiffStatement.isToBeDropped() )
                    return;
            }

            SAGrantPermsStatement grantStatement = (SAGrantPermsStatement)st;

            // Grantee names are collected in first-seen order without duplicates, so each grantee
            // gets one revoke call even with several grants.
            Set grantees = new LinkedHashSet<>();
            OwnedObjectName oname = (OwnedObjectName)st.oname;
            // Owner and object become string literals for the call; owner "DBA" and table "t"
            // become 'DBA' and 't'.
            String tableOrViewOwnerNameLiteral = Utils.addSingleQuotes(
                Utils.removeDoubleQuotes( oname.owner )
            );
            String tableOrViewObjectNameLiteral = Utils.addSingleQuotes(
                Utils.removeDoubleQuotes( oname.name )
            );

            for ( SAGrantPermsStatement.GrantPermsKey key : grantStatement.grantSQLsMap.keySet() ) {
                grantees.add( key.granteeName );
            }
            for ( SAGrantPermsStatement.GrantColumnPermsKey key : grantStatement.grantColumnSQLsMap.keySet() ) {
                grantees.add( key.granteeName );
            }

            for ( Iterator i = grantees.iterator(); i.hasNext(); ) {
                String granteeName = (String)i.next();
                // hasCreatedRevokePermsProc lives on the Dbdiff for the whole run, so the
                // temporary procedure is written only before the first call.
                if ( ! dbdiff.hasCreatedRevokePermsProc ) {
                    // Create once a helper procedure that revokes all
                    // permissions and ignores any error.
                    dbdiff.writeStatement(
                        "create temporary procedure sa_revoke_table_or_view_perms(" + Dbdiff.LINE_SEPARATOR +
                        "    ownername char(128), tablename char(128), granteename char(128) )" +
                            Dbdiff.LINE_SEPARATOR + "begin" + Dbdiff.LINE_SEPARATOR +
                        "    execute immediate 'REVOKE ALL ON \"' || ownername || '\".\"' || tablename || '\" FROM \"' || granteename || '\"';" +
                            Dbdiff.LINE_SEPARATOR +
                        "    exception when others then" + Dbdiff.LINE_SEPARATOR + "end"
                    );
                    dbdiff.hasCreatedRevokePermsProc = true;
                }

                dbdiff.writeStatement(
                    "call sa_revoke_table_or_view_perms( " +
                    tableOrViewOwnerNameLiteral + ", " +
                    tableOrViewObjectNameLiteral + ", " +
                    Utils.addSingleQuotes( Utils.removeDoubleQuotes( granteeName ) ) + " )"
                );
            }
        }

        // TABLE accepts regular, global temporary and proxy tables, VIEW accepts views and
        // materialized views; any other kind returns null, so the grant is not tied to that group.
        @Override ObjectName getCandidateObjectName( ObjectGroup otherObjectGroup,
                                                     Set<ObjectGroup.Flags> flags,
                                                     SAStatement oldDiffSt )
        {
            switch ( otherObjectGroup ) {
                case TABLE : {
                    switch ( oldDiffSt.otype ) {
                        case TABLE :
                        case GBLTEMP_TABLE :
                        case PROXY_TABLE :
                            return oldDiffSt.poname;
                    }
                    return null;
                }
                case VIEW : {
                    switch ( oldDiffSt.otype ) {
                        case VIEW :
                        case MATERIALIZED_VIEW :
                            return oldDiffSt.poname;
                    }
                    return null;
                }
            }

            throw new AssertionError( "Unexpected ObjectGroup: " + otherObjectGroup );
        }
    },

    /**
     * Keyed by the captured message number; a change drops and recreates the message.
     */
    CREATE_MESSAGE(
            ObjectType.MESSAGE, true,
            "\\ACREATE MESSAGE " + CAP_NUM,
            CreateAction.CREATE, AlterAction.DROP_AND_RECREATE, DropAction.DROP
    ),
    /**
     * REPLACE turns a changed definition into CREATE OR REPLACE PROCEDURE; creation first clears a
     * same-named routine of either kind.
     */
    CREATE_PROCEDURE(
            ObjectType.PROCEDURE, true,
            "\\ACREATE PROCEDURE" + CAP4_OWNER_DOT_NAME_WITH_COMMENTS,
            CreateAction.CREATE, AlterAction.REPLACE, DropAction.DROP
    ) {
        @Override void addStatement( Dbdiff dbdiff, SASchema schema,
                                     Matcher m, String sql )
        {
            addStatementFromDefinition( schema, m, sql );
        }

        @Override void doCreate( Dbdiff dbdiff, SASchema schema,
                                 SASchema otherSchema, SAStatement st ) throws IOException
        {
            StatementType.prepareToCreateProcedureOrFunction( dbdiff, schema, st );
            CreateAction.CREATE.doCreate( dbdiff, schema, otherSchema, st );
        }
    },
    /**
     * Has no fixed ObjectType; each grant takes the PROCEDURE or FUNCTION type of the routine it
     * names.
     */
    GRANT_EXECUTE(
            null, false,
            "\\AGRANT EXECUTE ON " + CAP2_OWNER_DOT_NAME + " TO " + CAP_DQI,
            CreateAction.CREATE, AlterAction.NOT_APPLICABLE, DropAction.CUSTOM
    ) {
        @Override void addStatement( Dbdiff dbdiff, SASchema schema,
                                     Matcher m, String sql )
        {
            assert m.groupCount() == 3;

            String ownerName = m.group( 1 );
            assert ownerName != null;
            String objectName = m.group( 2 );
            assert objectName != null;
            String granteeName = m.group( 3 );
            assert granteeName != null;

            PermOwnedObjectName oname = PermOwnedObjectName.getInstance( ownerName, objectName, granteeName );
            OwnedObjectName ownedObjectName = OwnedObjectName.getInstance( ownerName, objectName );

            // The object might be a PROCEDURE or a FUNCTION.  Find out which
            // one it is.
            ObjectType potype = null;
            // The routine must be read before the grant; the assertion below fails if neither kind
            // holds the name.
            Iterator iParentTypes = EnumSet.of(
                StatementType.CREATE_PROCEDURE,
                StatementType.CREATE_FUNCTION
            ).iterator();
            while ( iParentTypes.hasNext() ) {
                StatementType tempSType = (StatementType)iParentTypes.next();
                if ( schema.getStatement( tempSType, ownedObjectName ) != null ) {
                    potype = tempSType.otype;
                    break;
                }
            }
            assert potype != null;

            // The name holds owner, routine and grantee; the routine's name is the parent.
            schema.addStatement( this, potype, oname, ownedObjectName, sql, null );
        }
        // force must be false. The privilege is revoked unless the routine or the grantee's
        // GRANT_CONNECT record is to be dropped.
        @Override void doDrop( Dbdiff dbdiff,
                               SASchema schema, SAStatement st,
                               boolean force ) throws IOException
        {
            assert ! force;
            SAStatement primaryDiffStatement;
            if ( ( primaryDiffStatement = schema.getPrimaryDiffStatement( st ) ) != null ) {
                if ( primaryDiffStatement.isToBeDropped() ) {
                    // The PROCEDURE or FUNCTION is being dropped, which
                    // removes the privilege.
                    return;
                }
            }

            PermOwnedObjectName oname = (PermOwnedObjectName)st.oname;

            SAStatement diffStatement;
            if ( ( diffStatement = schema.getDiffStatement(
                       StatementType.GRANT_CONNECT,
                       oname.granteeOname
                     ) ) != null && diffStatement.isToBeDropped() ) {
                // The user is being dropped, which removes the privilege.
                return;
            }

            dbdiff.writeStatement(
                "REVOKE EXECUTE ON " + oname.objectOname + " FROM " + oname.granteeOname
            );
        }

        // USER yields the grantee and PROCEDURE the parent routine.
        @Override ObjectName getCandidateObjectName( ObjectGroup otherObjectGroup,
                                                     Set<ObjectGroup.Flags> flags,
                                                     SAStatement oldDiffSt )
        {
            switch ( otherObjectGroup ) {
                case USER :
                    return ((PermOwnedObjectName)oldDiffSt.oname).granteeOname;
                case PROCEDURE :
                    return oldDiffSt.poname;
            }

            throw new AssertionError( "Unexpected ObjectGroup: " + otherObjectGroup );
        }
    },

    /**
     * The trigger name may be owner-qualified (groups 1 to 4) or bare (quoted group 5, unquoted
     * group 6). The event words between the name and ON are skipped reluctantly, and the table or
     * view after ON fills groups 7 to 10.
     */
    CREATE_TRIGGER(
            ObjectType.TRIGGER, true,
            "\\ACREATE TRIGGER(?:" + CAP4_OWNER_DOT_NAME_WITH_COMMENTS + "|" + REG_WC0 + CAP_DQI + "|" + REG_WC1 + CAP_UI + ")(?:" + REG_WC1 + "|" + REG_DQI + "|" + REG_UI + "|[,])+?ON" + CAP4_OWNER_DOT_NAME_WITH_COMMENTS,
            CreateAction.CREATE, AlterAction.REPLACE, DropAction.CUSTOM
    ) {
        @Override void addStatement( Dbdiff dbdiff, SASchema schema,
                                     Matcher m, String sql )
        {
            // Groups 1-4: owner-qualified trigger name; groups 5-6: unqualified
            // trigger name; groups 7-10: the table or view.
            assert m.groupCount() == 10;
            String qTriggerOwnerName = m.group( 1 );
            String uqTriggerOwnerName = m.group( 2 );
            assert qTriggerOwnerName == null && uqTriggerOwnerName == null ||
                   qTriggerOwnerName != null && uqTriggerOwnerName == null ||
                   qTriggerOwnerName == null && uqTriggerOwnerName != null;
            String qQualifiedTriggerName = m.group( 3 );
            String uqQualifiedTriggerName = m.group( 4 );
            assert qQualifiedTriggerName == null && uqQualifiedTriggerName == null ||
                   qQualifiedTriggerName != null && uqQualifiedTriggerName == null ||
                   qQualifiedTriggerName == null && uqQualifiedTriggerName != null;
            String triggerName = m.group( 5 );
            String uqTriggerName = m.group( 6 );
            assert triggerName == null && uqTriggerName == null ||
                   triggerName != null && uqTriggerName == null ||
                   triggerName == null && uqTriggerName != null;
            // Exactly one of the four trigger-name groups is set.
            assert qQualifiedTriggerName != null && uqQualifiedTriggerName == null && triggerName == null && uqTriggerName == null ||
                   qQualifiedTriggerName == null && uqQualifiedTriggerName != null && triggerName == null && uqTriggerName == null ||
                   qQualifiedTriggerName == null && uqQualifiedTriggerName == null && triggerName != null && uqTriggerName == null ||
                   qQualifiedTriggerName == null && uqQualifiedTriggerName == null && triggerName == null && uqTriggerName != null;
            // Unquoted names get double quotes, quoted names stay. Example: a bare unquoted trg
            // becomes "trg". For a qualified trigger name only the name part is kept, and the
            // owner groups 1 and 2 are not used.
            if ( qQualifiedTriggerName != null )
                triggerName = qQualifiedTriggerName;
            else if ( uqQualifiedTriggerName != null )
                triggerName = Utils.addDoubleQuotes( uqQualifiedTriggerName );
            else if ( uqTriggerName != null )
                triggerName = Utils.addDoubleQuotes( uqTriggerName );

            // The table or view owner and name are quoted the same way.
            String qOwnedByOwnerName = m.group( 7 );
            String uqOwnedByOwnerName = m.group( 8 );
            assert ( qOwnedByOwnerName == null ) != ( uqOwnedByOwnerName == null );
            String ownedByOwnerName = qOwnedByOwnerName;
            ownedByOwnerName = ( ownedByOwnerName != null )
                               ? ownedByOwnerName
                               : Utils.addDoubleQuotes( uqOwnedByOwnerName );

            String qOwnedByObjectName = m.group( 9 );
            String uqOwnedByObjectName = m.group( 10 );
            assert ( qOwnedByObjectName == null ) != ( uqOwnedByObjectName == null );
            String ownedByObjectName = qOwnedByObjectName;
            ownedByObjectName = ( ownedByObjectName != null )
                                ? ownedByObjectName
                                : Utils.addDoubleQuotes( uqOwnedByObjectName );

            // Triggers are keyed under their table or view's owner and name, not under the
            // trigger's own qualifier.
            TripleObjectName oname = TripleObjectName.getInstance( ownedByOwnerName, ownedByObjectName, triggerName );
            // Only plain views count, and only those read before the trigger; a trigger on
            // anything else is grouped with tables.
            boolean isOnView =
                ( schema.getStatement(
                    StatementType.CREATE_VIEW, oname.objectOname
                ) != null );

            SATrigger userData = new SATrigger( ownedByOwnerName, ownedByObjectName,
                                                triggerName, isOnView );
            schema.addStatement( this, otype, oname, null, sql, userData );
        }

        @Override void doDrop( Dbdiff dbdiff,
                               SASchema schema, SAStatement st,
                               boolean force ) throws IOException
        {
            SATrigger oldUserData = (SATrigger)st.userData;
            OwnedObjectName tableOrViewObjectOname = oldUserData.objectOname;

            SAStatement tableOrViewDiffStmt;
            // Unless forced, nothing is written when the trigger's table, global temporary table
            // or view is to be dropped.
            if ( ! force ) {
                if ( ( ( tableOrViewDiffStmt = schema.getDiffStatement(
                             StatementType.CREATE_TABLE, tableOrViewObjectOname
                         ) ) != null && tableOrViewDiffStmt.isToBeDropped() ) ||
                     ( ( tableOrViewDiffStmt = schema.getDiffStatement(
                             StatementType.CREATE_GLOBAL_TEMPORARY_TABLE, tableOrViewObjectOname
                         ) ) != null && tableOrViewDiffStmt.isToBeDropped() ) ) {
                    // The trigger is for a table that is being dropped.  There is
                    // no reason to manually drop the trigger.
                    return;
                }

                if ( ( tableOrViewDiffStmt = schema.getDiffStatement(
                           StatementType.CREATE_VIEW, tableOrViewObjectOname
                       ) ) != null && tableOrViewDiffStmt.isToBeDropped() ) {
                    // The trigger is for a view that is being dropped.  There is
                    // no reason to manually drop the trigger.
                    return;
                }
            }

            dbdiff.writeStatement( "DROP TRIGGER " + st.oname );
        }

        // TABLE yields the object only when it is not a view, VIEW only when it is, and TRIGGER
        // the trigger's own name.
        @Override ObjectName getCandidateObjectName( ObjectGroup otherObjectGroup,
                                                     Set<ObjectGroup.Flags> flags,
                                                     SAStatement oldDiffSt )
        {
            switch ( otherObjectGroup ) {
                case TABLE : {
                    SATrigger oldUserData = (SATrigger)oldDiffSt.userData;
                    return oldUserData.isOnView ? null : oldUserData.objectOname;
                }
                case VIEW : {
                    SATrigger oldUserData = (SATrigger)oldDiffSt.userData;
                    return oldUserData.isOnView ? oldUserData.objectOname : null;
                }
                case TRIGGER : {
                    return oldDiffSt.oname;
                }
            }

            throw new AssertionError( "Unexpected flags value: " + flags );
        }
    },

    /**
     * The ALTER action rewrites a changed definition by replacing its first six characters: CREATE
     * REMOTE TYPE ... becomes ALTER REMOTE TYPE ....
     */
    CREATE_REMOTE_TYPE(
            ObjectType.REMOTE_TYPE, true,
            "\\ACREATE REMOTE TYPE " + CAP_DQI,
            CreateAction.CREATE, AlterAction.ALTER, DropAction.DROP
    ),

    /**
     * Read by the default parser, so the user is both name and parent. At most one PUBLISH grant
     * is expected, so before granting it, any PUBLISH grant already in the diff is revoked.
     */
    GRANT_PUBLISH(
            ObjectType.USER, false,
            "\\AGRANT PUBLISH TO " + CAP_DQI,
            CreateAction.CUSTOM, AlterAction.NOT_APPLICABLE, DropAction.CUSTOM
    ) {
        @Override void doCreate( Dbdiff dbdiff, SASchema schema,
                                 SASchema otherSchema, SAStatement st ) throws IOException
        {
            prepareToGrantPublish( dbdiff, schema );
            CreateAction.CREATE.doCreate( dbdiff, schema, otherSchema, st );
        }
        @Override void doDrop( Dbdiff dbdiff,
                               SASchema schema, SAStatement st,
                               boolean force ) throws IOException
        {
            dbdiff.writeStatement( "REVOKE PUBLISH FROM " + st.oname );
        }

        // The assertion allows at most one diff record of this type; if present and not yet
        // dropped, it is revoked and marked as dropped.
        private void prepareToGrantPublish( Dbdiff dbdiff, SASchema schema )
            throws IOException
        {
            // If PUBLISH is already granted, remove it.
            Collection grantPublishCollection = schema.getDiffStatements( this );
            assert grantPublishCollection.size() <= 1;
            if ( grantPublishCollection.size() == 1 ) {
                SAStatement grantPublishSt =
                    (SAStatement)grantPublishCollection.iterator().next();
                if ( ! grantPublishSt.hasBeenDropped() ) {
                    doDrop( dbdiff, schema, grantPublishSt, true );
                    grantPublishSt.setHasBeenDropped( true );
                }
            }
        }
    },
    /**
     * Same scheme as GRANT_PUBLISH, for CONSOLIDATE: any existing grant is revoked before a new
     * one is written.
     */
    GRANT_CONSOLIDATE(
            ObjectType.USER, false,
            "\\AGRANT CONSOLIDATE TO " + CAP_DQI,
            CreateAction.CUSTOM, AlterAction.NOT_APPLICABLE, DropAction.CUSTOM
    ) {
        @Override void doCreate( Dbdiff dbdiff, SASchema schema,
                                 SASchema otherSchema, SAStatement st ) throws IOException
        {
            prepareToGrantConsolidate( dbdiff, schema );
            CreateAction.CREATE.doCreate( dbdiff, schema, otherSchema, st );
        }
        @Override void doDrop( Dbdiff dbdiff,
                               SASchema schema, SAStatement st,
                               boolean force ) throws IOException
        {
            dbdiff.writeStatement( "REVOKE CONSOLIDATE FROM " + st.oname );
        }

        private void prepareToGrantConsolidate( Dbdiff dbdiff, SASchema schema )
            throws IOException
        {
            // If CONSOLIDATE is already granted, remove it.
            Collection grantConsolidateCollection = schema.getDiffStatements( this );
            assert grantConsolidateCollection.size() <= 1;
            if ( grantConsolidateCollection.size() == 1 ) {
                SAStatement grantConsolidateSt =
                    (SAStatement)grantConsolidateCollection.iterator().next();
                if ( ! grantConsolidateSt.hasBeenDropped() ) {
                    doDrop( dbdiff, schema, grantConsolidateSt, true );
                    grantConsolidateSt.setHasBeenDropped( true );
                }
            }
        }
    },
    /**
     * Re-executed on change. When it disappears, REVOKE REMOTE is written unless the user, the
     * parent recorded by the default parser, is to be dropped.
     */
    GRANT_REMOTE(
            ObjectType.USER, false,
            "\\AGRANT REMOTE TO " + CAP_DQI,
            CreateAction.CREATE, AlterAction.REEXECUTE, DropAction.CUSTOM
    ) {
        @Override void doDrop( Dbdiff dbdiff,
                               SASchema schema, SAStatement st,
                               boolean force ) throws IOException
        {
            assert ! force;
            SAStatement primaryDiffStatement;
            if ( ( primaryDiffStatement = schema.getPrimaryDiffStatement( st ) ) != null ) {
                if ( primaryDiffStatement.isToBeDropped() )
                    return;
            }

            dbdiff.writeStatement( "REVOKE REMOTE FROM " + st.oname );
        }
    },

    /**
     * Group 3 is the optional WITH SCRIPTED UPLOAD or FOR DOWNLOAD ONLY clause, including its
     * trailing space.
     */
    CREATE_PUBLICATION(
            ObjectType.PUBLICATION, true,
            "\\ACREATE PUBLICATION " + CAP2_OWNER_DOT_NAME + " (WITH SCRIPTED UPLOAD |FOR DOWNLOAD ONLY)?",
            CreateAction.CREATE, AlterAction.CUSTOM, DropAction.DROP
    ) {
        @Override void addStatement( Dbdiff dbdiff, SASchema schema,
                                     Matcher m, String sql )
        {
            assert m.groupCount() == 3;

            String ownerName = m.group( 1 );
            assert ownerName != null;
            String objectName = m.group( 2 );
            assert objectName != null;
            // An absent clause becomes the empty string, so SAPublication.parseSQL always receives
            // a non-null string.
            String scriptedUploadText = m.group( 3 );
            if ( scriptedUploadText == null )
                scriptedUploadText = "";

            // The article list after the match must not be empty.
            String definition = sql.substring( m.end() ).trim();
            assert ! definition.isEmpty();

            OwnedObjectName oname = OwnedObjectName.getInstance( ownerName, objectName );
            SAPublication userData = SAPublication.parseSQL( ownerName, objectName, scriptedUploadText, definition );
            schema.addStatement( this, otype, oname, null, sql, userData );
        }

        @Override void doAlter( Dbdiff dbdiff,
                                SASchema schema, SAStatement stOld,
                                SASchema otherSchema, SAStatement st ) throws IOException
        {
            // SAPublication.doAlter compares the two publications and writes the changes.
            SAPublication.doAlter( dbdiff, schema, stOld, st, null );
        }
    },
    /**
     * Re-executed on change, nothing written on removal; the publication is both name and parent.
     */
    ALTER_PUBLICATION(
            ObjectType.PUBLICATION, false,
            "\\AALTER PUBLICATION " + CAP2_OWNER_DOT_NAME,
            CreateAction.CREATE, AlterAction.REEXECUTE, DropAction.NOP
    ) {
        @Override void addStatement( Dbdiff dbdiff, SASchema schema,
                                     Matcher m, String sql )
        {
            addStatementFromOwnerName( schema, m, sql );
        }
    },

    /**
     * Groups are publication owner and name, the optional quoted subscription value, and the
     * subscriber.
     */
    CREATE_SUBSCRIPTION(
            ObjectType.SUBSCRIPTION, true,
            "\\ACREATE SUBSCRIPTION TO " + CAP2_OWNER_DOT_NAME + " (?:\\(" + CAP_SQS + "\\) )?FOR " + CAP_DQI,
            CreateAction.CREATE, AlterAction.NOT_APPLICABLE, DropAction.CUSTOM
    ) {
        @Override void addStatement( Dbdiff dbdiff, SASchema schema,
                                     Matcher m, String sql )
        {
            assert m.groupCount() == 4;

            String ownerName = m.group( 1 );
            assert ownerName != null;
            String publicationName = m.group( 2 );
            assert publicationName != null;
            String subscriptionValue = m.group( 3 );
            String subscriberName = m.group( 4 );
            assert subscriberName != null;

            // The subscription value is part of the name, so subscriptions that differ only in
            // value are separate records.
            SubscriptionObjectName oname = SubscriptionObjectName.getInstance(
                ownerName, publicationName, subscriberName, subscriptionValue
            );
            schema.addStatement( this, otype, oname, null, sql, null );
        }
        @Override void doDrop( Dbdiff dbdiff,
                               SASchema schema, SAStatement st,
                               boolean force ) throws IOException
        {
            SubscriptionObjectName oname = (SubscriptionObjectName)st.oname;

            String subscriptionValue = oname.subscriptionValue;
            // Example: a value 'x' gives DROP SUBSCRIPTION TO the publication (' x ' written as
            // ('x')) FOR the subscriber; without a value the parenthesized part is left out.
            String withText = ( subscriptionValue != null ) ? " (" + subscriptionValue + ')' : "";

            dbdiff.writeStatement(
                "DROP SUBSCRIPTION TO " + oname.publicationOname +
                withText + " FOR " + oname.subscriberOname
            );
        }

        // USER yields the subscriber, SUBSCRIPTION the record's own name and PUBLICATION the
        // publication.
        @Override ObjectName getCandidateObjectName( ObjectGroup otherObjectGroup,
                                                     Set<ObjectGroup.Flags> flags,
                                                     SAStatement oldDiffSt )
        {
            switch ( otherObjectGroup ) {
                case USER :
                    return ((SubscriptionObjectName)oldDiffSt.oname).subscriberOname;
                case SUBSCRIPTION :
                    return oldDiffSt.oname;
                case PUBLICATION :
                    return ((SubscriptionObjectName)oldDiffSt.oname).publicationOname;
            }

            throw new AssertionError( "Unexpected ObjectGroup: " + otherObjectGroup );
        }
    },

    /**
     * Groups are the remote type, the user and the option; the remote type is the parent.
     */
    SET_REMOTE_OPTION(
            ObjectType.REMOTE_TYPE, false,
            "\\ASET REMOTE " + CAP_DQI + " OPTION " + CAP_DQI + "." + CAP_DQI,
            CreateAction.CREATE, AlterAction.REEXECUTE, DropAction.CUSTOM
    ) {
        @Override void addStatement( Dbdiff dbdiff, SASchema schema,
                                     Matcher m, String sql )
        {
            assert m.groupCount() == 3;

            String remoteTypeName = m.group( 1 );
            assert remoteTypeName != null;
            String userName = m.group( 2 );
            assert userName != null;
            String linkOptionName = m.group( 3 );
            assert linkOptionName != null;

            RemoteOptionObjectName oname = RemoteOptionObjectName.getInstance(
                remoteTypeName, userName, linkOptionName
            );

            schema.addStatement( this, otype, oname, oname.remoteTypeOname, sql, null );
        }
        @Override void doDrop( Dbdiff dbdiff,
                               SASchema schema, SAStatement st,
                               boolean force ) throws IOException
        {
            // force must be false; nothing is written when the remote type is to be dropped.
            assert ! force;

            SAStatement primaryDiffStatement;
            if ( ( primaryDiffStatement = schema.getPrimaryDiffStatement( st ) ) != null ) {
                if ( primaryDiffStatement.isToBeDropped() ) {
                    // The REMOTE TYPE is being dropped, which removes the
                    // option.
                    return;
                }
            }

            RemoteOptionObjectName oname = (RemoteOptionObjectName)st.oname;
            // Removal sets the option to the empty string: SET REMOTE type OPTION user.option =
            // ''.
            dbdiff.writeStatement(
                "SET REMOTE " + oname.remoteTypeOname +
                " OPTION " + oname.userOname + '.' +
                oname.linkOptionName + " = ''"
            );
        }

        // USER yields the user and REMOTE_TYPE the parent remote type.
        @Override ObjectName getCandidateObjectName( ObjectGroup otherObjectGroup,
                                                     Set<ObjectGroup.Flags> flags,
                                                     SAStatement oldDiffSt )
        {
            switch ( otherObjectGroup ) {
                case USER :
                    return ((RemoteOptionObjectName)oldDiffSt.oname).userOname;
                case REMOTE_TYPE :
                    return oldDiffSt.poname;
            }

            throw new AssertionError( "Unexpected ObjectGroup: " + otherObjectGroup );
        }
    },

    /**
     * TYPE follows on a tab-indented line; ADDRESS and OPTION are optional lines. Groups are user
     * name, type, address and options, and missing ones are null.
     */
    CREATE_SYNCHRONIZATION_USER(
            ObjectType.SYNCHRONIZATION_USER, true,
            "\\ACREATE SYNCHRONIZATION USER " + CAP_DQI + " " + Dbdiff.LINE_SEPARATOR +
            "\tTYPE " + CAP_SQS + Dbdiff.LINE_SEPARATOR +
            "(?:\tADDRESS " + CAP_SQS + Dbdiff.LINE_SEPARATOR + ")?" +
            "(?:    OPTION " + CAP_MLOPT1C +
            Dbdiff.LINE_SEPARATOR + ")?",
            CreateAction.CREATE, AlterAction.CUSTOM, DropAction.DROP
    ) {
        @Override void addStatement( Dbdiff dbdiff, SASchema schema,
                                     Matcher m, String sql )
        {
            assert m.groupCount() == 4;

            String syncUserName = m.group( 1 );
            assert syncUserName != null;
            String syncType = m.group( 2 );
            String syncAddress = m.group( 3 );
            String syncOptions = m.group( 4 );

            ObjectName oname = ObjectName.getInstance( syncUserName );
            SAMobiLinkSettings userData = new SAMobiLinkSettings(
                syncType, syncAddress, syncOptions
            );
            schema.addStatement( this, otype, oname, null, sql, userData );
        }
        // Builds one ALTER SYNCHRONIZATION USER with a clause for each setting that changed; it is
        // written even when the clause list is empty.
        @Override void doAlter( Dbdiff dbdiff,
                                SASchema schema, SAStatement stOld,
                                SASchema otherSchema, SAStatement st ) throws IOException
        {
            SAMobiLinkSettings stUserDataOld = (SAMobiLinkSettings)stOld.userData;
            SAMobiLinkSettings stUserData = (SAMobiLinkSettings)st.userData;

            StringBuilder sb = new StringBuilder( 256 );
            sb.append( "ALTER SYNCHRONIZATION USER " );
            sb.append( st.oname );

            // TYPE and ADDRESS are compared with false as the last stringsEqual argument, OPTION
            // with true. A value missing in the new schema is written as NULL, and missing options
            // as DELETE ALL OPTION.
            if ( ! Utils.stringsEqual( stUserDataOld.type, stUserData.type, false ) ) {
                sb.append( Dbdiff.LINE_SEPARATOR );
                sb.append( "\tTYPE " );
                sb.append(
                    ( stUserData.type != null )
                    ? stUserData.type
                    : "NULL"
                );
            }
            if ( ! Utils.stringsEqual( stUserDataOld.address, stUserData.address, false ) ) {
                sb.append( Dbdiff.LINE_SEPARATOR );
                sb.append( "\tADDRESS " );
                sb.append(
                    ( stUserData.address != null )
                    ? stUserData.address
                    : "NULL"
                );
            }

            if ( ! Utils.stringsEqual( stUserDataOld.options, stUserData.options, true ) ) {
                sb.append( Dbdiff.LINE_SEPARATOR );
                if ( stUserData.options == null ) {
                    sb.append( "\tDELETE ALL OPTION" );
                } else {
                    sb.append( "\tOPTION " );
                    sb.append( stUserData.options );
                }
            }

            dbdiff.writeStatement( sb.toString() );
        }
    },
    /**
     * Groups are subscription name, publication owner and name, user, and the optional type,
     * address, options and script version.
     */
    CREATE_SYNCHRONIZATION_SUBSCRIPTION(
            ObjectType.SYNCHRONIZATION_SUBSCRIPTION, true,
            "\\ACREATE SYNCHRONIZATION SUBSCRIPTION " + CAP_DQI + " " + Dbdiff.LINE_SEPARATOR +
            "\tTO " + CAP2_OWNER_DOT_NAME +
            " FOR " + CAP_DQI +
            "(?:" + Dbdiff.LINE_SEPARATOR + "\tTYPE " + CAP_SQS + ")?" +
            "(?:" + Dbdiff.LINE_SEPARATOR + "\tADDRESS " + CAP_SQS + ")?" +
            "(?:" + Dbdiff.LINE_SEPARATOR + "    OPTION " +
            CAP_MLOPT1C + ")?" +
            "(?: SCRIPT VERSION " + CAP_SQS + ")?",
            CreateAction.CUSTOM, AlterAction.CUSTOM, DropAction.CUSTOM
    ) {
        @Override void addStatement( Dbdiff dbdiff, SASchema schema,
                                     Matcher m, String sql )
        {
            assert m.groupCount() == 8;

            String syncSubName = m.group( 1 );
            assert syncSubName != null;
            String syncPubUserName = m.group( 2 );
            assert syncPubUserName != null;
            String syncPubName = m.group( 3 );
            assert syncPubName != null;
            String syncUserName = m.group( 4 );
            assert syncUserName != null;
            String syncType = m.group( 5 );
            String syncAddress = m.group( 6 );
            String syncOptions = m.group( 7 );
            String syncScriptVersion = m.group( 8 );

            // The name combines publication, user and subscription name, while the subscription's
            // own name lives in SAMobiLinkSubscription, where it can be changed by a rename.
            SyncSubscriptionObjectName oname = SyncSubscriptionObjectName.getInstance(
                syncPubUserName, syncPubName, syncUserName, syncSubName
            );
            SAMobiLinkSubscription userData = new SAMobiLinkSubscription(
                syncPubUserName, syncPubName,
                syncUserName, syncSubName,
                syncScriptVersion,
                syncType, syncAddress, syncOptions
            );
            schema.addStatement( this, otype, oname, null, sql, userData );
        }

        @Override void doCreate( Dbdiff dbdiff, SASchema schema,
                                 SASchema otherSchema, SAStatement st ) throws IOException
        {
            // Frees the subscription name before the CREATE is written.
            prepareToCreateOrRenameMobiLinkSubscription( dbdiff, schema, st );
            CreateAction.CREATE.doCreate( dbdiff, schema, otherSchema, st );
        }

        // Writes one ALTER SYNCHRONIZATION SUBSCRIPTION under the old name, adding RENAME, TYPE,
        // ADDRESS, OPTION and SET SCRIPT VERSION clauses for whatever changed.
        @Override void doAlter( Dbdiff dbdiff,
                                SASchema schema, SAStatement stOld,
                                SASchema otherSchema, SAStatement st ) throws IOException
        {
            SAMobiLinkSubscription stUserDataOld =
                (SAMobiLinkSubscription)stOld.userData;
            SAMobiLinkSubscription stUserData =
                (SAMobiLinkSubscription)st.userData;

            StringBuilder sb = new StringBuilder( 256 );
            sb.append( "ALTER SYNCHRONIZATION SUBSCRIPTION " );
            sb.append( stUserDataOld.subscriptionOname );

            if ( ! stUserData.subscriptionOname.equals(
                       stUserDataOld.subscriptionOname ) ) {
                // Before the rename, any other subscription holding the target name is dropped or
                // moved aside.
                prepareToCreateOrRenameMobiLinkSubscription( dbdiff, schema, st );
                sb.append( Dbdiff.LINE_SEPARATOR );
                sb.append( "\tRENAME " );
                sb.append( stUserData.subscriptionOname );

                // Marking the old record as renamed keeps
                // prepareToCreateOrRenameMobiLinkSubscription from moving it aside again later in
                // the run.
                stUserDataOld.hasBeenRenamed = true;
            }

            if ( ! Utils.stringsEqual(
                       stUserDataOld.type, stUserData.type,
                       false ) ) {
                sb.append( Dbdiff.LINE_SEPARATOR );
                sb.append( "\tTYPE " );
                sb.append(
                    ( stUserData.type != null )
                    ? stUserData.type
                    : "NULL"
                );
            }
            if ( ! Utils.stringsEqual(
                       stUserDataOld.address, stUserData.address,
                       false ) ) {
                sb.append( Dbdiff.LINE_SEPARATOR );
                sb.append( "\tADDRESS " );
                sb.append(
                    ( stUserData.address != null )
                    ? stUserData.address
                    : "NULL"
                );
            }

            if ( ! Utils.stringsEqual(
                       stUserDataOld.options, stUserData.options,
                       true ) ) {
                sb.append( Dbdiff.LINE_SEPARATOR );
                if ( stUserData.options == null ) {
                    sb.append( "\tDELETE ALL OPTION" );
                } else {
                    sb.append( "\tOPTION " );
                    sb.append( stUserData.options );
                }
            }

            // A script version missing in the new schema is written as NULL.
            if ( ! Utils.stringsEqual(
                       stUserDataOld.scriptVersion, stUserData.scriptVersion,
                       false ) ) {
                sb.append( Dbdiff.LINE_SEPARATOR );
                sb.append( "\tSET SCRIPT VERSION = " );
                sb.append(
                    ( stUserData.scriptVersion != null )
                    ? stUserData.scriptVersion
                    : "NULL"
                );
            }

            dbdiff.writeStatement( sb.toString() );
        }

        @Override void doDrop( Dbdiff dbdiff,
                               SASchema schema, SAStatement st,
                               boolean force ) throws IOException
        {
            SAMobiLinkSubscription stUserData = (SAMobiLinkSubscription)st.userData;
            dbdiff.writeStatement(
                "DROP SYNCHRONIZATION SUBSCRIPTION " +
                stUserData.subscriptionOname
            );
        }

        // Resets hasBeenRenamed along with the flags every statement carries.
        @Override void clearFlags( SAStatement st )
        {
            super.clearFlags( st );

            SAMobiLinkSubscription stUserData = (SAMobiLinkSubscription)st.userData;
            stUserData.hasBeenRenamed = false;
        }

        // PUBLICATION yields the publication, SYNCHRONIZATION_SUBSCRIPTION the record's name, and
        // SYNCHRONIZATION_USER the user.
        @Override ObjectName getCandidateObjectName( ObjectGroup otherObjectGroup,
                                                     Set<ObjectGroup.Flags> flags,
                                                     SAStatement oldDiffSt )
        {
            switch ( otherObjectGroup ) {
                case PUBLICATION :
                    return ((SyncSubscriptionObjectName)oldDiffSt.oname).publicationOname;
                case SYNCHRONIZATION_SUBSCRIPTION :
                    return oldDiffSt.oname;
                case SYNCHRONIZATION_USER :
                    return ((SyncSubscriptionObjectName)oldDiffSt.oname).subscriberOname;
            }

            throw new AssertionError( "Unexpected ObjectGroup: " + otherObjectGroup );
        }

        // Each subscription of this type holding the target name is handled in turn: one that is
        // to be dropped is force-dropped, one already renamed is left alone, and any other is
        // renamed to a fresh temporary name.
        private void prepareToCreateOrRenameMobiLinkSubscription( Dbdiff dbdiff,
                                                                  SASchema schema,
                                                                  SAStatement st )
            throws IOException
        {
            // Free the subscription name: drop or rename out of the way any
            // existing subscription that has it.
            SAMobiLinkSubscription stUserData = (SAMobiLinkSubscription)st.userData;
            ObjectName subscriptionOname = stUserData.subscriptionOname;

            for ( SAStatement tempSt : schema.getStatements( this ) ) {
                if ( tempSt.hasBeenDropped() )
                    continue;

                SAMobiLinkSubscription tempStUserData = (SAMobiLinkSubscription)tempSt.userData;

                if ( ! tempStUserData.subscriptionOname.equals( subscriptionOname ) )
                    continue;

                if ( tempSt.isToBeDropped() ) {
                    doDrop( dbdiff, schema, tempSt, true );
                    tempSt.setHasBeenDropped( true );
                    continue;
                }

                if ( tempStUserData.hasBeenRenamed )
                    continue;

                // Example: with renameCount at 4, the counter becomes 5 and the temporary name is
                // RENAME_PREFIX followed by 5, double-quoted. The counter lives on the Dbdiff, so
                // each temporary name in a run is new.
                ObjectName tempName = ObjectName.getInstance(
                    Utils.addDoubleQuotes( Dbdiff.RENAME_PREFIX + String.valueOf( ++dbdiff.renameCount ) )
                );
                dbdiff.writeStatement(
                    "ALTER SYNCHRONIZATION SUBSCRIPTION " + tempStUserData.subscriptionOname +
                    Dbdiff.LINE_SEPARATOR + "\tRENAME " + tempName
                );

                // The stored name is updated so later ALTER or DROP statements for this
                // subscription use the temporary name.
                tempStUserData.subscriptionOname = tempName;
            }
        }
    },
    /**
     * A subscription to a publication with no name or user. Groups are publication owner and name,
     * then optional type, address and options; the publication is name and parent.
     */
    CREATE_SYNCHRONIZATION_SUBSCRIPTION_TO_PUBLICATION(
            ObjectType.PUBLICATION, false,
            "\\ACREATE SYNCHRONIZATION SUBSCRIPTION " + Dbdiff.LINE_SEPARATOR +
            "\tTO " + CAP2_OWNER_DOT_NAME +
            "(?:" + Dbdiff.LINE_SEPARATOR + "\tTYPE " + CAP_SQS + ")?" +
            "(?:" + Dbdiff.LINE_SEPARATOR + "\tADDRESS " + CAP_SQS + ")?" +
            "(?:" + Dbdiff.LINE_SEPARATOR + "    OPTION " +
            CAP_MLOPT1C + ")?",
            CreateAction.CREATE, AlterAction.CUSTOM, DropAction.CUSTOM
    ) {
        @Override void addStatement( Dbdiff dbdiff, SASchema schema,
                                     Matcher m, String sql )
        {
            assert m.groupCount() == 5;

            String syncPubOwnerName = m.group( 1 );
            assert syncPubOwnerName != null;
            String syncPubName = m.group( 2 );
            assert syncPubName != null;
            String syncType = m.group( 3 );
            String syncAddress = m.group( 4 );
            String syncOptions = m.group( 5 );

            OwnedObjectName oname = OwnedObjectName.getInstance( syncPubOwnerName, syncPubName );
            SAMobiLinkSettings userData = new SAMobiLinkSettings(
                syncType, syncAddress, syncOptions
            );
            schema.addStatement( this, otype, oname, oname, sql, userData );
        }
        // Same clause-by-clause ALTER as for synchronization users, addressed as SUBSCRIPTION TO
        // the publication.
        @Override void doAlter( Dbdiff dbdiff,
                                SASchema schema, SAStatement stOld,
                                SASchema otherSchema, SAStatement st ) throws IOException
        {
            SAMobiLinkSettings stUserDataOld = (SAMobiLinkSettings)stOld.userData;
            SAMobiLinkSettings stUserData = (SAMobiLinkSettings)st.userData;

            StringBuilder sb = new StringBuilder( 256 );
            sb.append( "ALTER SYNCHRONIZATION SUBSCRIPTION TO " );
            sb.append( st.oname );

            if ( ! Utils.stringsEqual( stUserDataOld.type, stUserData.type, false ) ) {
                sb.append( Dbdiff.LINE_SEPARATOR );
                sb.append( "\tTYPE " );
                sb.append(
                    ( stUserData.type != null )
                    ? stUserData.type
                    : "NULL"
                );
            }
            if ( ! Utils.stringsEqual( stUserDataOld.address, stUserData.address, false ) ) {
                sb.append( Dbdiff.LINE_SEPARATOR );
                sb.append( "\tADDRESS " );
                sb.append(
                    ( stUserData.address != null )
                    ? stUserData.address
                    : "NULL"
                );
            }

            if ( ! Utils.stringsEqual( stUserDataOld.options, stUserData.options, true ) ) {
                sb.append( Dbdiff.LINE_SEPARATOR );
                if ( stUserData.options == null ) {
                    sb.append( "\tDELETE ALL OPTION" );
                } else {
                    sb.append( "\tOPTION " );
                    sb.append( stUserData.options );
                }
            }

            dbdiff.writeStatement( sb.toString() );
        }
        @Override void doDrop( Dbdiff dbdiff,
                               SASchema schema, SAStatement st,
                               boolean force ) throws IOException
        {
            // Skip it when the publication is being dropped.
            SAStatement primaryDiffStatement;
            // Unless forced, nothing is written when the publication is to be dropped.
            if ( ! force && ( primaryDiffStatement = schema.getPrimaryDiffStatement( st ) ) != null ) {
                if ( primaryDiffStatement.isToBeDropped() )
                    return;
            }

            dbdiff.writeStatement( "DROP SYNCHRONIZATION SUBSCRIPTION TO " + st.oname );
        }
    },
    /**
     * Changed profiles are written with CREATE OR REPLACE; removal uses the plain DROP action.
     */
    CREATE_SYNCHRONIZATION_PROFILE(
            ObjectType.SYNCHRONIZATION_PROFILE, true,
            "\\ACREATE SYNCHRONIZATION PROFILE " + CAP_DQI,
            CreateAction.CREATE, AlterAction.REPLACE, DropAction.DROP
    ),

    /**
     * Group 1 is the login account and group 2 the database user. The account is the name, and the
     * user's ObjectName is userData.
     */
    GRANT_INTEGRATED_LOGIN(
            ObjectType.INTEGRATED_LOGIN, true,
            "\\AGRANT INTEGRATED LOGIN TO " + CAP_DQI + " AS USER " + CAP_DQI,
            CreateAction.CREATE, AlterAction.DROP_AND_RECREATE, DropAction.CUSTOM
    ) {
        @Override void addStatement( Dbdiff dbdiff, SASchema schema,
                                     Matcher m, String sql )
        {
            assert m.groupCount() == 2;

            String accountText = m.group( 1 );
            assert accountText != null;
            String userText = m.group( 2 );
            assert userText != null;

            ObjectName oname = ObjectName.getInstance( accountText );
            schema.addStatement( this, otype, oname, null, sql, ObjectName.getInstance( userText ) );
        }
        @Override void doDrop( Dbdiff dbdiff,
                               SASchema schema, SAStatement st,
                               boolean force ) throws IOException
        {
            dbdiff.writeStatement(
                "REVOKE INTEGRATED LOGIN FROM " + st.oname
            );
        }

        // USER yields the mapped user from userData; LOGIN_MAPPING yields the account.
        @Override ObjectName getCandidateObjectName( ObjectGroup otherObjectGroup,
                                                     Set<ObjectGroup.Flags> flags,
                                                     SAStatement oldDiffSt )
        {
            switch ( otherObjectGroup ) {
                case USER :
                    return (ObjectName)oldDiffSt.userData;
                case LOGIN_MAPPING :
                    return oldDiffSt.oname;
            }

            throw new AssertionError( "Unexpected ObjectGroup: " + otherObjectGroup );
        }
    },
    /**
     * Same scheme as integrated logins, for KERBEROS LOGIN.
     */
    GRANT_KERBEROS_LOGIN(
            ObjectType.KERBEROS_LOGIN, true,
            "\\AGRANT KERBEROS LOGIN TO " + CAP_DQI + " AS USER " + CAP_DQI,
            CreateAction.CREATE, AlterAction.DROP_AND_RECREATE, DropAction.CUSTOM
    ) {
        @Override void addStatement( Dbdiff dbdiff, SASchema schema,
                                     Matcher m, String sql )
        {
            assert m.groupCount() == 2;

            String accountText = m.group( 1 );
            assert accountText != null;
            String userText = m.group( 2 );
            assert userText != null;

            ObjectName oname = ObjectName.getInstance( accountText );
            schema.addStatement( this, otype, oname, null, sql, ObjectName.getInstance( userText ) );
        }
        @Override void doDrop( Dbdiff dbdiff,
                               SASchema schema, SAStatement st,
                               boolean force ) throws IOException
        {
            dbdiff.writeStatement(
                "REVOKE KERBEROS LOGIN FROM " + st.oname
            );
        }

        @Override ObjectName getCandidateObjectName( ObjectGroup otherObjectGroup,
                                                     Set<ObjectGroup.Flags> flags,
                                                     SAStatement oldDiffSt )
        {
            switch ( otherObjectGroup ) {
                case USER :
                    return (ObjectName)oldDiffSt.userData;
                case LOGIN_MAPPING :
                    return oldDiffSt.oname;
            }

            throw new AssertionError( "Unexpected ObjectGroup: " + otherObjectGroup );
        }
    },

    /**
     * Only the event name after the owner is captured, and the default parser keys the event by
     * it. A change drops and recreates the event.
     */
    CREATE_EVENT(
            ObjectType.EVENT, true,
            "\\ACREATE EVENT " + REG_DQI + "." + CAP_DQI,
            CreateAction.CREATE, AlterAction.DROP_AND_RECREATE, DropAction.DROP
    ),
    /**
     * Group 1 is the event and group 2 the schedule; the schedule definition after the match is
     * kept as userData.
     */
    ALTER_EVENT_ADD_SCHEDULE(
            ObjectType.EVENT, false,
            "\\AALTER EVENT " + CAP_DQI + Dbdiff.LINE_SEPARATOR +
            "    ADD SCHEDULE " + CAP_DQI,
            CreateAction.CREATE, AlterAction.CUSTOM, DropAction.CUSTOM
    ) {
        @Override void addStatement( Dbdiff dbdiff, SASchema schema,
                                     Matcher m, String sql )
        {
            assert m.groupCount() == 2;
            String objectName = m.group( 1 );
            assert objectName != null;
            String scheduleName = m.group( 2 );
            assert scheduleName != null;

            String definition = sql.substring( m.end() ).trim();

            // The name combines event and schedule, and the event is the parent.
            ScheduleObjectName oname = ScheduleObjectName.getInstance( objectName, scheduleName );
            ObjectName poname = ObjectName.getInstance( objectName );
            schema.addStatement( this, otype, oname, poname, sql, definition );
        }

        @Override void doAlter( Dbdiff dbdiff,
                                SASchema schema, SAStatement stOld,
                                SASchema otherSchema, SAStatement st ) throws IOException
        {
            ScheduleObjectName oname = (ScheduleObjectName)st.oname;
            String definition = (String)st.userData;

            // If the event's record has been dropped earlier in this run, its schedules went with
            // it, so ADD is written instead of MODIFY.
            SAStatement parentSt = schema.getPrimaryDiffStatement( stOld );

            // A recreated event has lost its schedules, so add it anew.
            dbdiff.writeStatement(
                "ALTER EVENT " + oname.eventOname +
                ( ( parentSt != null && parentSt.hasBeenDropped() )
                  ? " ADD"
                  : " MODIFY" ) +
                " SCHEDULE " + oname.scheduleName + ' ' + definition
            );
        }

        @Override void doDrop( Dbdiff dbdiff,
                               SASchema schema, SAStatement st,
                               boolean force ) throws IOException
        {
            // force must be false; nothing is written when the event has been or is to be dropped.
            assert ! force;
            SAStatement primaryDiffStatement;
            if ( ( primaryDiffStatement = schema.getPrimaryDiffStatement( st ) ) != null ) {
                if ( primaryDiffStatement.hasBeenDropped() )
                    return;
                if ( primaryDiffStatement.isToBeDropped() )
                    return;
            }

            ScheduleObjectName oname = (ScheduleObjectName)st.oname;
            dbdiff.writeStatement(
                "ALTER EVENT " + oname.eventOname + " DELETE SCHEDULE " + oname.scheduleName
            );
        }

        @Override ObjectName getCandidateObjectName( ObjectGroup otherObjectGroup,
                                                     Set<ObjectGroup.Flags> flags,
                                                     SAStatement oldDiffSt )
        {
            // For any group the schedule is tied to its event, the parent.
            return oldDiffSt.poname;
        }
    },
    /**
     * Keyed by the service name; a change drops and recreates it.
     */
    CREATE_SERVICE(
            ObjectType.SERVICE, true,
            "\\ACREATE SERVICE " + CAP_DQI,
            CreateAction.CREATE, AlterAction.DROP_AND_RECREATE, DropAction.DROP
    ),
    SET_MIRROR_OPTION(
            ObjectType.MIRROR_OPTION, true,
            "\\ASET MIRROR OPTION " + CAP_DQI,
            CreateAction.CREATE, AlterAction.REEXECUTE, DropAction.CUSTOM
    ) {
        @Override void doDrop( Dbdiff dbdiff,
                               SASchema schema, SAStatement st,
                               boolean force ) throws IOException
        {
            // Removal sets the mirror option to NULL.
            dbdiff.writeStatement( "SET MIRROR OPTION " + st.oname + " = NULL" );
        }
    },

    /**
     * Group 2 is a single keyword giving the server's kind, kept as userData.
     */
    CREATE_MIRROR_SERVER(
            ObjectType.MIRROR_SERVER, true,
            "\\ACREATE MIRROR SERVER " + CAP_DQI + " AS " + CAP_SK,
            CreateAction.CUSTOM, AlterAction.CUSTOM, DropAction.DROP
    ) {
        @Override void addStatement( Dbdiff dbdiff, SASchema schema,
                                     Matcher m, String sql )
        {
            assert m.groupCount() == 2;
            String primaryNameText = m.group( 1 );
            assert primaryNameText != null;
            String secondaryKindText = m.group( 2 );
            assert secondaryKindText != null;

            ObjectName oname = ObjectName.getInstance( primaryNameText );
            schema.addStatement( this, otype, oname, null, sql, secondaryKindText );
        }
        // Same-kind servers are dropped before the new one is created.
        @Override void doCreate( Dbdiff dbdiff, SASchema schema,
                                 SASchema otherSchema, SAStatement st ) throws IOException
        {
            prepareToCreateOrAlterMirrorServer( dbdiff, schema, st );
            CreateAction.CREATE.doCreate( dbdiff, schema, otherSchema, st );
        }
        @Override void doAlter( Dbdiff dbdiff,
                                SASchema schema, SAStatement stOld,
                                SASchema otherSchema, SAStatement st ) throws IOException
        {
            prepareToCreateOrAlterMirrorServer( dbdiff, schema, st );
            // The drop-and-recreate skips the old server's DROP when the preparation already
            // dropped it.
            AlterAction.DROP_AND_RECREATE.doAlter( dbdiff, schema, stOld, otherSchema, st );
        }

        // Every server of this type whose kind keyword equals the new one's, not yet dropped, is
        // force-dropped and marked.
        private void prepareToCreateOrAlterMirrorServer( Dbdiff dbdiff,
                                                         SASchema schema,
                                                         SAStatement st )
            throws IOException
        {
            // Drop every mirror server of the same kind.
            String otherUserData = (String)st.userData;
            for ( SAStatement tempSt : schema.getStatements( this ) ) {
                if ( tempSt.hasBeenDropped() )
                    continue;

                String tempUserData = (String)tempSt.userData;
                if ( tempUserData.equals( otherUserData ) ) {
                    doDrop( dbdiff, schema, tempSt, true );
                    tempSt.setHasBeenDropped( true );
                }
            }
        }
    },
    /**
     * Read by the default parser; re-executed on change and nothing written on removal.
     */
    ALTER_MIRROR_SERVER(
            ObjectType.MIRROR_SERVER, false,
            "\\AALTER MIRROR SERVER " + CAP_DQI,
            CreateAction.CREATE, AlterAction.REEXECUTE, DropAction.NOP
    ),

    /**
     * The owner and name groups come from the quoted "PUBLIC" alternative, and the assertions
     * below require that alternative to have matched.
     */
    SET_PUBLIC_OPTION(
            ObjectType.PUBLIC_OPTION, true,
            "\\ASET OPTION (?:PUBLIC\\." + REG_UI + "|(\"PUBLIC\")\\." + CAP_DQI + ")",
            CreateAction.CREATE, AlterAction.REEXECUTE, DropAction.CUSTOM
    ) {
        @Override void addStatement( Dbdiff dbdiff, SASchema schema,
                                     Matcher m, String sql )
        {
            // Options listed in Dbdiff.OPTIONS_TO_SKIP are matched by prefix against the whole SQL
            // text, and no statement is recorded for them.
            for ( String s : Dbdiff.OPTIONS_TO_SKIP ) {
                if ( sql.startsWith( s ) )
                    return;
            }

            assert m.groupCount() == 2;
            String ownerName = m.group( 1 );
            assert ownerName != null;
            String objectName = m.group( 2 );
            assert objectName != null;

            OwnedObjectName oname = OwnedObjectName.getInstance( ownerName, objectName );
            schema.addStatement( this, otype, oname, null, sql, null );
        }

        @Override void doDrop( Dbdiff dbdiff,
                               SASchema schema, SAStatement st,
                               boolean force ) throws IOException
        {
            OwnedObjectName stOName = (OwnedObjectName)st.oname;
            assert stOName.owner.equals( "\"PUBLIC\"" );

            SAPredefinedOption predefinedOption =
                SAPredefinedOption.getOption( Utils.removeDoubleQuotes( stOName.name ) );

            // Example: a predefined option whose default is 10 gives SET OPTION
            // "PUBLIC"."opt"='10'; an option unknown to SAPredefinedOption gives SET OPTION
            // "PUBLIC"."opt"= with nothing after the equals sign.
            String defaultValueStr = ( predefinedOption != null )
                                     ? '\'' + predefinedOption.defaultValue + '\''
                                     : "";

            dbdiff.writeStatement(
                "SET OPTION " + st.oname + '=' + defaultValueStr
            );
        }

        // USER yields the owner as an ObjectName, here "PUBLIC"; PUBLIC_OPTION yields the option's
        // own name.
        @Override ObjectName getCandidateObjectName(
                                 ObjectGroup otherObjectGroup,
                                 Set<ObjectGroup.Flags> flags,
                                 SAStatement oldDiffSt
                             )
        {
            switch ( otherObjectGroup ) {
                case USER : {
                    OwnedObjectName oname = (OwnedObjectName)oldDiffSt.oname;
                    return ObjectName.getInstance( oname.owner );
                }
                case PUBLIC_OPTION : {
                    return oldDiffSt.oname;
                }
            }

            throw new AssertionError( "Unexpected ObjectGroup: " + otherObjectGroup );
        }
    },

    /**
     * Setting of an option for a named user or group; the owner and name are the two groups of the
     * owner.name alternative.
     */
    SET_NON_PUBLIC_OPTION(
            ObjectType.NON_PUBLIC_OPTION, true,
            "\\ASET OPTION (?:" + REG_UI + "|" + CAP2_OWNER_DOT_NAME + ")",
            CreateAction.CREATE, AlterAction.REEXECUTE, DropAction.CUSTOM
    ) {
        @Override void addStatement( Dbdiff dbdiff, SASchema schema,
                                     Matcher m, String sql )
        {
            // SET_PUBLIC_OPTION is declared earlier, and its pattern fits every statement for
            // "PUBLIC".
            assert ! sql.startsWith( "SET OPTION \"PUBLIC\"." );

            for ( String s : Dbdiff.OPTIONS_TO_SKIP ) {
                if ( sql.startsWith( s ) )
                    return;
            }

            assert m.groupCount() == 2;
            String ownerName = m.group( 1 );
            assert ownerName != null;
            String objectName = m.group( 2 );
            assert objectName != null;

            OwnedObjectName oname = OwnedObjectName.getInstance( ownerName, objectName );
            schema.addStatement( this, otype, oname, null, sql, null );
        }
        @Override void doDrop( Dbdiff dbdiff,
                               SASchema schema, SAStatement st,
                               boolean force ) throws IOException
        {
            // Setting an option to nothing removes the user's setting.
            dbdiff.writeStatement(
                "SET OPTION " + st.oname + '='
            );
        }

        // USER yields the owner the option is set for; NON_PUBLIC_OPTION yields the option's own
        // name.
        @Override ObjectName getCandidateObjectName(
                                 ObjectGroup otherObjectGroup,
                                 Set<ObjectGroup.Flags> flags,
                                 SAStatement oldDiffSt
                             )
        {
            switch ( otherObjectGroup ) {
                case USER : {
                    OwnedObjectName oname = (OwnedObjectName)oldDiffSt.oname;
                    return ObjectName.getInstance( oname.owner );
                }
                case NON_PUBLIC_OPTION : {
                    return oldDiffSt.oname;
                }
            }

            throw new AssertionError( "Unexpected ObjectGroup: " + otherObjectGroup );
        }
    },

    /**
     * Groups are table owner and name, the column, and the single-quoted comment on the next line.
     */
    COMMENT_ON_COLUMN(
            null, false,
            "\\ACOMMENT ON COLUMN " + CAP2_OWNER_DOT_NAME + "." + CAP_DQI + " IS " +
            Dbdiff.LINE_SEPARATOR + "\t" + CAP_SQS,
            CreateAction.CREATE, AlterAction.CUSTOM, DropAction.CUSTOM
    ) {
        @Override void addStatement( Dbdiff dbdiff, SASchema schema,
                                     Matcher m, String sql )
        {
            assert m.groupCount() == 4;

            String ownerName = m.group( 1 );
            assert ownerName != null;
            String objectName = m.group( 2 );
            assert objectName != null;
            String columnName = m.group( 3 );
            assert columnName != null;
            String comment = m.group( 4 );
            assert comment != null;

            // The comment is stored with the column of the table.
            OwnedObjectName parentName = OwnedObjectName.getInstance( ownerName, objectName );
            SAStatement tableStatement = null;
            // The loop has an empty body: it stops at the first table kind holding the name,
            // leaving tableStatement set.
            Iterator i = EnumSet.of(
                StatementType.CREATE_TABLE,
                StatementType.CREATE_GLOBAL_TEMPORARY_TABLE,
                StatementType.CREATE_EXISTING_TABLE
            ).iterator();
            while ( i.hasNext() && (tableStatement = schema.getStatement( (StatementType)i.next(), parentName )) == null );
            assert tableStatement != null;

            ObjectName oname = ObjectName.getInstance( columnName );
            SAColumn column = ((SATable)tableStatement.userData).columnsMap.get( oname );
            assert column != null;
            // The comment is stored on the SAColumn in the table's data, and no statement of this
            // type is recorded; doAlter and doDrop below throw AssertionError.
            column.comment = comment;
        }

        @Override void doAlter( Dbdiff dbdiff,
                                SASchema schema, SAStatement oldSt,
                                SASchema otherSchema, SAStatement st ) throws IOException
        {
            throw new AssertionError( "Unexpected invocation of StatementType.COMMENT_ON_COLUMN.doAlter()" );
        }

        @Override void doDrop( Dbdiff dbdiff,
                               SASchema schema, SAStatement oldSt,
                               boolean force ) throws IOException
        {
            throw new AssertionError( "Unexpected invocation of StatementType.COMMENT_ON_COLUMN.doDrop()" );
        }
    },

    /**
     * Groups are table owner and name and the single-quoted comment. The comment is stored on the
     * table's primary key, which must exist; no statement of this type is recorded.
     */
    COMMENT_ON_PRIMARY_KEY(
            null, false,
            "\\ACOMMENT ON PRIMARY KEY ON " + CAP2_OWNER_DOT_NAME + " IS " +
            Dbdiff.LINE_SEPARATOR + "\t" + CAP_SQS,
            CreateAction.CREATE, AlterAction.CUSTOM, DropAction.CUSTOM
    ) {
        @Override void addStatement( Dbdiff dbdiff, SASchema schema,
                                     Matcher m, String sql )
        {
            assert m.groupCount() == 3;
            String ownerName = m.group( 1 );
            assert ownerName != null;
            String objectName = m.group( 2 );
            assert objectName != null;
            String comment = m.group( 3 );
            assert comment != null;

            // The comment is stored with the primary key of the table.
            OwnedObjectName parentName = OwnedObjectName.getInstance( ownerName, objectName );
            SAStatement tableStatement = null;
            Iterator i = EnumSet.of(
                StatementType.CREATE_TABLE,
                StatementType.CREATE_GLOBAL_TEMPORARY_TABLE,
                StatementType.CREATE_EXISTING_TABLE
            ).iterator();
            while ( i.hasNext() ) {
                StatementType tempSType = (StatementType)i.next();
                tableStatement = schema.getStatement( tempSType, parentName );
                if ( tableStatement != null )
                    break;
            }
            assert tableStatement != null;

            SAPrimaryKey primaryKey = ((SATable)tableStatement.userData).pkey;
            assert primaryKey != null;
            primaryKey.comment = comment;
        }

        @Override void doAlter( Dbdiff dbdiff,
                                SASchema schema, SAStatement oldSt,
                                SASchema otherSchema, SAStatement st ) throws IOException
        {
            throw new AssertionError( "Unexpected invocation of StatementType.COMMENT_ON_PRIMARY_KEY.doAlter()" );
        }

        @Override void doDrop( Dbdiff dbdiff,
                               SASchema schema, SAStatement oldSt,
                               boolean force ) throws IOException
        {
            throw new AssertionError( "Unexpected invocation of StatementType.COMMENT_ON_PRIMARY_KEY.doDrop()" );
        }
    },

    /**
     * Group 1 is the object-type keywords and group 2 the commented object: a dotted quoted name,
     * name ON owner.table, or a single-quoted string. The pattern also fits COMMENT ON COLUMN and
     * COMMENT ON PRIMARY KEY text; those types are declared earlier.
     */
    COMMENT(
            null, false,
            "\\ACOMMENT ON " + CAP_SK1S + " " +
            "((?:(?:" + REG_DQI + "\\.)*" + REG_DQI + ")|" +
            "(?:" + REG_DQI + " ON " + REG_DQI + "\\." + REG_DQI + ")|" +
            REG_SQS + ") IS",
            CreateAction.CREATE, AlterAction.REEXECUTE, DropAction.CUSTOM
    ) {
        @Override void addStatement( Dbdiff dbdiff, SASchema schema,
                                     Matcher m, String sql )
        {
            addStatementFromCommentOrSource( schema, m, sql );
        }

        @Override void doDrop( Dbdiff dbdiff,
                               SASchema schema, SAStatement st,
                               boolean force ) throws IOException
        {
            // force must be false. userData is the object name text captured by the pattern.
            assert ! force;

            // The name of the commented object, as written in the SQL.
            String objectName = (String)st.userData;

            SAStatement primaryDiffStatement;
            if ( ( primaryDiffStatement = schema.getPrimaryDiffStatement( st ) ) != null ) {
                if ( primaryDiffStatement != null && primaryDiffStatement.hasBeenDropped() )
                    return;
                if ( primaryDiffStatement != null && primaryDiffStatement.isToBeDropped() )
                    return;
            }

            // Clears the comment with COMMENT ON, the ObjectType's comment keywords, the object
            // name and IS NULL.
            dbdiff.writeStatement(
                "COMMENT ON " + st.otype.sqlKeywordsForComment +
                ' ' + objectName + " IS NULL"
            );
        }

        @Override ObjectName getCandidateObjectName( ObjectGroup otherObjectGroup,
                                                     Set<ObjectGroup.Flags> flags,
                                                     SAStatement oldDiffSt )
        {
            // Returns null unless the record's ObjectType belongs to the group; otherwise the
            // ObjectType derives the primary object's name from the stored name text.
            ObjectType ot = oldDiffSt.otype;
            if ( ! otherObjectGroup.objectTypes.contains( ot ) )
                return null;

            return ot.getPrimaryObjectNameFromCommentObjectName(
                (String)oldDiffSt.userData
            );
        }
    },

    /**
     * Parsed like COMMENT: keywords in group 1, dotted quoted name in group 2. Re-executed on
     * change and nothing written on removal.
     */
    SOURCE(
            null, false,
            "\\ACOMMENT TO PRESERVE FORMAT ON " + CAP_SK1S + " " +
            "((?:" + REG_DQI + "\\.)*" + REG_DQI + ")",
            CreateAction.CREATE, AlterAction.REEXECUTE, DropAction.NOP
    ) {
        @Override void addStatement( Dbdiff dbdiff, SASchema schema,
                                     Matcher m, String sql )
        {
            addStatementFromCommentOrSource( schema, m, sql );
        }

        @Override ObjectName getCandidateObjectName( ObjectGroup otherObjectGroup,
                                                     Set<ObjectGroup.Flags> flags,
                                                     SAStatement oldDiffSt )
        {
            return StatementType.COMMENT.getCandidateObjectName(
                otherObjectGroup, flags, oldDiffSt
            );
        }
    };

    /**
     * ObjectType of the object this statement defines or depends on; null for types that take it
     * from another statement.
     */
    final ObjectType otype;

	/**
	 * Each ObjectType maps to the one primary statement type that defines it;
	 * addStatementFromCommentOrSource uses this to find an object's defining statement.
	 */
	private static final Map<ObjectType, StatementType> PRIMARY_STMT_TYPE_MAP;
	static {
		PRIMARY_STMT_TYPE_MAP = new EnumMap<>(ObjectType.class);
		for ( StatementType stmtType : StatementType.values() ) {
			if ( stmtType.otype != null && stmtType.isPrimary ) {
				// The assertion rejects two primary types for one ObjectType.
				StatementType st = PRIMARY_STMT_TYPE_MAP.put(stmtType.otype, stmtType);
				assert st == null;
			}
		}
		// EnumMap keys come out in ordinal order, so this assertion holds only when every
		// ObjectType has a primary statement type.
		assert( Arrays.equals(PRIMARY_STMT_TYPE_MAP.keySet().toArray(new ObjectType[PRIMARY_STMT_TYPE_MAP.size()]),
				ObjectType.values() ) );
	}

	/**
	 * Returns null for an ObjectType with no primary statement type.
	 */
	static StatementType getPrimaryStatementType(final ObjectType ot) {
		return PRIMARY_STMT_TYPE_MAP.get(ot);
	}

	/**
	 * Regex fragments the patterns are built from; REG_ names are non-capturing and CAP_ names
	 * wrap one capture group.
	 */
	static class Constants {
		// whitespace and comments
		static final String REG_WC = "(?:\\s+|//[^\\n]*\\n|--[^\\n]*\\n|/\\*(?:[^*]|\\*[^/])*\\*/)"; //whitespace component
		static final String REG_WC0 = "(?:(?:\\s+|//[^\\n]*\\n|--[^\\n]*\\n|/\\*(?:[^*]|\\*[^/])*\\*/)*)"; //zero or more whitespace components
		/**
		 * Used where a keyword and an unquoted name must be separated by at least one component.
		 */
		static final String REG_WC1 = "(?:(?:\\s+|//[^\\n]*\\n|--[^\\n]*\\n|/\\*(?:[^*]|\\*[^/])*\\*/)+)"; //at least one whitespace component
		// basic tokens
		static final String REG_UI = "(?:[^ \t\r\n\"./()]+)"; //unquoted identifier
		/**
		 * At least one non-quote character between the quotes; a name containing a doubled quote
		 * is not matched as one token.
		 */
		static final String REG_DQI = "(?:\"(?:[^\"])+\")"; //double quoted identifier
		static final String REG_DQI1C = REG_DQI+"(?:,"+REG_DQI+")*"; //one or more double quoted identifiers, comma separated
		/**
		 * '' inside the quotes is taken as a unit, so 'it''s' matches as one string.
		 */
		static final String REG_SQS = "(?:'(?:''|[^'])*')"; //SQL single quoted string
		static final String REG_NUM = "(?:[0-9]+)"; //number
		/**
		 * Matches capital letters, and lowercase too when the pattern is compiled
		 * case-insensitive, as every StatementType pattern is.
		 */
		static final String REG_SK = "(?:[A-Z]+)"; //capitalized keyword
		static final String REG_SK0S = "(?: "+REG_SK+")*"; //sequence of capitalized keywords, white space separated
		/**
		 * Example: PRIMARY KEY ON matches as one sequence of keywords.
		 */
		static final String REG_SK1S = REG_SK+REG_SK0S; //one or more sequence of capitalized keywords, white space separated
		static final String REG_SK1C = REG_SK+"(?:,"+REG_SK+")*"; //one or more keywords, comma separated
		/**
		 * The authorities a GRANT CONNECT may list; REMOTE DBA contains a space.
		 */
		static final String REG_AUTH = "(?:GROUP|DBA|RESOURCE|REMOTE DBA|BACKUP|VALIDATE|PROFILE|READFILE|READCLIENTFILE|WRITECLIENTFILE)";
		static final String REG_AUTH1C = REG_AUTH+"(?:,"+REG_AUTH+")*";
		/**
		 * A quoted column name optionally followed by ASC or DESC.
		 */
		static final String REG_DQCNWO = REG_DQI+"(?: (?:ASC|DESC))?"; //double quoted column name with order
		static final String REG_DQCNWO1C = REG_DQCNWO+"(?:,"+REG_DQCNWO+")*";
		/**
		 * Whole-object permissions, listed in GRANT_PERMS without capture; REG_CP is the
		 * column-level set, captured as CAP_CP.
		 */
		static final String REG_TP = "(?:SELECT|INSERT|DELETE|UPDATE|ALTER|REFERENCES)"; //table permission
		static final String REG_CP = "(?:SELECT|UPDATE|REFERENCE)";
		static final String REG_TP1C = REG_TP+"(?:,"+REG_TP+")*";

		/**
		 * One keyword=quoted-string pair, such as X='v'; REG_MLOPT1C allows a comma list.
		 */
		static final String REG_MLOPT = REG_SK+"="+REG_SQS; //mirror log option
		static final String REG_MLOPT1C = REG_MLOPT+"(?:,"+REG_MLOPT+")*";

		// groups
		static final String CAP_UI = "("+REG_UI+")"; //unquoted identifier
		static final String CAP_DQI = "("+REG_DQI+")"; //double quoted identifier
		static final String CAP_DQI1C = "("+REG_DQI1C+")"; //double quoted identifier, one or more comma separated
		static final String CAP_SQS = "("+REG_SQS+")"; //SQL single quoted string
		static final String CAP_NUM = "("+REG_NUM+")";
		static final String CAP_SK = "("+REG_SK+")"; //capitalized keyword
		static final String CAP_SK1S = "("+REG_SK1S+")";
		static final String CAP_SK1C = "("+REG_SK1C+")";
		static final String CAP_AUTH1C = "("+REG_AUTH1C+")";
		static final String CAP_DQCNWO1C = "("+REG_DQCNWO1C+")";

		static final String CAP_CP = "("+REG_CP+")"; //column permission

		static final String CAP_MLOPT1C = "("+REG_MLOPT1C+")";

		/**
		 * Captures owner and name as two quoted groups separated by a literal dot.
		 */
		static final String CAP2_OWNER_DOT_NAME = CAP_DQI+"\\."+CAP_DQI; //owner.name
		static final String CAP3_OWNER_DOT_NAME_DOT_NAME = CAP_DQI+"\\."+CAP_DQI+"\\."+CAP_DQI; //owner.name.name
		static final String CAP4_OWNER_DOT_NAME_WITH_COMMENTS = "(?:"+REG_WC0+
				CAP_DQI+"|"+REG_WC1+CAP_UI+")"+REG_WC0+"\\."+REG_WC0+"(?:"+
						CAP_DQI+"|"+CAP_UI+")"; //owner [comments] . name
		/**
		 * One group: a keyword sequence matched reluctantly, a keyword with a length and optional
		 * CHAR, a keyword with precision and scale, a spatial type with optional SRID, or a quoted
		 * name.
		 */
		static final String CAP_DATATYPE = "("+
				REG_SK+"(?: "+REG_SK+")*?|"+
				REG_SK+"\\("+REG_NUM+"(?: CHAR)?\\)|"+
				REG_SK+"\\("+REG_NUM+","+REG_NUM+"\\)|"+
				"ST_[A-Z]+(?:\\(SRID="+REG_NUM+"\\))?|"+ // spatial extensions
				REG_DQI+")"; //may have spaces inside (BIGINT UNSIGNED...), "(?: (?:[A-Z]+))*?" is reluctant matching

		/**
		 * Finds each quoted identifier inside a column list.
		 */
		static final Pattern PAT_DQI = Pattern.compile(REG_DQI, Pattern.CASE_INSENSITIVE);

	}

	/**
	 * Collects every quoted identifier in order and ignores everything else, so '"a" ASC,"b"'
	 * gives ["a", "b"]; text with no quoted names gives an empty list.
	 */
	static List<ObjectName> parseColumnNames(String doubleQuotedColumnNames) {
		List<ObjectName> lst = new ArrayList<>();
		Matcher m = Constants.PAT_DQI.matcher(doubleQuotedColumnNames);
		while ( m.find() ) {
			lst.add(ObjectName.getInstance(m.group()));
		}
		return lst;
	}

	/**
	 * Joins the names with the separator, nothing before the first; null in gives null out, and an
	 * empty list gives the empty string. Example: ["a", "b"] with "," gives "a","b" as each
	 * ObjectName prints.
	 */
	static String buildColumnNames(List<ObjectName> columnNames, String separator) {
		if ( columnNames == null ) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for ( ObjectName on : columnNames ) {
			if ( sb.length() > 0 ) {
				sb.append(separator);
			}
			sb.append(on);
		}
		return sb.toString();
	}

	/**
	 * Whether this type defines its object rather than depending on one; primary statements are
	 * recorded without a parent name.
	 */
	final boolean isPrimary;
	final Pattern pattern;
	final CreateAction createAction;
	final AlterAction alterAction;
	final DropAction dropAction;
	private StatementType(ObjectType otype, boolean isPrimary, String regexp,
			CreateAction createAction, AlterAction alterAction, DropAction dropAction) {
		this.otype = otype;
		this.isPrimary = isPrimary;
		// DOTALL lets . and .* cross line separators, and CASE_INSENSITIVE lets keywords match in
		// any case; a null regex gives a null pattern.
		this.pattern = regexp != null ? Pattern.compile(regexp, Pattern.DOTALL | Pattern.CASE_INSENSITIVE) : null;
		this.createAction = createAction;
		this.alterAction = alterAction;
		this.dropAction = dropAction;
	}

	/**
	 * Default parsing for patterns with one capture group naming the object.
	 */
	void addStatement(Dbdiff dbdiff, SASchema schema, Matcher matcher, String sql) {
		addStatementFromName(schema, matcher, sql);
	}

	/**
	 * The defaults below delegate to the action enums; CUSTOM actions throw, so constants using
	 * them override these methods.
	 */
	void doCreate(Dbdiff dbdiff, SASchema schema, SASchema common, SAStatement stmt) throws IOException {
		createAction.doCreate(dbdiff, schema, common, stmt);
	}

	void doAlter(Dbdiff dbdiff,
			SASchema oldSchema, SAStatement oldStmt,
			SASchema newSchema, SAStatement newStmt) throws IOException {
		alterAction.doAlter(dbdiff, oldSchema, oldStmt, newSchema, newStmt);
	}

	void doDrop(Dbdiff dbdiff, SASchema schema, SAStatement stmt, boolean force) throws IOException {
		dropAction.doDrop(dbdiff, schema, stmt, force);
	}

	/**
	 * Decides whether an unchanged statement must be written again. Example: if the primary record
	 * found for a schedule is a changed CREATE_EVENT, whose alter action is DROP_AND_RECREATE, the
	 * schedule returns true, since dropping the event removed it.
	 */
	boolean mustBeReexecuted(Dbdiff dbdiff,
			SASchema oldSchema, SAStatement oldStmt,
			SASchema newSchema, SAStatement newStmt) {
		assert oldStmt.equals(newStmt);
		// Primary statements are never re-run by this rule; CREATE_INDEX and CREATE_TEXT_INDEX
		// override it.
		if ( oldStmt.stype.isPrimary ) {
			return false;
		}

		SAStatement oPrimary = oldSchema.getPrimaryStatement(oldStmt);
		SAStatement nPrimary = newSchema.getPrimaryStatement(newStmt);
		// Both schemas must agree on whether a primary record exists, and on whether it is
		// identical.
		assert (oPrimary == null) == (nPrimary == null);

		if ( oPrimary == null ) {
			return false;
		}

		assert oPrimary.isIdentical() == nPrimary.isIdentical();

		// Re-execute only when the primary statement differs and is altered by dropping and re-creating it.
		return !oPrimary.isIdentical() && oPrimary.stype.alterAction == AlterAction.DROP_AND_RECREATE;
	}

	/**
	 * Resets the four diff flags on a statement; CREATE_TABLE and
	 * CREATE_SYNCHRONIZATION_SUBSCRIPTION also reset their own markers.
	 */
	void clearFlags(SAStatement stmt) {
		stmt.setToBeReexecuted(false);
		stmt.setToBeDropped(false);
		stmt.setToBeAlteredByDropAndRecreate(false);
		stmt.setHasBeenDropped(false);
	}

	/**
	 * Types that join several groups override this; the default allows no flags and returns the
	 * statement's own name.
	 */
	ObjectName getCandidateObjectName(ObjectGroup group, Set<ObjectGroup.Flags> flags, SAStatement stmt) {
		assert flags.isEmpty();
		return stmt.oname; //default implementation
	}

	void addStatementFromName(SASchema schema, Matcher m, String sql) {
		assert( m.groupCount() == 1 );
		String s = m.group(1);
		assert( s != null );
		ObjectName oname = ObjectName.getInstance(s);
		// Primary statements get no parent; a non-primary one names its own object as parent, so
		// GRANT REMOTE TO "u" has "u" as both.
		schema.addStatement(this, otype, oname, isPrimary ? null : oname, sql, null);
	}

	/**
	 * For patterns whose two groups are a quoted owner and a quoted name.
	 */
	void addStatementFromOwnerName(SASchema schema, Matcher m, String sql) {
		assert( m.groupCount() == 2 );
		String owner = m.group(1);
		assert( owner != null );
		String name = m.group(2);
		assert( name != null );
		OwnedObjectName oname = OwnedObjectName.getInstance(owner, name);
		// Same parent rule as addStatementFromName.
		schema.addStatement(this, otype, oname, isPrimary ? null : oname, sql, null);
	}

	/**
	 * For CAP4 patterns: each of owner and name comes from the quoted or the unquoted group,
	 * exactly one set, and an unquoted one is double-quoted. Example: DBA.p gives "DBA" and "p".
	 * The record never gets a parent.
	 */
	void addStatementFromDefinition(SASchema schema, Matcher m, String sql) {
		assert( m.groupCount() == 4 );
		String owner1 = m.group(1);
		String owner2 = m.group(2);
		assert( (owner1 == null) != (owner2 == null) );
		owner1 = owner1 != null ? owner1 : Utils.addDoubleQuotes(owner2);
		String name1 = m.group(3);
		String name2 = m.group(4);
		assert( (name1 == null) != (name2 == null) );
		name1 = name1 != null ? name1 : Utils.addDoubleQuotes(name2);
		OwnedObjectName oname = OwnedObjectName.getInstance(owner1, name1);
		schema.addStatement(this, otype, oname, null, sql, null);
	}

	/**
	 * Shared by COMMENT and SOURCE: group 1 holds the object-type keywords and group 2 the object
	 * name text.
	 */
	void addStatementFromCommentOrSource(SASchema schema, Matcher m, String sql) {
		assert( m.groupCount() == 2 );
		String sqlKeywords = m.group(1);
		assert( sqlKeywords != null );
		String objectNameContext = m.group(2);
		assert( objectNameContext != null );

		// UNKNOWN LOGIN comments record nothing.
		if ( sqlKeywords.equals("UNKNOWN LOGIN") ) {
			return;
		}

		ObjectType ot = null;
		ObjectName primaryOname = null;
		// The keywords may map to several ObjectTypes; the first whose primary statement exists
		// under the derived name wins.
		for ( ObjectType ots : ObjectType.decodeCommentSQLKeywords(sqlKeywords) ) {
			StatementType parentStmtType = StatementType.getPrimaryStatementType(ots);
			primaryOname = ots.getPrimaryObjectNameFromCommentObjectName(objectNameContext);
			if ( schema.getStatement(parentStmtType, primaryOname) != null ) {
				ot = ots;
				break;
			}
		}

		// A Java class comment with no matching primary record is attached to the jar that
		// contains the class instead.
		if ( ot == null && sqlKeywords.equals("JAVA CLASS") ) {
			//search for owner.JavaClass in the "setByteCodeSQLs"
			boolean found = false;
			for ( SAStatement ps : schema.getStatements(StatementType.INSTALL_JAVA_UPDATE_JAR) ) {
				SAInstallJarFileStatement s = (SAInstallJarFileStatement)ps;
				for ( String className : s.setByteCodeSQLsMap.keySet() ) {
					// The comment SQL goes into the jar's comment map under the class name; the
					// loop over classes stops at the first match, though every jar is still
					// searched.
					if ( ObjectName.getInstance(className).equals(primaryOname) ) {
						s.setCommentSQLsMap.put(className, Utils.stripTrailingWhitespace(sql));
						found = true;
						break;
					}
				}
			}
			// At least one jar must contain the class.
			assert found;
			return;
		}

		assert ot != null;
		assert primaryOname != null;

		// The name is the type's comment keywords, a space and the primary object's name, so a
		// comment record never shares a key with the object it comments on.
		ObjectName oname = ObjectName.getInstance(ot.sqlKeywordsForComment + ' ' + primaryOname);

		// The primary object's name is the parent, and the name text from the statement is
		// userData for doDrop.
		schema.addStatement(this, ot, oname, primaryOname, sql, objectNameContext);
	}

	/**
	 * Any table or view of any kind holding the new object's name, and not yet dropped, is
	 * force-dropped and marked before the create.
	 */
	private static void prepareToCreateTableOrView(Dbdiff dbdiff, SASchema schema, SAStatement stmt) throws IOException {
		SAStatement parentStmt;
		for ( StatementType ptype : EnumSet.of(CREATE_TABLE, CREATE_GLOBAL_TEMPORARY_TABLE, CREATE_EXISTING_TABLE, CREATE_VIEW, CREATE_MATERIALIZED_VIEW) ) {
			if ( ((parentStmt = schema.getStatement(ptype, stmt.oname)) != null) && !parentStmt.hasBeenDropped() ) {
				ptype.doDrop(dbdiff, schema, parentStmt, true);
				parentStmt.setHasBeenDropped(true);
			}
		}
	}

	/**
	 * Same clearing for procedures and functions, which can hold each other's names.
	 */
	private static void prepareToCreateProcedureOrFunction(Dbdiff dbdiff, SASchema schema, SAStatement stmt) throws IOException {
		SAStatement parentStmt;
		for ( StatementType ptype : EnumSet.of(CREATE_PROCEDURE, CREATE_FUNCTION) ) {
			if ( ((parentStmt = schema.getStatement(ptype, stmt.oname)) != null) && !parentStmt.hasBeenDropped() ) {
				ptype.doDrop(dbdiff, schema, parentStmt, true);
				parentStmt.setHasBeenDropped(true);
			}
		}
	}

	/**
	 * How a changed statement is turned into SQL; each constant's alterAction is used by the
	 * default doAlter.
	 */
	enum AlterAction {
		NOT_APPLICABLE {
			@Override
			void doAlter(Dbdiff dbdiff,
					SASchema oldSchema, SAStatement oldStmt,
					SASchema newSchema, SAStatement newStmt) throws IOException {
				// Statements equal apart from letter case are accepted silently; any other
				// difference fails. Example: grant remote to "u" and GRANT REMOTE TO "u" are
				// equal.
				if ( oldStmt.sql.toLowerCase().equals(newStmt.sql.toLowerCase()) ) {
					return;
				}
				throw new AssertionError("doAlter( Dbdiff, SASchema, SAStatement, SASchema, SAStatement ) not applicable");
			}
		},
		ALTER {
			@Override
			void doAlter(Dbdiff dbdiff,
					SASchema oldSchema, SAStatement oldStmt,
					SASchema newSchema, SAStatement newStmt) throws IOException {
				// Replaces the first six characters, the word CREATE, with ALTER.
				dbdiff.writeStatement("ALTER"+newStmt.sql.substring(6));
			}
		},
		REPLACE {
			@Override
			void doAlter(Dbdiff dbdiff,
					SASchema oldSchema, SAStatement oldStmt,
					SASchema newSchema, SAStatement newStmt) throws IOException {
				// Replaces the first six characters, the word CREATE, with CREATE OR REPLACE, so
				// CREATE PROCEDURE ... becomes CREATE OR REPLACE PROCEDURE ....
				dbdiff.writeStatement("CREATE OR REPLACE"+newStmt.sql.substring(6));
			}
		},
		REEXECUTE {
			@Override
			void doAlter(Dbdiff dbdiff,
					SASchema oldSchema, SAStatement oldStmt,
					SASchema newSchema, SAStatement newStmt) throws IOException {
				// Writes the new statement as it stands.
				dbdiff.writeStatement(newStmt.sql);
			}
		},
		DROP_AND_RECREATE {
			@Override
			void doAlter(Dbdiff dbdiff,
					SASchema oldSchema, SAStatement oldStmt,
					SASchema newSchema, SAStatement newStmt) throws IOException {
				// The old object is dropped once; if an earlier step already dropped it, only the
				// new statement is written.
				if ( !oldStmt.hasBeenDropped() ) {
					// A non-empty setuser text recorded with the old statement is written before
					// the drop, and SETUSER after it, so the drop runs under that user and the
					// session returns afterwards.
					boolean setuser = !oldStmt.setuser.isEmpty();
					if ( setuser ) {
						dbdiff.writeStatement(oldStmt.setuser);
					}
					// force is true, so the drop skips its dependency checks; dropping through the
					// old statement's own type lets custom drops apply.
					oldStmt.stype.doDrop(dbdiff, oldSchema, oldStmt, true);
					if ( setuser ) {
						dbdiff.writeStatement("SETUSER");
					}
					oldStmt.setHasBeenDropped(true);
				}
				REEXECUTE.doAlter(dbdiff, oldSchema, oldStmt, newSchema, newStmt);
			}
		},
		/**
		 * Each constant naming this action overrides doAlter itself.
		 */
		CUSTOM {
			@Override
			void doAlter(Dbdiff dbdiff,
					SASchema oldSchema, SAStatement oldStmt,
					SASchema newSchema, SAStatement newStmt) throws IOException {
				throw new AssertionError("doAlter( Dbdiff, SASchema, SAStatement, SASchema, SAStatement ) not overridden");
			}
		},
		;
		abstract void doAlter(Dbdiff dbdiff,
				SASchema oldSchema, SAStatement oldStmt,
				SASchema newSchema, SAStatement newStmt) throws IOException;
	}


    /**
     * How a statement that exists only in the new schema is written.
     */
    enum CreateAction {
        CREATE {
            @Override void doCreate( Dbdiff dbdiff,
                                     SASchema schema, SASchema otherSchema, SAStatement st )
                throws IOException
            {
                dbdiff.writeStatement( st.sql );
            }
        },
        /**
         * Each constant naming this action overrides doCreate itself.
         */
        CUSTOM {
            @Override void doCreate( Dbdiff dbdiff,
                                     SASchema schema, SASchema otherSchema, SAStatement st )
                throws IOException
            {
                throw new AssertionError(
                    "doCreate( Dbdiff, SASchema, SASchema, SAStatement ) not overridden"
                );
            }
        };

        abstract void doCreate( Dbdiff dbdiff,
                                SASchema schema, SASchema otherSchema, SAStatement st )
            throws IOException;
    }

    /**
     * How a statement that exists only in the old schema is removed.
     */
    enum DropAction {
        NOP {
            @Override void doDrop( Dbdiff dbdiff,
                                   SASchema schema, SAStatement st,
                                   boolean force ) throws IOException
            {
                // Do nothing.
            }
        },
        DROP {
            @Override void doDrop( Dbdiff dbdiff,
                                   SASchema schema, SAStatement st,
                                   boolean force ) throws IOException
            {
                // Example: a sequence named "DBA"."s" gives DROP, the SEQUENCE type's SQL
                // keywords, and "DBA"."s".
                dbdiff.writeStatement( "DROP " + st.otype.sqlKeywords + ' ' + st.oname );
            }
        },
        /**
         * Each constant naming this action overrides doDrop itself.
         */
        CUSTOM {
            @Override void doDrop( Dbdiff dbdiff,
                                   SASchema schema, SAStatement st,
                                   boolean force ) throws IOException
            {
                throw new AssertionError(
                    "doDrop( Dbdiff, SASchema, SAStatement, boolean ) not overridden"
                );
            }
        };

        abstract void doDrop( Dbdiff dbdiff,
                              SASchema schema, SAStatement st,
                              boolean force ) throws IOException;
    }
}
