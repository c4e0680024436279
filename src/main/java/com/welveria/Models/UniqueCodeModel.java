/*
 * A plain holder for a unique code record: its id, agent id, validity days, validity count, date
 * and the code text. All values are stored as strings with no parsing or checking.
 */
package com.welveria.Models;

public class UniqueCodeModel {
    /**
     * The validity values are kept as text, so any arithmetic on them needs the caller to parse
     * them first.
     */
    String  id, agentId, validityDays, validityCount,date;
    String uniqueCode;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public UniqueCodeModel() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public String getValidityDays() {
        return validityDays;
    }

    public void setValidityDays(String validityDays) {
        this.validityDays = validityDays;
    }

    public String getValidityCount() {
        return validityCount;
    }

    public void setValidityCount(String validityCount) {
        this.validityCount = validityCount;
    }

    public String getUniqueCode() {
        return uniqueCode;
    }

    public void setUniqueCode(String uniqueCode) {
        this.uniqueCode = uniqueCode;
    }

    /**
     * The parameter order differs from the field order: uniqueCode comes fifth and date comes
     * last, so positional callers must follow this signature exactly.
     */
    public UniqueCodeModel(String id, String agentId, String validityDays, String validityCount, String uniqueCode, String date) {
        this.id = id;
        this.agentId = agentId;
        this.validityDays = validityDays;
        this.validityCount = validityCount;
        this.date=date;

        this.uniqueCode = uniqueCode;
    }
}
