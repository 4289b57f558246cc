/*
 * Plain value holder for one LINKS row, whose id, image url, post id and state mirror the table
 * columns in DAO's order.
 */
package com.fentevia.lockscreen.app.DB;

public class LockImage {
    private int id;
    private String src;
    private String post_id;
    private String state;

    public LockImage(int id, String src, String post_id, String state) {
        this.id = id;
        this.src = src;
        this.post_id = post_id;
        this.state = state;
    }

    /**
     * This form marks a freshly found image with the state "NEW".
     */
    public LockImage(int id, String src, String post_id) {
        this(id,src,post_id,"NEW");
    }

    public int getId() {
        return id;
    }

    public String getSrc() {
        return src;
    }

    public String getPost_id() {
        return post_id;
    }

    public String getState() {
        return state;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public void setPost_id(String post_id) {
        this.post_id = post_id;
    }

    public void setState(String state) {
        this.state = state;
    }
}
