/*
 * Holds a user's name as an ObjectName, the password string, and an unmodifiable view of the
 * authority list it was given.
 */
package sybase.dbcloud.dbdiff;

import java.util.Collections;
import java.util.List;

class SAUser extends SAObject {
    final ObjectName oname;
    final String password;
    final List<String> authorities;

    SAUser(String name,
           String password,
           List<String> authorities) {
        this.oname = ObjectName.getInstance(name);
        this.password = password;
        this.authorities = Collections.unmodifiableList(authorities);
    }
}
