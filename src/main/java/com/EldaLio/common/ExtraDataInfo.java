package com.EldaLio.common;

/**
 * The role data the game submits for a scene (enterServer, createRole, levelUp, ...).
 */
public class ExtraDataInfo extends RoleDataInfo {

    private String scene_Id;
    private String power;

    public String getScene_Id() {
        return scene_Id;
    }

    public void setScene_Id(String scene_Id) {
        this.scene_Id = scene_Id;
    }

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
    }
}
