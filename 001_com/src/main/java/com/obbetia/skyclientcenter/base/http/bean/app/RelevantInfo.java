package com.obbetia.skyclientcenter.base.http.bean.app;

import java.io.Serializable;

/**
 * The type Relevant info.
 */
public class RelevantInfo  implements Serializable {
    /**
     * Serializable with no declared serialVersionUID, so changing the field set changes the
     * derived id. Earlier serialized copies then fail to read back. All four fields start as null.
     */
    private String id;
    private String name;
    private String lmg;
    private String packagename;

    /**
     * Gets id.
     *
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * Gets name.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Gets lmg.
     *
     * @return the lmg
     */
    public String getLmg() {
        return lmg;
    }

    /**
     * Gets packagename.
     *
     * @return the packagename
     */
    public String getPackagename() {
        return packagename;
    }

    /**
     * Sets id.
     *
     * @param id the id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Sets lmg.
     *
     * @param lmg the lmg
     */
    public void setLmg(String lmg) {
        this.lmg = lmg;
    }

    /**
     * Sets name.
     *
     * @param name the name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sets packagename.
     *
     * @param packagename the packagename
     */
    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }
}
