/*
 * Supplies Simplified Chinese text for dbdiff messages as a ListResourceBundle. A table maps each
 * key string from DbdiffResourceConstants to its translation, and ResourceBundle lookup for the
 * zh_CN locale reads that table through getContents. Callers fetch a string by key and fill the
 * {n} placeholders themselves. The placeholder numbers in a row must therefore match the arguments
 * callers pass for that key.
 */
package sybase.dbcloud.dbdiff;

import java.util.ListResourceBundle;

import static sybase.dbcloud.dbdiff.DbdiffResourceConstants.*;

/**
 * The _zh_CN suffix is what ResourceBundle.getBundle matches against the requested locale, so
 * renaming the class breaks that match. Keys absent here are looked up in parent bundles along the
 * locale chain.
 */
public class DbdiffResourceBundle_zh_CN extends ListResourceBundle {

    /**
     * Each row is {key, text}, and each key is a constant whose value equals its own name. Neither
     * element may be null, and a key listed twice keeps only the later text. Multi-line values
     * such as the usage text and the COMMENT_MODIFYING rows embed \n in the string. For example,
     * DIFFHEADER_ONLY_IN_DATABASE_N with arguments 1, 表, T1 reads 仅在数据库 1 中: 表 T1.
     * DIFFHEADER_DIFFERS_BETWEEN_DATABASES instead needs four arguments, {0} to {3}.
     */
    static final Object[][] contents = {
        {INFO_USAGE           , "用法:\n" +
                                "    dbdiff [选项...]\n\u9009" +
                                "项:\n" +
                                "  -c1 conn-string1    第一个数据库的连接字符串\n" +
                                "  -c2 conn-string2    第二个数据库的连接字符串\n" +
                                "  -d                  数据库之间差异的输出列表\n" +
                                "  -f  outfile         输出文件（缺省为 diff.sql）\n" +
                                "  -nogenerate         使用现有的 reload[N].sql\n" +
                                "  -noclean            终止时不删除 reload[N].sql\n" +
                                "  -s                  用于将第一个数据库转换为第二个数据库的输出 SQL 脚本（缺省）\n"
        },
        {ERRM_UNKNOWN_OPTION  , "未知选项: '{0}'"},
        {ERRM_C1_AND_C2_MUST_BE_SPECIFIED  , "必须同时指定 -c1 和 -c2"},
        {ERRM_BOTH_D_AND_S_SPECIFIED  , "只能指定 -d 和 -s 中的一项"},
        {ERRM_CANT_DELETE_RELOAD_SCRIPT, "无法删除重装脚本 '{0}'"},
        {ERRM_CANT_GENERATE_RELOAD_SCRIPT, "无法生成重装脚本 '{0}'"},
        {ERRM_CANT_WRITE_OUTPUT, "写入文件 '{0}' 时出错"},
        {ERRM_UNHANDLED_STATEMENT, "数据库 {0} 中有未处理语句:"},
        {ERRM_UNHANDLED_STATEMENTS_DETECTED, "检测到未处理的语句；请查看输出中的注释"},
        {DIFFHEADER_ONLY_IN_DATABASE_N ,"仅在数据库 {0} 中: {1} {2}"},
        {DIFFHEADER_DIFFERS_BETWEEN_DATABASES,"{0} {1} 与 {2} {3} 不同"},
        {TABLE_TYPE_TABLE  , "表"},
        {TABLE_TYPE_GBLTEMP, "全局临时表"},
        {TABLE_TYPE_PROXY  , "代理表"},
        {VIEW_TYPE_VIEW    , "视图"},
        {VIEW_TYPE_MATVIEW , "实例化视图"},
        {INDEX_TYPE_PKEY   , "主键"},
        {INDEX_TYPE_FKEY   , "外键"},
        {INDEX_TYPE_UNIQUE , "唯一约束"},
        {INDEX_TYPE_INDEX  , "索引"},
        {TXTINDEX_TYPE_TXTINDEX  , "文本索引"},
        {TXTCONFIG_TYPE_TXTCONFIG  , "文本配置对象"},
        {TRIGGER_TYPE_TRIGGER, "触发器"},
        {PROC_TYPE_PROC    , "过程"},
        {PROC_TYPE_FUNC     , "函数"},
        {PROC_TYPE_REMPROC     , "远程过程"},
        {EVENT_TYPE_EVENT  , "事件"},
        {DOMAIN_TYPE_DOMAIN , "域"},
        {SEQUENCEGEN_TYPE_SEQUENCEGEN, "序列生成器"},
        {SPATIALREFSYS_TYPE_SPATIALREFSYS, "空间参照系"},
        {UNITOFMEASURE_TYPE_UNITOFMEASURE, "测量单位"},
        {EXTENV_TYPE_EXTENV, "外部环境"},
        {EXTENVOBJ_TYPE_EXTENVOBJ, "外部环境对象"},
        {JAVACLASS_TYPE_JAVACLASS, "Java 类"},
        {JARFILE_TYPE_JARFILE, "Jar 文件"},
        {USER_TYPE_USER    , "用户"},
        {USER_TYPE_GROUP   , "组"},
        {USER_TYPE_PUBLISHER, "发布者"},
        {USER_TYPE_REMOTE  , "远程用户"},
        {USER_TYPE_CONSOLIDATED  , "统一用户"},
        {LOGINPOL_TYPE_LOGINPOL , "登录策略"},
        {LOGINMAP_TYPE_INTEGRATED   , "集成登录"},
        {LOGINMAP_TYPE_KERBEROS , "Kerberos 登录"},
        {SRMSGTYPE_TYPE_SRMSGTYPE  , "SQL Remote 消息类型"},
        {MLUSER_TYPE_MLUSER, "MobiLink 用户"},
        {PUB_TYPE_PUB     , "发布"},
        {SRSUB_TYPE_SRSUB , "SQL Remote 预订"},
        {MLSUB_TYPE_MLSUB , "同步预订"},
        {SYNCPROF_TYPE_SYNCPROF  , "同步配置文件"},
        {DBSPACE_TYPE_DBSPACE ,  "Dbspace"},
        {REMSERVER_TYPE_REMSERVER,  "远程服务器"},
        {DIRSERVER_TYPE_DIRSERVER,  "目录服务器"},
        {EXTLOGIN_TYPE_EXTLOGIN, "外部登录"},
        {WEBSERVICE_TYPE_WEBSERVICE, "Web 服务"},
        {MIRRORSERVER_TYPE_MIRRORSERVER,  "镜像服务器"},
        {MIRROROPTION_TYPE_MIRROROPTION,  "镜像选项"},
        {DBOPTION_TYPE_DBOPTION,  "数据库选项"},
        {MESSAGE_TYPE_MESSAGE,  "消息"},
        {COMMENT_DATABASE_N,  "数据库 {0}:"},
        {COMMENT_MODIFYING_DBSPACE_NOT_SUPPORTED,  "无法修改 dbspace {0}\n" +
                                                   "（\"ALTER DBSPACE ...[ AS 文件名]\" 不受支持）"},
        {COMMENT_MODIFYING_DOMAIN_NOT_SUPPORTED,  "无法修改域 {0}\n" +
                                                   "（\"ALTER DOMAIN ...[ 数据类型 [ [ NOT ] NULL ] [ DEFAULT 缺省值 ] [ CHECK ( 条件 ) ] ]\" 不受支持）"},
        {COMMENT_MODIFYING_SERVER_NOT_SUPPORTED,  "无法修改远程服务器 {0} 的只读属性\n" +
                                                   "（\"ALTER SERVER ...[ [ NOT ] READ ONLY ]\" 不受支持）"},
        {COMMENT_MODIFYING_TABLE_NOT_SUPPORTED, "无法修改表 {0} 的 dbspace\n" +
                                                "（\"ALTER TABLE ...[ IN dbspace 名称 ]\" 不受支持）"},
        {COMMENT_MODIFYING_GBLTEMPTABLE_NOT_SUPPORTED, "无法修改全局临时表 {0} 的提交操作\n" +
                                                       "（\"ALTER TABLE ...[ ON COMMIT ...ROWS | NOT TRANSACTIONAL ] [ SHARE BY ALL ]\" 不受支持）"},
        {COMMENT_MODIFYING_COLUMN_ORDER_NOT_SUPPORTED, "无法对表 {0} 的列重新排序\n" +
                                                       "（\"ALTER TABLE ...ADD 列名 ... \" 仅将列添加到表的末尾）"},
        {COMMENT_MODIFYING_PUBLICATION_NOT_SUPPORTED, "无法修改发布 {0} 的同步类型\n" +
                                                      "（\"ALTER PUBLICATION ...[ WITH SCRIPTED UPLOAD | FOR DOWNLOAD ONLY ]\" 不受支持）"},
    };

    /**
     * ListResourceBundle calls this when it first builds its lookup map. It returns the static
     * array itself, not a copy, so every instance of this bundle reads the same table.
     */
    @Override
    public Object[][] getContents() {
        return contents;
    }
}
