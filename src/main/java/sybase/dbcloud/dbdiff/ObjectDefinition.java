package sybase.dbcloud.dbdiff;

import java.util.Collections;
import java.util.List;

/**
 * The definition of one object in an object map: the SQL statements that make it, under its
 * group and the type name shown for it.
 */
public class ObjectDefinition
{
	public final ObjectName oname;
	public final ObjectGroup ogroup;
	/** The subgroup's display type where there is a subgroup, else the group's. */
	public final String displayTypeName;
	public final List<String> sqls;

	ObjectDefinition(ObjectName oname, ObjectGroup ogroup, ObjectSubgroup subgroup, List<String> sqls) {
		this.oname = oname;
		this.ogroup = ogroup;
		this.displayTypeName = (subgroup != null) ? subgroup.displayTypeName : ogroup.displayTypeName;
		this.sqls = Collections.unmodifiableList(sqls);
	}

	/**
	 * Two definitions are equal when they define the same object of the same group with the same
	 * statements.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ObjectDefinition)) {
			return false;
		}
		ObjectDefinition that = (ObjectDefinition)obj;
		// The subgroup is not compared, so two definitions that differ only in it are equal even
		// when their display type names differ. The group is compared by identity, as enum
		// constants can be.
		return oname.equals(that.oname) && ogroup == that.ogroup && sqls.equals(that.sqls);
	}

	@Override
	public int hashCode() {
		// Built from the same three fields that equals uses, so equal definitions hash alike.
		int hash = 17;
		hash = 31 * hash + oname.hashCode();
		hash = 31 * hash + ogroup.hashCode();
		hash = 31 * hash + sqls.hashCode();
		return hash;
	}
}
