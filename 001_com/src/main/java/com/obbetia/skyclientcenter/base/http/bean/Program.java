package com.obbetia.skyclientcenter.base.http.bean;

/**
 * The type Program.
 */
public class Program {
    /**
     * The field names ProgramName, PlayerTime and StopTime start with a capital, but the accessors
     * imply programName, playerTime and stopTime. Mapping by field name and mapping by accessor
     * therefore see different keys.
     */
    private String ProgramName;
    private String time;
    /**
     * isPlaying is text, not a boolean, and time, PlayerTime and StopTime are unparsed strings.
     */
    private String isPlaying;

    private String PlayerTime;
    private String StopTime;

    /**
     * Gets player time.
     *
     * @return the player time
     */
    public String getPlayerTime() {
        return PlayerTime;
    }

    /**
     * Sets player time.
     *
     * @param playerTime the player time
     */
    public void setPlayerTime(String playerTime) {
        PlayerTime = playerTime;
    }

    /**
     * Gets stop time.
     *
     * @return the stop time
     */
    public String getStopTime() {
        return StopTime;
    }

    /**
     * Sets stop time.
     *
     * @param stopTime the stop time
     */
    public void setStopTime(String stopTime) {
        StopTime = stopTime;
    }

    /**
     * Gets program name.
     *
     * @return the program name
     */
    public String getProgramName() {
        return ProgramName;
    }

    /**
     * Sets program name.
     *
     * @param programName the program name
     */
    public void setProgramName(String programName) {
        ProgramName = programName;
    }

    /**
     * Gets time.
     *
     * @return the time
     */
    public String getTime() {
        return time;
    }

    /**
     * Sets time.
     *
     * @param time the time
     */
    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Gets is playing.
     *
     * @return the is playing
     */
    public String getIsPlaying() {
        return isPlaying;
    }

    /**
     * Sets is playing.
     *
     * @param isPlaying the is playing
     */
    public void setIsPlaying(String isPlaying) {
        this.isPlaying = isPlaying;
    }
}
