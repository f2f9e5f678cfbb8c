package com.EldaLio.data.model;

/**
 * A role upload answer; serverInfoState 0 is saved.
 */
public class ServerInfoResponse {

    private int serverInfoState;
    private String message;

    public int getServerInfoState() {
        return serverInfoState;
    }

    public String getMessage() {
        return message;
    }
}
