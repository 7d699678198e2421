/*
 * Plain data holder for a ping message: method, code and msg at the top level, plus a nested
 * ConBean carrying id, role and token. Only setters are declared, so the fields are written here
 * and never read back in this class.
 */
package com.seltevel.cctong.netty.nettybean;

public class UserPing {
    private String method;
    private int code;
    private String msg;
    private ConBean con;

    public void setMethod(String method) {
        this.method = method;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setCon(ConBean con) {
        this.con = con;
    }

    /**
     * Static nested, so a ConBean can be created without a UserPing instance and then attached
     * with setCon.
     */
    public static class ConBean {
        private int id;
        private int role;//0代驾或洗车乘客,1代驾或洗车司机
        private String token;

        public void setId(int id) {
            this.id = id;
        }

        public void setRole(int role) {
            this.role = role;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }
}
