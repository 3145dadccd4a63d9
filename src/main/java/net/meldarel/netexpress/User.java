package net.meldarel.netexpress;

/**
 * The logged-in courier: CodeCml identifies the courier, and ACL_All 1 lets the courier see every
 * delivery.
 */
public class User {

    private final String CodeCml;
    private final int ACL_All;

    public User(String CodeCml, int ACL_All) {
        this.CodeCml = CodeCml;
        this.ACL_All = ACL_All;
    }

    public String getCodeCml() {
        return CodeCml;
    }

    public int getACL_All() {
        return ACL_All;
    }
}
