package com.obbetia.skyclientcenter.base.http.bean;

/**
 * The type User voole order bean.
 */
public class UserVooleOrderBean {
    /**
     * respsequenceno and status start as empty strings, so reading them before any set never gives
     * null. resultdesc alone starts as null.
     */
    private String respsequenceno = "";
    private String status = "";
    private String resultdesc;
    /**
     * The defaults describe a stopped service: service_stop starts true and stoptime holds a fixed
     * early date. A bean never filled in therefore reports the service as stopped.
     */
    private String stoptime = "1977-9-9";
    private boolean service_stop = true;

    /**
     * Gets stoptime.
     *
     * @return the stoptime
     */
    public String getStoptime() {
        return stoptime;
    }

    /**
     * Sets stoptime.
     *
     * @param stoptime the stoptime
     */
    public void setStoptime(String stoptime) {
        this.stoptime = stoptime;
    }

    /**
     * Is service stop boolean.
     *
     * @return the boolean
     */
    public boolean isService_stop() {
        return service_stop;
    }

    /**
     * Sets service stop.
     *
     * @param service_stop the service stop
     */
    public void setService_stop(boolean service_stop) {
        this.service_stop = service_stop;
    }

    /**
     * Gets respsequenceno.
     *
     * @return the respsequenceno
     */
    public String getRespsequenceno() {
        return respsequenceno;
    }

    /**
     * Sets respsequenceno.
     *
     * @param respsequenceno the respsequenceno
     */
    public void setRespsequenceno(String respsequenceno) {
        this.respsequenceno = respsequenceno;
    }

    /**
     * Gets status.
     *
     * @return the status
     */
    public String getStatus() {
        return status;
    }

    /**
     * Sets status.
     *
     * @param status the status
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Gets resultdesc.
     *
     * @return the resultdesc
     */
    public String getResultdesc() {
        return resultdesc;
    }

    /**
     * Sets resultdesc.
     *
     * @param resultdesc the resultdesc
     */
    public void setResultdesc(String resultdesc) {
        this.resultdesc = resultdesc;
    }
}
