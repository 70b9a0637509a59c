package com.bririrex.app.sdk.bz.usermgr.model.account;

/**
 * A role of the user on the server ("admin", ...). Roles are kept in a set: equal by id and name.
 */
public class Role {
    public long id = -1;
    public String role;
    public String roleDes;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Role)) {
            return false;
        }
        Role other = (Role) o;
        return id == other.id && (role == null ? other.role == null : role.equals(other.role));
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32)) * 31 + (role == null ? 0 : role.hashCode());
    }

    @Override
    public String toString() {
        return "Role [id=" + id + ", role=" + role + ", roleDes=" + roleDes + "]";
    }
}
