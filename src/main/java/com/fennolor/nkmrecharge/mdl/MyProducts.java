package com.fennolor.nkmrecharge.mdl;

/**
 * One product of an operator, from the local products table: account_req "1" with account
 * "consumerno" asks for an account number, auth_req "1" with authenticator3 "cycleno" for a cycle.
 */
public class MyProducts {
    private final String id, name, account_req, account, auth_req, authenticator3;

    public MyProducts(String id, String name, String account_req, String account, String auth_req, String authenticator3) {
        this.id = id;
        this.name = name;
        this.account_req = account_req;
        this.account = account;
        this.auth_req = auth_req;
        this.authenticator3 = authenticator3;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAccount_req() {
        return account_req;
    }

    public String getAccount() {
        return account;
    }

    public String getAuth_req() {
        return auth_req;
    }

    public String getAuthenticator3() {
        return authenticator3;
    }
}
