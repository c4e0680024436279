package com.welveria.Models;

/**
 * One activation of a unique code by a user.
 */
public class UserActivateModal {
    String id, date, agentId, uniqueCodeId, userId;

    public UserActivateModal(String id, String date, String agentId, String uniqueCodeId, String userId) {
        this.id = id;
        this.date = date;
        this.agentId = agentId;
        this.uniqueCodeId = uniqueCodeId;
        this.userId = userId;
    }
}
